/*
 * Stand-in for the phone's map library (Google Maps API v1, com.google.android.maps), which no
 * registry serves. Only the members the app calls; no map tiles are drawn.
 */
package com.google.android.maps;

import android.graphics.Point;

/**
 * Converts between screen pixels of a MapView and map points: Web Mercator with 256-pixel tiles,
 * so the world is 256 * 2^zoom pixels wide, about the map's centre. The map's centre, zoom and
 * size are read at each call.
 */
public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	private double worldSize() {
		return 256.0 * Math.pow(2, mapView.getZoomLevel());
	}

	private static double worldX(int longitudeE6, double worldSize) {
		return (longitudeE6 / 1E6 + 180.0) / 360.0 * worldSize;
	}

	private static double worldY(int latitudeE6, double worldSize) {
		double lat = Math.toRadians(latitudeE6 / 1E6);
		return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * worldSize;
	}

	public GeoPoint fromPixels(int x, int y) {
		double size = worldSize();
		GeoPoint center = MapView.center;
		double wx = worldX(center.getLongitudeE6(), size) + x - mapView.mapWidth() / 2.0;
		double wy = worldY(center.getLatitudeE6(), size) + y - mapView.mapHeight() / 2.0;
		double lon = wx / size * 360.0 - 180.0;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / size))));
		return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		double size = worldSize();
		GeoPoint center = MapView.center;
		out.x = (int) Math.round(worldX(in.getLongitudeE6(), size) - worldX(center.getLongitudeE6(), size) + mapView.mapWidth() / 2.0);
		out.y = (int) Math.round(worldY(in.getLatitudeE6(), size) - worldY(center.getLatitudeE6(), size) + mapView.mapHeight() / 2.0);
		return out;
	}
}
