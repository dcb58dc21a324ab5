/*
 * Lets the user choose a crop rectangle on one image page, either by dragging the box edges or the
 * whole box over a scaled preview, or by typing corner coordinates. The page size comes from
 * Play.fivimages[1], and the crop corners are kept as inclusive page-pixel coordinates in static
 * fields that Crop and CropView share. onCreate calls Reset to select the whole page. When
 * CropView gets a size, it builds bmMain and calls UpdateView, which picks the scale and margins.
 * Each touch drag or text edit updates the corners, recomputes rCrop and redraws the view. The
 * crop button returns the four corners as intent extras, and cancel returns RESULT_CANCELED.
 */
package com.ixvito.fivfree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class Crop extends Activity
{

	int iViewLeft, iViewTop;

	/**
	 * Static preview bitmap the size of the view; it is rebuilt in CropView.onSizeChanged and
	 * recycled in onDestroy.
	 */
	static Bitmap bmMain = null;
	/**
	 * iScale is page pixels per view pixel times 256, so 512 means two page pixels to each screen
	 * pixel; iBorderX/iBorderY are the blank margins that centre the image in the view.
	 */
	static int iScale = 1, iScreenWidth, iScreenHeight,
		iPageWidth, iPageHeight, iBorderX, iBorderY;
	
	/**
	 * Inclusive page-pixel corners of the crop; the old* copies are taken at touch-down, and each
	 * drag offset is applied to them.
	 */
	static int x1, y1, x2, y2, oldx1, oldy1, oldx2, oldy2;

	/**
	 * iTopY shifts rCrop's vertical values into the coordinates that touch events arrive in.
	 */
	static int iDisplayWidth, iDisplayHeight, iTopY;
	/**
	 * Set while the code itself writes the edit boxes, so the shared TextWatcher ignores those
	 * writes instead of reading them back.
	 */
	static boolean bResetting = false;

	/**
	 * Which part of the box a drag moves; EDGE_NONE means no drag is in progress.
	 */
	public static final int EDGE_NONE = 0;
	public static final int EDGE_LEFT = 1;
    public static final int EDGE_TOP = 0x2;
    public static final int EDGE_RIGHT = 0x3;
    public static final int EDGE_BOTTOM = 0x4;
    public static final int EDGE_ALL = 0x5;	
    
    int iEdgeMode = EDGE_NONE;
    Play mPlay = Play.mPlay;
    /**
     * Stroke width of the box and the tolerance band for touch hits; onCreate picks it from the
     * display size.
     */
    static int iGrabberSize;
	Button mCancelButton;
	Button mResetButton;
	Button mCropButton;
	EditText mETx1;
	EditText mETy1;
	EditText mETx2;
	EditText mETy2;
	/**
	 * startx/starty hold the touch-down point, and each drag offset is measured from it; oldx/oldy
	 * hold the last move that passed the 2-pixel filter.
	 */
	float startx, starty, oldx, oldy;
	CropView mCropView;
	Context mContext;
	TextView mTV1, mTV2;
	public SharedPreferences preferences;
	/**
	 * Crop box in view pixels, widened by half a grabber on each side so that the inner edge of
	 * the thick stroke falls on the selected pixels.
	 */
	Rect rCrop;

	// Reads an edit box as an integer; an empty box gives 0, and a number too large for an int
	// gives the largest int, which the callers clamp to the page
 	@SuppressWarnings("static-access")
	int getValidInteger(EditText et)
	{
		String s;
		int iReturn = 0;
		s = et.getText().toString();
		if (s.length() > 0)
			try {
				iReturn = Integer.parseInt(s);
			} catch (NumberFormatException e) {
				// Any text that parseInt rejects, such as a lone minus sign, also lands here and
				// is clamped to the page edge.
				iReturn = Integer.MAX_VALUE;
			}
		return iReturn;
	}

 	/**
 	 * Fits the page into the view less one grabber width on each side, keeping the aspect ratio by
 	 * taking the larger of the two ratios. For example, a 1024x768 page in a 536x800 view with
 	 * 16-pixel grabbers gives 1024*256/504=520 and 768*256/768=256, so iScale is 520. The drawn
 	 * size is then 504x378, which gives iBorderX=16 and iBorderY=211.
 	 */
 	public void UpdateView()
	{
 		int iHeight, iWidth, iScaleHeight;
  		
			// We want to limit the scale to a large size so that we don't select
			// a point that is only 1 pixel in size
			iScale = iPageWidth * 256 / (iScreenWidth - iGrabberSize*2); 
			iScaleHeight = iPageHeight * 256 / (iScreenHeight - iGrabberSize*2); 
			if (iScaleHeight > iScale) iScale = iScaleHeight;
			// A floor of 32 caps magnification at 8x, so a page pixel never shrinks to a tiny
			// touch target.
			if (iScale < 32) iScale = 32;
			iWidth = (iPageWidth * 256 / iScale);
			iBorderX = (iScreenWidth - iWidth)/2;

			if (iBorderX < 0) iBorderX = 0;
			iHeight = (iPageHeight * 256 / iScale);
			iBorderY = (iScreenHeight- iHeight)/2;
			if (iBorderY < 0) iBorderY = 0;
	   // Now update the bitmap
	   mPlay.mPlasmaView.DrawView(1, bmMain, 0, 0, iScale);
	   mCropView.postInvalidate();
	}
	
	/**
	 * Maps page corners to view pixels. With the example scale of 520, border 16 and grabber 16,
	 * x1=0 gives left 8, and x2=1023 gives right 536-16+8=528.
	 */
	void CalcScreenRect()
	{
		rCrop.left = iBorderX - iGrabberSize/2 + x1 * 256/iScale;
		rCrop.top = iBorderY - iGrabberSize/2 + y1 * 256/iScale;
		// The right and bottom edges are measured back from the far margin by the uncropped
		// columns or rows, so a corner at the last pixel lands exactly on the margin.
		rCrop.right = iScreenWidth - iBorderX + iGrabberSize/2 - (iPageWidth - 1 - x2) * 256/iScale;
		rCrop.bottom = iScreenHeight - iBorderY + iGrabberSize/2 - (iPageHeight - 1 - y2) * 256/iScale;
	}
	
	/**
	 * Each setText fires the TextWatcher, so callers set bResetting around this call.
	 */
	public void SetNumbers()
	{
		if (mETx1 != null)
			mETx1.setText(String.valueOf(x1));
		if (mETy1 != null)
			mETy1.setText(String.valueOf(y1));
		if (mETx2 != null)
			mETx2.setText(String.valueOf(x2));
		if (mETy2 != null)
			mETy2.setText(String.valueOf(y2));		
	}
	
	/**
	 * x2 and y2 are clamped to the page first, then x1 and y1 are clamped to [0, x2/y2], so the
	 * box can never invert; typing x1=500 with x2=300 yields x1=300.
	 */
	public void GetNumbers()
	{
		   x2 = getValidInteger(mETx2);
		   y2 = getValidInteger(mETy2);
		   if (x2 < 0) x2 = 0;
		   if (x2 > iPageWidth-1) x2 = iPageWidth-1;
		   if (y2 < 0) y2 = 0;
		   if (y2 > iPageHeight-1) y2 = iPageHeight-1;
		   x1 = getValidInteger(mETx1);
		   y1 = getValidInteger(mETy1);
		   if (x1 < 0) x1 = 0;
		   if (x1 > x2) x1 = x2;
		   if (y1 < 0) y1 = 0;
		   if (y1 > y2) y1 = y2;
		   CalcScreenRect();			
	}
	
	/**
	 * Sizes are inclusive, hence the +1; a full 1024-wide page shows 1023-0+1=1024.
	 */
	public void ShowCoords()
	{
		StringBuilder sb;

		   sb = new StringBuilder();
  		   sb.append(getString(R.string.original_size));
  		   sb.append(" ");
  		   sb.append(iPageWidth);
  		   sb.append("x");
  		   sb.append(iPageHeight);
  		   if (mTV1 != null)
  			   mTV1.setText(sb.toString());
  		   sb.setLength(0);
  		   sb.append(getString(R.string.new_size));
  		   sb.append(" ");
  		   sb.append(x2-x1+1);
  		   sb.append("x");
  		   sb.append(y2-y1+1);
		   if (mTV2 != null)
			   mTV2.setText(sb.toString());
	}
	
	/**
	 * Selects the whole page. onCreate calls this before the view has a size, so rCrop is
	 * recomputed later when onSizeChanged calls CalcScreenRect.
	 */
	public void Reset()
	{
		bResetting = true;
		   x1 = 0;
		   y1 = 0;
		   x2 = iPageWidth-1;
		   y2 = iPageHeight-1;
		   SetNumbers();
		   ShowCoords();
		   CalcScreenRect();
		   mCropView.postInvalidate();
		bResetting = false;
	}

	/**
	 * Draws bmMain and the crop box from Crop's static fields; its context must be the Crop
	 * activity because the constructor casts it.
	 */
	public static class CropView extends View
	{
	   Context mContext;
	   /**
	    * Same work as onSizeChanged, but with no same-size check.
	    */
	   public void SetSize(int cx, int cy)
	   {
		   iScreenWidth = cx;
		   iScreenHeight = cy;
		   iTopY = iDisplayHeight - iScreenHeight;
		   // Now create the bitmap
		   bmMain = Bitmap.createBitmap(iScreenWidth, iScreenHeight, Play.bitmapConfig);
		   mCrop.UpdateView();
		   mCrop.CalcScreenRect();
	   }
	   
	   public CropView(Context context, AttributeSet attrs)
	   {
	        super(context, attrs);
	        mContext = context;
	        mCrop = (Crop)context;
	        setFocusable(true);
	   }
	   
	   public Crop mCrop;
	
	   @Override
	   public void onSizeChanged(int iWidth, int iHeight, int iOldWidth, int iOldHeight)
	   {
		   // Do nothing if the size is the same
	       if (iScreenWidth != iWidth || iScreenHeight != iHeight)
	       {
	           iScreenWidth = iWidth;
	           iScreenHeight = iHeight; 
	           iTopY = iDisplayHeight - iScreenHeight;
	           // Dispose of old image.
	           if (bmMain != null && !bmMain.isRecycled())
	        	   bmMain.recycle();
	           // Now create the bitmap
	           bmMain = Bitmap.createBitmap(iScreenWidth, iScreenHeight, Play.bitmapConfig);
	           // UpdateView must run first because CalcScreenRect uses the iScale and borders it
	           // sets.
	           mCrop.UpdateView();
	           mCrop.CalcScreenRect();
	       }
	       super.onSizeChanged(iWidth, iHeight, iOldWidth, iOldHeight);
	   }

	   @Override
	   protected void onDraw(Canvas canvas)
	   {
		   Paint paint;
		   Rect rs, rd;
		   
		   if (bmMain != null)
		   {
			   paint = new Paint();
			   rs = new Rect();
		       rd = new Rect();
		       // Source and destination rectangles have the same size, so the top-left image area
		       // of bmMain is copied unscaled, offset by the margins.
		       rs.left = 0;
		       rs.right = iScreenWidth - iBorderX*2-1;
		       rd.left = iBorderX;
		       rd.right = iScreenWidth-iBorderX - 1;
		       rs.top = 0;
		       rs.bottom = iScreenHeight- iBorderY*2 -1;
		       rd.top = iBorderY;
		       rd.bottom = iScreenHeight-iBorderY - 1;
			   canvas.drawBitmap(bmMain, rs, rd, null);

				// 0xffff8080 marks whatever is being dragged: the whole box in EDGE_ALL, otherwise
				// only the grabbed edge, drawn over the normal box.
				if (mCrop.iEdgeMode == EDGE_ALL)
					paint.setColor(0xffff8080);
				else
					paint.setColor(0xff80ff80);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(iGrabberSize);
				// rCrop is drawn in view coordinates, with no iTopY offset.
				canvas.drawRect(mCrop.rCrop, paint);
				if (mCrop.iEdgeMode != EDGE_NONE)
				{
					paint.setColor(0xffff8080);
					switch(mCrop.iEdgeMode)
					{
					case EDGE_TOP:
						canvas.drawLine(mCrop.rCrop.left, mCrop.rCrop.top, mCrop.rCrop.right, mCrop.rCrop.top, paint);
						break;
					case EDGE_BOTTOM:
						canvas.drawLine(mCrop.rCrop.left, mCrop.rCrop.bottom, mCrop.rCrop.right, mCrop.rCrop.bottom, paint);
						break;
					case EDGE_LEFT:
						canvas.drawLine(mCrop.rCrop.left, mCrop.rCrop.top, mCrop.rCrop.left, mCrop.rCrop.bottom, paint);
						break;
					case EDGE_RIGHT:
						canvas.drawLine(mCrop.rCrop.right, mCrop.rCrop.top, mCrop.rCrop.right, mCrop.rCrop.bottom, paint);
						break;
					}
				}
		   }
	   }
	}

	@Override
	public boolean onTouchEvent(MotionEvent rawEvent)
	{
		// Only single-pointer events are handled; any other count returns false, leaving the event
		// unconsumed.
		int iTouchCount = rawEvent.getPointerCount();
		float x, y;
		int xdiff, ydiff;
		boolean bReturn = false;
		
		if (iTouchCount == 1)
		{
			bReturn = true;
		    switch (rawEvent.getAction() & MotionEvent.ACTION_MASK) {
		        case MotionEvent.ACTION_POINTER_DOWN:
		        case MotionEvent.ACTION_DOWN:
		    	// This checks to see if the user started by touching an edge box
		    	   startx = rawEvent.getX();
		    	   starty = rawEvent.getY();
		    	   oldx = startx;
		    	   oldy = starty;
		    	   // The tests run in the order top, left, right, bottom, interior, so a touch on
		    	   // a corner where bands overlap goes to the earlier edge. Each edge band extends
		    	   // about one grabber outward and half a grabber inward.
		    	   if (startx >= rCrop.left - iGrabberSize/2 && startx < rCrop.right + iGrabberSize/2 &&
		    	       starty < iTopY + rCrop.top + iGrabberSize/2 && starty >= iTopY + rCrop.top - iGrabberSize)
		    	   { // top grabber
		    		   iEdgeMode = EDGE_TOP;
		    		   oldy1 = y1;
		    		   oldy2 = y2;
		    	   }
		    	   else if (startx >= rCrop.left - iGrabberSize && startx < rCrop.left + iGrabberSize && 
		    			   starty >= iTopY + rCrop.top - iGrabberSize/2 && starty < iTopY + rCrop.bottom + iGrabberSize/2)
		    	   {
		    		   iEdgeMode = EDGE_LEFT;
		    		   oldx1 = x1;
		    		   oldx2 = x2;
		    	   }
		    	   else if (startx >= rCrop.right - iGrabberSize && startx < rCrop.right + iGrabberSize && 
		    			   starty >= iTopY + rCrop.top - iGrabberSize/2 && starty < iTopY + rCrop.bottom + iGrabberSize/2)
		    	   {
		    		   iEdgeMode = EDGE_RIGHT;
		    		   oldx1 = x1;
		    		   oldx2 = x2;
		    	   }
		    	   else if (startx >= rCrop.left - iGrabberSize/2 && startx < rCrop.right + iGrabberSize/2 &&
		        	       starty >= iTopY + rCrop.bottom - iGrabberSize/2 && starty < iTopY + rCrop.bottom + iGrabberSize)
		    	   {
		    		   iEdgeMode = EDGE_BOTTOM;
		    		   oldy1 = y1;
		    		   oldy2 = y2;
		    	   }
		    	   else if (startx >= rCrop.left + iGrabberSize/2 && startx < rCrop.right - iGrabberSize/2 &&
			        	       starty >= iTopY + rCrop.top + iGrabberSize/2 && starty < iTopY + rCrop.bottom - iGrabberSize/2)
			    	   {
			    		   iEdgeMode = EDGE_ALL;
			    		   oldx1 = x1;
			    		   oldx2 = x2;
		    		       oldy1 = y1;
		    		       oldy2 = y2;		    		   
			    	   }
		    	   if (iEdgeMode != EDGE_NONE)
		    	   {
		    		   mCropView.postInvalidate();
		    	   }
		    	   break;
		    	   
		        case MotionEvent.ACTION_POINTER_UP:
		        case MotionEvent.ACTION_UP:
		        	// Lifting the finger ends the drag and redraws without the highlight.
		        	iEdgeMode = EDGE_NONE;
		        	mCropView.postInvalidate();		        	
		        	break;
		        	
		        case MotionEvent.ACTION_MOVE:
		    	   x = rawEvent.getX();
		    	   y = rawEvent.getY();
		    	   // filter out slight movements
		    	   if (Math.abs(x - oldx) >= 2.0 || 
		    			   Math.abs(y - oldy) >= 2.0)
		    	   {
		    		   oldx = x;
		    		   oldy = y;
		    	   // What is the current mode?		    	   
		    	   switch(iEdgeMode)
		    	   {
		    	   case EDGE_TOP:
		    		   // Converts screen pixels to page pixels; at iScale 520, a 50-pixel drag
		    		   // gives 50*520/256=101, with truncation toward zero.
		    		   ydiff = (int)(y - starty);
		    		   ydiff = ydiff * iScale / 256;
		    		   // Keeps the top edge within [0, bottom edge].
		    		   if (oldy1 + ydiff < 0)
		    			   ydiff = -oldy1;
		    		   if (oldy1 + ydiff > oldy2)
		    			   ydiff = oldy2 - oldy1;
		    		   y1 = oldy1 + ydiff;
						bResetting = true; // prevent edittext update loops
			    	   SetNumbers();
					   ShowCoords();
			    	   CalcScreenRect();
		    		   mCropView.postInvalidate();
						bResetting = false;
		    		   break;
		    	   case EDGE_BOTTOM:
		    		   ydiff = (int)(y - starty);
		    		   ydiff = ydiff * iScale / 256;
		    		   // Keeps the bottom edge within [top edge, iPageHeight-1].
		    		   if (oldy2 + ydiff < oldy1)
		    			   ydiff = oldy2 - oldy1;
		    		   if (oldy2 + ydiff >= iPageHeight)
		    			   ydiff = iPageHeight - 1 - oldy2;
		    		   y2 = oldy2 + ydiff;
						bResetting = true; // prevent edittext update loops
			    	   SetNumbers();
					   ShowCoords();
			    	   CalcScreenRect();
		    		   mCropView.postInvalidate();
						bResetting = false;
		    		   break;
		    	   case EDGE_LEFT:
		    		   xdiff = (int)(x - startx);
		    		   xdiff = xdiff * iScale / 256;
		    		   if (oldx1 + xdiff < 0)
		    			   xdiff = -oldx1;
		    		   if (oldx1 + xdiff > oldx2)
		    			   xdiff = oldx2 - oldx1;
		    		   x1 = oldx1 + xdiff;
						bResetting = true; // prevent edittext update loops
			    	   SetNumbers();
					   ShowCoords();
			    	   CalcScreenRect();
		    		   mCropView.postInvalidate();
						bResetting = false;
		    		   break;
		    	   case EDGE_RIGHT:
		    		   xdiff = (int)(x - startx);
		    		   xdiff = xdiff * iScale / 256;
		    		   if (oldx2 + xdiff < oldx1)
		    			   xdiff = oldx2 - oldx1;
		    		   if (oldx2 + xdiff >= iPageWidth)
		    			   xdiff = iPageWidth - 1 - oldx2;
		    		   x2 = oldx2 + xdiff;
						bResetting = true; // prevent edittext update loops
			    	   SetNumbers();
					   ShowCoords();
			    	   CalcScreenRect();
		    		   mCropView.postInvalidate();
						bResetting = false;
		    		   break;
		    	   case EDGE_ALL:
		    		   xdiff = (int)(x - startx);
		    		   ydiff = (int)(y - starty);
		    		   xdiff = xdiff * iScale / 256;
		    		   ydiff = ydiff * iScale / 256;
		    		   // The whole box moves by one clamped offset per axis, so it keeps its size
		    		   // when it hits a page edge.
		    		   if (oldx1 + xdiff < 0)
		    			   xdiff = -oldx1;
		    		   if (oldx2 + xdiff >= iPageWidth)
		    			   xdiff = iPageWidth - 1 - oldx2;
		    		   if (oldy1 + ydiff < 0)
		    			   ydiff = -oldy1;
		    		   if (oldy2 + ydiff >= iPageHeight)
		    			   ydiff = iPageHeight - 1 - oldy2;
		    		   x1 = oldx1 + xdiff;
		    		   y1 = oldy1 + ydiff;
		    		   x2 = oldx2 + xdiff;
		    		   y2 = oldy2 + ydiff;
						bResetting = true; // prevent edittext update loops
			    	   SetNumbers();
					   ShowCoords();
			    	   CalcScreenRect();
		    		   mCropView.postInvalidate();
						bResetting = false;
		    		   break;
		    	   }
		    	   } // enough movement to matter?
		    	   break;
		    }
		}
		return bReturn;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The sizes are static and outlive the activity; zeroing them makes the next onSizeChanged
		// rebuild the bitmap.
		iScreenHeight = 0;
		iScreenWidth = 0;
		bmMain.recycle();
		bmMain = null;
	}

	///////////////////////////
	//    onCreate
	///////////////////////////
	/*
	 * Called when the activity is first created. This method sets up all of
	 * the UI widgets and the listeners for them. 
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.crop);

		// Get display size
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		iDisplayHeight = dm.heightPixels;
		iDisplayWidth = dm.widthPixels;
		// Grabber width is 32 when both display sides are at least 800, 16 when both are at least
		// 480, and 8 otherwise.
		if (iDisplayHeight >= 480 && iDisplayWidth >= 480)
		{
			if (iDisplayWidth >= 800 && iDisplayHeight >= 800)
				iGrabberSize = 32;
			else
				iGrabberSize = 16;
		}
		else
			iGrabberSize = 8;

		// initialize crop view widget
		mCropView = (CropView) findViewById(R.id.myview);

		// initialize buttons
		mCropButton = (Button) findViewById(R.id.button_crop);
		mResetButton = (Button) findViewById(R.id.button_reset);
		mCancelButton = (Button) findViewById(R.id.button_cancel);

		// initialize edittext
 		mETx1 = (EditText)findViewById(R.id.editTextx1);
 		mETy1 = (EditText)findViewById(R.id.editTexty1);
 		mETx2 = (EditText)findViewById(R.id.editTextx2);
 		mETy2 = (EditText)findViewById(R.id.editTexty2);

		iPageWidth = Play.fivimages[1].iPageWidth;
		iPageHeight = Play.fivimages[1].iPageHeight;
		mContext = getApplicationContext();
		
		mTV1 = (TextView)findViewById(R.id.textView1);
		mTV2 = (TextView)findViewById(R.id.textView2);
		// rCrop must exist, and mCropView must be found, before Reset runs, because Reset calls
		// CalcScreenRect and postInvalidate.
		rCrop = new Rect();
		Reset();

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Get preference to see if they want auto-rotate
		if (preferences.getBoolean("AutoRotate", true))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);		

		// Listen for any changes to the edittext fields
		// Common listener for all coordinate fields
		TextWatcher myTextWatcher = new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// Skips writes made by SetNumbers; for user edits, it re-clamps all four values
				// and redraws.
				if (bResetting) return; // prevent recursion
				GetNumbers();
				   ShowCoords();
				   mCropView.postInvalidate();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, 
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		};
		mETx1.addTextChangedListener(myTextWatcher);
		mETy1.addTextChangedListener(myTextWatcher);
		mETx2.addTextChangedListener(myTextWatcher);
		mETy2.addTextChangedListener(myTextWatcher);
		
		// The actual cropping process
		View.OnClickListener mCropListener = new View.OnClickListener(){
			public void onClick(View v) {
				// Echo the new coords back to the calling routine
				Intent i = new Intent();
				i.putExtra("x1", x1);
				i.putExtra("x2", x2);
				i.putExtra("y1", y1);
				i.putExtra("y2", y2);
				setResult(RESULT_OK, i);
				finish();
			}
		};
		mCropButton.setOnClickListener(mCropListener);
		// The cancel crop action
		View.OnClickListener mCancelListener = new View.OnClickListener(){
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		};
		  
		mCancelButton.setOnClickListener(mCancelListener);
		// The reset crop action
		View.OnClickListener mResetListener = new View.OnClickListener(){
			public void onClick(View v) {
				Reset();
			}
		};
		           
		mResetButton.setOnClickListener(mResetListener);

		}
	}
