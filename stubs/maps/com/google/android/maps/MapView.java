/*
 * Stand-in for the phone's map library (Google Maps API v1, com.google.android.maps), which no
 * registry serves. Only the members the app calls; no map tiles are drawn.
 */
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The map. As on the phone, the map keeps its centre and zoom level while the process lives, so a
 * new MapView shows the place and level that the last one showed. A tap (down and up with no move
 * between) is offered to the overlays, top first, until one takes it.
 */
public class MapView extends ViewGroup {

	public enum ReticleDrawMode {
		DRAW_RETICLE_OVER
	}

	private static final int MAX_ZOOM = 21;

	static GeoPoint center = new GeoPoint(0, 0);
	static int zoom = 1;

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);
	private boolean tapping;
	private float tapX, tapY;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public int getZoomLevel() {
		return zoom;
	}

	public int getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	/** No tiles are drawn, so map and satellite look the same. */
	public void setSatellite(boolean on) {
		invalidate();
	}

	/** No reticle is drawn. */
	public void setReticleDrawMode(ReticleDrawMode mode) {
	}

	/** The stand-in has no built-in zoom controls. */
	public void displayZoomControls(boolean takeFocus) {
	}

	/** The live list of overlays, the last one on top. */
	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	/** Before layout the map fills the screen. */
	int mapWidth() {
		return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
	}

	int mapHeight() {
		return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			tapping = true;
			tapX = ev.getX();
			tapY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			tapping &= ev.getX() == tapX && ev.getY() == tapY;
			break;
		case MotionEvent.ACTION_UP:
			if (tapping) {
				GeoPoint p = projection.fromPixels((int) tapX, (int) tapY);
				for (int i = overlays.size() - 1; i >= 0; i--) {
					if (overlays.get(i).onTap(p, this)) {
						break;
					}
				}
			}
			tapping = false;
			break;
		default:
			tapping = false;
		}
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}
}
