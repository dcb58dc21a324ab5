/*
 * Keeps the map's pins in a list. addOverlay appends one and calls populate, after which the base
 * overlay reads the items back through size and createItem.
 */
package com.ixvito.fivfree;

import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * The map's pins, each drawn with the marker given to the constructor.
 */
class MyItemizedOverlay extends ItemizedOverlay<OverlayItem>
{
	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();

	public MyItemizedOverlay(Drawable defaultMarker)
	{
		super(defaultMarker);
	}

	public void addOverlay(OverlayItem overlay)
	{
		mOverlays.add(overlay);
		// populate has to follow each addition so that the overlay reads the items again.
		populate();
	}

	@Override
	protected OverlayItem createItem(int i)
	{
		return mOverlays.get(i);
	}

	@Override
	public int size()
	{
		return mOverlays.size();
	}
}
