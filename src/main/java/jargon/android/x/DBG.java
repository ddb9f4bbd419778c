/*
 * Writes debug-level Android log lines under one shared tag.
 */
package jargon.android.x;

import android.util.Log;

public class DBG {

	public final static boolean verbose = false;
	/**
	 * This is public and not final, so any code can change the tag used by all later messages.
	 */
	public static String TAG = "DBG";
	public static void msg(String msg){
		Log.d(TAG, msg);
	}
	public static void msg(Throwable x){
		Log.d(TAG, "XXX", x);
	}
	
	private DBG(){};
}
