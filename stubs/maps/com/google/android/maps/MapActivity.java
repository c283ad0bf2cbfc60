/*
 * Stand-in for the phone's map library (Google Maps API v1, com.google.android.maps), which no
 * registry serves. Only the members the app calls; no map tiles are drawn.
 */
package com.google.android.maps;

import android.app.Activity;

/** An activity that shows a MapView. */
public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
