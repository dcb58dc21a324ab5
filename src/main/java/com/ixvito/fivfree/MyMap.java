/*
 * Shows one map pin at a stored location, with buttons that switch between street and satellite
 * views or recenter on the pin. onCreate picks the layout, wires one shared click listener to the
 * buttons, adds the pin overlay and centers at zoom 15. If the layout has no map view, it shows an
 * error toast and finishes. The listener reads the point field, so it depends on onCreate having
 * set it.
 */
package com.ixvito.fivfree;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.List;

public class MyMap extends MapActivity 
{
	private MapController mapController;
	private MapView mapView;
	List<Overlay> mapOverlays;
	Drawable drawable;
	MyItemizedOverlay itemizedOverlay;
	GeoPoint point;
	MyLocationOverlay myLocationOverlay;
	Button mapButton;
	Button satButton;
	Button resetButton;
	int iLatitude;
	int iLongitude;
    
    /**
     * One listener serves every button by switching on the view id; any id other than the map or
     * satellite button recenters on the pin at zoom 15, the same view onCreate opens with.
     */
    View.OnClickListener ocl =  new View.OnClickListener() 
    {
        public void onClick(View v) 
        {
        	switch(v.getId()) 
        	{
        		case R.id.map_button:
        			mapView.setSatellite(false);
        			break;
        		case R.id.sat_button:
        			mapView.setSatellite(true);
        			break;
        		default:
        	    	mapView.getController().animateTo(point);
        	    	mapView.getController().setZoom(15);
        	}
        };
    };

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
        
       // Whichever layout Play.bFree selects must contain fiv_map, or the else branch below closes
       // the activity.
       if(Play.bFree)
    	   setContentView(R.layout.mymapview_free);
       else
    	   setContentView(R.layout.mymapview);
	    
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	    if (prefs.getBoolean("AutoRotate", true))
	    {
	        // follow the sensor when auto-rotate is on
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	    }
        mapView = (MapView) findViewById(R.id.fiv_map);
	    if(mapView!=null)
	    {
	        mapButton = (Button)findViewById(R.id.map_button);
	        satButton = (Button)findViewById(R.id.sat_button);
	        resetButton = (Button)findViewById(R.id.reset_button);
	        // Each button may be absent from the layout, so a missing one is skipped rather than
	        // dereferenced.
	        if(mapButton!=null)
	        	mapButton.setOnClickListener(ocl);
	        if(satButton!=null)
	        	satButton.setOnClickListener(ocl);
	        if(resetButton!=null)
	        	resetButton.setOnClickListener(ocl);
	
	        mapOverlays = mapView.getOverlays();
	        // Clearing first makes the pin overlay the only overlay on the map.
	        mapOverlays.clear();
	        drawable = this.getResources().getDrawable(R.drawable.map_pin);
	        itemizedOverlay = new MyItemizedOverlay(drawable);
	        
	    	mapView.setBuiltInZoomControls(true);
	        mapView.setSatellite(false);
	
	        // GeoPoint takes integer microdegrees, so 51.5 degrees arrives here as 51500000.
	        iLatitude = Play.G1(1, 17);
	        iLongitude = Play.G1(1, 18);
	        point = new GeoPoint(iLatitude , iLongitude );
    	    OverlayItem overlayitem = new OverlayItem(point, "", "");
       	    itemizedOverlay.addOverlay(overlayitem);
    	    mapOverlays.add(itemizedOverlay);
	        	    
		    mapView.getController().animateTo(point);
		    mapView.getController().setZoom(15);
	    }
	    else
	    {
	    	Toast.makeText(getApplicationContext(), "Error opening map", Toast.LENGTH_LONG).show();
	    	this.finish();
	    }
	}
	
	@Override
	protected boolean isRouteDisplayed() 
	{
		return false;
	}
}
