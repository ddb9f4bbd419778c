package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

/**
 * Stand-in for Google Play services' LocationServices: the location API token and the geofencing
 * service (see GeofencingApi).
 */
public class LocationServices {

	public static final Api API = new Api();

	/**
	 * Only the geofencing service is offered. The real class also has FusedLocationApi and
	 * SettingsApi.
	 */
	public static final GeofencingApi GeofencingApi = new GeofencingApi();

	private LocationServices() {
	}
}
