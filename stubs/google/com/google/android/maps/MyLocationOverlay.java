// Stand-in for the Google Maps add-on's MyLocationOverlay (not available here; only imported).
package com.google.android.maps;

public class MyLocationOverlay extends Overlay {
}
