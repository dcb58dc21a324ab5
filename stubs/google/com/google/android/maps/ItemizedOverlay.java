// Stand-in for the Google Maps add-on's ItemizedOverlay (not available here): draws its marker
// for each item that stands at the map's centre point.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    private final Drawable mMarker;
    private int mSize;

    public ItemizedOverlay(Drawable defaultMarker) {
        mMarker = defaultMarker;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    protected final void populate() {
        mSize = size();
    }

    /**
     * Only items that stand exactly at the map centre are drawn, at the view's centre; the real
     * overlay places each item at its own projected position.
     */
    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        GeoPoint centre = mapView.getMapCenter();
        for (int i = 0; i < mSize; i++) {
            GeoPoint p = createItem(i).getPoint();
            if (centre != null && p.getLatitudeE6() == centre.getLatitudeE6() && p.getLongitudeE6() == centre.getLongitudeE6()) {
                int w = mMarker.getIntrinsicWidth(), h = mMarker.getIntrinsicHeight();
                int x = mapView.getWidth() / 2, y = mapView.getHeight() / 2;
                mMarker.setBounds(x - w / 2, y - h, x + w / 2, y);
                mMarker.draw(canvas);
            }
        }
    }
}
