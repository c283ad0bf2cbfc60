/*
 * Stand-in for the phone's map library (Google Maps API v1, com.google.android.maps), which no
 * registry serves. Only the members the app calls; no map tiles are drawn.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's own location on the map, taken from the LocationManager's gps and network
 * providers while enabled. A tap on that point calls dispatchTap().
 */
public class MyLocationOverlay extends Overlay {
	/** How near, in pixels, a tap must land to the own location to hit it. */
	private static final int TAP_RADIUS = 16;
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	private final LocationManager locationManager;
	private final List<Runnable> firstFixRunnables = new ArrayList<Runnable>();
	private Location fix;
	private boolean compass;

	private final LocationListener listener = new LocationListener() {
		public void onLocationChanged(Location location) {
			fix = location;
			for (Runnable r : firstFixRunnables) {
				r.run();
			}
			firstFixRunnables.clear();
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	public MyLocationOverlay(Context context, MapView mapView) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** Returns whether an enabled provider was found. */
	public boolean enableMyLocation() {
		boolean enabled = false;
		for (String provider : PROVIDERS) {
			if (locationManager.isProviderEnabled(provider)) {
				Location last = locationManager.getLastKnownLocation(provider);
				if (fix == null && last != null) {
					listener.onLocationChanged(last);
				}
				locationManager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
				enabled = true;
			}
		}
		return enabled;
	}

	public void disableMyLocation() {
		locationManager.removeUpdates(listener);
	}

	public boolean enableCompass() {
		compass = true;
		return compass;
	}

	public void disableCompass() {
		compass = false;
	}

	public GeoPoint getMyLocation() {
		if (fix == null) {
			return null;
		}
		return new GeoPoint((int) Math.round(fix.getLatitude() * 1E6), (int) Math.round(fix.getLongitude() * 1E6));
	}

	/** Runs the runnable now when a fix exists, else at the first fix. */
	public boolean runOnFirstFix(Runnable runnable) {
		if (fix != null) {
			runnable.run();
			return true;
		}
		firstFixRunnables.add(runnable);
		return false;
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		GeoPoint me = getMyLocation();
		if (me == null) {
			return false;
		}
		Point tap = mapView.getProjection().toPixels(p, null);
		Point at = mapView.getProjection().toPixels(me, null);
		if (Math.abs(tap.x - at.x) <= TAP_RADIUS && Math.abs(tap.y - at.y) <= TAP_RADIUS) {
			return dispatchTap();
		}
		return false;
	}

	protected boolean dispatchTap() {
		return false;
	}
}
