/*
 * Shows the recently opened files kept in default SharedPreferences and returns the user's choice
 * to the calling activity. Entries live under the keys recent0 to recentN-1, with N stored in
 * RecentFileCount. onCreate first drops entries whose files no longer exist, then copies the count
 * into iListSize, which the adapter uses as its row count. Picking a row finishes with RESULT_OK
 * and a FileIndex extra, the browse button with result 1, a successful capture with 2 and the back
 * key with RESULT_CANCELED.
 */
package com.ixvito.fivfree;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;

public class RecentList extends ListActivity	{

	/**
	 * Request code for the capture screen, matched in onActivityResult.
	 */
	static final int REQUEST_CAPTURE = 5;
	public ListView	mList;
	public SharedPreferences  preferences;
	public int	iToggle = 0;
	void ClearRUList()
	{
		// Only the count is reset; the recentN strings stay stored beyond the count, so no row
		// reads them. The caller must refresh the adapter, as onOptionsItemSelected does.
		SharedPreferences.Editor	editor = preferences.edit();
		editor.putInt("RecentFileCount", 0);
		editor.commit();
		iListSize = 0;
	}
	
	public int iListSize;	
	public MyRecentListAdapter mMyRecentListAdapter;
	
	public RecentList	mRecentList;
	
	void NullifyReferences()
	{
		mList = null;
		preferences = null;
		mMyRecentListAdapter = null;
		mRecentList = null;
	}
	/**
	 * Returns null, so nothing is carried across a configuration change, and the references are
	 * dropped as in onDestroy.
	 */
	public Object onRetainNonConfigurationInstance()
	{
		NullifyReferences();
		return null;
	}	
	public void onDestroy()
	{
		NullifyReferences();
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Settings may have changed the orientation preference; auto-rotate defaults to on.
		if(requestCode == Constants.REQUEST_SETTINGS)
		{
			if(preferences.getBoolean("AutoRotate", true) == true)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			else
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		}
		else if(requestCode == REQUEST_CAPTURE)
		{
			//see if the capture activity was successful
			if(resultCode == RESULT_OK)
			{
				// Result 2 is passed up and this list closes.
				setResult(2);
				finish();
			}
		}
	}

	
	/**
	 * Compacts the stored list in place while keeping order. Example: with count 3 and the file
	 * for recent1 gone, recent0 and recent2 are rewritten as recent0 and recent1 and the count
	 * becomes 2. The old recent2 key stays but lies beyond the count. Nothing is written when
	 * every file still exists.
	 */
	void	VerifyRecentList()
	{
		int	iPhysicalFileCount;
		int	iSavedFileCount = preferences.getInt("RecentFileCount", 0);
		String	strname, szName;
		SharedPreferences.Editor	editor;
		if(iSavedFileCount > 0)
		{
			String[] szTemp;
			File	file = null;
			szTemp = new String[iSavedFileCount];
			iPhysicalFileCount = 0;
			for(int i=0; i<iSavedFileCount; i++)
			{
				strname = "recent" + String.valueOf(i);
				szName = preferences.getString(strname, "");
				file = new File(szName);
				if(file.exists())
				{
					szTemp[iPhysicalFileCount++] = szName;
				}
			}
			if(iPhysicalFileCount != iSavedFileCount)
			{
				editor = preferences.edit();
				editor.putInt("RecentFileCount", iPhysicalFileCount);
				for(int i=0; i<iPhysicalFileCount; i++)
				{
					strname = "recent" + String.valueOf(i);
					editor.putString(strname, szTemp[i]);
				}
				editor.commit();
			}
		}
	}


	/**
	 * Rows are indexes into the stored list, so getItem and getItemId both return the position
	 * itself.
	 */
	private class MyRecentListAdapter extends BaseAdapter {
		
	public MyRecentListAdapter(Context context) {
	}

	/*	Return the chosen file index to the caller */
	public void toggle(int position)
	{
		Intent i = new Intent();
		i.putExtra("FileIndex", position);
		setResult(RESULT_OK, i);
		finish();
	}

	// Implementation of the ListAdapter Interface
	public int getCount() {
		return	iListSize; 
	}
	
	public boolean areAllItemsEnabled()
	{
		return false;
	}
	
//	To let the items be always clickable.
    public boolean isEnabled(int position)  
    {  
            return true;  
    }  
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	//	Make a View to hold each row.
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View	v;
		// A recycled row is reused; a new one is inflated only when convertView is null.
		if (convertView == null)
			v = getLayoutInflater().inflate(R.layout.recentitem, null);
		else 
			v = convertView;
		
		TextView tvM = (TextView) v.findViewById(R.id.main_text);
        String strname = "recent" + String.valueOf(position);
        String filename = preferences.getString(strname,"");
        int iLen = filename.length();
        // show only the file name, without its directory
        for(int i=iLen-1; i>=0; i--)
        {
        	// Scans back for the last slash, so /sdcard/pics/a.jpg becomes a.jpg, and a name
        	// without a slash is shown unchanged.
        	if(filename.regionMatches(i, "/", 0, 1))
        	{
        		filename = filename.substring(i+1);
        		break;
        	}
        }
		tvM.setText(filename);
		return v;
		}
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) 
	{
		// Resets the fit option and the page field each time a dialog is shown; the null checks
		// let this run for layouts that lack them.
		RadioButton	radio_ftw = (RadioButton) dialog.findViewById(R.id.radio_fittowindow);
		EditText	et = (EditText) dialog.findViewById(R.id.edit_pagenumber);		
		
		if(radio_ftw!=null)
			radio_ftw.setChecked(true);
		
		if(et!=null)
			et.setText("");
				
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) 
	{
		String	version = null;
		final Dialog dialog = new Dialog(this);
		
		// Any other id gets an empty dialog.
		if(id==Constants.ABOUT_DIALOG)
		{
			dialog.setContentView(R.layout.about_dialog);
			if(Play.bFree)
				dialog.setTitle(getString(R.string.about_title_free));
			else
				dialog.setTitle(getString(R.string.about_title));
	
			Button button_license = (Button) dialog.findViewById(R.id.license_button);  
			Button button_feedback = (Button) dialog.findViewById(R.id.feedback_button);  		
			try {
				// If the lookup throws, the exception is printed and version stays null.
				version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// Create click listener
			View.OnClickListener ocl = new View.OnClickListener() {
	
	    		public void onClick(View v) {

	    	        int id = v.getId();
	    	        if(id == R.id.license_button)
	    	        {
	    	        	showDialog(Constants.SHOW_LICENSE_DIALOG);    
	    	        }
	    	        // The feedback button opens a chooser for a plain-text mail whose subject
	    	        // carries the app version; either button then cancels the about dialog.
	    	        if(id == R.id.feedback_button)
	    	        {
	    	        	Intent   emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	    	        	String	version = null;
	    	    		try {
	    	    			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
	    	    		} catch (PackageManager.NameNotFoundException e) {
	    	    			e.printStackTrace();
	    	    		}
	    				emailIntent.setType("text/plain");
	    				emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	        	emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,   new String[] {"feedback@mail.example"});
	    	        	emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "FIV " + version + " Feedback");
	    	        	startActivity(Intent.createChooser(emailIntent, "Send via..."));
	    	        }
    	            dialog.cancel();
	    		}
			};
			TextView tv1 = (TextView) dialog.findViewById(R.id.about_text1);
			tv1.setText("Version: " + version);
	
			TextView tv2 = (TextView) dialog.findViewById(R.id.about_text2);
			// RGB_565 is shown as 16 bpp and any other pixel format as 32.
			int ibpp = Play.iPixelFormat==PixelFormat.RGB_565 ? 16 : 32;
			// The boolean from G5 picks which of the two texts is shown.
			if(Play.G5()==true)
				tv2.setText("Display = " + ibpp + " bpp, has NEON");
			else
				tv2.setText("Display = " + ibpp + " bpp, no NEON");
			((ImageView)dialog.findViewById(R.id.about_image)).setImageResource(R.drawable.fiv); 
			button_license.setOnClickListener(ocl);
			button_feedback.setOnClickListener(ocl);
			// mRecentList is set to this activity in onCreate, so the dialog is owned by it.
			dialog.setOwnerActivity(mRecentList);
		}

		else if(id==Constants.SHOW_LICENSE_DIALOG)
		{
			dialog.setContentView(R.layout.show_license_dialog);
			dialog.setTitle("End User License Agreement");		
			dialog.setOwnerActivity(mRecentList);
		}

		return dialog;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		int i = item.getItemId();
    	if(i == R.id.clear_menu)
    	{
    		ClearRUList();
    		// The adapter count comes from iListSize, which ClearRUList has just set to 0, so the
    		// list on screen empties.
    		mMyRecentListAdapter.notifyDataSetChanged();
    	}
    	else if(i == R.id.info_menu)
    		startActivity(new Intent(this, FileInfo.class).putExtra("Filename", Play.szCurrentName));
    	else if(i == R.id.about_menu)   
    		showDialog(Constants.ABOUT_DIALOG);	
    	else if(i == R.id.help_menu)   
    		startActivity(new Intent(this, ShowHelp.class));
    	else if(i == R.id.settings_menu)   
    		startActivityForResult(new Intent(this, Settings.class), Constants.REQUEST_SETTINGS);
    	else if(i==R.id.camera_menu)
    		startActivityForResult(new Intent(this, Capture.class), REQUEST_CAPTURE); 
    	return true;
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) 
	{
		return true;
	}	
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		// The multiselect and camera items are always hidden here; clear is shown only while the
		// list has entries.
		MenuItem	item = menu.findItem(R.id.multiselect_menu);
		if(item != null)
			item.setVisible(false);
		item = menu.findItem(R.id.clear_menu);
		if(item != null)
		{
			item.setVisible(iListSize > 0);
		}	
		item = menu.findItem(R.id.camera_menu);
		if(item != null)
			item.setVisible(false);       		

		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.short_menu, menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean bRet = false;
		// Back always leaves with RESULT_CANCELED instead of the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			setResult(RESULT_CANCELED);
			finish();
			bRet = true;
		} 
		else
			bRet = super.onKeyDown(keyCode, event);
		return bRet; 
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		// The adapter set in onCreate is a MyRecentListAdapter, so the cast holds; toggle ends the
		// activity with the chosen index.
		MyRecentListAdapter adapter = (MyRecentListAdapter) getListAdapter();
		adapter.toggle(position);
	}

	File dir;
	public int i;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// Fetched first, because VerifyRecentList, the adapter and the dialogs all read it.
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recent_list);
		mList = getListView();
		mList.setBackgroundColor(0xff000000);
		mList.setFocusable(true);
		mMyRecentListAdapter = new MyRecentListAdapter(this);
		setListAdapter(mMyRecentListAdapter);
		// Verification runs before the count is read, so iListSize counts only files that still
		// exist.
		VerifyRecentList();
		iListSize = preferences.getInt("RecentFileCount", 0);

		ImageView iv = (ImageView) findViewById(R.id.listhead_image);
		iv.setBackgroundColor(0xffffffff);
		iv.setImageResource(R.drawable.fiv_head); 
		mList.setSelection(0);
		
		// Kept for use as the owner activity of the dialogs built in onCreateDialog.
		mRecentList = this;
		
		View.OnClickListener mBrowseListener = new View.OnClickListener() {
		    public void onClick(View v) {	   
                // The browse button finishes with result 1, which the caller can tell apart from
                // RESULT_OK, 2 and RESULT_CANCELED.
                setResult(1);
        		finish();
		    }
		  };
		((Button)findViewById(R.id.browse_button)).setOnClickListener(mBrowseListener);
	}

}
