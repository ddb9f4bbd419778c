/*
 * Thin wrappers over android.util.Log at debug and error level, so every SDK log call goes through
 * one place.
 */
package com.ralnevan.sdk.util;

import android.util.Log;

/**
 * The SDK's log calls, written to the Android log under the caller's tag.
 */
public class Logger {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable t) {
		Log.e(tag, msg, t);
	}

	private Logger() {
	}
}
