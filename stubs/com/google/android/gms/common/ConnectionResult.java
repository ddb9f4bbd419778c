package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common): the
 * outcome of connecting to Play services, as an error code.
 */
public class ConnectionResult {

	/**
	 * Only SUCCESS is defined. The real class also has the failure codes and the resolution
	 * methods.
	 */
	public static final int SUCCESS = 0;

	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
