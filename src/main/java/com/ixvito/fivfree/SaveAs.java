/*
 * Presents a save dialog where the user picks an output format, a compression option for that
 * format, a folder and a file name, and hands the choice back to the calling activity as result
 * extras. onCreate builds one compression spinner adapter per format from resource arrays,
 * restores the format, the compression indices and the checkbox states from default shared
 * preferences, and fills a ListView through the inner adapter, which lists the current folder
 * below a ".." row. Choosing a format swaps the compression list and rewrites the name's
 * extension. The Save button checks the caller's bit depth with isBitDepthSupported and asks
 * before overwriting an existing file, then GoodExit builds the path and finishes with RESULT_OK.
 * Settings are written on save, cancel and pause.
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
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class SaveAs extends Activity {

	/**
	 * Number of formats; sizes sExtensions, mCompressionAdapters and iaCompression, all indexed by
	 * the format spinner position.
	 */
	final static int MAX_FILE_TYPES = 6;
	ArrayAdapter<CharSequence> mFormatAdapter;
	ArrayAdapter<CharSequence>[] mCompressionAdapters;
	Spinner mCompressionSpinner;
	Spinner mFormatSpinner;
	CheckBox mBitsCheckBox;
	CheckBox mShareSaveCheckBox;
	/**
	 * Current format spinner position, set by mFormatListener; it stays 0 until that listener
	 * first runs.
	 */
	int iFormat;
	/**
	 * Remembered compression position for each format, so switching away from a format and back
	 * restores its earlier choice.
	 */
	int[] iaCompression;
	/**
	 * Bits per pixel of the image being saved, from the caller's "BitDepth" extra, 1 if absent.
	 */
	int iBitDepth;
	ListView mList;
	/**
	 * These fields are static and outlive a single instance, so the folder and listing carry over
	 * when the activity is reopened. The bitmaps and the list adapter, which belongs to one
	 * instance, are released in onDestroy.
	 */
	static Bitmap bmDir = null;
	static Bitmap bmFile = null;
	static MyListAdapter mMyListAdapter = null;
	static TextView tvCurDir;
	static File dir, filelist[] = null;
	static EditText etCurFile;
	static final String[] sExtensions = new String[MAX_FILE_TYPES];
	Context mContext;
	SharedPreferences preferences = null;
	Comparator<File> byDirThenAlpha = new FileComparator();
	
	/**
	 * Writes every setting that onCreate reads back, using the same keys; compression goes under
	 * SaveAsCompression0 to SaveAsCompression5. commit writes synchronously before the activity
	 * finishes.
	 */
	void SaveSettings() {
		
		int j;
	
		if (preferences == null)
			preferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = preferences.edit();
		
		editor.putInt("SaveAsFormat", iFormat);
		for (j=0; j<MAX_FILE_TYPES; j++)
			editor.putInt("SaveAsCompression" + j, iaCompression[j]);
		editor.putBoolean("AutoBitDepth", mBitsCheckBox.isChecked());
		editor.putBoolean("ShareAfterSave", mShareSaveCheckBox.isChecked());
		editor.commit();
	}
	
	/**
	 * Keeps the typed name in step with the chosen format. A name without a dot gets the extension
	 * appended: "scan" with format 0 becomes "scan.tif". A name whose last dot is followed by
	 * three characters, or by two, has that suffix replaced: "scan.tif" with format 2 becomes
	 * "scan.jpg". Other dotted names such as "my.document" are left unchanged.
	 */
	void FixExtension() {
		
		String sName = etCurFile.getText().toString();
		int iPos, iLen;
		
		iPos = sName.lastIndexOf(".");
		iLen = sName.length();
		if (!sName.contains(".")){
			sName = sName.concat(sExtensions[iFormat]);
			etCurFile.setText(sName);
		} else if (iPos == iLen-4 || 
				(iPos == iLen-3 && !sName.endsWith(sExtensions[iFormat]))){
			sName = sName.substring(0, iPos);
			sName = sName.concat(sExtensions[iFormat]);
			etCurFile.setText(sName);
		}
	}
	
	/**
	 * Unlike FixExtension, this only appends an extension when the name has no dot, so an existing
	 * extension is kept. The result carries the format index, the compression index chosen for
	 * that format and the full path, dir plus "/" plus the name.
	 */
	void GoodExit() {
		
		String sPath, sName;
    	
		sPath = dir.getAbsolutePath();
		sName = etCurFile.getText().toString();
    	
		if (!sName.contains("."))
			sName = sName.concat(sExtensions[iFormat]);
		sPath = sPath.concat("/").concat(sName);
		SaveSettings();
		Intent i = new Intent();
		i.putExtra("FileFormat", iFormat);
		i.putExtra("Compression", iaCompression[iFormat]);
		i.putExtra("FileName", sPath);
		setResult(RESULT_OK, i);
		finish();
	}
	
	/**
	 * Shared by both buttons of the overwrite dialog; only the positive button saves, while the
	 * negative one just lets the dialog close and the user keep editing.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
   			if (which == DialogInterface.BUTTON_POSITIVE) {
    			GoodExit();
    		}
    	}
	};
	
	View.OnClickListener mOkListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
   		String sPath, sName;
   		
   		sPath = dir.getAbsolutePath();
   		sName = etCurFile.getText().toString();
		// The name is checked as GoodExit will save it, with the extension it adds.
		if (!sName.contains("."))
			sName = sName.concat(sExtensions[iFormat]);
		sPath = sPath.concat("/").concat(sName);
		File f = new File(sPath);
		
		// The bit-depth check comes first, so an overwrite confirmed with yes, which calls
		// GoodExit directly, only happens for a supported format.
		if (!isBitDepthSupported(iFormat, iaCompression[iFormat], iBitDepth) &&
				!(iBitDepth>1 && mBitsCheckBox.isChecked())){
			String szMsg = getString(R.string.badbitdepth);
	   		szMsg = szMsg.concat(" ("+iBitDepth+"bpp)");
	   		Toast.makeText(mContext, szMsg, Toast.LENGTH_SHORT).show();
		} else if (f.exists()){
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			String szMsg = getString(R.string.overwritefile);
			builder.setMessage(sName+": "+szMsg);
			builder.setPositiveButton(getString(android.R.string.yes), dialogClickListener);
			builder.setNegativeButton(getString(android.R.string.no), dialogClickListener);
			builder.show();
		} else
			GoodExit();
    	}
	};

	/**
	 * Settings are saved on cancel too, so the format and compression choices persist even when
	 * nothing is written.
	 */
	View.OnClickListener mCancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
		SaveSettings();
		setResult(RESULT_CANCELED);
		finish();
    	}
	};
	
	/**
	 * The spinner also reports its initial selection, so this applies the stored format when the
	 * dialog opens and replaces the format 0 compression list that onCreate installs first.
	 */
	AdapterView.OnItemSelectedListener mFormatListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> adapter, View v, int pos, long id) {
			
		iFormat = pos;
		// The adapter is swapped before the selection is set, so the stored position is applied to
		// that format's list; FixExtension then matches the name to the new format.
		mCompressionSpinner.setAdapter(mCompressionAdapters[pos]);
		mCompressionSpinner.setSelection(iaCompression[pos]);
		FixExtension();
	}
	@Override
	public void onNothingSelected(AdapterView<?> parentView) {
	}
	};
	
	AdapterView.OnItemSelectedListener mCompressionListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> adapter, View v, int pos, long id) {
			
		// Stored under the current format, so each format keeps its own compression choice.
		iaCompression[iFormat] = pos;
	}
	@Override
	public void onNothingSelected(AdapterView<?> parentView) {
	}
	};
	
	@SuppressWarnings("unchecked")
	@Override
	public void onDestroy() {
		
		mFormatSpinner = null;
		mCompressionSpinner = null;
		mFormatAdapter = null;
		mCompressionAdapters = null;
		preferences = null;
		iaCompression = null;
		mMyListAdapter = null;
 		// With bmDir null, the next onCreate decodes both icons again; dir and filelist are not
 		// cleared, so the next adapter reuses them without listing the folder again.
 		bmDir.recycle();
		bmDir = null;
		bmFile.recycle();
		bmFile = null;
		super.onDestroy();
	}
	
	/**
	 * Returns whether the compression position chosen for a format can hold an image of iBits bits
	 * per pixel. An unlisted file type or compression position yields false. Example: TIF with
	 * compression 2 accepts 8 bpp but refuses 16; PNG and GIF accept any depth.
	 */
	public boolean isBitDepthSupported(int iFileType, int iCompression, int iBits){
	
		boolean bGood = false;
		
		// File type indices follow the order of sExtensions
		switch(iFileType){
		case 0:	// TIF
			switch(iCompression){
			case 0:
			case 1:	
			case 3:	
				if (iBits == 1)
					bGood = true;
				break;
			case 2:	
				if (iBits != 16)
					bGood = true;
				break;
			case 4:	
			case 6:	
			case 7:	
				bGood = true;
				break;
			case 5:
				if(iBits==8 ||iBits==16 ||iBits==24 ||iBits==32)
					bGood = true;
				break;
			}
			break;
		case 1:			// PDF
			switch(iCompression){
			case 0: 
				if (iBits == 1)
					bGood = true;
				break;
			case 1:
			if(iBits==8 || iBits==24 ||iBits==32)
				bGood = true;
			break;
			case 2:
			if(iBits==1 || iBits==8 || iBits==24 ||iBits==32)
				bGood = true;
			break;
			case 3:
			if(iBits==16 || iBits==8 || iBits==24 ||iBits==32)
				bGood = true;
			break;
			}
			break;
		case 2:			// JPG
			if(iBits==16 || iBits==24 || iBits==8 ||iBits ==32)
				bGood = true;
			break;
		case 3:			// PNG
			bGood = true;
			break;
		// BMP with compression 0 takes any depth; every other BMP compression takes only 4 or 8
		// bpp.
		case 4:			// BMP
			if(iCompression ==0)
				bGood = true;
			else if (iBits==4 || iBits==8)
				bGood = true;
			break;
		case 5:			// GIF
			bGood = true;
			break;
		}
		return (bGood);
	}

	/**
	 * Saving here keeps the choices even when the activity leaves the screen without Save or
	 * Cancel.
	 */
	@Override
	public void onPause(){
		
		SaveSettings();
		super.onPause();		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		Intent intent = getIntent();
		// The static extension table is refilled on every create, before FixExtension or GoodExit
		// can read it.
		sExtensions[0] = ".tif";
		sExtensions[1] = ".pdf";
		sExtensions[2] = ".jpg";
		sExtensions[3] = ".png";
		sExtensions[4] = ".bmp";
		sExtensions[5] = ".gif";
		
		// The icons are decoded only when bmDir is null, which is the first create or the first
		// one after onDestroy recycled them.
		if (bmDir == null){
			bmDir = BitmapFactory.decodeResource(getResources(), R.drawable.dir);
			bmFile = BitmapFactory.decodeResource(getResources(), R.drawable.file);
		}

		iBitDepth = intent.getIntExtra("BitDepth", 1);
		int j;
		
		super.onCreate(savedInstanceState);
 		setContentView(R.layout.saveas_dialog);
 		
		if (preferences == null)
			preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// With AutoRotate on (the default), the dialog follows the device sensor's orientation.
		if (preferences.getBoolean("AutoRotate", true))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

		TextView tv;
		tv = (TextView) findViewById(R.id.textView0);
		if (tv!=null)
			tv.setBackgroundColor(0xff000000 + Play.iThemeColor);
   		mCompressionAdapters = new ArrayAdapter[MAX_FILE_TYPES];
   		iaCompression = new int[MAX_FILE_TYPES];

   		// A format with no stored compression starts at position 0.
   		for (j=0; j<MAX_FILE_TYPES; j++)
   			iaCompression[j] = preferences.getInt("SaveAsCompression"+j, 0);
   		
   		mCompressionSpinner = (Spinner) findViewById(R.id.spinner_compression);   
  		mCompressionAdapters[0] = ArrayAdapter.createFromResource(this, R.array.tiff_list, 
  				android.R.layout.simple_spinner_item);
  		mCompressionAdapters[0].setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
  		mCompressionAdapters[1] = ArrayAdapter.createFromResource(this, R.array.pdf_list, 
  				android.R.layout.simple_spinner_item);
  		mCompressionAdapters[1].setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
  		mCompressionAdapters[2] = ArrayAdapter.createFromResource(this, R.array.jpeg_list, 
  				android.R.layout.simple_spinner_item);
  		mCompressionAdapters[2].setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
  		mCompressionAdapters[3] = ArrayAdapter.createFromResource(this, R.array.png_list, 
  				android.R.layout.simple_spinner_item);
  		mCompressionAdapters[3].setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
  		mCompressionAdapters[4] = ArrayAdapter.createFromResource(this, R.array.bmp_list, 
  				android.R.layout.simple_spinner_item);
  		mCompressionAdapters[4].setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
  		mCompressionAdapters[5] = ArrayAdapter.createFromResource(this, R.array.gif_list, 
  				android.R.layout.simple_spinner_item);
  		mCompressionAdapters[5].setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
  		mCompressionSpinner.setAdapter(mCompressionAdapters[0]);
  		mCompressionSpinner.setSelection(iaCompression[0]);
  		mCompressionSpinner.setOnItemSelectedListener(mCompressionListener);
  		
		mFormatSpinner = (Spinner) findViewById(R.id.spinner_format);
  		mFormatAdapter = ArrayAdapter.createFromResource(this, R.array.format_list, 
  				android.R.layout.simple_spinner_item);
  		mFormatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
  		mFormatSpinner.setAdapter(mFormatAdapter);
  		// Restoring the saved format triggers mFormatListener, which sets iFormat and the matching
  		// compression list.
  		mFormatSpinner.setSelection(preferences.getInt("SaveAsFormat", 0));
  		mFormatSpinner.setOnItemSelectedListener(mFormatListener);

  		Button buttonOk = (Button) findViewById(R.id.button_save);
		buttonOk.setOnClickListener(mOkListener);
		((Button) findViewById(R.id.button_cancel)).setOnClickListener(mCancelListener);

		mBitsCheckBox = (CheckBox) findViewById(R.id.bits_checkbox);
		mBitsCheckBox.setChecked(preferences.getBoolean("AutoBitDepth", false));
		
		mShareSaveCheckBox = (CheckBox) findViewById(R.id.share_save_checkbox);
		mShareSaveCheckBox.setChecked(preferences.getBoolean("ShareAfterSave", false));
		
		// The incoming name uses the "Filename" key, while the result uses "FileName".
		String sOriginalName = intent.getStringExtra("Filename");
   
		// The adapter constructor reads preferences and sets dir the first time, so it must run
		// after preferences is loaded and before dir is read below. Later, dir keeps its previous
		// value.
		if (mMyListAdapter == null)
			mMyListAdapter = new MyListAdapter(this);

		tvCurDir = (TextView) findViewById(R.id.text_curdir);
		// dir is set by now, since the adapter constructor assigns it when it is null.
		tvCurDir.setText(dir.getAbsolutePath());
		
		etCurFile = (EditText) findViewById(R.id.edit_name);
		if (etCurFile != null)
			etCurFile.setText(sOriginalName);
		
		mContext = this;
		
		mList = (ListView) findViewById(R.id.listView1);
		mList.setAdapter(mMyListAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView <?> adapter, View view, int position, long id) {

				mMyListAdapter.toggle(position);
			}
		});
	}

	/**
	 * Row 0 is the ".." entry for the parent folder; row p above 0 shows filelist[p-1].
	 */
	@SuppressWarnings("unchecked")
	class MyListAdapter extends BaseAdapter {

		/**
		 * The stored "CurrentDir" path, or /mnt/sdcard, is used only when dir is still null; the
		 * folder is listed only when there is no listing yet.
		 */
		public MyListAdapter(Context context) {
			
			String sCurDir;
			
			sCurDir = preferences.getString("CurrentDir", "/mnt/sdcard");
			if (dir == null)
				dir=new File(sCurDir);
			if (filelist == null)
				NewList();
		}
		
		/**
		 * listFiles returns null when dir cannot be listed, for example when it is not a
		 * directory; the list then shows only the ".." row.
		 */
		public void NewList() {
			
			filelist = dir.listFiles();
			if (filelist != null)
				Arrays.sort(filelist, byDirThenAlpha);
		}
		
		/**
		 * Row 0 moves to the parent folder and does nothing at the root, where getParentFile is
		 * null. A folder row enters that folder. A file row copies its name into the name field
		 * without fixing its extension.
		 */
		public void toggle(int position) {
			
			boolean bChanged = false;
			
			if (position == 0) {
				if (dir!=null){
					File newdir = dir.getParentFile();
					if (newdir != null){
						dir = newdir;
						bChanged = true;
					}
				}
			} else if (filelist[position-1].isDirectory()){
				dir = filelist[position-1];
				bChanged = true;
			} else 
				etCurFile.setText(filelist[position-1].getName());
			// After a folder change, the label, listing and list view are refreshed, the view
			// scrolls to the top and the new path is stored under "CurrentSaveDir".
			if (bChanged){
				tvCurDir.setText(dir.getAbsolutePath());
				NewList();
				this.notifyDataSetChanged();
				mList.setSelectionFromTop(0, 0);
				if (preferences==null)
					preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("CurrentSaveDir", dir.getAbsolutePath());
			editor.commit();
			}
			
		}

		/**
		 * One more row than there are files, for the ".." entry.
		 */
		public int getCount() {
		
			if (filelist!=null)
				return filelist.length+1;
			else
				return 1;
		}

		public boolean areAllItemsEnabled() {
			return false;
		}
		public boolean isEnabled(int position) {
			return true;
		}
		public Object getItem(int position) {
			return position;
		}
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycles convertView when the list offers one; folders and the ".." row get the folder
		 * icon, plain files the file icon.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			View v;
		
			if (convertView == null)
				v = getLayoutInflater().inflate(R.layout.saveitem, null); 
			else
				v = convertView;
		
			ImageView iv = (ImageView) v.findViewById(R.id.file_icon); 
			TextView tvMain = (TextView) v.findViewById(R.id.main_text); 
	        
	        
			if (position == 0){
				tvMain.setText("..");
				iv.setImageBitmap(bmDir);
			} else {
				tvMain.setText(filelist[position-1].getName());
				if (filelist[position-1].isDirectory())
					iv.setImageBitmap(bmDir);
				else
					iv.setImageBitmap(bmFile);
			}
			return v;
		}
	}
}
