// Stand-in for the Google Maps add-on's MapController (not available here).
package com.google.android.maps;

public class MapController {
    private final MapView mMap;

    MapController(MapView map) {
        mMap = map;
    }

    public void animateTo(GeoPoint point) {
        mMap.mCentre = point;
        mMap.invalidate();
    }

    public int setZoom(int zoomLevel) {
        mMap.mZoom = zoomLevel;
        mMap.invalidate();
        return zoomLevel;
    }
}
