/*
 * Shows the app's options as checkable rows and spinners, loads each one from default
 * SharedPreferences in onCreate, and writes all of them back in onPause. The check rows are
 * toggled by the shared myCheckOCL listener and change only on screen until onPause commits them.
 * Spinners keep a selection index, so each stored integer is a position in the matching
 * string-array resource, and its meaning follows that array's order. The define-keys button opens
 * the DefineKeys activity.
 */
package com.ixvito.fivfree;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.Spinner;
import android.widget.TextView;

public class Settings extends Activity {
	
	/**
	 * Each spinner is paired with the adapter built from its string array in onCreate.
	 */
	public Spinner mSortBySpinner;
	public ArrayAdapter<CharSequence> mSortByAdapter;

	public Spinner mFileViewSpinner;
	public ArrayAdapter<CharSequence> mFileViewAdapter;
	
	public Spinner mSSDelaySpinner;
	public ArrayAdapter<CharSequence> mSSDelayAdapter;
	
	public Spinner mSSTransitionSpinner;
	public ArrayAdapter<CharSequence> mSSTransitionAdapter;
	
	public Spinner mShareSpinner;
	public ArrayAdapter<CharSequence> mShareAdapter;
	
	/**
	 * Each check row maps to one boolean preference key written in onPause; for example mTracking
	 * is stored as "TrackEvents" and mStretch as "StretchThumb".
	 */
	public CheckedTextView mStretch;
	public CheckedTextView mIgnoreErrors;
	public CheckedTextView mSmooth;
	public CheckedTextView mTracking;
	public CheckedTextView mAnimate;
	public CheckedTextView mZoom;
	public CheckedTextView mFitWidth;
	public CheckedTextView mShowName;
	public CheckedTextView mForce16bpp;
	public CheckedTextView mRecentList;
	public CheckedTextView mLoopSlideshow;
	public CheckedTextView mStretchSlides;
	public CheckedTextView mRandomSlides;
	public CheckedTextView mAutoRotate;
	public CheckedTextView mShareEXIF;
	
	public Button mDefineKeys;
	
	/**
	 * Assigned in onCreate and used again by onPause.
	 */
	public SharedPreferences preferences;
	
	/**
	 * Used as spinner positions for the "FileView" setting; when that key is absent,
	 * VIEW_ICONS_SMALL selects position 3.
	 */
	public static final int VIEW_GRID_LARGE = 0;
	public static final int VIEW_GRID_SMALL = 1;
	public static final int VIEW_ICONS_LARGE = 2;
	public static final int VIEW_ICONS_SMALL = 3;
	public static final int VIEW_DETAILS = 4;
	public static final int VIEW_NAMEONLY = 5;
	
	/**
	 * Starting DefineKeys pauses this activity first, so onPause saves the current choices before
	 * the key screen appears.
	 */
	View.OnClickListener ocl = new View.OnClickListener() {
		@Override
		public void onClick (View v) {
			Intent KeyIntent = new Intent (getApplicationContext(), DefineKeys.class);
			Settings.this.startActivity(KeyIntent);
		}
	};
	
	/**
	 * CheckedTextView does not toggle itself when clicked, so this flips its state. The new state
	 * is persisted only in onPause.
	 */
	View.OnClickListener myCheckOCL = new View.OnClickListener() {
		@Override
		public void onClick (View v) {
			CheckedTextView ctv = (CheckedTextView)v;
			ctv.setChecked(!ctv.isChecked());
		}
	};
	    
	@Override
	public void onPause () {
		// Every key is rewritten each time, so a value never touched on screen is stored as the
		// default it was shown with. For example, an absent "SmoothScaling" is saved as false
		// after the first visit.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("SortBy", mSortBySpinner.getSelectedItemPosition());
		editor.putInt("FileView", mFileViewSpinner.getSelectedItemPosition());
		editor.putInt("SSDelay", mSSDelaySpinner.getSelectedItemPosition());
		editor.putInt("SSTransition", mSSTransitionSpinner.getSelectedItemPosition());
		editor.putInt("ShareSize", mShareSpinner.getSelectedItemPosition());
		editor.putBoolean("TrackEvents", mTracking.isChecked());
		editor.putBoolean("ShowAnimations", mAnimate.isChecked());
		editor.putBoolean("IgnoreErrors", mIgnoreErrors.isChecked());
		editor.putBoolean("StretchThumb", mStretch.isChecked());
		editor.putBoolean("SmoothScaling", mSmooth.isChecked());
		editor.putBoolean("ZoomControls", mZoom.isChecked());
		editor.putBoolean("TapFitWidth", mFitWidth.isChecked());
		editor.putBoolean("ShowName", mShowName.isChecked());
		editor.putBoolean("LoopSlideshow", mLoopSlideshow.isChecked());
		editor.putBoolean("StretchSlides", mStretchSlides.isChecked());
		editor.putBoolean("Force16bpp", mForce16bpp.isChecked());
		editor.putBoolean("RecentList", mRecentList.isChecked());
		editor.putBoolean("RandomPlayback", mRandomSlides.isChecked());
		editor.putBoolean("AutoRotate", mAutoRotate.isChecked());
		editor.putBoolean("ShareEXIF", mShareEXIF.isChecked());
		
		// commit writes synchronously, so it finishes before the pause completes.
		editor.commit();
		
		super.onPause();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Zoom controls default to on only without multitouch
		boolean bHasZoom = !getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
		setContentView(R.layout.setting_info);

		TextView tvs = (TextView) findViewById (R.id.settings_title);
		// 0xff000000 supplies an opaque alpha byte over the theme colour.
		if (tvs != null) tvs.setBackgroundColor(0xff000000 + Play.iThemeColor);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The default of true here matches the default shown by the auto-rotate row below.
		if (preferences.getBoolean("AutoRotate", true)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}

		mDefineKeys = (Button) findViewById(R.id.defkey_button);
		// The button is looked up with a null check, so it is optional in the layout.
		if (mDefineKeys != null) {
			mDefineKeys.setOnClickListener(ocl);
		}
		mTracking = (CheckedTextView) findViewById(R.id.tracking_checkbox);
		mTracking.setChecked(preferences.getBoolean("TrackEvents", true));
		mTracking.setOnClickListener(myCheckOCL);
		
		mAnimate = (CheckedTextView) findViewById(R.id.animate_checkbox);
		mAnimate.setChecked(preferences.getBoolean("ShowAnimations", true));
		mAnimate.setOnClickListener(myCheckOCL);
		
		mStretch = (CheckedTextView) findViewById(R.id.stretch_checkbox);
		mStretch.setChecked(preferences.getBoolean("StretchThumb", true));
		mStretch.setOnClickListener(myCheckOCL);

		mIgnoreErrors = (CheckedTextView) findViewById(R.id.errors_checkbox);
		mIgnoreErrors.setChecked(preferences.getBoolean("IgnoreErrors", true));
		mIgnoreErrors.setOnClickListener(myCheckOCL);
		
		mSmooth = (CheckedTextView) findViewById(R.id.smooth_checkbox);
		mSmooth.setChecked(preferences.getBoolean("SmoothScaling", false));
		mSmooth.setOnClickListener(myCheckOCL);

		mZoom = (CheckedTextView) findViewById(R.id.showzoom_checkbox);
		// With multitouch present, bHasZoom is false, so the row starts unchecked until the user
		// sets it.
		mZoom.setChecked(preferences.getBoolean("ZoomControls", bHasZoom));
		mZoom.setOnClickListener(myCheckOCL);

		mFitWidth = (CheckedTextView) findViewById(R.id.fitwidth_checkbox);
		mFitWidth.setChecked(preferences.getBoolean("TapFitWidth", false));
		mFitWidth.setOnClickListener(myCheckOCL);

		mShowName = (CheckedTextView) findViewById(R.id.showname_checkbox);
		mShowName.setChecked(preferences.getBoolean("ShowName", false));
		mShowName.setOnClickListener(myCheckOCL);

		mLoopSlideshow = (CheckedTextView) findViewById(R.id.loop_checkbox);
		mLoopSlideshow.setChecked(preferences.getBoolean("LoopSlideshow", false));
		mLoopSlideshow.setOnClickListener(myCheckOCL);

		mStretchSlides = (CheckedTextView) findViewById(R.id.ss_stretch_checkbox);
		mStretchSlides.setChecked(preferences.getBoolean("StretchSlides", true));
		mStretchSlides.setOnClickListener(myCheckOCL);

		mForce16bpp = (CheckedTextView) findViewById(R.id.force16bpp_checkbox);
		mForce16bpp.setChecked(preferences.getBoolean("Force16bpp", false));
		mForce16bpp.setOnClickListener(myCheckOCL);
		
		mRandomSlides = (CheckedTextView) findViewById(R.id.ss_random_checkbox);
		mRandomSlides.setChecked(preferences.getBoolean("RandomPlayback", false));
		mRandomSlides.setOnClickListener(myCheckOCL);

		mAutoRotate = (CheckedTextView) findViewById(R.id.autorotate_checkbox);
		mAutoRotate.setChecked(preferences.getBoolean("AutoRotate", true));
		mAutoRotate.setOnClickListener(myCheckOCL);

		mShareEXIF = (CheckedTextView) findViewById(R.id.ss_exif_checkbox);
		mShareEXIF.setChecked(preferences.getBoolean("ShareEXIF", true));
		mShareEXIF.setOnClickListener(myCheckOCL);

		// With a 16-bit pixel format in use, this overrides the stored value applied above and
		// disables the row. onPause then saves Force16bpp as true.
		if (Play.iPixelFormat == PixelFormat.RGB_565) {
			mForce16bpp.setChecked(true);
			mForce16bpp.setEnabled(false);
		}
		
		mRecentList = (CheckedTextView) findViewById(R.id.recentlist_checkbox);
		mRecentList.setChecked(preferences.getBoolean("RecentList", false));
		mRecentList.setOnClickListener(myCheckOCL);

		mSortBySpinner = (Spinner) findViewById(R.id.sortby_spinner);
		mSortByAdapter = ArrayAdapter.createFromResource(this, R.array.sortby_list, android.R.layout.simple_spinner_item);
	    mSortByAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    mSortBySpinner.setAdapter(mSortByAdapter);
	    // setSelection uses the stored index directly. SortBy, SSTransition and ShareSize default
	    // to their first entry, FileView to 3 and SSDelay to 1.
	    mSortBySpinner.setSelection(preferences.getInt("SortBy", 0));
	    
	    mFileViewSpinner = (Spinner) findViewById(R.id.fileview_spinner);
		mFileViewAdapter = ArrayAdapter.createFromResource(this, R.array.fileview_list, android.R.layout.simple_spinner_item);
		mFileViewAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mFileViewSpinner.setAdapter(mFileViewAdapter);
		mFileViewSpinner.setSelection(preferences.getInt("FileView", VIEW_ICONS_SMALL));

		mSSDelaySpinner = (Spinner) findViewById(R.id.ss_delay_spinner);
		mSSDelayAdapter = ArrayAdapter.createFromResource(this, R.array.ss_delay_list, android.R.layout.simple_spinner_item);
		mSSDelayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSSDelaySpinner.setAdapter(mSSDelayAdapter);
		mSSDelaySpinner.setSelection(preferences.getInt("SSDelay", 1));
		
		mSSTransitionSpinner = (Spinner) findViewById(R.id.ss_transition_spinner);
		mSSTransitionAdapter = ArrayAdapter.createFromResource(this, R.array.ss_transition_list, android.R.layout.simple_spinner_item);
		mSSTransitionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSSTransitionSpinner.setAdapter(mSSTransitionAdapter);
		mSSTransitionSpinner.setSelection(preferences.getInt("SSTransition", 0));
		
		mShareSpinner = (Spinner) findViewById(R.id.ss_share_spinner);
		mShareAdapter = ArrayAdapter.createFromResource(this, R.array.share_size_list, android.R.layout.simple_spinner_item);
		mShareAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mShareSpinner.setAdapter(mShareAdapter);
		mShareSpinner.setSelection(preferences.getInt("ShareSize", 0));
	}
}
