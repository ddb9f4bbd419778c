package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' legacy GooglePlayServicesClient: only the failure listener
 * type that callers implement.
 */
public interface GooglePlayServicesClient {

	/**
	 * The real interface also declares connect, disconnect and the listener registration methods.
	 */
	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}
}
