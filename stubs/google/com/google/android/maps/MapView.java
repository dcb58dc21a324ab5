// Stand-in for the Google Maps add-on's MapView (not available here): no tiles, a plain
// background (green for the map, dark blue for satellite) with the overlays' markers on it.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
    private final List<Overlay> mOverlays = new ArrayList<>();
    private final MapController mController = new MapController(this);
    private boolean mSatellite;
    GeoPoint mCentre;
    int mZoom = 1;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public List<Overlay> getOverlays() {
        return mOverlays;
    }

    public MapController getController() {
        return mController;
    }

    public void setBuiltInZoomControls(boolean on) {
    }

    public void setSatellite(boolean on) {
        mSatellite = on;
        invalidate();
    }

    public boolean isSatellite() {
        return mSatellite;
    }

    public GeoPoint getMapCenter() {
        return mCentre;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(mSatellite ? 0xff1a2a4a : 0xffcfe8c0);
        for (Overlay o : mOverlays)
            o.draw(canvas, this, false);
    }
}
