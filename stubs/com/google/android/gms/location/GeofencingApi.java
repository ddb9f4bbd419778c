package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play services' geofencing service (LocationServices.GeofencingApi). It keeps
 * the added geofences by request id, each with its PendingIntent, until removed or expired. The
 * device's position comes from updateLocation (called by a test or a host): a geofence whose
 * inside/outside state changes sends its PendingIntent with the ENTER or EXIT transition, read back
 * with GeofencingEvent.fromIntent.
 */
public class GeofencingApi {

	private static final String TAG = "GeofencingApi";
	private static final Status SUCCESS = new Status(0);

	private static class Registration {
		final Geofence geofence;
		final PendingIntent pendingIntent;
		final Context context;
		final long expires;
		boolean inside = false;

		Registration(Geofence geofence, PendingIntent pendingIntent, Context context, long expires) {
			this.geofence = geofence;
			this.pendingIntent = pendingIntent;
			this.context = context;
			this.expires = expires;
		}
	}

	private final Map<String, Registration> registrations = new LinkedHashMap<String, Registration>();

	GeofencingApi() {
	}

	/**
	 * Adds the geofences; one with the request id of a kept geofence replaces it.
	 */
	public synchronized PendingResult<Status> addGeofences(GoogleApiClient client, List<Geofence> geofences, PendingIntent pendingIntent) {
		long now = System.currentTimeMillis();
		for (Geofence geofence : geofences) {
			// A duration of -1, which the real service takes as never expiring
			// (Geofence.NEVER_EXPIRE), gives an expiry one millisecond before now here. The
			// geofence is therefore dropped at the next updateLocation. The default of 0 does the
			// same once the clock moves on.
			registrations.put(geofence.getRequestId(),
					new Registration(geofence, pendingIntent, client.getContext(), now + geofence.expirationDuration));
		}
		return new PendingResult<Status>(SUCCESS);
	}

	public synchronized PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> requestIds) {
		registrations.keySet().removeAll(requestIds);
		return new PendingResult<Status>(SUCCESS);
	}

	/**
	 * Removes every geofence added with this PendingIntent.
	 */
	public synchronized PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
		for (Iterator<Registration> it = registrations.values().iterator(); it.hasNext(); ) {
			if (it.next().pendingIntent.equals(pendingIntent)) {
				it.remove();
			}
		}
		return new PendingResult<Status>(SUCCESS);
	}

	/**
	 * The request ids of the geofences kept now, in the order they were added.
	 */
	public synchronized List<String> getRequestIds() {
		return new ArrayList<String>(registrations.keySet());
	}

	/**
	 * Moves the device to the location: drops expired geofences, then sends a transition for each
	 * geofence entered or left since the last location (the device starts outside every geofence)
	 * if the geofence reports that transition.
	 */
	public void updateLocation(Location location) {
		List<Registration> entered = new ArrayList<Registration>();
		List<Registration> exited = new ArrayList<Registration>();
		synchronized (this) {
			long now = System.currentTimeMillis();
			float[] distance = new float[1];
			for (Iterator<Registration> it = registrations.values().iterator(); it.hasNext(); ) {
				Registration registration = it.next();
				if (registration.expires < now) {
					it.remove();
					continue;
				}
				Geofence geofence = registration.geofence;
				Location.distanceBetween(location.getLatitude(), location.getLongitude(),
						geofence.latitude, geofence.longitude, distance);
				boolean inside = distance[0] <= geofence.radius;
				if (inside != registration.inside) {
					registration.inside = inside;
					(inside ? entered : exited).add(registration);
				}
			}
		}
		for (Registration registration : exited) {
			send(registration, Geofence.GEOFENCE_TRANSITION_EXIT);
		}
		for (Registration registration : entered) {
			send(registration, Geofence.GEOFENCE_TRANSITION_ENTER);
		}
	}

	private void send(Registration registration, int transition) {
		if ((registration.geofence.transitionTypes & transition) == 0) {
			return;
		}
		Intent transitionIntent = new Intent();
		transitionIntent.putExtra(GeofencingEvent.EXTRA_TRANSITION, transition);
		// Each geofence gets its own intent, whereas the real service can list several triggering
		// geofences in one intent.
		transitionIntent.putExtra(GeofencingEvent.EXTRA_REQUEST_IDS, new String[] { registration.geofence.getRequestId() });
		try {
			registration.pendingIntent.send(registration.context, 0, transitionIntent);
		}
		catch (PendingIntent.CanceledException e) {
			Log.e(TAG, "transition not sent for " + registration.geofence.getRequestId(), e);
		}
	}
}
