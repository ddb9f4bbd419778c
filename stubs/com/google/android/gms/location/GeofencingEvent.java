package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' GeofencingEvent: reads a transition out of the intent that
 * the stand-in GeofencingApi sends to a geofence's PendingIntent.
 */
public final class GeofencingEvent {

	static final String EXTRA_TRANSITION = "com.google.android.gms.location.standin.TRANSITION";
	static final String EXTRA_REQUEST_IDS = "com.google.android.gms.location.standin.REQUEST_IDS";

	private final int transition;
	private final List<Geofence> triggeringGeofences = new ArrayList<Geofence>();

	private GeofencingEvent(Intent intent) {
		transition = intent.getIntExtra(EXTRA_TRANSITION, -1);
		String[] requestIds = intent.getStringArrayExtra(EXTRA_REQUEST_IDS);
		if (requestIds != null) {
			for (String requestId : requestIds) {
				// Each geofence carries only its request id. No error code or triggering location
				// is read, though the real event offers both.
				triggeringGeofences.add(new Geofence.Builder().setRequestId(requestId).build());
			}
		}
	}

	public static GeofencingEvent fromIntent(Intent intent) {
		return new GeofencingEvent(intent);
	}

	/**
	 * Geofence.GEOFENCE_TRANSITION_ENTER or _EXIT, or -1 if the intent holds no transition.
	 */
	public int getGeofenceTransition() {
		return transition;
	}

	public List<Geofence> getTriggeringGeofences() {
		return triggeringGeofences;
	}
}
