package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' PendingResult. The stand-in's calls finish before they
 * return, so the result is already there and a callback receives it at once, on the caller's
 * thread.
 */
public class PendingResult<R> {

	private final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	/**
	 * The real PendingResult also offers await and cancel.
	 */
	public void setResultCallback(ResultCallback<R> callback) {
		callback.onResult(result);
	}
}
