/*
 * Stand-in for the phone's map library (Google Maps API v1, com.google.android.maps), which no
 * registry serves. Only the members the app calls; no map tiles are drawn.
 */
package com.google.android.maps;

/** A point on the map in microdegrees. */
public class GeoPoint {
	private final int latitudeE6;
	private final int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}
}
