/*
 * Holds one region as immutable values: an id, the centre as a latitude and longitude, and a
 * radius in metres.
 */
package com.ralnevan.sdk.location;

/**
 * One region of the Ralnevan cloud: a circle around a point, under the region's id.
 */
public class RalnevanGeofence {

	private final String regionId;
	private final double lat;
	private final double lng;
	private final float radius;

	public RalnevanGeofence(String regionId, double lat, double lng, float radius) {
		this.regionId = regionId;
		this.lat = lat;
		this.lng = lng;
		this.radius = radius;
	}

	public String getRegionId() {
		return regionId;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public float getRadius() {
		return radius;
	}

	@Override
	public String toString() {
		// Used for logs, e.g. id r1 at 1.5, 2.0 with radius 100 gives "r1 (1.5, 2.0, 100.0m)".
		return regionId + " (" + lat + ", " + lng + ", " + radius + "m)";
	}
}
