/*
 * Runs on IntentService's worker thread, one intent at a time. It reads the geofencing event and
 * passes the request id of each triggering geofence to the shared GeofenceManager's enter or exit
 * report, then logs whether the report went through.
 */
package com.ralnevan.sdk.location;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.ralnevan.sdk.util.Logger;

/**
 * Receives the geofence transitions of the triggers GeofenceManager registers and reports each
 * entered or exited region to the Ralnevan cloud, off the main thread.
 */
public class GeofenceIntentService extends IntentService {

	private static final String TAG = "GeofenceIntentService";

	public GeofenceIntentService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		GeofencingEvent event = GeofencingEvent.fromIntent(intent);
		int transition = event.getGeofenceTransition();
		GeofenceManager geofenceManager = GeofenceManager.getInstance(getApplicationContext());
		// All geofences in one event share one transition, so every one of them gets the same kind
		// of report.
		for (Geofence geofence : event.getTriggeringGeofences()) {
			boolean reported;
			if (transition == Geofence.GEOFENCE_TRANSITION_ENTER) {
				reported = geofenceManager.sendGeofenceEnteringReportUpdateToRalnevanCloud(geofence.getRequestId());
			}
			else if (transition == Geofence.GEOFENCE_TRANSITION_EXIT) {
				reported = geofenceManager.sendGeofenceExitingReportUpdateToRalnevanCloud(geofence.getRequestId());
			}
			else {
				// Dwell and any other transition are skipped without a log line.
				continue;
			}
			Logger.d(TAG, "transition " + transition + " of " + geofence.getRequestId() + " reported: " + reported);
		}
	}
}
