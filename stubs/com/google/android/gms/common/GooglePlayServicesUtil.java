package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Google Play services' GooglePlayServicesUtil: on this host the stand-in services
 * in stubs/ are always there.
 */
public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		// This always gives SUCCESS without checking the device, as the real method does.
		return ConnectionResult.SUCCESS;
	}

	private GooglePlayServicesUtil() {
	}
}
