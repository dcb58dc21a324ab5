/*
 * Lets the user pick a folder and a file name for a PDF, then hands the full path back to the
 * calling activity as its result. onCreate builds a suggested name from the "Filename" extra and
 * attaches MyListAdapter. The adapter's rows are a ".." entry followed by the sorted contents of
 * the static dir. Tapping a folder row moves dir and relists it, and tapping a file row copies its
 * name into the edit box. Save asks before overwriting an existing file, then GoodExit returns the
 * path under "FileName" with RESULT_OK, while Cancel returns RESULT_CANCELED. Both buttons, and
 * onPause, store the share-after-save checkbox in default preferences.
 */
package com.ixvito.fivfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class SaveAsPDF extends Activity {

	/**
	 * Static, because MyListAdapter.toggle rewrites these views when the folder changes or a file
	 * row is tapped.
	 */
	static TextView tvCurDir;
	static EditText etCurFile;
	ListView mList;
	CheckBox mShareSaveCheckBox;

	Context mContext;
	SharedPreferences preferences = null;

    /**
     * Orders the listing in NewList; the actual ordering is whatever FileComparator defines.
     */
    Comparator<File> byDirThenAlpha = new FileComparator();
	/**
	 * The icons outlive one instance. onDestroy recycles and clears them, and the next onCreate
	 * decodes them again.
	 */
	static Bitmap bmDir = null;
	static Bitmap bmFile = null;
	static MyListAdapter mMyListAdapter = null;
	/**
	 * dir is the folder being browsed and filelist is its sorted contents. Both are static, so a
	 * later launch reopens the last folder without rereading it.
	 */
	static File dir;
	static File[] filelist = null;

	/**
	 * Only the positive answer to the overwrite question saves. Answering no leaves this screen
	 * open so the name can be edited.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				GoodExit ();
			}
		}
	};

	/**
	 * preferences is reloaded if it is null. commit writes synchronously.
	 */
	void SaveSettings() {
		if (preferences == null) {
			preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		}
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("SharePDFAfterSave", mShareSaveCheckBox.isChecked());
		editor.commit();
	}

	/**
	 * Builds dir + "/" + name and appends ".pdf" only when the name has no dot at all. For example
	 * "scan" becomes "scan.pdf", but "scan.v2" is kept as typed.
	 */
	void GoodExit () {
		String sPath = dir.getAbsolutePath();
		String sName = etCurFile.getText().toString();
		if (!sName.contains(".")) {
			sName = sName.concat (".pdf");
		}
		sPath = sPath.concat("/").concat(sName);

		SaveSettings();
		Intent i = new Intent ();

		i.putExtra("FileName", sPath);

		setResult(RESULT_OK, i);
		finish();	

	}

	View.OnClickListener mOkListener = new View.OnClickListener () {
		@Override
		public void onClick(View v) {
			String sPath = dir.getAbsolutePath();
			String sName = etCurFile.getText().toString();
			// The name is checked as GoodExit will save it, with the ".pdf" it adds.
			if (!sName.contains(".")) {
				sName = sName.concat (".pdf");
			}
			sPath = sPath.concat("/").concat(sName);

			File f = new File (sPath);
			// An existing file raises a yes/no dialog, and its answer goes to dialogClickListener;
			// otherwise saving proceeds at once.
			if (f.exists()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				String szMsg = getString(R.string.overwritefile);
				builder.setMessage(sName + ": " + szMsg).setPositiveButton(getString(android.R.string.yes), dialogClickListener)
				.setNegativeButton(getString(android.R.string.no), dialogClickListener).show();
			} else {
				GoodExit();
			}	
		}
	};

	View.OnClickListener mCancelListener = new View.OnClickListener () {
		@Override
		public void onClick(View arg0) {
			SaveSettings();
			setResult(RESULT_CANCELED);
			finish();	
		}
	};

	@Override
	public void onDestroy() {
		preferences = null;
		mMyListAdapter = null;
		bmDir.recycle();
		bmDir = null;
		bmFile.recycle();
		bmFile = null;
		super.onDestroy();
	}

	@Override
	public void onPause() {
		SaveSettings();
		super.onPause();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		Intent intent = getIntent();

		// Both icons are decoded together and onDestroy clears both, so testing bmDir alone tells
		// whether they are loaded.
		if (bmDir == null) {
			bmDir = BitmapFactory.decodeResource(getResources(), R.drawable.dir);
			bmFile = BitmapFactory.decodeResource(getResources(), R.drawable.file);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.saveaspdf_dialog);
		TextView tv = (TextView) findViewById (R.id.textView2);
		// 0xff000000 supplies an opaque alpha byte over the theme colour.
		if (tv != null) tv.setBackgroundColor(0xff000000 + Play.iThemeColor);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// When AutoRotate is on (the default), orientation follows the sensor.
		if (preferences.getBoolean("AutoRotate", true)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}	    
		Button mOk = (Button) findViewById(R.id.button_save);
		mOk.setOnClickListener(mOkListener);
		((Button) findViewById(R.id.button_cancel)).setOnClickListener(mCancelListener);

		mShareSaveCheckBox = (CheckBox) findViewById(R.id.share_save_checkbox);
		mShareSaveCheckBox.setChecked(preferences.getBoolean("SharePDFAfterSave", false));

		// Cuts the incoming name at its first dot and adds ".pdf": "photo.jpg" gives "photo.pdf",
		// and "a.b.jpg" gives "a.pdf". A name with no dot, or one starting with a dot (j == 0), is
		// left unchanged.
		String sOriginalName = intent.getStringExtra("Filename");
		int j = sOriginalName.indexOf(".");
		if (j > 0) {
			sOriginalName = sOriginalName.substring(0, j);
			sOriginalName = sOriginalName.concat (".pdf");
		}	

		// This must run before tvCurDir is filled, because the adapter constructor is what assigns
		// dir the first time. The dir and filelist are static, so a later launch reuses the folder
		// and listing from before. The adapter belongs to this instance and goes in onDestroy.
		if (mMyListAdapter == null) {
			mMyListAdapter = new MyListAdapter (this);
		}

		tvCurDir = (TextView) findViewById(R.id.text_curdir);
		tvCurDir.setText(dir.getAbsolutePath());
		etCurFile = (EditText) findViewById(R.id.edit_name);
		if (etCurFile != null) etCurFile.setText(sOriginalName);

		mContext = this;
		mList = (ListView) findViewById(R.id.listView1);
		mList.setAdapter (mMyListAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long arg) {
				mMyListAdapter.toggle(position);
			}
		});
	}

	/**
	 * Row 0 is always the parent-folder entry "..", and row n > 0 shows filelist[n-1].
	 */
	class MyListAdapter extends BaseAdapter {
		public MyListAdapter(Context c) {
			if (preferences == null) {
				preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
			}
			// The starting folder comes from the "CurrentDir" preference, but only when no folder
			// is remembered yet. The listing is read only when none is cached.
			String sCurDir = preferences.getString("CurrentDir", "/mnt/sdcard");
			if (dir == null) {
				dir = new File (sCurDir);
			}
			if (filelist == null) {
				NewList ();
			}
		}

		public void NewList() {
			// listFiles returns null when dir cannot be read or is not a folder; the list then
			// shows only the ".." row.
			filelist = dir.listFiles();
			if (filelist != null)	 { 
				Arrays.sort (filelist, byDirThenAlpha);
			}
		}

		public void toggle (int position) {
			boolean bChanged = false;
			// At the root getParentFile returns null, so tapping ".." changes nothing.
			if (position == 0) {
				if (dir != null) {
					File newdir = dir.getParentFile();
					if (newdir != null) {
						dir = newdir;
						bChanged = true;
					}
				}
			} else {
				// Rows are offset by the ".." entry, so for example position 3 refers to
				// filelist[2].
				if (filelist[position-1].isDirectory()) {
					dir = filelist[position-1];
					bChanged = true;
				} else {
					etCurFile.setText(filelist[position-1].getName());
				}
			}
			// After a move, the label, listing and rows are refreshed and the list scrolls back to
			// the top.
			if (bChanged) {
				tvCurDir.setText(dir.getAbsolutePath());
				NewList();
				notifyDataSetChanged();
				mList.setSelectionFromTop(0, 0);
			}
		}

		@Override
		public int getCount() {
			if (filelist != null) {
				return filelist.length+1;
			} else {
				return 1;
			}
		}
		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}
		@Override
		public boolean isEnabled (int position) {
			return true;
		}
		@Override
		public Object getItem (int position) {
			return position;
		}
		@Override
		public long getItemId (int position) {
			return position;
		}
		@Override
		public View getView (int position, View convertView, ViewGroup parent) {

			View v;
			// Reuses a recycled row when one is given. Both the icon and the name are reset below,
			// so nothing stale carries over.
			if (convertView == null) {
				v = getLayoutInflater().inflate (R.layout.saveitem, null);
			} else {
				v = convertView;			
			}
			ImageView iv = (ImageView) v.findViewById (R.id.file_icon);
			TextView tvMain = (TextView) v.findViewById(R.id.main_text);

			if (position == 0) {
				tvMain.setText("..");
				iv.setImageBitmap(bmDir);
			} else {
				tvMain.setText(filelist[position-1].getName());
				if (filelist[position-1].isDirectory()) {
					iv.setImageBitmap(bmDir);
				} else {
					iv.setImageBitmap(bmFile);
				}
			}

			return v;
		}
	}

}
