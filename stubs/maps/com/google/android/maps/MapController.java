/*
 * Stand-in for the phone's map library (Google Maps API v1, com.google.android.maps), which no
 * registry serves. Only the members the app calls; no map tiles are drawn.
 */
package com.google.android.maps;

/** Moves and zooms the map of one MapView. */
public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/** No animation is drawn: the map is at the point at once. */
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public void setCenter(GeoPoint point) {
		MapView.center = point;
		mapView.invalidate();
	}

	/** Keeps the level within 1 to the map's maximum and returns the level set. */
	public int setZoom(int zoomLevel) {
		MapView.zoom = Math.max(1, Math.min(mapView.getMaxZoomLevel(), zoomLevel));
		mapView.invalidate();
		return MapView.zoom;
	}

	/** Returns whether the level changed. */
	public boolean zoomIn() {
		int before = mapView.getZoomLevel();
		return setZoom(before + 1) != before;
	}

	/** Returns whether the level changed. */
	public boolean zoomOut() {
		int before = mapView.getZoomLevel();
		return setZoom(before - 1) != before;
	}
}
