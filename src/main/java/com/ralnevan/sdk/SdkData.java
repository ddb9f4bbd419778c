/*
 * Keeps the SDK's saved values in one private preferences file, reached only through static
 * helpers. Other SDK classes that call preferences() write their own keys into the same file.
 */
package com.ralnevan.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The SDK's saved state, kept in its own SharedPreferences.
 */
public class SdkData {

	public static final String PREFERENCES = "ralnevan_sdk";

	private static final String KEY_CURRENT_REGIONS = "currentRegions";
	private static final String KEY_XID = "xid";

	/**
	 * The JSON ({"locations":[...]}) of the geofences registered now, or null if none was saved.
	 */
	public static String getCurrentRegions(Context context) {
		return preferences(context).getString(KEY_CURRENT_REGIONS, null);
	}

	/**
	 * Saves the JSON of the geofences registered now; null clears it.
	 */
	public static void setCurrentRegions(Context context, String regionsJSON) {
		// commit writes at once, so the JSON is saved when this returns; a null value removes the
		// key, and getCurrentRegions then returns null again.
		preferences(context).edit().putString(KEY_CURRENT_REGIONS, regionsJSON).commit();
	}

	/**
	 * The id this device reports to the cloud under, made on first use and kept from then on.
	 */
	public static synchronized String getXid(Context context) {
		// synchronized on the class, so two first calls cannot each make and save a different id;
		// the check and the save happen as one step.
		SharedPreferences preferences = preferences(context);
		String xid = preferences.getString(KEY_XID, null);
		if (xid == null) {
			xid = UUID.randomUUID().toString();
			preferences.edit().putString(KEY_XID, xid).commit();
		}
		return xid;
	}

	public static SharedPreferences preferences(Context context) {
		// MODE_PRIVATE keeps the file readable by this app only.
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	private SdkData() {
	}
}
