/*
 * Stand-in for the phone's map library (Google Maps API v1, com.google.android.maps), which no
 * registry serves. Only the members the app calls; no map tiles are drawn.
 */
package com.google.android.maps;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of marked points. populate() builds the items from createItem; a tap that lands on an
 * item's marker (its own or the default one, placed by its bounds about the item's point) goes to
 * onTap(index), the item nearest the tap first.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();
	private int lastFocusedIndex = -1;

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
	}

	protected void setLastFocusedIndex(int lastFocusedIndex) {
		this.lastFocusedIndex = lastFocusedIndex;
	}

	/** Sets the bounds so that the marker's bottom centre sits on the item's point. */
	protected static Drawable boundCenterBottom(Drawable balloon) {
		int w = balloon.getIntrinsicWidth();
		int h = balloon.getIntrinsicHeight();
		balloon.setBounds(-w / 2, -h, w - w / 2, 0);
		return balloon;
	}

	protected boolean onTap(int index) {
		return false;
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Projection projection = mapView.getProjection();
		Point tap = projection.toPixels(p, null);
		int hit = -1;
		long best = Long.MAX_VALUE;
		for (int i = 0; i < items.size(); i++) {
			Item item = items.get(i);
			Point at = projection.toPixels(item.getPoint(), null);
			Rect bounds = (item.mMarker != null ? item.mMarker : defaultMarker).getBounds();
			long dx = tap.x - at.x, dy = tap.y - at.y;
			if (bounds.contains((int) dx, (int) dy) && dx * dx + dy * dy < best) {
				best = dx * dx + dy * dy;
				hit = i;
			}
		}
		if (hit < 0) {
			return false;
		}
		lastFocusedIndex = hit;
		return onTap(hit);
	}
}
