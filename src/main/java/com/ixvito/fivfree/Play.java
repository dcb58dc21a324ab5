package com.ixvito.fivfree;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.google.android.gms.drive.DriveContents;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Random;

/**
 * The viewer. Five image slots are kept both here (fivimages) and in the native library:
 * 0 previous page, 1 current page (shown), 2 next page, 3 previous file, 4 next file.
 */
public class Play extends Activity
{
	static
	{
		System.loadLibrary("pil_lib");
	}

	public static Play mPlay = null;
	public static FIVImage[] fivimages = new FIVImage[5];
	/**
	 * bmMain holds what the screen shows, drawn from its top-left corner; onDraw adds the borders
	 * of slot 1. bmAlt receives an incoming page or file before the two are swapped.
	 */
	public static Bitmap bmMain = null;
	public static Bitmap bmAlt = null;
	public static Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
	public static int iPixelFormat = PixelFormat.RGBA_8888;
	public static int iThemeColor = 0x1e78c8;
	public static String sCountry = null;
	public static boolean bFree = true;
	public static boolean bSurveyCompleted = false;
	public static boolean bOpenDefaultDir = true;
	public static boolean bNeedsDPAD = false;
	public static boolean bTrackEvents = true;
	public static int[] iaActionKeys = new int[Constants.ACTION_COUNT];
	public static int iLoadOptions = 0;
	public static volatile int iViewerState = Constants.STATE_NORMAL;
	/**
	 * Offset of an incoming page or file; a negative value means the next one.
	 */
	public static int iPageSlide = 0;
	public static int iFileSlide = 0;
	/**
	 * -1, or the slot that an open busy dialog waits for.
	 */
	public static volatile int iNewPage = -1;
	public static Handler updateHandler = null;
	public static int iCurrentFile, iNextFile, iPrevFile;
	/**
	 * Indexes into filelist, or into the recent list when the file came from it.
	 */
	public static int[] iaDisplayOrder = null;
	public static int iFileFrom = Constants.FILEFROM_UNKNOWN;
	public static File[] filelist = null;
	public static boolean bSlideshow = false;
	public static boolean bStretchSlides = true;
	public static int iDisplayWidth, iDisplayHeight;
	public static int iCurrentView = -1;
	public static DriveContents mDriveContents = null;
	static FileOpen mFileOpen = null;

	static final int MAX_RECENT_FILES = 20;
	static final int[] iaDefaultKeys = {KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_I, KeyEvent.KEYCODE_DPAD_RIGHT,
		KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_R,
		KeyEvent.KEYCODE_PLUS, KeyEvent.KEYCODE_MINUS, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_MENU};

	public PlasmaView mPlasmaView;
	public Dialog BusyDialog = null;
	public volatile int iBackgroundTasks = 0;
	public SharedPreferences preferences;
	boolean bFileShown = false;
	boolean bSmoothScaling = false;
	boolean bFitWidth = false;
	boolean bShowName = false;
	boolean bShowAnimations = true;
	boolean bTapFitWidth = false;
	boolean bLoopSlideshow = false;
	boolean bRandomPlayback = false;
	int iSlideDelay = 2000;
	int iTransition = Constants.TRANSITION_FADE;
	/**
	 * Steps of a slideshow transition drawn so far, out of TRANSITION_STEPS.
	 */
	int iTransitionStep = 0;
	static final int TRANSITION_STEPS = 8;
	ZoomControls mZoomControls;
	static String szCurrentName = null;

	/**
	 * Logs an EVENT_* code when the TrackEvents preference is on; there is no analytics service.
	 */
	static void TrackEvent(int iEvent, int iValue)
	{
		if (bTrackEvents)
			Log.i("FIV", "event " + iEvent + " value " + iValue);
	}

	static native int G1(int iSlot, int iField);
	static native boolean G5();
	static native int G2(int x1, int y1, int x2, int y2); // crops the current page, inclusive
	static native int G3(int iWidth, int iHeight); // resizes the current page
	static native int G4(); // turns the current page 90 degrees clockwise
	static native int G6(String szName, int iFormat, int iCompression, boolean bConvert); // saves the current page
	static native int G7(int iPage); // loads another page (frame) of the current file into slot 1
	static native boolean G11();
	static native boolean G12();

	static String GetLeafName(String szName)
	{
		return szName.substring(szName.lastIndexOf('/') + 1);
	}

	/**
	 * Keeps the browser, so that a file saved by the viewer is listed there.
	 */
	static void setFileOpen(FileOpen fo)
	{
		mFileOpen = fo;
	}

	void GetPreferences()
	{
		for (int i = 0; i < Constants.ACTION_COUNT; i++)
			iaActionKeys[i] = preferences.getInt("keyaction" + i, iaDefaultKeys[i]);
		bTrackEvents = preferences.getBoolean("TrackEvents", true);
		bStretchSlides = preferences.getBoolean("StretchSlides", true);
		bSmoothScaling = preferences.getBoolean("SmoothScaling", false);
		bShowName = preferences.getBoolean("ShowName", false);
		bShowAnimations = preferences.getBoolean("ShowAnimations", true);
		bTapFitWidth = preferences.getBoolean("TapFitWidth", false);
		bLoopSlideshow = preferences.getBoolean("LoopSlideshow", false);
		bRandomPlayback = preferences.getBoolean("RandomPlayback", false);
		iTransition = preferences.getInt("SSTransition", Constants.TRANSITION_FADE);
		// The delay entries start with their number of seconds, such as "5 seconds".
		String sDelay = getResources().getStringArray(R.array.ss_delay_list)[preferences.getInt("SSDelay", 1)];
		iSlideDelay = Integer.parseInt(sDelay.substring(0, sDelay.indexOf(' '))) * 1000;
		if (mZoomControls != null)
			mZoomControls.setVisibility(preferences.getBoolean("ZoomControls",
				!getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)) ? View.VISIBLE : View.GONE);
		if (preferences.getBoolean("Force16bpp", false) || iPixelFormat == PixelFormat.RGB_565)
			bitmapConfig = Bitmap.Config.RGB_565;
		else
			bitmapConfig = Bitmap.Config.ARGB_8888;
		iLoadOptions = bitmapConfig == Bitmap.Config.RGB_565 ? Constants.PIL_CONVERT_16BPP : Constants.PIL_CONVERT_32BPP;
		if (preferences.getBoolean("IgnoreErrors", true))
			iLoadOptions |= Constants.PIL_CONVERT_IGNORE_ERRORS;
		if (preferences.getBoolean("AutoRotate", true))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
	}

	/**
	 * Makes the two screen bitmaps at the display size, in the current bitmapConfig.
	 */
	void NewBitmaps()
	{
		bmMain = Bitmap.createBitmap(iDisplayWidth, iDisplayHeight, bitmapConfig);
		bmAlt = Bitmap.createBitmap(iDisplayWidth, iDisplayHeight, bitmapConfig);
		iCurrentView = -1;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mPlay = this;
		updateHandler = new Handler(Looper.getMainLooper());
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		sCountry = Locale.getDefault().getLanguage();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		iDisplayWidth = dm.widthPixels;
		iDisplayHeight = dm.heightPixels;
		iPixelFormat = getWindowManager().getDefaultDisplay().getPixelFormat();
		bNeedsDPAD = !getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
		for (int i = 0; i < 5; i++)
			fivimages[i] = new FIVImage();
		iViewerState = Constants.STATE_NORMAL;
		iNewPage = -1;
		mPlasmaView = new PlasmaView(this);
		FrameLayout frame = new FrameLayout(this);
		frame.addView(mPlasmaView);
		mZoomControls = new ZoomControls(this);
		mZoomControls.setOnZoomInClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Zoom(true);
			}
		});
		mZoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Zoom(false);
			}
		});
		frame.addView(mZoomControls, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
			FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		setContentView(frame);
		GetPreferences();
		NewBitmaps();
		TrackEvent(Constants.EVENT_APP_START, 0);

		String sVersion = GetVersion();
		if (!sVersion.equals(preferences.getString("AnnouncedVersion", "")))
			startActivityForResult(new Intent(this, Announcements.class), Constants.REQUEST_ANNOUNCEMENTS);

		Intent intent = getIntent();
		if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null)
		{
			TrackEvent(Constants.EVENT_FUNCTION_OPENFROMINTENT, 0);
			String szName = GetIntentFile(intent.getData());
			if (szName != null)
				OpenFolderFile(new File(szName), Constants.FILEFROM_INTENT);
		}
		else
			StartChooser(preferences.getBoolean("RecentList", false));
	}

	@Override
	public void onDestroy()
	{
		bSlideshow = false;
		updateHandler.removeCallbacksAndMessages(null);
		mPlasmaView.WaitForLoaders();
		if (mPlay == this)
			mPlay = null;
		super.onDestroy();
	}

	String GetVersion()
	{
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * A file URI gives its path; other content is copied to the cache folder first. Content that
	 * cannot be read gives the path of a missing file, which then shows as the error image.
	 */
	String GetIntentFile(Uri uri)
	{
		if (uri.getScheme() == null || uri.getScheme().equals("file"))
			return uri.getPath();
		String szLeaf = uri.getLastPathSegment() != null ? GetLeafName(uri.getLastPathSegment()) : "intent_file";
		File f = new File(getCacheDir(), szLeaf);
		try {
			return CopyToFile(getContentResolver().openInputStream(uri), f);
		} catch (Exception e) {
			f.delete();
			return f.getPath();
		}
	}

	/**
	 * Copies in to the file f, closes both and returns the file's path.
	 */
	static String CopyToFile(InputStream in, File f) throws IOException
	{
		try {
			OutputStream out = new FileOutputStream(f);
			try {
				byte[] buffer = new byte[65536];
				int n;
				while ((n = in.read(buffer)) > 0)
					out.write(buffer, 0, n);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		return f.getPath();
	}

	/**
	 * Starts the recent list or the browser, which hand their choice back to onActivityResult.
	 */
	void StartChooser(boolean bRecentList)
	{
		if (bRecentList)
			startActivityForResult(new Intent(this, RecentList.class), Constants.REQUEST_RECENTLIST);
		else
			startActivityForResult(new Intent(this, FileOpen.class), Constants.REQUEST_FILEOPEN);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == Constants.REQUEST_ANNOUNCEMENTS)
		{
			if (resultCode == RESULT_OK)
			{
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("AnnouncedVersion", GetVersion());
				editor.commit();
			}
		}
		else if (requestCode == Constants.REQUEST_FILEOPEN || requestCode == Constants.REQUEST_RECENTLIST)
		{
			if (resultCode == RESULT_CANCELED)
			{
				// Leaving the first browser or list leaves the app; later ones return to the image.
				if (!bFileShown)
					finish();
			}
			else if (requestCode == Constants.REQUEST_RECENTLIST && resultCode != RESULT_OK)
				StartChooser(false); // 1 Browse, 2 a photo was taken
			else if (requestCode == Constants.REQUEST_RECENTLIST)
				OpenRecentFile(data.getIntExtra("FileIndex", 0));
			else
				OpenBrowserFile(data.getIntExtra("FileName", 0), data.getStringExtra("DriveFileName"));
		}
		else if (requestCode == Constants.REQUEST_SETTINGS)
		{
			Bitmap.Config oldConfig = bitmapConfig;
			GetPreferences();
			if (oldConfig != bitmapConfig)
				NewBitmaps();
			UpdateView(1, FitCommand(), 0, 0);
		}
		else if (resultCode != RESULT_OK)
			return;
		else if (requestCode == Constants.REQUEST_CROP)
		{
			TrackEvent(Constants.EVENT_FUNCTION_CROP, 0);
			G2(data.getIntExtra("x1", 0), data.getIntExtra("y1", 0), data.getIntExtra("x2", 0), data.getIntExtra("y2", 0));
			RefreshPage();
		}
		else if (requestCode == Constants.REQUEST_RESIZE)
		{
			TrackEvent(Constants.EVENT_FUNCTION_RESIZE, 0);
			G3(data.getIntExtra("Width", 1), data.getIntExtra("Height", 1));
			RefreshPage();
			if (data.getBooleanExtra("Share", false))
			{
				String szLeaf = GetLeafName(szCurrentName);
				int iDot = szLeaf.lastIndexOf('.');
				File f = new File(Environment.getExternalStorageDirectory(), (iDot > 0 ? szLeaf.substring(0, iDot) : szLeaf) + "_1.jpg");
				if (G6(f.getPath(), Constants.SAVE_FORMAT_JPEG, 0, true) == 0)
					Share(f.getPath());
			}
		}
		else if (requestCode == Constants.REQUEST_FILESAVE || requestCode == Constants.REQUEST_SAVEPDF)
		{
			boolean bPDF = requestCode == Constants.REQUEST_SAVEPDF;
			TrackEvent(bPDF ? Constants.EVENT_FUNCTION_SAVEASPDF : Constants.EVENT_FUNCTION_SAVEAS, 0);
			String szName = data.getStringExtra("FileName");
			int iError = bPDF ? G6(szName, Constants.SAVE_FORMAT_PDF, fivimages[1].iBitDepth == 1 ? 0 : 2, true)
				: G6(szName, data.getIntExtra("FileFormat", 0), data.getIntExtra("Compression", 0), preferences.getBoolean("AutoBitDepth", false));
			if (iError != 0)
				Toast.makeText(this, getString(R.string.save_error) + " " + szName, Toast.LENGTH_LONG).show();
			else
			{
				if (mFileOpen != null)
					mFileOpen.ShowNewFile();
				if (preferences.getBoolean(bPDF ? "SharePDFAfterSave" : "ShareAfterSave", false))
					Share(szName);
			}
		}
	}

	/**
	 * iIndex points into FileOpen's list, whose folders the viewer's order leaves out. -1 is a
	 * file from Google Drive, copied to the download folder under its Drive name.
	 */
	void OpenBrowserFile(int iIndex, String szDriveName)
	{
		if (iIndex == -1)
		{
			TrackEvent(Constants.EVENT_FUNCTION_OPENFROMGOOGLEDRIVE, 0);
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			dir.mkdirs();
			try {
				OpenFolderFile(new File(CopyToFile(mDriveContents.getInputStream(), new File(dir, szDriveName))), Constants.FILEFROM_EXPLORER);
			} catch (IOException e) {
				Log.e("FIV", "Drive copy failed", e);
			}
			mDriveContents = null;
			return;
		}
		TrackEvent(Constants.EVENT_FUNCTION_OPENFROMEXPLORER, 0);
		SetFileList(FileOpen.getFileList(), FileOpen.getFileList()[iIndex], Constants.FILEFROM_EXPLORER);
	}

	/**
	 * Opens a file with the other files of its folder as neighbours, sorted as the browser sorts.
	 * A missing file joins them, so that it is the one opened (as the error image).
	 */
	void OpenFolderFile(File file, int iFrom)
	{
		File[] list = file.getParentFile() != null ? file.getParentFile().listFiles() : null;
		if (list == null)
			list = new File[] {file};
		else if (!file.exists())
		{
			list = Arrays.copyOf(list, list.length + 1);
			list[list.length - 1] = file;
		}
		Arrays.sort(list, new FileAlphaComparator());
		SetFileList(list, file, iFrom);
	}

	void SetFileList(File[] list, File file, int iFrom)
	{
		ArrayList<Integer> order = new ArrayList<Integer>();
		int iFile = 0;
		for (int i = 0; i < list.length; i++)
		{
			if (list[i].isDirectory())
				continue;
			if (list[i].equals(file))
				iFile = order.size();
			order.add(i);
		}
		filelist = list;
		iaDisplayOrder = new int[order.size()];
		for (int i = 0; i < iaDisplayOrder.length; i++)
			iaDisplayOrder[i] = order.get(i);
		iFileFrom = iFrom;
		AddRecentFile(file.getPath());
		OpenFile(iFile);
	}

	void OpenRecentFile(int iIndex)
	{
		iFileFrom = Constants.FILEFROM_RECENTLIST;
		filelist = null;
		iaDisplayOrder = new int[preferences.getInt("RecentFileCount", 0)];
		for (int i = 0; i < iaDisplayOrder.length; i++)
			iaDisplayOrder[i] = i;
		OpenFile(iIndex);
	}

	/**
	 * Puts the file first in the recent list, without repeats, at most MAX_RECENT_FILES.
	 */
	void AddRecentFile(String szName)
	{
		int iCount = preferences.getInt("RecentFileCount", 0);
		ArrayList<String> names = new ArrayList<String>();
		names.add(szName);
		for (int i = 0; i < iCount && names.size() < MAX_RECENT_FILES; i++)
		{
			String s = preferences.getString("recent" + i, "");
			if (!s.equals(szName))
				names.add(s);
		}
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("RecentFileCount", names.size());
		for (int i = 0; i < names.size(); i++)
			editor.putString("recent" + i, names.get(i));
		editor.commit();
	}

	String GetFileName(int iFile)
	{
		if (iFileFrom == Constants.FILEFROM_RECENTLIST)
			return mPlasmaView.GetRUFile(iFile);
		return filelist[iaDisplayOrder[iFile]].getPath();
	}

	/**
	 * Loads file iFile of iaDisplayOrder into slot 1, shows it and starts loading its neighbours.
	 */
	void OpenFile(int iFile)
	{
		mPlasmaView.WaitForLoaders();
		iViewerState = Constants.STATE_NORMAL;
		iCurrentFile = iFile;
		szCurrentName = GetFileName(iFile);
		int iError = PlasmaView.F3(1, szCurrentName, bSlideshow, iDisplayWidth, iDisplayHeight, iLoadOptions);
		if (iError < 0)
		{
			String sError = ErrorLoader(szCurrentName, true);
			iError = PlasmaView.F3(1, sError, bSlideshow, iDisplayWidth, iDisplayHeight, iLoadOptions);
			new File(sError).delete();
		}
		for (int i = 0; i < 5; i++)
			fivimages[i].bPageLoaded = false;
		FIVImage f = fivimages[1];
		f.iPages = G1(1, 0);
		f.iPageWidth = G1(1, 1);
		f.iPageHeight = G1(1, 2);
		f.iFileType = G1(1, 3);
		f.iBitDepth = G1(1, 11);
		f.iWindowWidth = G1(1, 23);
		f.iWindowCenter = G1(1, 24);
		f.iCurrentPage = 0;
		f.bSmall = iError == 1;
		f.bAnimated = f.iPages > 1 && (f.iFileType == Constants.PIL_FILE_GIF || f.iFileType == Constants.PIL_FILE_PNG
			|| f.iFileType == Constants.PIL_FILE_FLC || f.iFileType == Constants.PIL_FILE_DICOM);
		f.bPageLoaded = true;
		bFileShown = true;
		iCurrentView = -1;
		UpdateView(1, FitCommand(), 0, 0);
		updateHandler.post(mStartAnimation);
		if (f.iPages > 1)
			mPlasmaView.BackgroundQuickLoader(0);
		if (iaDisplayOrder.length > 1)
		{
			mPlasmaView.BackgroundQuickLoader(4);
			mPlasmaView.BackgroundQuickLoader(3);
		}
	}

	/**
	 * Writes a small image that tells that szName could not be loaded and returns its path; the
	 * caller loads it and deletes it. bTell also tells the user now.
	 */
	String ErrorLoader(final String szName, boolean bTell)
	{
		Bitmap bmp = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(0xff800000);
		Canvas c = new Canvas(bmp);
		Paint paint = new Paint();
		paint.setColor(0xffffffff);
		paint.setTextSize(20);
		c.drawText(getString(R.string.loaderror), 10, 100, paint);
		c.drawText(GetLeafName(szName), 10, 140, paint);
		try {
			File f = File.createTempFile("fiv_error", ".png", getCacheDir());
			OutputStream out = new FileOutputStream(f);
			try {
				bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
			if (bTell)
				updateHandler.post(new Runnable() {
					public void run() {
						Toast.makeText(Play.this, getString(R.string.loaderror) + " " + GetLeafName(szName), Toast.LENGTH_LONG).show();
					}
				});
			return f.getPath();
		} catch (IOException e) {
			return szName;
		}
	}

	/**
	 * Sets the scale, window origin and borders of a slot for iCmd (CMD_FIT_*). iScale is page
	 * pixels per screen pixel times 256. CMD_FIT_TO_RESIZE means the slot was reloaded at iWidth
	 * x iHeight and keeps the same view. Slot 1 is also drawn into bmMain.
	 */
	public void UpdateView(int iSlot, int iCmd, int iWidth, int iHeight)
	{
		FIVImage f = fivimages[iSlot];
		int w = f.iPageWidth, h = f.iPageHeight;
		if (w <= 0 || h <= 0)
			return;
		switch (iCmd)
		{
		case Constants.CMD_FIT_TO_WINDOW:
		case Constants.CMD_FIT_TO_STRETCH:
			f.iScale = Math.max((w * 256 + iDisplayWidth - 1) / iDisplayWidth, (h * 256 + iDisplayHeight - 1) / iDisplayHeight);
			if (iCmd == Constants.CMD_FIT_TO_WINDOW && f.iScale < 256)
				f.iScale = 256;
			f.iWinX = f.iWinY = 0;
			break;
		case Constants.CMD_FIT_TO_WIDTH:
			f.iScale = (w * 256 + iDisplayWidth - 1) / iDisplayWidth;
			f.iWinX = f.iWinY = 0;
			break;
		case Constants.CMD_FIT_100:
			f.iScale = 256;
			f.iWinX = (w - iDisplayWidth) / 2;
			f.iWinY = (h - iDisplayHeight) / 2;
			break;
		case Constants.CMD_ZOOM:
		case Constants.CMD_PAN:
			break;
		case Constants.CMD_FIT_TO_RESIZE:
			f.iScale = f.iScale * iWidth / w;
			f.iWinX = f.iWinX * iWidth / w;
			f.iWinY = f.iWinY * iHeight / h;
			f.iPageWidth = w = iWidth;
			f.iPageHeight = h = iHeight;
			break;
		}
		if (f.iScale < 1)
			f.iScale = 1;
		int iViewWidth = w * 256 / f.iScale, iViewHeight = h * 256 / f.iScale;
		f.iWinX = Math.max(0, Math.min(f.iWinX, w - iDisplayWidth * f.iScale / 256));
		f.iWinY = Math.max(0, Math.min(f.iWinY, h - iDisplayHeight * f.iScale / 256));
		f.iBorderX = Math.max(0, (iDisplayWidth - iViewWidth) / 2);
		f.iBorderY = Math.max(0, (iDisplayHeight - iViewHeight) / 2);
		if (iSlot == 1)
		{
			mPlasmaView.DrawView(1, bmMain, f.iWinX, f.iWinY, f.iScale);
			iCurrentView = 1;
			mPlasmaView.postInvalidate();
		}
	}

	/**
	 * Called after bmMain and bmAlt were swapped: the neighbour page (+1 next, -1 previous)
	 * becomes the current one, and the page beyond it starts loading.
	 */
	public void pageTransition(int iDir)
	{
		int iNew = iDir > 0 ? Constants.PAGE_NEXT : Constants.PAGE_PREVIOUS;
		int iOld = iDir > 0 ? Constants.PAGE_PREVIOUS : Constants.PAGE_NEXT;
		PlasmaView.F7(iNew);
		FIVImage cur = fivimages[1], page = fivimages[iNew], spare = fivimages[iOld];
		page.iPages = cur.iPages;
		page.iFileType = cur.iFileType;
		page.iWindowWidth = cur.iWindowWidth;
		page.iWindowCenter = cur.iWindowCenter;
		page.bAnimated = cur.bAnimated;
		page.iCurrentPage = cur.iCurrentPage + iDir;
		fivimages[1] = page;
		fivimages[iOld] = cur;
		fivimages[iNew] = spare;
		spare.bPageLoaded = false;
		iViewerState = Constants.STATE_NORMAL;
		iPageSlide = 0;
		iCurrentView = 1;
		int iBeyond = page.iCurrentPage + iDir;
		if (iBeyond >= 0 && iBeyond < page.iPages)
			mPlasmaView.BackgroundQuickLoader(iDir);
		mPlasmaView.postInvalidate();
	}

	/**
	 * Called after F7 and the swap: the neighbour file (+1 next, -1 previous) is current, the old
	 * one becomes the opposite neighbour, and the pages of the new file start loading.
	 */
	public void fileTransition(int iDir)
	{
		int iNew = iDir > 0 ? Constants.FILE_NEXT : Constants.FILE_PREVIOUS;
		int iOld = iDir > 0 ? Constants.FILE_PREVIOUS : Constants.FILE_NEXT;
		FIVImage spare = fivimages[iOld];
		fivimages[iOld] = fivimages[1];
		fivimages[1] = fivimages[iNew];
		fivimages[iNew] = spare;
		spare.bPageLoaded = false;
		fivimages[Constants.PAGE_PREVIOUS].bPageLoaded = false;
		fivimages[Constants.PAGE_NEXT].bPageLoaded = false;
		iNextFile = (iCurrentFile + 1) % iaDisplayOrder.length;
		iPrevFile = (iCurrentFile + iaDisplayOrder.length - 1) % iaDisplayOrder.length;
		szCurrentName = GetFileName(iCurrentFile);
		iViewerState = Constants.STATE_NORMAL;
		iFileSlide = 0;
		iCurrentView = 1;
		updateHandler.post(mStartAnimation);
		if (fivimages[1].iPages > 1 && fivimages[1].iCurrentPage < fivimages[1].iPages - 1)
			mPlasmaView.BackgroundQuickLoader(fivimages[1].iCurrentPage > 0 ? 0 : 1);
		else if (fivimages[1].iCurrentPage > 0)
			mPlasmaView.BackgroundQuickLoader(-1);
		mPlasmaView.postInvalidate();
	}

	/**
	 * Takes the size and depth of slot 1 from the library again after a command changed it.
	 */
	void RefreshPage()
	{
		FIVImage f = fivimages[1];
		f.iPageWidth = G1(1, 1);
		f.iPageHeight = G1(1, 2);
		f.iBitDepth = G1(1, 11);
		UpdateView(1, FitCommand(), 0, 0);
	}

	/**
	 * How a page is fitted: stretched in a slideshow with StretchSlides, else to the window or,
	 * after the toggle, to its width.
	 */
	int FitCommand()
	{
		if (bSlideshow && bStretchSlides)
			return Constants.CMD_FIT_TO_STRETCH;
		return bFitWidth ? Constants.CMD_FIT_TO_WIDTH : Constants.CMD_FIT_TO_WINDOW;
	}

	/**
	 * Zooms the current page by a third in or out around the centre of the screen, never out
	 * past the whole page. Zooming into a reduced page reloads it at full size.
	 */
	void Zoom(boolean bIn)
	{
		FIVImage f = fivimages[1];
		if (!f.bPageLoaded)
			return;
		int cx = f.iWinX + (iDisplayWidth / 2 - f.iBorderX) * f.iScale / 256;
		int cy = f.iWinY + (iDisplayHeight / 2 - f.iBorderY) * f.iScale / 256;
		int iFit = Math.max((f.iPageWidth * 256 + iDisplayWidth - 1) / iDisplayWidth, (f.iPageHeight * 256 + iDisplayHeight - 1) / iDisplayHeight);
		f.iScale = bIn ? Math.max(16, f.iScale * 3 / 4) : Math.min(Math.max(iFit, 256), f.iScale * 4 / 3);
		f.iWinX = cx - iDisplayWidth / 2 * f.iScale / 256;
		f.iWinY = cy - iDisplayHeight / 2 * f.iScale / 256;
		UpdateView(1, Constants.CMD_ZOOM, 0, 0);
		if (bIn && f.bSmall && !mPlasmaView.IsLoading(1))
			mPlasmaView.StartLoader(new FullSizeLoader(mPlasmaView), 1);
	}

	/**
	 * Starts or stops the slideshow. Random playback shuffles the order of the files.
	 */
	void Slideshow(boolean bOn)
	{
		updateHandler.removeCallbacks(mNextSlide);
		bSlideshow = bOn;
		if (bOn)
		{
			TrackEvent(Constants.EVENT_FUNCTION_SLIDESHOW, 0);
			if (bRandomPlayback && iaDisplayOrder != null && iaDisplayOrder.length > 2)
			{
				mPlasmaView.WaitForLoaders();
				int iShown = iaDisplayOrder[iCurrentFile];
				Random random = new Random();
				for (int i = iaDisplayOrder.length - 1; i > 0; i--)
				{
					int j = random.nextInt(i + 1), t = iaDisplayOrder[i];
					iaDisplayOrder[i] = iaDisplayOrder[j];
					iaDisplayOrder[j] = t;
				}
				for (int i = 0; i < iaDisplayOrder.length; i++)
					if (iaDisplayOrder[i] == iShown)
						iCurrentFile = i;
				mPlasmaView.BackgroundQuickLoader(Constants.FILE_NEXT);
				mPlasmaView.BackgroundQuickLoader(Constants.FILE_PREVIOUS);
			}
			updateHandler.postDelayed(mNextSlide, iSlideDelay);
		}
		UpdateView(1, FitCommand(), 0, 0);
	}

	/**
	 * The slideshow's step: the next file comes in with the chosen transition; at the end the
	 * show stops unless it loops.
	 */
	final Runnable mNextSlide = new Runnable() {
		public void run() {
			NextSlide();
		}
	};

	void NextSlide()
	{
		if (!bSlideshow)
			return;
		if (iCurrentFile == iaDisplayOrder.length - 1 && !bLoopSlideshow)
		{
			Slideshow(false);
			return;
		}
		if (iViewerState == Constants.STATE_NORMAL && BusyDialog == null)
		{
			if (iTransition == Constants.TRANSITION_NONE || mPlasmaView.IsLoading(Constants.FILE_NEXT) || !fivimages[Constants.FILE_NEXT].bPageLoaded)
				FileStep(1);
			else
			{
				FIVImage f = fivimages[Constants.FILE_NEXT];
				mPlasmaView.DrawView(Constants.FILE_NEXT, bmAlt, f.iWinX, f.iWinY, f.iScale);
				iFileSlide = -1;
				iTransitionStep = 0;
				iViewerState = Constants.STATE_FILE_TRANSITION;
				updateHandler.post(mTransition);
			}
		}
		updateHandler.postDelayed(mNextSlide, iSlideDelay);
	}

	/**
	 * One step of a fade or slide: bmAlt comes in over bmMain, then becomes the current file.
	 */
	final Runnable mTransition = new Runnable() {
		public void run() {
			TransitionStep();
		}
	};

	void TransitionStep()
	{
		if (iViewerState != Constants.STATE_FILE_TRANSITION)
			return;
		if (++iTransitionStep < TRANSITION_STEPS)
		{
			mPlasmaView.invalidate();
			updateHandler.postDelayed(mTransition, 40);
			return;
		}
		SwapBitmaps();
		PlasmaView.F7(Constants.FILE_NEXT);
		iCurrentFile = iNextFile;
		fileTransition(1);
		mPlasmaView.BackgroundQuickLoader(Constants.FILE_NEXT);
	}

	/**
	 * Plays an animated image in a loop, each frame for its own delay.
	 */
	void StartAnimation()
	{
		updateHandler.removeCallbacks(mAnimate);
		FIVImage f = fivimages[1];
		if (f.bAnimated && bShowAnimations && f.bPageLoaded)
			updateHandler.postDelayed(mAnimate, G1(1, 40));
	}

	final Runnable mAnimate = new Runnable() {
		public void run() {
			AnimateFrame();
		}
	};

	final Runnable mStartAnimation = new Runnable() {
		public void run() {
			StartAnimation();
		}
	};

	void AnimateFrame()
	{
		FIVImage f = fivimages[1];
		if (!f.bAnimated || !bShowAnimations || iViewerState != Constants.STATE_NORMAL)
			return;
		int iFrame = (f.iCurrentPage + 1) % f.iPages;
		if (G7(iFrame) == 0)
		{
			f.iCurrentPage = iFrame;
			mPlasmaView.DrawView(1, bmMain, f.iWinX, f.iWinY, f.iScale);
			mPlasmaView.invalidate();
		}
		updateHandler.postDelayed(mAnimate, G1(1, 40));
	}

	void Share(String szName)
	{
		TrackEvent(Constants.EVENT_FUNCTION_SHARE, 0);
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("image/*");
		send.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + szName));
		startActivity(Intent.createChooser(send, "Send via..."));
	}

	void ShowBusyDialog()
	{
		BusyDialog = new Dialog(this);
		BusyDialog.setContentView(R.layout.wait);
		BusyDialog.setTitle(getString(R.string.pleasewait));
		BusyDialog.setCancelable(false);
		BusyDialog.show();
	}

	/**
	 * Next (+1) or previous (-1) file. A loaded neighbour is shown at once; otherwise the busy
	 * dialog waits for its loader, which finishes the step.
	 */
	void FileStep(int iDir)
	{
		if (iaDisplayOrder == null || iaDisplayOrder.length < 2 || BusyDialog != null)
			return;
		TrackEvent(iDir > 0 ? Constants.EVENT_FUNCTION_NEXTFILE : Constants.EVENT_FUNCTION_PREVFILE, 0);
		int iSlot = iDir > 0 ? Constants.FILE_NEXT : Constants.FILE_PREVIOUS;
		iFileSlide = -iDir;
		mPlasmaView.WaitForLoaders(iSlot);
		if (mPlasmaView.IsLoading(iSlot) || !fivimages[iSlot].bPageLoaded)
		{
			iViewerState = Constants.STATE_FILING;
			iNewPage = iSlot;
			ShowBusyDialog();
			if (!mPlasmaView.IsLoading(iSlot))
				mPlasmaView.BackgroundQuickLoader(iSlot);
			return;
		}
		FIVImage f = fivimages[iSlot];
		mPlasmaView.DrawView(iSlot, bmAlt, f.iWinX, f.iWinY, f.iScale);
		SwapBitmaps();
		PlasmaView.F7(iSlot);
		iCurrentFile = iDir > 0 ? iNextFile : iPrevFile;
		fileTransition(iDir);
		mPlasmaView.BackgroundQuickLoader(iSlot);
	}

	/**
	 * Next (+1) or previous (-1) page of the current file, shown like FileStep.
	 */
	void PageStep(int iDir)
	{
		FIVImage cur = fivimages[1];
		int iPage = cur.iCurrentPage + iDir;
		if (iPage < 0 || iPage >= cur.iPages || BusyDialog != null)
			return;
		TrackEvent(iDir > 0 ? Constants.EVENT_FUNCTION_NEXTPAGE : Constants.EVENT_FUNCTION_PREVPAGE, 0);
		int iSlot = iDir > 0 ? Constants.PAGE_NEXT : Constants.PAGE_PREVIOUS;
		iPageSlide = -iDir;
		mPlasmaView.WaitForLoaders(iSlot);
		if (mPlasmaView.IsLoading(iSlot) || !fivimages[iSlot].bPageLoaded)
		{
			iViewerState = Constants.STATE_PAGING;
			iNewPage = iSlot;
			ShowBusyDialog();
			if (!mPlasmaView.IsLoading(iSlot))
				mPlasmaView.BackgroundQuickLoader(iDir);
			return;
		}
		FIVImage f = fivimages[iSlot];
		mPlasmaView.DrawView(iSlot, bmAlt, f.iWinX, f.iWinY, f.iScale);
		SwapBitmaps();
		pageTransition(iDir);
	}

	static void SwapBitmaps()
	{
		Bitmap bmTemp = bmAlt;
		bmAlt = bmMain;
		bmMain = bmTemp;
	}

	/**
	 * Runs on the UI thread after a loader ended: a busy dialog still waiting for its slot (the
	 * loader missed it) finishes the step here, or closes when the slot could not be loaded.
	 */
	void LoaderDone(int iSlot)
	{
		if (BusyDialog == null || iNewPage != iSlot)
			return;
		iNewPage = -1;
		BusyDialog.dismiss();
		BusyDialog = null;
		iViewerState = Constants.STATE_NORMAL;
		if (fivimages[iSlot].bPageLoaded)
		{
			if (iSlot == Constants.FILE_NEXT || iSlot == Constants.FILE_PREVIOUS)
				FileStep(iSlot == Constants.FILE_NEXT ? 1 : -1);
			else
				PageStep(iSlot == Constants.PAGE_NEXT ? 1 : -1);
		}
	}

	@Override
	public void onBackPressed()
	{
		StartChooser(iFileFrom == Constants.FILEFROM_RECENTLIST);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		int iAction;
		for (iAction = 0; iAction < Constants.ACTION_COUNT; iAction++)
			if (iaActionKeys[iAction] == keyCode)
				break;
		if (iAction == Constants.ACTION_COUNT || keyCode == KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);
		DoAction(iAction);
		return true;
	}

	void DoAction(int iAction)
	{
		switch (iAction)
		{
		case Constants.ACTION_PLAYPAUSE:
			Slideshow(!bSlideshow);
			break;
		case Constants.ACTION_ROTATE:
			TrackEvent(Constants.EVENT_FUNCTION_ROTATE, 0);
			G4();
			RefreshPage();
			break;
		case Constants.ACTION_ZOOMIN:
		case Constants.ACTION_ZOOMOUT:
			Zoom(iAction == Constants.ACTION_ZOOMIN);
			break;
		case Constants.ACTION_TOGGLEVIEW:
			bFitWidth = !bFitWidth;
			UpdateView(1, FitCommand(), 0, 0);
			break;
		case Constants.ACTION_INFO:
			ShowInfo();
			break;
		case Constants.ACTION_NEXTFILE:
			FileStep(1);
			break;
		case Constants.ACTION_PREVFILE:
			FileStep(-1);
			break;
		case Constants.ACTION_NEXTPAGE:
			PageStep(1);
			break;
		case Constants.ACTION_PREVPAGE:
			PageStep(-1);
			break;
		case Constants.ACTION_MENU:
			openOptionsMenu();
			break;
		}
	}

	void ShowInfo()
	{
		TrackEvent(Constants.EVENT_FUNCTION_INFO, 0);
		Intent i = new Intent(this, FileInfo.class);
		i.putExtra("Filename", szCurrentName);
		startActivity(i);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.play_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		menu.findItem(R.id.map_menu).setVisible(bFileShown && (G1(1, 17) != 0 || G1(1, 18) != 0));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if (id == R.id.browse_menu)
			StartChooser(false);
		else if (id == R.id.recent_menu)
			StartChooser(true);
		else if (id == R.id.info_menu)
			ShowInfo();
		else if (id == R.id.slideshow_menu)
			Slideshow(!bSlideshow);
		else if (id == R.id.map_menu)
		{
			TrackEvent(Constants.EVENT_FUNCTION_MAP, 0);
			startActivity(new Intent(this, MyMap.class));
		}
		else if (id == R.id.crop_menu)
			startActivityForResult(new Intent(this, Crop.class), Constants.REQUEST_CROP);
		else if (id == R.id.resize_menu)
			startActivityForResult(new Intent(this, Resize.class), Constants.REQUEST_RESIZE);
		else if (id == R.id.saveas_menu)
		{
			Intent i = new Intent(this, SaveAs.class);
			i.putExtra("Filename", GetLeafName(szCurrentName));
			i.putExtra("BitDepth", fivimages[1].iBitDepth);
			startActivityForResult(i, Constants.REQUEST_FILESAVE);
		}
		else if (id == R.id.saveaspdf_menu)
			startActivityForResult(new Intent(this, SaveAsPDF.class).putExtra("Filename", GetLeafName(szCurrentName)), Constants.REQUEST_SAVEPDF);
		else if (id == R.id.settings_menu)
		{
			TrackEvent(Constants.EVENT_FUNCTION_SETTINGS, 0);
			startActivityForResult(new Intent(this, Settings.class), Constants.REQUEST_SETTINGS);
		}
		else if (id == R.id.help_menu)
		{
			TrackEvent(Constants.EVENT_FUNCTION_HELP, 0);
			startActivity(new Intent(this, ShowHelp.class));
		}
		else if (id == R.id.benchmark_menu)
			startActivity(new Intent(this, Benchmark.class));
		return true;
	}

	/**
	 * Shows bmMain, the current page of slot 1, inside the borders of slot 1.
	 */
	public static class PlasmaView extends View
	{
		Play mPlay;
		/**
		 * The loader thread last started for each slot.
		 */
		final Thread[] mLoaders = new Thread[5];
		float fDownX, fDownY, fLastX, fLastY;

		static native int F1(int iOptions);
		static native int F2(int iSlot, Bitmap bmp, int x, int y, int iScale, boolean bSmooth);
		static native int F3(int iSlot, String szName, boolean bSlideshow, int iDisplayWidth, int iDisplayHeight, int iOptions);
		static native int F6(int iSlot, int iCurrentPage, int iOptions);
		static native int F7(int iSlot);

		public PlasmaView(Context context)
		{
			super(context);
			mPlay = (Play) context;
			setFocusable(true);
			setBackgroundColor(0xff000000);
		}

		/**
		 * Renders the slot's page from page point (x, y) at iScale into bmp from its top-left
		 * corner; pixels past the page are black.
		 */
		public void DrawView(int iSlot, Bitmap bmp, int x, int y, int iScale)
		{
			F2(iSlot, bmp, x, y, iScale, mPlay.bSmoothScaling);
		}

		public String GetRUFile(int i)
		{
			return mPlay.preferences.getString("recent" + i, null);
		}

		/**
		 * Starts loading file slot 3 or 4, or pages: -1 previous, +1 next, 0 both.
		 */
		public void BackgroundQuickLoader(int i)
		{
			if (i == Constants.FILE_PREVIOUS || i == Constants.FILE_NEXT)
			{
				fivimages[i].bPageLoaded = false;
				StartLoader(new FileLoader(this, i), i);
				return;
			}
			int[] iaSlots = i == 0 ? new int[] {Constants.PAGE_PREVIOUS, Constants.PAGE_NEXT}
				: new int[] {i > 0 ? Constants.PAGE_NEXT : Constants.PAGE_PREVIOUS};
			for (int iSlot : iaSlots)
				fivimages[iSlot].bPageLoaded = false;
			StartLoader(new PageLoader(this, i), iaSlots);
		}

		/**
		 * Runs a loader in a thread of its own, remembered for the slots that it fills.
		 */
		void StartLoader(Runnable r, int... iaSlots)
		{
			Thread t = new Thread(() -> {
				r.run();
				for (int iSlot : iaSlots)
					updateHandler.post(() -> mPlay.LoaderDone(iSlot));
			});
			for (int iSlot : iaSlots)
				mLoaders[iSlot] = t;
			t.start();
		}

		boolean IsLoading(int iSlot)
		{
			return mLoaders[iSlot] != null && mLoaders[iSlot].isAlive();
		}

		/**
		 * Waits for every loader but the one of iSkip (-1: all).
		 */
		void WaitForLoaders(int iSkip)
		{
			for (int i = 0; i < 5; i++)
			{
				Thread t = mLoaders[i];
				if (t == null || (iSkip >= 0 && t == mLoaders[iSkip]))
					continue;
				try {
					t.join();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}

		void WaitForLoaders()
		{
			WaitForLoaders(-1);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh)
		{
			super.onSizeChanged(w, h, oldw, oldh);
			if (w > 0 && h > 0 && (w != iDisplayWidth || h != iDisplayHeight))
			{
				WaitForLoaders();
				iDisplayWidth = w;
				iDisplayHeight = h;
				mPlay.NewBitmaps();
				for (int i = 4; i >= 0; i--)
					if (fivimages[i].bPageLoaded)
						mPlay.UpdateView(i, i == 1 ? mPlay.FitCommand() : Constants.CMD_FIT_TO_WINDOW, 0, 0);
			}
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			FIVImage f = fivimages[1];
			if (bmMain == null || f == null || !f.bPageLoaded)
				return;
			// Past the page bmMain is black, so it can be drawn whole from the borders on.
			if (iViewerState == Constants.STATE_FILE_TRANSITION)
			{
				FIVImage next = fivimages[Constants.FILE_NEXT];
				int iStep = mPlay.iTransitionStep;
				Paint paint = new Paint();
				int dx = 0;
				if (mPlay.iTransition == Constants.TRANSITION_SLIDE)
					dx = iDisplayWidth * iStep / TRANSITION_STEPS;
				else
					paint.setAlpha(255 * iStep / TRANSITION_STEPS);
				canvas.drawBitmap(bmMain, f.iBorderX - dx, f.iBorderY, null);
				canvas.drawBitmap(bmAlt, next.iBorderX + (dx > 0 ? iDisplayWidth - dx : 0), next.iBorderY, paint);
			}
			else
				canvas.drawBitmap(bmMain, f.iBorderX, f.iBorderY, null);
			if (mPlay.bShowName && szCurrentName != null)
			{
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				paint.setColor(0xffffffff);
				paint.setTextSize(Math.min(iDisplayWidth, iDisplayHeight) / 20f);
				paint.setShadowLayer(2, 1, 1, 0xff000000);
				canvas.drawText(GetLeafName(szCurrentName), 8, 8 - paint.ascent(), paint);
			}
		}

		boolean IsZoomed()
		{
			FIVImage f = fivimages[1];
			return f.iPageWidth * 256 / f.iScale > iDisplayWidth || f.iPageHeight * 256 / f.iScale > iDisplayHeight;
		}

		/**
		 * A drag pans a zoomed page; otherwise a horizontal swipe changes the file and a vertical
		 * one the page. A tap toggles fit width when TapFitWidth is on.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			float x = event.getX(), y = event.getY();
			FIVImage f = fivimages[1];
			switch (event.getActionMasked())
			{
			case MotionEvent.ACTION_DOWN:
				fDownX = fLastX = x;
				fDownY = fLastY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				if (f.bPageLoaded && IsZoomed())
				{
					f.iWinX += (int) (fLastX - x) * f.iScale / 256;
					f.iWinY += (int) (fLastY - y) * f.iScale / 256;
					mPlay.UpdateView(1, Constants.CMD_PAN, 0, 0);
				}
				fLastX = x;
				fLastY = y;
				break;
			case MotionEvent.ACTION_UP:
				float dx = x - fDownX, dy = y - fDownY;
				int iMin = Math.min(iDisplayWidth, iDisplayHeight) / 5;
				if (Math.abs(dx) < iMin / 4 && Math.abs(dy) < iMin / 4)
				{
					if (mPlay.bTapFitWidth)
						mPlay.DoAction(Constants.ACTION_TOGGLEVIEW);
				}
				else if (f.bPageLoaded && IsZoomed())
					break;
				else if (Math.abs(dx) > iMin && Math.abs(dx) > Math.abs(dy))
					mPlay.FileStep(dx < 0 ? 1 : -1);
				else if (Math.abs(dy) > iMin)
					mPlay.PageStep(dy < 0 ? 1 : -1);
				break;
			}
			return true;
		}
	}
}
