/*
 * Stand-in for the phone's map library (Google Maps API v1, com.google.android.maps), which no
 * registry serves. Only the members the app calls; no map tiles are drawn.
 */
package com.google.android.maps;

/** Something laid over the map that may take taps. */
public abstract class Overlay {

	/** Returns true when the tap is taken; the map then offers it to no lower overlay. */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
