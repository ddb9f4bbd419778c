/*
 * Keeps the device's registered geofences in step with the regions a cloud service returns for a
 * location, and reports region entry and exit back to that service. A single instance owns one
 * Google API client. registerNearbyGeofences or restoreGeofences marks an update as in progress,
 * stores a fresh GeofenceUpdateStatus and connects. onConnected then works out on a worker thread
 * which geofences to remove and which to add, and result callbacks chain removal, then addition,
 * then the saving of the region cache in SdkData. Every path ends in disconnectClient or
 * onConnectionFailed, which clears the in-progress flag so the next update can start.
 */
package com.ralnevan.sdk.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;
import com.ralnevan.sdk.Endpoint;
import com.ralnevan.sdk.SdkData;
import com.ralnevan.sdk.api.RalnevanSDK;
import com.ralnevan.sdk.util.HttpHelper;
import com.ralnevan.sdk.util.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own connection listener, so connect() calls made here come back to onConnected or
 * onConnectionFailed on this instance.
 */
public class GeofenceManager implements GoogleApiClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener, GoogleApiClient.OnConnectionFailedListener {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp.\n\u00a9 Copyright Example Corp. ${YEAR}.\n\n";

	private static final String TAG = "GeofenceManager";

    /**
     * Key names read from and written to the locations JSON, both in the cloud response and in the
     * cached copy kept in SdkData.
     */
    private static final String JSON_ATTR_REGIONID = "regionId";
    private static final String JSON_ATTR_LATITUDE = "latitude";
    private static final String JSON_ATTR_LONGITUDE = "longitude";
    private static final String JSON_ATTR_RADIUS = "radius";
    private static final String JSON_ATTR_LOCATIONS = "locations";

	/**
	 * Volatile so the unlocked read in getInstance sees a fully built instance published by
	 * another thread.
	 */
	private static volatile GeofenceManager instance = null;
	private static final Object LOCK = new Object();

	/**
	 * True from the moment an update starts until the client disconnects or fails to connect; a
	 * second update request is ignored while it is set.
	 */
	private boolean updatingGeofencesInProgress = false;
	private final Object updateLock = new Object();
	/**
	 * Per-update working state, replaced at each start and set to null when the update ends; the
	 * worker thread and the result callbacks read it without taking updateLock.
	 */
	private GeofenceUpdateStatus currentUpdateStatus = null;

	private Context context;
	private GoogleApiClient googleApiClient;

	/**
	 * Creates the manager and builds a Google API client for the location services.
	 */
	protected GeofenceManager(Context context) {
		this.context = context;

		// Only the LocationServices API is added, and this instance receives the connection
		// events.
		googleApiClient = new GoogleApiClient.Builder(context)
            .addApi(LocationServices.API)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .build();
	}

	/**
	 * Each geofence is a circle that signals both enter and exit and expires after one week unless
	 * it is registered again. The add request uses the same PendingIntent as the removals, and its
	 * outcome reaches onAddGeofencesResult through AddGeofencesCallback. If building or sending
	 * the request throws, the update ends at once without touching the region cache.
	 */
	private void addNewGeofences(List<RalnevanGeofence> newGeofences) {
        try {

            List<Geofence> newGeofencesTriggers = new ArrayList<Geofence>(newGeofences.size());
            for (RalnevanGeofence newGeofence : newGeofences) {
                Geofence geofenceTrigger = new Geofence.Builder()
                        .setCircularRegion(newGeofence.getLat(), newGeofence.getLng(),
                                newGeofence.getRadius())
                        .setRequestId(newGeofence.getRegionId())
                        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER
                                | Geofence.GEOFENCE_TRANSITION_EXIT)
                        .setExpirationDuration(DateUtils.WEEK_IN_MILLIS)
                        .build();
                newGeofencesTriggers.add(geofenceTrigger);
                Logger.d(TAG, "onRemoveGeofencesByPendingIntentResult: added geofence trigger for: " + newGeofence);
            }

            // The built trigger list is passed to the callback so that it can report the request
            // ids in the same order.
            LocationServices.GeofencingApi
                    .addGeofences(googleApiClient, newGeofencesTriggers, getTransitionPendingIntent())
                    .setResultCallback(new AddGeofencesCallback(this, newGeofencesTriggers));
        }
        catch (Throwable t) {
            // Disconnecting here also clears the in-progress flag, which would otherwise block
            // every later update.
            Logger.e(TAG, "unexpected error while building geofences triggers", t);
            disconnectClient();
        }

	}

	private String createDebugString(Location location) {
		return "lat = " + location.getLatitude() + " lng = " + location.getLongitude() +
				" provider = " + location.getProvider() + " accuracy = " + location.getAccuracy();
	}

	/**
	 * Ends the update: the flag and status are reset together under updateLock so that
	 * registerNearbyGeofences never sees a half-cleared state.
	 */
	private void disconnectClient() {
		googleApiClient.disconnect();
		synchronized (updateLock) {
			updatingGeofencesInProgress = false;
			currentUpdateStatus = null;
		}
	}

	/**
	 * Returns an empty list for null input, for unparsable JSON, or when the locations key is
	 * missing, so callers never get null. For example
	 * {"locations":[{"regionId":"a","latitude":1,"longitude":2,"radius":50},{"regionId":"b"}]}
	 * yields only "a"; "b" lacks three keys and is logged and skipped.
	 */
	public static List<RalnevanGeofence> getGeofenceInfoFromResponse(String geofencesJSON) {

        List<RalnevanGeofence> result = new LinkedList<RalnevanGeofence>();

        if (geofencesJSON != null) {
            try {
                JSONObject responseJSON = getJSONFromResponse(geofencesJSON);
                if (responseJSON != null) {
                    if (responseJSON.has(JSON_ATTR_LOCATIONS)) {
                        // create the geofence from the object
                        JSONArray regions = responseJSON.getJSONArray(JSON_ATTR_LOCATIONS);
                        for (int regionIndex = 0; regionIndex < regions.length(); regionIndex++) {
                            JSONObject regionJSON = regions.getJSONObject(regionIndex);
                            if (regionJSON.has(JSON_ATTR_REGIONID) && regionJSON.has(JSON_ATTR_LATITUDE)
                                    && regionJSON.has(JSON_ATTR_LONGITUDE) && regionJSON.has(JSON_ATTR_RADIUS)) {
                                // The radius is read as a double and narrowed to float, the type
                                // the geofence builder takes.
                                result.add(new RalnevanGeofence(regionJSON.getString(JSON_ATTR_REGIONID),
                                        regionJSON.getDouble(JSON_ATTR_LATITUDE), regionJSON.getDouble(JSON_ATTR_LONGITUDE),
                                        (float)regionJSON.getDouble(JSON_ATTR_RADIUS)));
                            }
                            else {
                                Logger.e(TAG, "Missing attribute(s) in a geofence object: " + regionJSON);
                            }
                        }
                    }
                    else {
                        Logger.e(TAG,
                                "Missing locations attribute in geofences response object: " + responseJSON);
                    }
                }
                else {
                    Logger.e(TAG, "Missing JSON object in geofences response");
                }
            }
            catch (JSONException e) {
                Logger.e(TAG, "Error requesting location", e);
            }
        }

        return result;
    }

	/**
	 * Posts the location to the cloud and parses the reply. Only an HTTP 200 reply is parsed, and
	 * only then is its raw JSON stored in the current status; any other code or an I/O error
	 * returns an empty list and leaves that JSON null, which onConnected uses to tell a failed
	 * request from an empty answer. It must run while currentUpdateStatus is set.
	 */
	private List<RalnevanGeofence> getGeofenceInfoFromRalnevanCloud(Location location) {

        List<RalnevanGeofence> result = new LinkedList<RalnevanGeofence>();

        String appKey = RalnevanSDK.getAppKey(context);
        // The path is built as <base>/locations/<appKey>/local on top of the endpoint URL.
        String requestURI = Uri.parse(Endpoint.getInstance().getTwoPlusURL()).buildUpon()
                .appendPath("locations").appendPath(appKey).appendPath("local").build().toString();
        try {

            // Asks for at most 15 regions around the latitude and longitude.
            String requestBody = "{\"latitude\": " + location.getLatitude() + ", \"longitude\": " + location.getLongitude() + ", \"maxLocations\": 15}";
            HttpHelper.Response response = HttpHelper.post(requestURI, requestBody, "json");
            if (response.getHttpResponseCode() == HttpURLConnection.HTTP_OK) {
                String geofencesJSON = response.getResponseMessage();
                result = getGeofenceInfoFromResponse(geofencesJSON);
                currentUpdateStatus.setGeofencesJSON(geofencesJSON);
            }
        }
        catch (MalformedURLException e) {
            Logger.e(TAG, "Error requesting location", e);
        }
        catch (IOException e) {
            Logger.e(TAG, "Error requesting location", e);
        }
        return result;
    }

	/**
	 * Double-checked locking: the common case returns without locking, and the check is repeated
	 * under LOCK so that only one instance is ever built. The context passed on later calls is
	 * ignored.
	 */
	public static GeofenceManager getInstance(final Context context) {
		if (GeofenceManager.instance() != null) {
			return GeofenceManager.instance();
		} else {
			synchronized (LOCK) {
				if (GeofenceManager.instance() == null) {
					GeofenceManager.instance = new GeofenceManager(context);
				}
				return GeofenceManager.instance();
			}
		}
	}

	/**
	 * Logs a parse error and returns null instead of throwing, so callers must check for null.
	 */
	private static JSONObject getJSONFromResponse(String response) throws JSONException {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(response);
        }
        catch (JSONException e) {
            Logger.e(TAG, "JSON Exception in reg response: HttpCode:" + response
                    + " ,HttpResponseMsg: " + response, e);
        }
        return jsonObj;
    }

	/**
	 * Get a PendingIntent to send with the request to add Geofences. Location Services issues
	 * the Intent inside this PendingIntent whenever a geofence transition occurs for the current
	 * list of geofences.
	 *
	 * @return A PendingIntent for the IntentService that handles geofence transitions.
	 */
	private PendingIntent getTransitionPendingIntent() {
		// Create an explicit Intent
		Intent intent = new Intent(context, GeofenceIntentService.class);
		/*
		 * Return the PendingIntent
		 */
		return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private static GeofenceManager instance() {
		return instance;
	}

	/**
	 * Checks that Google Play services are available on the device; this does not say whether the
	 * API client is connected.
	 */
	private boolean isServicesConnected() {
		return (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS);
	}

	private boolean isUpdatingGeofencesInProgress() {
		return updatingGeofencesInProgress;
	}

	/**
	 * Runs after a successful removal. If there are new geofences it adds them and leaves the
	 * saving of the cache to onAddGeofencesResult. Otherwise it saves the cloud JSON as the
	 * current regions and ends the update.
	 */
	private void onRemovedGeofences() {

		// check if we need to add new geofences
		if (!currentUpdateStatus.getNewGeofences().isEmpty()) {
			Logger.d(TAG, "onRemovedGeofences: found new geofences - adding them");
			try {
                // add new geofences
                addNewGeofences(currentUpdateStatus.getNewGeofences());
            }
            catch (Throwable t) {
                // By this point the deprecated geofences are already gone from location services,
                // so they are dropped from the cached JSON too, keeping the cache equal to what is
                // actually registered.
                Logger.e(TAG, "unexpected error while building geofences triggers", t);
                // we must make sure the geofence cache is containing he updated set of geofences
                // which we actually added
                // remove deprecated geofences if any
                if (!currentUpdateStatus.getDeprecatedGeofences().isEmpty()) {
                    Logger.d(TAG, "onRemovedGeofences: deprecated geofences were removed - updating current geofences state");
                    try {
                        JSONObject responseJSON = getJSONFromResponse(SdkData.getCurrentRegions(context));
                        removeDeprecatedGeofences(responseJSON, currentUpdateStatus.getDeprecatedGeofences());
                        SdkData.setCurrentRegions(context, responseJSON.toString());
                        Logger.d(TAG, "onRemovedGeofences: new geofences status: " + SdkData.getCurrentRegions(context));
                    }
                    catch (JSONException e1) {
                        Logger.e(TAG, "JSON Exception while parsing geofences JSON: " + e1.getMessage() + ". Current geofences state is invalid!!!");
                    }
                }
                disconnectClient();
            }
            // note we are not updating the current state of the geofences here. we wait for the
            // OnAddGeofencesResult callback
		}
		else {
			// With nothing to add, the cloud JSON now matches what is registered. When the cloud
			// returned no regions, this saves a response without those regions as the cache.
			Logger.d(TAG, "onRemovedGeofences: no new geofences - disconnecting");
			// save current geofences state
			SdkData.setCurrentRegions(context, currentUpdateStatus.getGeofencesJSON());
			Logger.d(TAG, "onRemovedGeofences: new geofences status: " + SdkData.getCurrentRegions(context));
			disconnectClient();
		}
	}

	/**
	 * Removes only the listed geofences, by request id. The result is routed to
	 * onRemoveGeofencesByRequestIdsResult.
	 */
	private void removeCurrentGeofences(List<RalnevanGeofence> geofences) {
		// prepare geofence ids list
		List<String> geofenceIds = new ArrayList<String>(geofences.size());
		for (RalnevanGeofence geofence : geofences) {
			geofenceIds.add(geofence.getRegionId());
		}
		// request geofences removal
        LocationServices.GeofencingApi.removeGeofences(googleApiClient, geofenceIds)
        .setResultCallback(new RemoveDeprecatedGeofencesCallback(this));
	}

	/**
	 * Removes all deprecated geofences from the locations array of the given locationsJSON,
	 * updating the object in place.
	 *
	 * @param locationsJSON the geofences JSON to update
	 * @param locations the deprecated geofences to remove
	 * @throws JSONException
	 */
	private void removeDeprecatedGeofences(JSONObject locationsJSON, List<RalnevanGeofence> locations) throws JSONException {
		List<String> locationsIds = new ArrayList<String>(locations.size());
		int jsonObjectIndex = 0;
		for (RalnevanGeofence ralnevanGeofence : locations) {
			locationsIds.add(ralnevanGeofence.getRegionId());
		}

		JSONArray locationsJSONArray = locationsJSON.getJSONArray(JSON_ATTR_LOCATIONS);
		JSONArray updatedLocationsJSONArray = new JSONArray();
		// Keeps, in their original order, the entries whose regionId is not in the removal list.
		// For example ids [a,b,c] with [b] removed give [a,c]. An entry without a regionId makes
		// getString throw JSONException.
		for (int geofenceIndex = 0; geofenceIndex < locationsJSONArray.length(); geofenceIndex++) {
			JSONObject geofenceJSON = locationsJSONArray.getJSONObject(geofenceIndex);
			String geofenceId = geofenceJSON.getString(JSON_ATTR_REGIONID);
			if (!locationsIds.contains(geofenceId)) {
				updatedLocationsJSONArray.put(jsonObjectIndex, geofenceJSON);
				jsonObjectIndex++;
			}
		}

		// Replaces the locations array of the caller's object, so the caller must save that same
		// object afterwards.
		locationsJSON.put(JSON_ATTR_LOCATIONS, updatedLocationsJSONArray);
	}

	/**
	 * Posts the device xid and the region id to <base>/locations/<appKey>/enter or /exit. It
	 * returns true only on HTTP 204; any other code or any exception gives false.
	 */
	private boolean sendGeofenceReportUpdateToRalnevanCloud(String regionId,
	                                                     boolean sendEnteringEvent) {
		boolean reportResult = false;
		String appKey = RalnevanSDK.getAppKey(context);

		String requestUri = Uri.parse(Endpoint.getInstance().getTwoPlusURL()).buildUpon()
				.appendPath("locations").appendPath(appKey)
				.appendPath(sendEnteringEvent ? "enter" : "exit")
				.build().toString();

		try {
			Logger.d(TAG, "sendGeofenceReportUpdateToRalnevanCloud: sending "
					+ (sendEnteringEvent ? "entering" : "exiting") + " event for geofence: " + regionId);

			String body = ("{\"xid\": \"" + SdkData.getXid(context) + "\", \"regionId\": \"" + regionId + "\"}");
			HttpHelper.Response response = HttpHelper.post(requestUri, body, "json");

			reportResult = (response.getHttpResponseCode() == HttpURLConnection.HTTP_NO_CONTENT);
		}
		catch (Exception e) {
			Logger.e(TAG,
					"Failed to send " + (sendEnteringEvent ? "entering" : "exiting")
							+ " event for region: " + regionId, e);
		}

		return reportResult;
	}

	// google api callbacks

	public void onAddGeofencesResult(final int statusCode, String[] geofenceRequestIds) {
		// A status code of 0 means success. On failure, the geofences removed earlier in this
		// update are still gone, so only they are dropped from the cache. The cache is otherwise
		// left as it was, because none of the new geofences were registered.
		if (statusCode != 0) {
			Logger.e(TAG, "Adding geofences failed");
			// report error
			// remove deprecated geofences if any
			if (!currentUpdateStatus.getDeprecatedGeofences().isEmpty()) {
				Logger.d(TAG, "onAddGeofencesResult: deprecated geofences were removed - updating current geofences state");
				try {
					JSONObject responseJSON = getJSONFromResponse(SdkData.getCurrentRegions(context));
					removeDeprecatedGeofences(responseJSON, currentUpdateStatus.getDeprecatedGeofences());
					SdkData.setCurrentRegions(context, responseJSON.toString());
					Logger.d(TAG, "onAddGeofencesResult - thread: new geofences status: " + SdkData.getCurrentRegions(context));
				}
				catch (JSONException e1) {
					Logger.e(TAG, "JSON Exception while parsing geofences JSON: " + e1.getMessage() + ". Current geofences state is invalid!!!");
				}
			}
		}
		else {
			Logger.d(TAG, "onAddGeofencesResult: event received. adding geofences succeeded");
			// In a restore the JSON is null and the cache already holds the restored regions, so
			// it is left untouched.
			if (currentUpdateStatus.getGeofencesJSON() != null) {
				SdkData.setCurrentRegions(context, currentUpdateStatus.getGeofencesJSON());
				Logger.d(TAG, "onAddGeofencesResult - thread: new geofences status: " + SdkData.getCurrentRegions(context));
			}
		}
		// Every add result ends the update, whether it succeeded or failed.
		disconnectClient();
	}

	/**
	 * The network request must not run on the callback thread, so all of the decision logic runs
	 * on a new thread. A non-null location means a normal update, while a null location means a
	 * restore from the cache. The received geofences must be set before setCurrentGeofences is
	 * called, because it compares against them.
	 */
	@Override
	public void onConnected(Bundle bundle) {
		Logger.d(TAG, "onConnected: event received");
		// get the geofence info from the cloud
		Thread locationRequesterThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// check if this is restore
				if (null != currentUpdateStatus.getLocation()) {
					Logger.d(TAG, "onConnected - thread: retrieving geofences for: "
							+ createDebugString(currentUpdateStatus.getLocation()) );
					// we have new geofences from the cloud
					currentUpdateStatus.setReceivedGeofences(getGeofenceInfoFromRalnevanCloud(currentUpdateStatus.getLocation()));
					// The cached regions in SdkData stand for what is registered now and serve as
					// the basis for the diff.
					currentUpdateStatus.setCurrentGeofences(getGeofenceInfoFromResponse(SdkData.getCurrentRegions(context)));

					Logger.d(TAG, "onConnected - thread: received geofences for: "
                            + createDebugString(currentUpdateStatus.getLocation()) + " - "
                            + currentUpdateStatus.getReceivedGeofences());
					// check if we have geofences in the delivered location
					if (currentUpdateStatus.getReceivedGeofences().isEmpty()) {
						Logger.d(TAG, "onConnected - thread: no geofences found for: "
                                + createDebugString(currentUpdateStatus.getLocation()));
						// check if we have current geofences to remove; a failed request (no JSON
						// kept) removes none
						if (currentUpdateStatus.getGeofencesJSON() != null && !currentUpdateStatus.getDeprecatedGeofences().isEmpty()) {
							Logger.d(TAG, "onConnected - thread: found deprecated geofences - removing all deprecated geofences");
							PendingIntent pendingIntent = getTransitionPendingIntent();
                            // Removing by PendingIntent clears every geofence tied to it. The
                            // deprecated callback then goes through onRemovedGeofences, which
                            // saves the empty cloud answer because the new list is empty.
                            LocationServices.GeofencingApi
                                    .removeGeofences(googleApiClient, pendingIntent)
                                    .setResultCallback(new RemoveDeprecatedGeofencesCallback(GeofenceManager.this));
                            // callback takes care of new geofenced which remained alive and current state
                        }
						else {
							Logger.d(TAG, "onConnected - thread: no deprecated geofences found - disconnecting");
							disconnectClient();
						}
					}
					// check if all of the current geofences are remained alive
					else if (currentUpdateStatus.getRemainingGeofences().isEmpty()) {
						Logger.d(TAG, "onConnected - thread: no remaining geofences found - removing all of the current geofences: "
                                + createDebugString(currentUpdateStatus.getLocation()));
						PendingIntent pendingIntent = getTransitionPendingIntent();
                        LocationServices
                                .GeofencingApi.removeGeofences(googleApiClient, pendingIntent)
                                .setResultCallback(new RemoveAllGeofencesCallback(GeofenceManager.this));
                        // callback takes care of new geofenced
					}
					// we have remaining geofences
					else {
						// check if we need to remove some of the current geofences
						if (currentUpdateStatus.getDeprecatedGeofences().isEmpty()) {
							Logger.d(TAG, "onConnected - thread: no deprecated geofences found - no geofence triggers removal");
							// just add new geofences
							if (!currentUpdateStatus.getNewGeofences().isEmpty()) {
								Logger.d(TAG, "onConnected - thread: found new geofences - adding triggers");
								addNewGeofences(currentUpdateStatus.getNewGeofences());
								// callback takes care of new geofenced which remained alive and current state
                            }
							else {
								Logger.d(TAG, "onConnected - thread: no new geofences - no geofence triggers addition");
								// nothing to do - next location update will handle this
								disconnectClient(); // simply unblock updates
							}
						}
						else {
							Logger.d(TAG,  "onConnected - thread: some current geofences are deprecated - partial geofence triggers removal");
							// Only the deprecated ids are removed; the kept ones stay registered,
							// and onRemovedGeofences adds the new ones afterwards.
							removeCurrentGeofences(currentUpdateStatus.getDeprecatedGeofences());
							// callback takes care of new geofenced which remained alive and current state
						}
					}
				}
				else {
					Logger.d(TAG, "onConnected - thread: restoring geofences");
					// this is restore. no current geofences
					currentUpdateStatus.setReceivedGeofences(getGeofenceInfoFromResponse(SdkData.getCurrentRegions(context)));
					currentUpdateStatus.setCurrentGeofences(new ArrayList<RalnevanGeofence>());
					// just add new geofences
					if (!currentUpdateStatus.getNewGeofences().isEmpty()) {
						Logger.d(TAG, "onConnected - thread: found geofences to restore");
						addNewGeofences(currentUpdateStatus.getNewGeofences());
					}
					else {
						Logger.d(TAG, "onConnected - thread: no geofences to restore");
						// nothing to do - next location update will handle this
						disconnectClient(); // simply unblock updates
					}
				}
			}
		});
		locationRequesterThread.start();
	}

	/**
	 * Resets the same state as disconnectClient, without calling disconnect, so that a failed
	 * connect does not leave updates blocked.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		synchronized (updateLock) {
			updatingGeofencesInProgress = false;
			currentUpdateStatus = null;
			Logger.d(TAG, "onConnectionFailed: Location client connection failed: " + connectionResult.getErrorCode());
		}
	}

	@Override
	public void onConnectionSuspended(int i) {
		Logger.d(TAG, "onDisconnected: event received.");
	}

	public void onDisconnected() {
		Logger.d(TAG, "onDisconnected: event received.");
	}

	/**
	 * Reached through RemoveAllGeofencesCallback after a removal by PendingIntent. On failure the
	 * update ends and the cache is not changed.
	 */
	public void onRemoveGeofencesByPendingIntentResult(final int statusCode) {
		// If removing the geofences failed
		if (statusCode != 0) {
			// Report errors here
			Logger.e(TAG, "Removing all geofences failed");
			disconnectClient();
		}
		else {
			Logger.d(TAG, "onRemoveGeofencesByPendingIntentResult: event received. removing all geofences succeeded");
			onRemovedGeofences();
		}
	}

	/**
	 * Reached through RemoveDeprecatedGeofencesCallback, which is used both for removal by id and
	 * for the removal-by-PendingIntent path taken when the cloud returned no regions.
	 */
	public void onRemoveGeofencesByRequestIdsResult(final int statusCode) {
		// If removing the geofences failed
		if (statusCode != 0) {
			// Report errors here
			Logger.e(TAG, "Removing deprecated geofences failed");
			disconnectClient();
		}
		else {
			Logger.d(TAG, "onRemoveGeofencesByPendingIntentResult: event received. removing deprecated geofences succeeded");
			onRemovedGeofences();
		}
	}

	/**
	 * Register nearby geofences
	 *
	 * @param location the location where to search for geofences
	 */
	public void registerNearbyGeofences(Location location) {
        // The first check reads the flag without the lock as a cheap filter, and the check is
        // repeated under updateLock so that two callers cannot both start an update.
        if (location == null) {
            Logger.e(TAG, "registerNearbyGeofences received a null location");
            return;
        }

        Logger.d(TAG, "registerNearbyGeofences: was called with location: " + createDebugString(location));

        if (!isUpdatingGeofencesInProgress() && isServicesConnected()) {
            Logger.d(TAG, "registerNearbyGeofences: calling connect");
            synchronized (updateLock) {
                if (!isUpdatingGeofencesInProgress()) {
                    updatingGeofencesInProgress = true;
                    currentUpdateStatus = new GeofenceUpdateStatus(location);
                    googleApiClient.connect();
                }
            }
        }
        else if (updatingGeofencesInProgress) {
            Logger.d(TAG, "registerNearbyGeofences: not connecting - update in progress");
        }
        else {
            Logger.d(TAG, "registerNearbyGeofences: not connecting - service is not connected");
        }
    }

	/**
	 * Restore the geofences which are in the cache.
	 */
	public void restoreGeofences() {
        Logger.d(TAG, "restoreGeofences - restore request");
        synchronized (updateLock) {
            if (!isUpdatingGeofencesInProgress() && isServicesConnected()) {
                updatingGeofencesInProgress = true;
                // A null location marks this update as a restore for onConnected.
                currentUpdateStatus = new GeofenceUpdateStatus(null);
                googleApiClient.connect();
            }
        }
    }

	boolean sendGeofenceEnteringReportUpdateToRalnevanCloud(String regionId) {
        return sendGeofenceReportUpdateToRalnevanCloud(regionId, true);
    }

	boolean sendGeofenceExitingReportUpdateToRalnevanCloud(String regionId) {
        return sendGeofenceReportUpdateToRalnevanCloud(regionId, false);
    }

	/**
	 * Holds one update's diff between the regions currently registered and those just received.
	 * For example, current {a,b} and received {b,c} give remaining {b}, deprecated {a} and new
	 * {c}. The lists only ever grow, so each instance is used for one update.
	 */
	private static class GeofenceUpdateStatus {
		// the location which triggered the geofence registration
		private Location location;
		// the JSON of the geofences received from the cloud for the location
		private String geofencesJSON;
		// the set of geofences which were received from the cloud for the location
		private List<RalnevanGeofence> receivedGeofences;
		// the current set of active geofences. set after calling setCurrentGeofences
		private List<RalnevanGeofence> currentGeofences;
		// the subset of current geofences which does not need an update
		private List<RalnevanGeofence> remainingGeofences;
		// the subset of the current geofences which are no longer active. set after calling setCurrentGeofences
		private List<RalnevanGeofence> deprecatedGeofences;
		// the subset of geofences received from the cloud which are not in the current geofences set. set after calling setCurrentGeofences
		private List<RalnevanGeofence> newGeofences;

		private GeofenceUpdateStatus(Location location) {
			this.location = location;
			this.geofencesJSON = null;
			receivedGeofences = null;
			remainingGeofences = new LinkedList<RalnevanGeofence>();
			deprecatedGeofences = new LinkedList<RalnevanGeofence>();
			newGeofences = new LinkedList<RalnevanGeofence>();
		}

		/**
		 * Puts into newGeofences the received regions whose id is not among the remaining ones. If
		 * none remain, every received region is new.
		 */
		private void detectNewGeofences() {
			if (!remainingGeofences.isEmpty()) {
				List<String> remainingGeofenceIds = new ArrayList<String>(remainingGeofences.size());
				for (RalnevanGeofence ralnevanGeofence : remainingGeofences) {
					remainingGeofenceIds.add(ralnevanGeofence.getRegionId());
				}

				for (RalnevanGeofence ralnevanGeofence : receivedGeofences) {
					if (!remainingGeofenceIds.contains(ralnevanGeofence.getRegionId())) {
						newGeofences.add(ralnevanGeofence);
					}
				}
			}
			else {
				newGeofences.addAll(receivedGeofences);
			}
		}

		public List<RalnevanGeofence> getCurrentGeofences() {
			return currentGeofences;
		}

		public List<RalnevanGeofence> getDeprecatedGeofences() {
			return deprecatedGeofences;
		}

		public String getGeofencesJSON() {
			return geofencesJSON;
		}

		public Location getLocation() {
			return location;
		}

		public List<RalnevanGeofence> getNewGeofences() {
			return newGeofences;
		}

		public List<RalnevanGeofence> getReceivedGeofences() {
			return receivedGeofences;
		}

		public List<RalnevanGeofence> getRemainingGeofences() {
			return remainingGeofences;
		}

		/**
		 * Precondition: receivedGeofences must already be set, because its ids are read here. Each
		 * current geofence goes to remaining if the cloud still returns its id, and to deprecated
		 * otherwise. The new geofences are then derived from the remaining ones.
		 */
		public void setCurrentGeofences(List<RalnevanGeofence> currentGeofences) {
			this.currentGeofences = currentGeofences;
			List<String> currentGeofenceIds = new ArrayList<String>(receivedGeofences.size());
			for (RalnevanGeofence geofence : receivedGeofences) {
				currentGeofenceIds.add(geofence.getRegionId());
			}

			for (RalnevanGeofence ralnevanGeofence : currentGeofences) {
				if (currentGeofenceIds.contains(ralnevanGeofence.getRegionId())) {
					remainingGeofences.add(ralnevanGeofence);
				}
				else {
					deprecatedGeofences.add(ralnevanGeofence);
				}
			}

			detectNewGeofences();

			Logger.d(TAG, "Geofence update status report:\n"
					+ "current geofences: " + currentGeofences
					+ "\nreceived geofenced: " + currentGeofenceIds
					+ "\nremaining geofences: " + remainingGeofences
					+ "\ndeprecated geofences: " + deprecatedGeofences
					+ "\nnew geofences: " + newGeofences);
		}

		public void setGeofencesJSON(String geofencesJSON) {
			this.geofencesJSON = geofencesJSON;
		}

		public void setReceivedGeofences(List<RalnevanGeofence> receivedGeofences) {
			this.receivedGeofences = receivedGeofences;
		}
	}

	/**
	 * Turns the add result into a call to onAddGeofencesResult with the status code and the
	 * request ids of the geofences it was created with.
	 */
	private static class AddGeofencesCallback implements ResultCallback<Status> {

		private GeofenceManager manager;
		private List<Geofence> geofences;

		private AddGeofencesCallback(GeofenceManager manager, List<Geofence> geofences) {
			this.manager = manager;
			this.geofences = geofences;
		}

		@Override
		public void onResult(Status status) {
			String[] geofenceRequestIds = new String[geofences.size()];
			for (int geofenceIndex = 0; geofenceIndex < geofenceRequestIds.length; geofenceIndex++) {
				geofenceRequestIds[geofenceIndex] = geofences.get(geofenceIndex).getRequestId();
			}
			manager.onAddGeofencesResult(status.getStatusCode(), geofenceRequestIds);
		}
	}

	/**
	 * Sends the result of the remove-all request to onRemoveGeofencesByPendingIntentResult.
	 */
	private static class RemoveAllGeofencesCallback implements ResultCallback<Status> {

		private GeofenceManager manager;

		private RemoveAllGeofencesCallback(GeofenceManager manager) {
			this.manager = manager;
		}

		@Override
		public void onResult(Status status) {
			manager.onRemoveGeofencesByPendingIntentResult(status.getStatusCode());
		}
	}

	/**
	 * Sends the result of a removal to onRemoveGeofencesByRequestIdsResult, which on success
	 * continues with onRemovedGeofences.
	 */
	private static class RemoveDeprecatedGeofencesCallback implements ResultCallback<Status> {

		private GeofenceManager manager;

		private RemoveDeprecatedGeofencesCallback(GeofenceManager manager) {
			this.manager = manager;
		}

		@Override
		public void onResult(Status status) {
			manager.onRemoveGeofencesByRequestIdsResult(status.getStatusCode());
		}
	}

}
