/*
 * Starts the SDK. It stores the app key, then has the shared GeofenceManager either re-register
 * the saved geofences or fetch new ones from the last known location. The started flag is static
 * and lasts only as long as the process, so the first start after a process restart tries a
 * restore.
 */
package com.ralnevan.sdk.api;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.ralnevan.sdk.SdkData;
import com.ralnevan.sdk.location.GeofenceManager;
import com.ralnevan.sdk.util.Logger;

/**
 * Entry point of the SDK: the app starts it with its app key on every start.
 */
public class RalnevanSDK {

	private static final String TAG = "RalnevanSDK";
	private static final String KEY_APP_KEY = "appKey";

	/**
	 * True once start has run in this process.
	 */
	private static boolean started = false;

	/**
	 * Saves the app key, then starts a geofence cycle: the first start of the process re-registers
	 * the saved geofences, later starts (or a first start with none saved) fetch the geofences near
	 * the device's last known location. The Google project number names the push sender.
	 */
	public static void start(Context context, String appKey, String googleProjectNumber) {
		// Saved before any geofence work, so getAppKey returns this key even while that work is
		// still running.
		SdkData.preferences(context).edit().putString(KEY_APP_KEY, appKey).commit();
		Logger.d(TAG, "start: app key " + appKey + ", push sender " + googleProjectNumber);

		GeofenceManager geofenceManager = GeofenceManager.getInstance(context);
		// Worked out before started is set, so the check sees only whether an earlier call in this
		// process ran.
		boolean restore = !started && SdkData.getCurrentRegions(context) != null;
		started = true;
		if (restore) {
			geofenceManager.restoreGeofences();
		}
		else {
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// The passive provider gets no fix of its own; it returns the last location any
			// provider got, which can be null, and that null is passed on as it is.
			Location location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
			geofenceManager.registerNearbyGeofences(location);
		}
	}

	public static String getAppKey(Context context) {
		// Null until start has saved a key.
		return SdkData.preferences(context).getString(KEY_APP_KEY, null);
	}

	private RalnevanSDK() {
	}
}
