package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' Geofence: a circular region under a request id, with the
 * transitions it reports.
 */
public final class Geofence {

	public static final int GEOFENCE_TRANSITION_ENTER = 1;
	public static final int GEOFENCE_TRANSITION_EXIT = 2;

	public static final class Builder {

		private String requestId;
		private double latitude;
		private double longitude;
		private float radius;
		private int transitionTypes;
		private long expirationDuration;

		public Builder setRequestId(String requestId) {
			this.requestId = requestId;
			return this;
		}

		public Builder setCircularRegion(double latitude, double longitude, float radius) {
			this.latitude = latitude;
			this.longitude = longitude;
			this.radius = radius;
			return this;
		}

		public Builder setTransitionTypes(int transitionTypes) {
			this.transitionTypes = transitionTypes;
			return this;
		}

		public Builder setExpirationDuration(long durationMillis) {
			this.expirationDuration = durationMillis;
			return this;
		}

		/**
		 * This builds with any field unset. The real Builder throws IllegalArgumentException when
		 * the request id, region, transition types or expiration is missing.
		 */
		public Geofence build() {
			return new Geofence(this);
		}
	}

	private final String requestId;
	final double latitude;
	final double longitude;
	final float radius;
	final int transitionTypes;
	final long expirationDuration;

	private Geofence(Builder builder) {
		requestId = builder.requestId;
		latitude = builder.latitude;
		longitude = builder.longitude;
		radius = builder.radius;
		transitionTypes = builder.transitionTypes;
		expirationDuration = builder.expirationDuration;
	}

	public String getRequestId() {
		return requestId;
	}
}
