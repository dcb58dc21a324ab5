/*
 * Runs a file browser that lists one directory, moves through directories and bookmarks, and
 * returns the chosen file to its caller, either as an index into the shared file list or as a URI.
 * Each directory change runs NewList, which sorts the files, resets the per-file arrays and starts
 * a thread that works through them with native calls; getView queues rows shown before that thread
 * reaches them. A second thread, started from onCreate, steps animated thumbnails every 10 ms and
 * posts frames to the UI thread through BitmapDisplayer. Bookmarks live in shared preferences,
 * sharing can first write rewritten copies, and a Drive picker can return a remote file instead.
 */
package com.ixvito.fivfree;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResource;
import com.google.android.gms.drive.OpenFileActivityBuilder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Queue;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Implements the Drive client callbacks so that connecting and failing to connect can switch the
 * Drive button between its enabled and disabled images.
 */
public class FileOpen extends Activity
						implements 	GoogleApiClient.ConnectionCallbacks,
									GoogleApiClient.OnConnectionFailedListener   {
    public native int  	H6(int iIndex, Bitmap bmp, boolean bStretch); // draws a cached thumbnail into bmp
    public native String H5(int iIndex); // info text shown under a thumbnail
    public native int 	H4(int iIndex, Bitmap bmp); // caches a ready-made thumbnail
    public native int  	H3(int iIndex, String szFileName, boolean bIgnoreErrors); // builds a thumbnail from a file
    public native int 	H2(int iIndex, int iMode, String szFileName, Bitmap bmp); // loads/queries an image, depending on iMode
    public native boolean H8(int iIndex, String szFileName); // true if the file is animated
    public native void H7(int iNumEntries, boolean bShowThumbs, String szPackageName); // prepares the native thumbnail list
    public native int H1(int iIndex, Bitmap bmp, boolean bStretch); // draws the next frame, returns its delay
    public native int H10(boolean stripExif, int iShareSize, String szSource, String szDest); // writes the copy to share

    static {
    	// Loads the native library that the native declarations above bind to; it must be loaded
    	// before any of them is called, so it happens when the class is first used.
    	System.loadLibrary("pil_lib");
    }

    // Defines for different sub-menu items
	public final static int ID_DELETE  = 1;
	public final static int ID_EMAIL   = 2;
	public final static int ID_SETAS   = 3;
	public final static int ID_RENAME  = 4;
	public final static int ID_COPY    = 5;
	public final static int ID_PASTE   = 6;
    public final static int ID_DEL_BOOKMARK   = 7;
    public final static int ID_DEL_BOOKMARKS  = 8;
    public final static int ID_DEFAULT_BOOKMARK  = 9;
	public final static int ID_EMAIL_OPTIONS   = 10;
    /**
     * Request codes that let onActivityResult tell a Drive picker result from a sign-in resolution
     * result; the settings screen uses its own code from Constants.
     */
    private static final int REQUEST_CODE_OPENER = 1;
    private static final int RC_SIGN_IN = 2;

	
	// Defines for File list sort order
	public final static int SORT_NAME_ASCENDING  = 0;
	public final static int SORT_NAME_DESCENDING = 1;
	public final static int SORT_SIZE_ASCENDING  = 2;
	public final static int SORT_SIZE_DESCENDING = 3;
	public final static int SORT_DATE_ASCENDING  = 4;
	public final static int SORT_DATE_DESCENDING = 5;
	public final static int SORT_TYPE_ASCENDING  = 6;
	public final static int SORT_TYPE_DESCENDING = 7;

	
	// Defines for type of file viewing
	public final static int VIEW_GRID_LARGE   = 0;
	public final static int VIEW_GRID_SMALL   = 1;
	public final static int VIEW_ICONS_LARGE  = 2;
	public final static int VIEW_ICONS_SMALL  = 3;
    /**
     * Values below this one show thumbnails, because GetGUIPreferences sets bShowThumbs from
     * iFileView < VIEW_DETAILS. The two grid views are 0 and 1, and the 160-pixel thumbnail size
     * is used for 0 and 2. onResume compares the stored and current view by which side of this
     * value each one falls on.
     */
    public final static int VIEW_DETAILS      = 4;
    public final static int VIEW_FILENAME	      = 5;
	
	
	
	/**
	 * The directory being shown. NewList lists it, toggle and the bookmark adapter replace it, and
	 * its absolute path is saved as CurrentDir whenever it changes.
	 */
	File dir = null;
	/**
	 * Indices of rows that getView showed before the thumbnail thread reached them. The UI thread
	 * adds to it and the thumbnail thread removes from it, so it is a concurrent queue; NewList
	 * clears it before any new listing.
	 */
	public Queue<Integer> q = new ConcurrentLinkedQueue<Integer>();

	/**
	 * Passed to Arrays.sort in NewList to order the listing.
	 */
	Comparator<File> byDirThenSortBy = new FileAlphaComparator();

	// Default photo directory
	public String sPhotoRoot = null;
	/**
	 * Only one of mGrid and mList is set, depending on whether onCreate chose a grid layout, and
	 * the other stays null. Code that redraws rows checks which one is present.
	 */
	public GridView mGrid;
	public ListView mList;
	public ListView mBookmarkList;
	public SharedPreferences preferences;
	/**
	 * Available memory minus the low-memory threshold, read once in onCreate. NewList turns
	 * thumbnails off when the file count times 9000 exceeds it.
	 */
	public long  lFreeMem;
	
	/**
	 * Copy of BookmarkCount, seeded by GetGUIPreferences and set to 1 by ClearBMList.
	 */
	public static int iBMListSize = 0;
	/**
	 * AddBMName refuses to add past this count. DeleteBMName sizes its scratch arrays one larger,
	 * so its shift can read one slot past the last entry.
	 */
	public static int iMaxBMNames = 20;
	
    public static int    iFileView = 0;
    /**
     * The sort order the current list was built with. onResume compares it with the stored SortBy
     * to decide whether to re-sort.
     */
    public static int    iSortBy   = -1;
    public boolean       bGridView = false;
    public boolean       bLargeThumbs = false;
    /**
     * NewList can turn this off through its memory check even when the view type asks for
     * thumbnails.
     */
    public boolean       bShowThumbs  = false;
    public static boolean bAdLoaded = false;
    /**
     * While set, tapping a file toggles its selection instead of returning it to the caller.
     */
    public static boolean bMultiselectMode = false;
    /**
     * Static and stored under GoogleDrive, so the choice holds across instances and restarts;
     * onStart, onStop and onCreate only touch the Drive client while it is true.
     */
    public static boolean bEnableGoogleDrive = true;
    public boolean  bBigDisplay = false;
    /**
     * 80 or 160, set from the view type. The animation thread also compares bitmap heights with it
     * to find the bitmaps it may release.
     */
    public int iThumbSize = 80;
    public int iDisplayWidth;
    public int iDisplayHeight;
    public EditText editField;
    
    /**
     * filelist and the arrays below it are indexed by file position, which is the adapter position
     * minus one, because row 0 is the parent entry. NewList recreates every array with the file
     * count as its length. They are static, so a new instance finds the old list, and the adapter
     * constructor skips listing again.
     */
    static File[]     filelist  = null;
    /**
     * True once the thumbnail thread has marked that index ready; getView draws only ready entries
     * directly.
     */
    static Boolean[]  thumblist = null;
    /**
     * True for each file picked in multiselect mode; iSelected holds how many are true.
     */
    static Boolean[]  selectedList = null;
    /**
     * The view waiting for each index's thumbnail, or null. An entry is cleared once a bitmap has
     * been posted for it, so it is drawn only once.
     */
    static ImageView[] ivlist   = null;
    /**
     * The info text view to fill when that index's frame is shown; BitmapDisplayer fills it once
     * and then clears the entry.
     */
    static TextView[]  tvlist   = null;
    
    /**
     * Set by the animation thread when it posts a frame and cleared by BitmapDisplayer on the UI
     * thread. This lets the animation thread wait before it drops a bitmap the UI may still be
     * drawing.
     */
    volatile  static Boolean[]  busylist   = null;

    /**
     * While true, the thumbnail thread keeps working. NewList clears it to stop the running thread
     * before relisting, then sets it again for the next one.
     */
    public volatile boolean  bCacheList = false;
    /**
     * True while a thumbnail thread runs. NewList waits for it to go false before it replaces the
     * arrays.
     */
    public volatile boolean  bBusy = false;
    
    public MyListAdapter mMyListAdapter = null;
    public MyBookmarkAdapter mMyBookmarkAdapter = null;
    public Button  btnCurDir;
    public ImageButton btnMenu;
    public ImageButton btnGoogleDrive;
    public Context mContext;
	/**
	 * Set when the busy dialog is created and cleared when the share task removes that dialog, so
	 * a null value means no busy dialog exists.
	 */
	public static Dialog busyDialog;
    
    /**
     * Index the thumbnail thread has reached. getView treats any index at or past it as not yet
     * processed, unless it equals the file count, which means the thread has finished.
     */
    static int iCurrentThumb = 0;
	/**
	 * Keeps the animation thread looping; onDestroy clears it.
	 */
	public boolean   bRunning;

	/**
	 * Shared default icons. They are decoded once while bmDir is null and recycled in onDestroy,
	 * and getView never reuses or recycles them as row bitmaps.
	 */
	static Bitmap bmDir      = null;
	static Bitmap bmFile     = null;
	static Bitmap bmZipDir   = null;
	static Bitmap bmBadFile  = null;

    /**
     * Gates frame stepping in the animation thread. onPause clears it, while onResume and NewList
     * set it.
     */
    public boolean   bAnimating = false;
    public boolean   bShowAnimations = true;
    public boolean   bStretch = true;
    public boolean   bIgnoreErrors = true;

    // Added to and emptied on the UI thread while the animation thread steps through it, so it is
    // a Vector, whose lock the animation thread holds to read an entry.
    public Vector<Animator> AniList = new Vector<Animator>();
    /**
     * Row scrolled to on creation, taken from the Position extra or else 0.
     */
    public static int    iStartPos;
    public String  sCopyName = null;
    /**
     * Count of true entries in selectedList. The context menu, share and delete actions act on the
     * whole selection when it is above 1.
     */
    public static int    iSelected = 0;
    /**
     * File index the last context menu acted on; dialogClickListener reads it when a rename or
     * delete is confirmed.
     */
    public int    iDeletePos;
    public static AdView mAd;
    /**
     * Row last selected by key or D-pad in the list view; getView highlights it when
     * Play.bNeedsDPAD is set.
     */
    public int    iSelection;
    /**
     * Item id of the last context menu choice, so the shared dialog listener can tell a rename
     * from a delete.
     */
    public int    iLongPresOp;
	/**
	 * Built by ShareMultiple, or by ShareTheFiles on the background thread and read later in
	 * onPostExecute. A null value there means a copy failed.
	 */
	private ArrayList<Uri> uris = null;
	private GoogleApiClient mGoogleApiClient = null;
	/**
	 * Set once a sign-in resolution has been started, so later connection failures skip starting
	 * another one.
	 */
	private boolean mResolvingError = false;
	private AsyncTask<Void, Void, Void>  m_backgroundTask;
	final Handler mHandler = new Handler();

   /**
    * Set in onCreate. doMenuAction uses it as the context and callback target when it builds a new
    * Drive client.
    */
   public static FileOpen mInstance = null;


    /**
     * Connects the Drive client each time the activity becomes visible, when Drive is on;
     * onConnected or onConnectionFailed then sets the Drive button.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (bEnableGoogleDrive == true && mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onStop() {
        // Disconnects only a connected client, and only while Drive is on. When Drive is switched
        // off, doMenuAction has already disconnected it.
        super.onStop();
        if (bEnableGoogleDrive == true && mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
              mGoogleApiClient.disconnect();
        }
    }
    /**
     * Starts the resolution held in mConnectionResult, which reports back to onActivityResult
     * under RC_SIGN_IN; if no resolution exists, nothing happens.
     */
    private void resolveSignInError() {
        if (mConnectionResult.hasResolution()) {
            try {
                mConnectionResult.startResolutionForResult(this, RC_SIGN_IN);
            } catch (IntentSender.SendIntentException e) {
            }
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    public void onDisconnected() {

    }
    private ProgressBar mProgressBar;
    private ConnectionResult mConnectionResult;

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // The button is disabled before anything else, so it stays off until onConnected runs.
        btnGoogleDrive.setEnabled(false);
        btnGoogleDrive.setImageResource(R.drawable.disableddriveicon);
        mConnectionResult = result;
        // Only the first failure with a resolution starts one; with no resolution, the services
        // error dialog is shown instead.
        if (mResolvingError) {
            // Already attempting to resolve an error.
            return;
        } else if (result.hasResolution()) {
            mResolvingError = true;
            resolveSignInError();
        } else {
            GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this, 0).show();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        btnGoogleDrive.setEnabled(true);
        btnGoogleDrive.setImageResource(R.drawable.googledriveicon);
    }
    ResultCallback<DriveApi.DriveContentsResult> contentsOpenedCallback = new ResultCallback<DriveApi.DriveContentsResult>() {
        @Override
        public void onResult(DriveApi.DriveContentsResult result) {
            if (result.getStatus().isSuccess()) {
                result.getDriveContents();
            }
        }
    };


    private void pickDriveFile()
     {
         // Opens Drive's file picker limited to these MIME types. The chosen file comes back to
         // onActivityResult under REQUEST_CODE_OPENER.
         IntentSender i = Drive.DriveApi
                .newOpenFileActivityBuilder()
                .setMimeType(new String[] { "image/gif", "image/tiff", "image/png", "image/jpeg","image/bmp","image/pcx",
                        "image/targa", "application/octet-stream", "application/pdf"})
                .build(mGoogleApiClient);
         try
        {
            startIntentSenderForResult(i, REQUEST_CODE_OPENER, null, 0, 0, 0);
        }
        catch (IntentSender.SendIntentException e)
        {
            Log.v("FIV", "Unable to send intent", e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Preferences are reread when the settings screen returns.
        if (requestCode == Constants.REQUEST_SETTINGS) {
            GetGUIPreferences();
        }
        else if (requestCode == RC_SIGN_IN) {
            // A resolved sign-in retries the connection. Any other result drops the client and
            // stores Drive as off, so later starts do not build it again.
            if (resultCode == RESULT_OK) mGoogleApiClient.connect();
            else {
                mGoogleApiClient = null;
                bEnableGoogleDrive = false;
                btnGoogleDrive.setImageResource(R.drawable.disableddriveicon);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("GoogleDrive", bEnableGoogleDrive);
                editor.commit();
            }
        }
        else if (requestCode == REQUEST_CODE_OPENER) {
            if (resultCode == RESULT_OK) {
                // The picked id is stored here and consumed by openDriveFile, which clears it
                // after starting the requests.
                mSelectedFileDriveId = data.getParcelableExtra(OpenFileActivityBuilder.EXTRA_RESPONSE_DRIVE_ID);
                openDriveFile();
            }
        }
    }
    /**
     * Replaces the placeholder file name with the Drive title when the metadata request succeeds;
     * on failure the placeholder stays.
     */
    final ResultCallback<DriveResource.MetadataResult> metadataCallback = new
            ResultCallback<DriveResource.MetadataResult>() {
                @Override
                public void onResult(DriveResource.MetadataResult result) {
                    if (!result.getStatus().isSuccess()) {
                        return;
                    }
                    mDriveFilename = result.getMetadata().getTitle();
                }
            };
    private DriveId mSelectedFileDriveId;
    private DriveFile mDriveFile;
    private String mDriveFilename;

    /**
     * Shows the progress bar and disables the Drive button until driveContentsCallback runs. The
     * metadata and contents requests are issued together, so the name sent back is whatever
     * mDriveFilename holds when the contents arrive: the title if the metadata came first, the
     * placeholder otherwise.
     */
    private void openDriveFile() {
        mProgressBar.setProgress(0);
        mProgressBar.setVisibility(View.VISIBLE);
        btnGoogleDrive.setEnabled(false);

        DriveFile.DownloadProgressListener listener = new DriveFile.DownloadProgressListener() {
            @Override
            public void onProgress(long bytesDownloaded, long bytesExpected)
            {
                // Percent done, worked in long before the cast; for example, 512 of 2048 bytes
                // gives 51200/2048 = 25.
                int progress = (int)(bytesDownloaded*100/bytesExpected);
                mProgressBar.setProgress(progress);
             }
        };
        mDriveFile = Drive.DriveApi.getFile(mGoogleApiClient,mSelectedFileDriveId);
        mDriveFilename = "Google_Drive_File";
        mDriveFile.getMetadata(mGoogleApiClient).setResultCallback(metadataCallback);
        mDriveFile.open(mGoogleApiClient, DriveFile.MODE_READ_ONLY, listener)
                .setResultCallback(driveContentsCallback);
        mSelectedFileDriveId = null;
    }
    /**
     * Ends the download display on either outcome. On failure a load error is shown and the
     * activity stays. On success the opened contents are handed over through Play.mDriveContents,
     * and the activity finishes with FileName set to -1 in place of a list index, plus
     * DriveFileName.
     */
    private  ResultCallback<DriveApi.DriveContentsResult> driveContentsCallback =
            new ResultCallback<DriveApi.DriveContentsResult>() {
                @Override
                public void onResult(DriveApi.DriveContentsResult result) {
                    mProgressBar.setVisibility(View.GONE);
                    btnGoogleDrive.setEnabled(true);

                    if (!result.getStatus().isSuccess()) {
                        Toast.makeText(getApplicationContext(),getString(R.string.loaderror),Toast.LENGTH_LONG).show();
                        return;
                    }
                    Log.v("FIV", "File contents opened");
                    Play.mDriveContents = result.getDriveContents();
                    Intent i = new Intent();
                    i.putExtra("FileName", -1);
                    i.putExtra("DriveFileName", mDriveFilename);
                    setResult(Activity.RESULT_OK, i);
                    finish();
    }
};
@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.mini_menu, menu);
	    return true;
	}

    /**
     * Brings the check marks up to date with the current modes each time the menu opens, since
     * both modes can change elsewhere.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem mi = menu.findItem(R.id.multiselect_menu);
        if (mi != null) mi.setChecked(bMultiselectMode);
        mi = menu.findItem(R.id.googledrive_menu);
        if (mi != null) mi.setChecked(bEnableGoogleDrive);
        return super.onPrepareOptionsMenu(menu);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // All menu actions go through doMenuAction, which the popup menu shares.
        int id = item.getItemId();
        doMenuAction(id);
        return true;
    }

    /**
     * Stores the default bookmark index. The bookmark adapter colors that row, and MyListAdapter
     * opens that directory when Play.bOpenDefaultDir is set.
     */
    void SetDefaultBM(int iPosition)
    {
        Editor editor = preferences.edit();
        editor.putInt("DefaultBookmark", iPosition);
        editor.commit();
        mMyBookmarkAdapter.notifyDataSetChanged();
    }

    void DeleteBMName(int index)
    {
        String[] namelist = new String[iMaxBMNames+1];
        String[] dirlist = new String[iMaxBMNames+1];
        String  strname;
        Editor editor = preferences.edit();
        int iBookmarkCount = preferences.getInt("BookmarkCount", 0);
        int iDefault       = preferences.getInt("DefaultBookmark", -1);
        // The default has to follow its entry: a default after the deleted index moves down one,
        // and deleting the default itself clears it to -1.
        if (index < iDefault) iDefault--;
        else if (index == iDefault) iDefault = -1;
        int i;
        // Copy all of the remaining array entries
        for (i=0; i<iBookmarkCount; i++) {
            namelist[i] = GetBMName(i, false);
            dirlist[i] = GetBMName(i, true);
        }
        // Shifts later entries down by one. At the last index this reads slot iBookmarkCount,
        // which the +1 array size keeps in range and which is null. Example: with three bookmarks,
        // removing index 1 moves entry 2 to 1, and a default of 2 becomes 1.
        for (i=index; i<iBookmarkCount; i++) {
            namelist[i] = namelist[i+1];
            dirlist[i]  = dirlist[i+1];
        }
        iBookmarkCount--;
        editor.putInt("DefaultBookmark", iDefault);
        editor.putInt("BookmarkCount", iBookmarkCount);
        // Only the first iBookmarkCount key pairs are rewritten. The old highest-numbered pair
        // stays in preferences but lies beyond the count, so it is never read.
        for (i=0; i<iBookmarkCount; i++) {
            strname = "bookmark"+String.valueOf(i);
            editor.putString(strname, dirlist[i]);
            strname = "bookmarkname"+String.valueOf(i);
            editor.putString(strname, namelist[i]);
        }
        editor.commit();
        mMyBookmarkAdapter.notifyDataSetChanged();
    }

    void ClearBMList()
    {
        Editor editor = preferences.edit();
        // Keep only the first bookmark, and the default only if it is that one
        editor.putInt("BookmarkCount", 1);
        // A default of 0 or -1 is kept. Any higher index would point past the single remaining
        // entry.
        if (preferences.getInt("DefaultBookmark", -1) > 0) editor.putInt("DefaultBookmark", -1);
        editor.commit();
        iBMListSize = 1;
        mMyBookmarkAdapter.notifyDataSetChanged();
    }
    
    /**
     * Each bookmark is stored as a pair of keys, bookmark<i> for the path and bookmarkname<i> for
     * the display name; a missing key reads as an empty string.
     */
    String GetBMName(int index, boolean bDir)
    {
    	String  strname;

    	if (bDir)
    		strname = "bookmark"+String.valueOf(index);
    	else
    		strname = "bookmarkname"+String.valueOf(index);
    	return preferences.getString(strname, "");
    }
    
    /**
     * Returns false only when the bookmark was added. A full list or a path already present
     * returns true. Duplicates are matched by exact path string, so the same directory written
     * differently counts as new.
     */
    boolean AddBMName(String szDirName, String szDisplayName, boolean bShowToast)
    {
    	String  strname;
    	boolean bResult = true;
    	String  bmName;
    	Editor editor = preferences.edit();
    	int iBookmarkCount = preferences.getInt("BookmarkCount", 0);
    	if (iBookmarkCount == iMaxBMNames) {
    		if (bShowToast)
    			Toast.makeText(mContext, getString(R.string.max_bookmarks),Toast.LENGTH_LONG).show();
    	}
    	else {
    		if (iBookmarkCount > 0) {
    			// Make sure the directory we're trying to add isn't already in the list
    			for (int i=0; i<iBookmarkCount; i++) {
    				bmName = GetBMName(i, true);
    				if (szDirName.equals(bmName)) {
    					if (bShowToast)
    						Toast.makeText(mContext, getString(R.string.bookmark_exists),Toast.LENGTH_LONG).show();
    					return(bResult);
    				}
    			}
    		}	
    		strname = "bookmark"+String.valueOf(iBookmarkCount);
    		editor.putString(strname, szDirName);
    		strname = "bookmarkname"+String.valueOf(iBookmarkCount);
    		editor.putString(strname, szDisplayName);
    		iBookmarkCount++;
    		editor.putInt("BookmarkCount", iBookmarkCount);
    		editor.commit();
    		if (bShowToast)
    			Toast.makeText(mContext, getString(R.string.bookmark_added),Toast.LENGTH_SHORT).show();
    		// Null during onCreate, when GetGUIPreferences seeds the first bookmark before the
    		// adapter exists.
    		if (mMyBookmarkAdapter != null)
    	    	mMyBookmarkAdapter.notifyDataSetChanged();
    		bResult = false;
    	}
    	return(bResult);
    }
    
    @Override
    public void onDestroy()
    {
    	// Clearing bRunning ends the animation thread's loop. The shared icons are static, so they
    	// are recycled and nulled here, and the next onCreate decodes them again.
    	bRunning = false;
    	if (bmDir != null && !bmDir.isRecycled()) bmDir.recycle();
    	bmDir = null;
    	if (bmZipDir != null && !bmZipDir.isRecycled()) bmZipDir.recycle();
    	bmZipDir = null;
    	if (bmFile != null && !bmFile.isRecycled()) bmFile.recycle();
    	bmFile = null;
    	if (bmBadFile != null && !bmBadFile.isRecycled()) bmBadFile.recycle();
    	bmBadFile = null;
    	super.onDestroy();
    }
    
    public boolean BookmarkDialogListener(MenuItem item) {
    	return(false);
    }

 	  @Override
 	  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
 	    super.onCreateContextMenu(menu, v, menuInfo);
 	    // Both the file list and the bookmark list call this. The first adapter position gets no
 	    // menu: in the file list it is the parent entry, and in the bookmark list it is the first
 	    // bookmark.
 	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
 	    int iPos = info.position - 1;
 	    if (v.getId() == R.id.bookmark_list) {
 	    	if (iPos != -1) {
 	   	      menu.setHeaderTitle(getString(R.string.bookmark_options));
 	   	      menu.add(0, ID_DEL_BOOKMARK, 0, R.string.delete_bookmark);
 	   	      menu.add(0, ID_DEL_BOOKMARKS, 0, R.string.delete_bookmarks);
	   	      menu.add(0, ID_DEFAULT_BOOKMARK, 0, R.string.default_bookmark);
	   	      MenuItem mi = menu.getItem(0);
	   	      mi.setOnMenuItemClickListener(new OnMenuItemClickListener() {
	   			public boolean onMenuItemClick(MenuItem clickedItem) {
	   				AdapterContextMenuInfo acmi = (AdapterContextMenuInfo) clickedItem.getMenuInfo();
	   		    	// The bookmark list has no parent row, so the raw adapter position is the
	   		    	// bookmark index here.
	   		    	DeleteBMName(acmi.position);   	
	   				return(true);
	   			}
	   	      });
	   	      mi = menu.getItem(1);
	   	      mi.setOnMenuItemClickListener(new OnMenuItemClickListener() {
		   			public boolean onMenuItemClick(MenuItem clickedItem) {
		   		    	ClearBMList();   	
		   				return(true);
		   			}
		   	      });
	   	      mi = menu.getItem(2);
	   	      mi.setOnMenuItemClickListener(new OnMenuItemClickListener() {
		   			public boolean onMenuItemClick(MenuItem clickedItem) {
		   				AdapterContextMenuInfo acmi = (AdapterContextMenuInfo) clickedItem.getMenuInfo();
		   				Play.TrackEvent(Constants.EVENT_FUNCTION_SET_DEFAULT_DIR, 0);
		   				SetDefaultBM(acmi.position);   	
		   				return(true);
		   			}
		   	      });
	   		}
 	    }
 	    else {
 	    	// iPos is the file index because row 0 is the parent entry; directories get no menu.
 	    	if (iPos != -1 && !filelist[iPos].isDirectory()) {
	 	      String szName = filelist[iPos].getName();
	 	      String szHeader = getString(R.string.file_options);
	 	      menu.setHeaderTitle(szHeader);
		      menu.add(0, ID_EMAIL, 0, R.string.menu_email);
		      // With several files selected, sharing with options is offered only if every
		      // selected name ends in .JPG or .jpg, and set-as and rename are left out.
		      if (iSelected > 1) {
		    	  // Enable the Share All option only if all files are .JPG
		    	  boolean bEnableMenu = true;
		    	  for (int i=0; i<selectedList.length; i++) {
		    		  if (selectedList[i] == true) {
		    			  if (!filelist[i].getName().endsWith(".JPG")&& !filelist[i].getName().endsWith(".jpg")) {
		    				  bEnableMenu = false;
		    				  break;
		    			  }
		    		  }
		    	  }
		    	  if (bEnableMenu)
		    		  menu.add(0, ID_EMAIL_OPTIONS, 0, R.string.share_w_options);
		      }
		      if (iSelected <= 1 && (szName.endsWith(".JPG") || szName.endsWith(".jpg")))
		    	  menu.add(0, ID_EMAIL_OPTIONS, 0, R.string.share_w_options);
		      if (iSelected <= 1)
		    	  menu.add(0, ID_SETAS, 0, R.string.menu_setas);
	 	      menu.add(0, ID_DELETE, 0, R.string.menu_delete); 
		      if (iSelected <= 1)
		    	  menu.add(0, ID_RENAME, 0, R.string.menu_rename);
 	    	}
	      }
	  }
 	  
 	  /**
 	   * Returns the path up to and including its last slash; for example, /sdcard/a.jpg gives
 	   * /sdcard/. With no slash the loop ends at -1, so the result is empty, and null gives null.
 	   */
 	  String GetDirName(String name)
 	  {
 		  if (name != null) {
	 		  int iLen = name.length();
	 		  int i=iLen-1;
	 		  while (i>=0) {
	 			 if (name.regionMatches(i, "/", 0, 1)) break;
	 			  i--;
	 		  }
	 		  return(name.substring(0, i+1));
 		  }
 		  else
 			  return(null);
 	  }
    public void ShowNewFile() {
    	mMyListAdapter.NewList();
        mMyListAdapter.notifyDataSetChanged();
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	// Runs each time the cached bookmark dialog is shown, so the path and suggested name are
    	// refilled from the current directory. The root has no leaf name, so it gets Root.
    	if (id == Constants.BOOKMARK_DIALOG) {
    		EditText editname = (EditText) dialog.findViewById(R.id.name_edit);
    		TextView tvDir    = (TextView) dialog.findViewById(R.id.dir_text);
    		if (editname != null && tvDir != null) {
    			String s = dir.getAbsolutePath();
    			tvDir.setText(s);
    			if (s.equals("/")) editname.setText("Root");
    			else editname.setText(Play.GetLeafName(s));
    		}
    	}
        
    }

    protected Dialog onCreateDialog(int id, Bundle args) {
    	 // showDialog caches the dialog returned here for each id, so the listeners built below
    	 // are wired only once per dialog.
    	 Dialog dialog = new Dialog(this);
      	if (id == Constants.ABOUT_DIALOG) {
    		String  version = null;
    		dialog.setContentView(R.layout.about_dialog);
    		if (Play.bFree)
    			dialog.setTitle(getString(R.string.about_title_free));
    		else
    			dialog.setTitle(getString(R.string.about_title));
    		Button button_license= (Button) dialog.findViewById(R.id.license_button);
    		Button button_feedback= (Button) dialog.findViewById(R.id.feedback_button);
			try {
				version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
    		View.OnClickListener ocl = new View.OnClickListener() {
    			public void onClick(View v) {
    				int id = v.getId();
    				if (id == R.id.license_button)
    					showDialog(Constants.SHOW_LICENSE_DIALOG);
    				if (id == R.id.feedback_button) {
    					Intent email = new Intent(Intent.ACTION_SEND);
    					String  version = null;
    					try {
    						version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
    					} catch (NameNotFoundException e) {
    						e.printStackTrace();
    					}
    					email.setType("text/plain");
    					email.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    					email.putExtra(Intent.EXTRA_EMAIL, new String []{"support@imageviewer.example"});
    					email.putExtra(Intent.EXTRA_SUBJECT, "FIV "+version+" Feedback");
    					startActivity(Intent.createChooser(email, "Send via..."));
    				}
    				dialog.cancel();
    			}
    		};
    		TextView tv1 = (TextView) dialog.findViewById(R.id.about_text1);
    		StringBuilder sb = new StringBuilder();
    		tv1.setText("Version: "+version);
    		TextView tv2 = (TextView) dialog.findViewById(R.id.about_text2);
    		sb.append("Display = ");
    		int ibpp;
    		// Only RGB_565 is reported as 16 bits; every other pixel format is shown as 32.
    		if (Play.iPixelFormat == PixelFormat.RGB_565) ibpp = 16;
    		else ibpp = 32;
    		sb.append(ibpp);
    		sb.append(" bpp, ");
    		if (Play.G11())
    			sb.append("64-bit");
    		else
    			sb.append("32-bit");
    		if (Play.G12())
    			sb.append(" ARM CPU");
    		else
    			sb.append(" X86 CPU");
    		tv2.setText(sb.toString());
    		ImageView image = (ImageView) dialog.findViewById(R.id.about_image);
    		image.setImageResource(R.drawable.fiv);
    		button_license.setOnClickListener(ocl);
    		button_feedback.setOnClickListener(ocl);
    	}
    	else if (id == Constants.BOOKMARK_DIALOG) {
    	    dialog.setContentView(R.layout.bookmark);
    	    dialog.setTitle(getString(R.string.add_bookmark));
    	    Button savebtn = (Button)dialog.findViewById(R.id.add_button);
    	    Button cancelbtn = (Button)dialog.findViewById(R.id.cancel_button);  
    	    // Both buttons close the dialog. Only the add button saves, using the directory
    	    // current at the moment of the click.
    	    View.OnClickListener dlgocl = new View.OnClickListener() {
                public void onClick(View v) {
                	if (v.getId() == R.id.add_button) {
        	    		EditText et = (EditText) dialog.findViewById(R.id.name_edit);
        	    		if (et != null) AddBMName(dir.getAbsolutePath(), et.getText().toString(), true);  
                    }
                dialog.cancel();
                }
            };
    	    savebtn.setOnClickListener(dlgocl);
    	    cancelbtn.setOnClickListener(dlgocl); 	      
    	}
    	else if (id == Constants.BOOKMARKLIST_DIALOG) {
    	    dialog.setContentView(R.layout.bookmarklist);
    	    dialog.setTitle(getString(R.string.select_bookmark));
		    mBookmarkList = (ListView) dialog.findViewById(R.id.bookmark_list);
	    	mBookmarkList.setOnCreateContextMenuListener(this);
		    mBookmarkList.setAdapter(mMyBookmarkAdapter);
	    	registerForContextMenu(mBookmarkList);
		    // Choosing a bookmark switches to it through the bookmark adapter and closes the list.
		    mBookmarkList.setOnItemClickListener(new OnItemClickListener() {
			    public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                    mMyBookmarkAdapter.toggle(i);
                    dialog.dismiss();
			    }
		    });
    	}
    	else if (id == Constants.SHOW_LICENSE_DIALOG) {
    	    dialog.setContentView(R.layout.show_license_dialog);
    	    dialog.setTitle("End User License Agreement");
    	}
    	else if (id == Constants.BUSY_DIALOG) {
    	    dialog.setContentView(R.layout.wait);
    	    dialog.setTitle(getString(R.string.pleasewait));
    	    // Kept so the share task can check that the dialog still exists before removing it.
    	    busyDialog = dialog;
    	}
    		
    	return(dialog);	
    }
    
    public boolean setWallpaper(Context context, String szFile, int width, int height)
	{
		Bitmap myBitmap;
	    WallpaperManager wm = WallpaperManager.getInstance(this);
	    // A width or height of 0 or less returns false without building a bitmap.
	    if (width > 0 && height > 0) {
	    	// Scale wide images down to at most two screens wide
	    	if (width > (iDisplayWidth*2) && height > iDisplayHeight) {
	    		// Fixed-point scale in 256ths that brings the width down to two screen widths.
	    		// Example: on a 1080x1920 display, a 4000x3000 image gives iScale = 1024000/2160 =
	    		// 474, so the size becomes 2160x1620. An image that is wide but not taller than
	    		// the screen is left as is.
	    		int iScale = (width*256)/(iDisplayWidth*2);
	    		width = (width*256)/iScale;
	    		height = (height*256)/iScale;
	    	}
		    myBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			// A zero return is taken as success. Only then is the wallpaper set, and only once
			// that worked is the toast shown.
			if (H2(0, 2, szFile, myBitmap) == 0) {
				try {
					wm.setBitmap(myBitmap);
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
				Toast.makeText(context, getString(R.string.wallpaper_text)+ " " + szFile,  Toast.LENGTH_LONG).show();
				return true;
			}
		}
	    return false;
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Position and operation are stored in fields because the confirming dialogs answer later
		// through dialogClickListener. iPos is the file index, since row 0 is the parent entry.
		// Returns false for every item.
		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int iPos = acmi.position-1;
	    iLongPresOp = item.getItemId();
	    iDeletePos = iPos;
	    
	    switch (item.getItemId()) {
	    case ID_DELETE:
	   		       AlertDialog.Builder builder = new AlertDialog.Builder(this);
	   		       String szMsg  = getString(R.string.deletefile);
	   		       String sFormat = getString(R.string.deletefiles);
		           Play.TrackEvent(Constants.EVENT_FUNCTION_DELETE_FROM_EXPLORER, 0);

	   		       // With several files selected, the message carries the count instead of a file
	   		       // name.
	   		       if (iSelected > 1) {
	   		    	   builder.setMessage(szMsg + " " + String.format(sFormat, iSelected));
	   		       }
	   		       else
	   		    	   builder.setMessage(szMsg + " "+filelist[iPos].getName()+"?");
				   builder.setPositiveButton(getString(android.R.string.yes), dialogClickListener);
				   builder.setNegativeButton(getString(android.R.string.no), dialogClickListener);
				   builder.show();
	   	  	 	   break;
	    case ID_EMAIL:
	    		  Play.TrackEvent(Constants.EVENT_FUNCTION_SHARE, 0);
	    		  if (iSelected > 1)
	    			  ShareMultiple();
	    		  else
	    			  Share(iPos);
	    		  break;
	    case ID_EMAIL_OPTIONS:
	    		  {
	    			// ShareEXIF defaults to true, so the options path is taken when no value is
	    			// stored.
	    			boolean bStripEXIF = preferences.getBoolean("ShareEXIF", true);
		    		int iShareSize = preferences.getInt("ShareSize", 0);
	    			Play.TrackEvent(Constants.EVENT_FUNCTION_SHAREOPTIONS, 0);
	    			if (iSelected > 1) {
	    				// With neither option in effect, no rewritten copy is needed and the plain
	    				// share runs.
	    				if (bStripEXIF || iShareSize != 0)
	    					ShareMultipleWithOptions();
	    				else
	    					ShareMultiple();
	    			}
	    			else {
	    				if (bStripEXIF || iShareSize != 0)
	    					ShareWithOptions(filelist[iPos].getPath());
	    				else
	    					Share(iPos);
	    			}
	    		  }
   		  		  break;
	    case ID_COPY:
	    		  sCopyName = filelist[iPos].getPath();
	    		  break;
	    case ID_SETAS:
	    		  {
	    			    Play.TrackEvent(Constants.EVENT_FUNCTION_WALLPAPER, 0);
	    				// The two H2 results are passed to setWallpaper as the width and height.
	    				int iWidth = H2(iPos, 0, null, null);
	    				int iHeight = H2(iPos, 1, null, null);
	    			    setWallpaper(this, filelist[iPos].getPath(), iWidth, iHeight);
	    		  }
	    		  break;
	    case ID_RENAME:
	    	Play.TrackEvent(Constants.EVENT_FUNCTION_RENAME, 0);
            // The dialog starts with the current name to edit; the new name is read from editField
            // when the rename is confirmed.
            View renameView = LayoutInflater.from(FileOpen.this).inflate(R.layout.rename_dialog, null);
			AlertDialog.Builder   renamedialog = new AlertDialog.Builder(this);	
	  		String  sz  = getString(R.string.menu_rename);
	  		editField = (EditText) renameView.findViewById(R.id.editText1);
	  		editField.setText(filelist[iPos].getName());
	  		renamedialog.setView(renameView);
	  		renamedialog.setMessage(sz + " "+filelist[iPos].getName());
			renamedialog.setPositiveButton(getString(R.string.menu_rename), dialogClickListener);
			renamedialog.setNegativeButton(getString(android.R.string.cancel), dialogClickListener);
			renamedialog.show();	    	
	    	break;
	    }
	   return false;
	}

    public void Share(int iPos)
    {
	   // Shares one file through a chooser as a file URI of its path.
	   Intent email = new Intent(Intent.ACTION_SEND);
	   email.setType("image/*");
	   email.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	   email.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+filelist[iPos].getPath()));
	   startActivity(Intent.createChooser(email, "Send via..."));
    }
    
    private void ShareMultiple()
    {
	    // Collects a file URI for every selected index and offers them together through one
	    // chooser.
	    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
	    emailIntent.setType("image/*");

		uris = new ArrayList<Uri>();
		for (int i=0; i<selectedList.length; i++) {
			if (selectedList[i] == true) {
				File fileIn = new File(filelist[i].getPath());
				Uri u = Uri.fromFile(fileIn);
				uris.add(u);
			}
		}
	        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
	        mContext.startActivity(Intent.createChooser(emailIntent, "Send via..."));
    }
    
    /**
     * Deletes the earlier rewritten copies recorded as OldName0 up to OldNameCount-1, except one
     * whose path matches newName ignoring case. Empty names are skipped and failed deletes are not
     * reported; the recorded names are left for the caller to overwrite.
     */
    private void CleanOldFiles(String newName)
    {
    	String varName;

      	// Need to delete all previous shared images that were temporarily stripped of EXIF data or resized, so first try deleting
      	// all the old files
		int iFileCount = preferences.getInt("OldNameCount", 0);
		for (int i=0; i<iFileCount; i++) {
			varName = "OldName"+i;
			String oldName = preferences.getString(varName, "");
			if (oldName.length() > 0 && !oldName.equalsIgnoreCase(newName)) {
				File oldFile = new File(oldName);
				oldFile.delete();
			}
		}
    }
    
    /**
     * Writes a copy named with _1 before the extension into the external storage root; for
     * example, IMG.jpg becomes IMG_1.jpg, and a name without a dot just gets _1 appended. Only
     * when H10 returns 0 is the copy recorded as the single old name and shared. Any other value
     * is returned and nothing is sent.
     */
    private int ShareWithOptions(String szFileName)
    {
	    Intent emailoptions = new Intent(Intent.ACTION_SEND);
		int iError = 0;
		
 		boolean bStripEXIF = preferences.getBoolean("ShareEXIF", true);
		int iShareSize = preferences.getInt("ShareSize", 0);
		
		if (!bStripEXIF && iShareSize == 0) {
		    emailoptions.setType("image/*");
		    emailoptions.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    emailoptions.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+szFileName));		
		}
		else {
	  		String newName = Play.GetLeafName(szFileName);
	  		int extension = newName.lastIndexOf(".");
	  		if (extension == -1)
	  			newName  = newName.concat("_1");
	  		else {
	  			String name = newName.substring(0, extension);
	  			String ext  = newName.substring(extension, newName.length());
	  			newName = name + "_1" + ext;
	  		}
	  		String tmpName = Environment.getExternalStorageDirectory().getAbsolutePath();
	  		newName = tmpName + "/" + newName;
	      	// Older copies are removed before writing; the one with this exact name is spared,
	      	// because the write replaces it anyway.
	      	CleanOldFiles(newName);

			iError = H10(bStripEXIF, iShareSize, szFileName,  newName);
			if (iError == 0) {
		  		Editor editor = preferences.edit();
		        editor.putInt("OldNameCount", 1);
		        editor.putString("OldName0", newName);
		        editor.commit();
		        emailoptions.setType("image/*");
		        emailoptions.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        emailoptions.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+newName));		
		        startActivity(Intent.createChooser(emailoptions, "Send via..."));
			}
		}
		return(iError);
    }
    
    /**
     * Runs on the share task's background thread. It first deletes every earlier copy, then writes
     * one copy per selected file. The loop stops at the first nonzero result, and uris is then set
     * to null, so onPostExecute shares nothing.
     */
    private void ShareTheFiles()
    {
 		boolean bStripEXIF = preferences.getBoolean("ShareEXIF", true);
		int iShareSize = preferences.getInt("ShareSize", 0);
		int iCurrentFile = 0;
		int iError = 0;
	    
		uris = new ArrayList<Uri>();
	    Editor editor = preferences.edit(); 
      	CleanOldFiles("");
      	// The count is recorded as the number selected before any copy is written. Names are
      	// stored at slots 0, 1, 2 and on, one for each copy that succeeds.
      	editor.putInt("OldNameCount", iSelected);
		for (int i=0; i<filelist.length && iError == 0; i++) {
			if (selectedList[i] == true) {
		 		String szFileName = filelist[i].getPath();
		  		String newName = Play.GetLeafName(szFileName);
		  		int extension = newName.lastIndexOf(".");
		  		if (extension == -1)
		  			newName  = newName.concat("_1");
		  		else {
		  			String name = newName.substring(0, extension);
		  			String ext  = newName.substring(extension, newName.length());
		  			newName = name + "_1" + ext;
		  		}
		  		String tmpName = Environment.getExternalStorageDirectory().getAbsolutePath();
		  		newName = tmpName + "/" + newName;
				iError = H10(bStripEXIF, iShareSize, szFileName,  newName);
				if (iError == 0) {
					File fileIn = new File(newName);
					Uri u = Uri.fromFile(fileIn);
					uris.add(u);
					editor.putString("OldName"+iCurrentFile, newName);
					iCurrentFile++;
				}
			}
		}
 		editor.commit();
 		if (iError != 0) uris = null;
    }
    
    private void ShareMultipleWithOptions()
    {
    	// The busy dialog stores itself in busyDialog when it is created. The task removes it when
    	// it finishes or is cancelled, so the next share creates it, and busyDialog, again.
    	showDialog(Constants.BUSY_DIALOG);
    	m_backgroundTask = new AsyncTask<Void, Void, Void>() {

    		@Override
    		protected void onPreExecute() {

    		}

    		@Override
    		protected Void doInBackground(Void... params) {
    			// ShareTheFiles writes files, so it runs off the UI thread; uris is read only
    			// after it returns, in onPostExecute on the UI thread.
    			ShareTheFiles();
    			return null;
    		}

    		@Override
    		protected void onPostExecute(Void result) {
    			if (uris != null) {
    				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
    				emailIntent.setType("image/*");
    				emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
    				startActivity(Intent.createChooser(emailIntent, "Send via..."));
    			}
    			if (busyDialog != null) {
    				removeDialog(Constants.BUSY_DIALOG);
    				busyDialog = null;
    			}
    		}

    		@Override
    		protected void onCancelled() {
    			Toast.makeText(getApplicationContext(), "User cancelled", Toast.LENGTH_SHORT).show();
    			if (busyDialog != null) {
    				removeDialog(Constants.BUSY_DIALOG);
    				busyDialog = null;
    			}
    		}
    	};
    	m_backgroundTask.execute();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops frame stepping while the activity is hidden; the animation thread itself keeps
        // looping.
        bAnimating = false;
    }

    @Override
    public void onResume() {
    	super.onResume();
    	boolean bDetails;
    	if (iFileView >= VIEW_DETAILS) bDetails = true;
    	else bDetails = false;
        int i = preferences.getInt("SortBy", 0);
        // Re-sorts when the stored sort order differs from iSortBy, or when the stored view and
        // iFileView fall on different sides of VIEW_DETAILS. Otherwise only animation resumes;
        // NewList sets bAnimating again by itself.
        if (i != iSortBy || (bDetails != (preferences.getInt("FileView", VIEW_ICONS_SMALL) >= FileOpen.VIEW_DETAILS))) {
        	iSortBy = i;
            if (filelist != null) mMyListAdapter.NewList(); // If we already have a list then resort it
        }
        else bAnimating = true;
    }

   public void GetGUIPreferences()
    {
		// The old view and grid state are taken first, so the reloaded view type can be compared
		// with them.
		int iOldView = iFileView;
		boolean bOldGrid;

    	if (iFileView == VIEW_GRID_LARGE || iFileView == VIEW_GRID_SMALL) bOldGrid = true;
    	else bOldGrid = false; 

    	bEnableGoogleDrive = preferences.getBoolean("GoogleDrive", true);
        bStretch = preferences.getBoolean("StretchThumb", true);
        // A list already shown keeps the order it was sorted in; onResume re-sorts it.
        if (filelist == null) iSortBy = preferences.getInt("SortBy", 0);
        iFileView = preferences.getInt("FileView", VIEW_ICONS_SMALL);
        bGridView = iFileView == VIEW_GRID_LARGE || iFileView == VIEW_GRID_SMALL;

        // Check to see if the view type was swapped between Thumbnail and Filename/Details
		if (iFileView != iOldView && bGridView == bOldGrid) {
			if (mList != null) {
				// Detaching and reattaching the adapter drops recycled rows, so getView inflates
				// the row layout of the new view type instead of reusing the old one. A switch
				// between grid and list needs another content view, which only onCreate sets.
				mList.setAdapter(null);
				mList.setAdapter(mMyListAdapter);
			}
			else if (mGrid != null) {
				mGrid.setAdapter(null);
				mGrid.setAdapter(mMyListAdapter);
			}
		}
        bLargeThumbs  = iFileView == VIEW_GRID_LARGE || iFileView == VIEW_ICONS_LARGE;
        bShowThumbs = iFileView < VIEW_DETAILS;
        // Must be set before the thumbnail thread or getView creates bitmaps, since both size them
        // with it.
        iThumbSize = bLargeThumbs ? 160 : 80; 
        bShowAnimations = preferences.getBoolean("ShowAnimations", true);
        bIgnoreErrors = preferences.getBoolean("IgnoreErrors", true);
        // Animations are drawn into thumbnails, so a view without thumbnails turns them off too.
        if (!bShowThumbs) bShowAnimations = false;
    	iBMListSize = preferences.getInt("BookmarkCount", 0);
    	// An empty bookmark list is seeded with the SD card entry, without a toast.
    	if (iBMListSize == 0) {
    		AddBMName("/mnt/sdcard", "SDCard", false);
    	}
    	if (preferences.getBoolean("AutoRotate", true))
    		setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    	else
    		setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_USER);
    	}

    public static boolean bFirstTime = true;
     @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        Play.setFileOpen(this);
    	// Preferences are loaded first because GetGUIPreferences and the list adapter's
    	// constructor both read them.
    	preferences = PreferenceManager.getDefaultSharedPreferences(this);
        super.onCreate(savedInstanceState);
        mInstance = this;
        bAdLoaded = false;
       	ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
	    Bundle extras = getIntent().getExtras();
	    iStartPos = 0;
	    GetGUIPreferences();
    	// The Drive client is built only when Drive is enabled; onStart then connects it.
    	if (bEnableGoogleDrive == true) {
    		mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(Drive.API)
        			.addScope(Drive.SCOPE_FILE)
        			.addConnectionCallbacks(this)
        			.addOnConnectionFailedListener(this)
        			.build();
    	}
    	else {
    		mGoogleApiClient = null;
    	}
	    
	    if (extras != null)
	    	iStartPos = extras.getInt("Position");
	    

		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		// Free memory above the low-memory threshold, used by NewList's thumbnail memory check.
		lFreeMem = mi.availMem - mi.threshold;
 
		if (mMyBookmarkAdapter == null) mMyBookmarkAdapter = new MyBookmarkAdapter();
		// The shared icons are decoded only while bmDir is null, that is, on first use or after
		// onDestroy recycled them.
		if (bmDir == null) {
			bmDir     = BitmapFactory.decodeResource(getResources(), R.drawable.dir);
			bmZipDir  = BitmapFactory.decodeResource(getResources(), R.drawable.zip_dir);
			bmFile    = BitmapFactory.decodeResource(getResources(), R.drawable.file);
			bmBadFile = BitmapFactory.decodeResource(getResources(), R.drawable.badfile);
		}

	    if (bGridView) {
	    	if (bLargeThumbs)
	            setContentView(R.layout.filegrid);
	        else
	            setContentView(R.layout.filegrid_small);
	    	// Creating the adapter also looks up the directory button and lists the directory when
	    	// no static list exists yet, so it must come after setContentView.
	    	if (mMyListAdapter == null) mMyListAdapter = new MyListAdapter(this);
	    	mList = null;
	        mGrid = (GridView) findViewById(R.id.mygrid);
	       	registerForContextMenu(mGrid);
	        mGrid.setAdapter(mMyListAdapter);
	        mGrid.setOnItemClickListener(new OnItemClickListener() {
	        public void onItemClick(AdapterView<?> a, View v, int position, long id) {
	            mMyListAdapter.toggle(position);
	        }
	      });
	      mGrid.setSelection(iStartPos);
	     }
	    else {
           // A separate layout is used while Play.bFree is set and Play.bSurveyCompleted is not.
           if (Play.bFree && !Play.bSurveyCompleted)
                setContentView(R.layout.fileopen_free);
            else
                setContentView(R.layout.fileopen);
            TextView tvPGE = (TextView)findViewById(R.id.PGEText);
            if (tvPGE != null) tvPGE.setVisibility(View.GONE);
	    	if (mMyListAdapter == null) mMyListAdapter = new MyListAdapter(this);
	    	mGrid = null;
	        mList = (ListView) findViewById(R.id.mylist);
	    	registerForContextMenu(mList);
		    mList.setAdapter(mMyListAdapter);
		    mList.setOnItemClickListener(new OnItemClickListener() {
		    public void onItemClick(AdapterView<?> a, View v, int position, long id) {
		        mMyListAdapter.toggle(position);
		    	}
		    });
		    mList.setOnItemSelectedListener(new OnItemSelectedListener() {
		    	  @Override
		    	  public void onItemSelected(AdapterView<?> a, View v, int position, long id) {
		     		  // Remembers the keyboard selection and redraws rows so getView can highlight
		     		  // it.
		     		  iSelection = position;
		     		mMyListAdapter.notifyDataSetChanged();
		    	  }
		    	  @Override
		    	  public void onNothingSelected(AdapterView<?> a) {
		    	  }
		    	});;
		    mList.setSelectionFromTop(iStartPos, 0);
	        mAd = (AdView) findViewById(R.id.file_ad);
			// Only layouts that contain the ad view load an ad; bAdLoaded turns true once one
			// arrives.
			if (mAd != null) {
				AdRequest adRequest = new AdRequest.Builder().build();
				mAd.loadAd(adRequest);
				mAd.setEnabled(true);
				mAd.bringToFront();
				mAd.setAdListener(new AdListener() {
					public void onAdLoaded() {
						bAdLoaded = true;
					}

					public void onAdFailedToLoad(int errorcode) {
					}
				});
			}
	      }
	    // The Drive button may be missing from the layout, so every use here checks for null.
	    btnGoogleDrive = (ImageButton)findViewById(R.id.drive_button);
	    if (btnGoogleDrive != null) btnGoogleDrive.setOnClickListener(ocl);
        if (!bEnableGoogleDrive && btnGoogleDrive != null) {
            btnGoogleDrive.setEnabled(false);
            btnGoogleDrive.setImageResource(R.drawable.disableddriveicon);
        }
        mProgressBar = (ProgressBar)findViewById(R.id.drive_progressbar);
        if (mProgressBar != null) {
            mProgressBar.setMax(100);
            mProgressBar.setVisibility(View.GONE);
        }

    	DisplayMetrics metrics = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(metrics);
    	iDisplayWidth  = metrics.widthPixels;
    	iDisplayHeight = metrics.heightPixels;
        if (iDisplayWidth >= 900 || iDisplayHeight >= 900) bBigDisplay = true;
	    bRunning = true;

    	if (bFirstTime) {
		    // Started only while bFirstTime is set. The thread runs until onDestroy clears
		    // bRunning, and pauses stepping while bAnimating is false.
		    Thread t2 = new Thread(new Runnable() {
	    		public void run()
		     { 
		    	bAnimating = true;
		    	while(bRunning) {
		    	// Sleep for 10ms
				SystemClock.sleep(10);

				// Step the animated thumbnails
			    for (int i=0; bAnimating && AniList != null && i<AniList.size(); i++) {
			    	Animator a;
			    	// The size is checked again under the lock, as the list may have been emptied.
			    	synchronized (AniList) { a = i < AniList.size() ? AniList.get(i) : null; }
			    			    	
			    	if (a != null) {
			    		// An entry is stepped only while its view still shows the same index; a
			    		// view recycled for another row fails the tag check, and the entry is
			    		// dropped below.
			    		if (a != null && a.iv != null && (Integer) a.iv.getTag() == a.iIndex) {
					    	// Each pass takes 10 ms off the remaining delay, and when it runs out
					    	// the next frame's delay is added and the frame is posted. A new entry
					    	// starts at 0, so its first frame comes on the first pass; a returned
					    	// delay of 100 then takes about ten passes.
					    	a.iFrameDelay -= 10;
					    	if (a.iFrameDelay <= 0) {
					        	a.iFrameDelay += H1(a.iIndex, a.bmp, bStretch);
						    	// Marked busy before posting; BitmapDisplayer clears the mark on
						    	// the UI thread.
						    	busylist[a.iIndex] = true;
		               			BitmapDisplayer bd = new BitmapDisplayer(a.bmp, a.iv, a.iIndex);
		               			Activity activity = (Activity) mContext;
		               			activity.runOnUiThread(bd);	
					    	}
			    		}
			    		else {
			    			// Only bitmaps of thumbnail height are waited on here, and the
			    			// reference is dropped after the UI thread has finished with the last
			    			// frame posted.
			    			if (a.bmp != null && a.bmp.getHeight() == iThumbSize) {
			    				while (busylist[a.iIndex] == true) // Wait if busy isn't false yet
			    					SystemClock.sleep(1);
			    				a.bmp = null;
			    			}
			    			AniList.remove(a);
			    			// Stepping i back keeps the next entry from being skipped after the
			    			// removal shifts the list. The entry is removed as itself, not by
			    			// index, in case NewList emptied the list meanwhile.
			    			i--;
			    		}
			    	}
			    } // for
		      } // while
		     } // run()
		    });
		    t2.start();
    	}
	}

	void Quit()
    {
     	// Leaving without a choice reports RESULT_CANCELED to the caller; both the back key and
     	// onBackPressed come here.
     	setResult(Activity.RESULT_CANCELED);
	    finish();
    }

    public void onBackPressed() {
    	Quit();
    	return;
    }  

    private void doMenuAction(int id)
    {
        if (id == R.id.about_menu)
           showDialog(Constants.ABOUT_DIALOG);
        else if (id == R.id.multiselect_menu) {
        	bMultiselectMode = !bMultiselectMode;
        	// Switching the mode either way clears every selection, so the count restarts at 0.
        	for (int i=0; i<selectedList.length; i++) selectedList[i] = false;
        	iSelected = 0;
        	if (mList != null) mList.invalidateViews();
        	else mGrid.invalidateViews();
        }
    	else if (id == R.id.googledrive_menu)
    	{
            bEnableGoogleDrive = !bEnableGoogleDrive;
            Editor editor = preferences.edit();
            editor.putBoolean("GoogleDrive", bEnableGoogleDrive);
            editor.commit();
            if (bEnableGoogleDrive == true)
            {
                // A new client is built each time Drive is switched on, and connected at once
                // instead of waiting for onStart.
                mGoogleApiClient = new GoogleApiClient.Builder(mInstance)
                        .addApi(Drive.API)
                        .addScope(Drive.SCOPE_FILE)
                        .addConnectionCallbacks(mInstance)
                        .addOnConnectionFailedListener(mInstance)
                        .build();
                if (mGoogleApiClient != null) {
                    mGoogleApiClient.connect();
                }
            }
            // Switched off: onStop no longer disconnects, so the client goes now
            else if (mGoogleApiClient != null) {
                mGoogleApiClient.disconnect();
                mGoogleApiClient = null;
            }
        }
        else if (id == R.id.help_menu) {
    		Play.TrackEvent(Constants.EVENT_FUNCTION_HELP, 0);
            Intent intent = new Intent(FileOpen.mInstance, ShowHelp.class);
            startActivity(intent);
        }
        else if (id == R.id.settings_menu) {
        	Play.TrackEvent(Constants.EVENT_FUNCTION_SETTINGS, 0);
    	    Intent prefsIntent = new Intent(FileOpen.mInstance, Settings.class);
    	    // Started for a result so that onActivityResult rereads the preferences when settings
    	    // close.
    	    startActivityForResult(prefsIntent, Constants.REQUEST_SETTINGS);
        } 
        else if (id == R.id.bookmark_menu) {
            showDialog(Constants.BOOKMARK_DIALOG);
        }

    }
    /**
     * Shared click listener for the Drive, current-directory and menu buttons, each matched by its
     * view id.
     */
    View.OnClickListener ocl = new View.OnClickListener() { 
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.drive_button) pickDriveFile();
			if (id == R.id.curdir_button) showDialog(Constants.BOOKMARKLIST_DIALOG);
			if (id == R.id.menu_button) ShowPopupMenu();
	}
    };
	/**
	 * Serves both the delete and the rename dialog; iLongPresOp says which opened it and
	 * iDeletePos names the file. Only the positive button acts.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	   @Override
       public void onClick(DialogInterface dialog, int which) {
           switch (which){
           case DialogInterface.BUTTON_POSITIVE:
       	   		boolean bSuccess = false;
        	   	if (iLongPresOp == ID_RENAME) {
            		String newLeaf = editField.getText().toString();
            		// The new name is placed in the old file's directory; for example,
            		// /sdcard/a.jpg renamed to b.jpg becomes /sdcard/b.jpg.
            		String newPath  = GetDirName(filelist[iDeletePos].getAbsolutePath());
            		newPath += newLeaf;
                    File newFile = new File(newPath);
                    if(!filelist[iDeletePos].renameTo(newFile)){
            			String szMsg  = getString(R.string.rename_error);
            			Toast.makeText(mContext, szMsg + " "+filelist[iDeletePos].getName(), Toast.LENGTH_LONG).show();
            			// A failed rename leaves the switch here, so the list is not rebuilt.
            			break;
           		    }
            		       	
        	   	}
        	   	else {
        	   		// With several files selected, every selected file is deleted, not only the
        	   		// one long-pressed.
        	   		if (iSelected > 1) {
        	   			for (int i=0; i<selectedList.length; i++) {
        	   				if (selectedList[i] == true) {
        	       				bSuccess = filelist[i].delete();
        	   				}
        	   			}
        	   		}
        	   		else {
        	   			bSuccess = filelist[iDeletePos].delete();
        	   		}
        	   		if (!bSuccess) {
        	   			String szMsg  = getString(R.string.delete_error);
        	   			Toast.makeText(mContext, szMsg, Toast.LENGTH_LONG).show();
        	   		}
        	   	}
        	   	// After a rename or a delete, the directory is listed again so the rows match the
        	   	// disk.
        	   	mMyListAdapter.NewList();
                mMyListAdapter.notifyDataSetChanged();
			  	break;
           }
			  return;
           }
	};

	private PopupMenu.OnMenuItemClickListener menuItemClickListener =
			new PopupMenu.OnMenuItemClickListener(){

				@Override
				public boolean onMenuItemClick(MenuItem item) {
					int id = item.getItemId();
					doMenuAction(id);
					return true;
				}
	};
	@SuppressLint("NewApi")
	void ShowPopupMenu()
	{
		// Before Lollipop the options menu is used; later versions get a popup anchored on the
		// directory button.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			openOptionsMenu();
		}
		else {
			PopupMenu popup = new PopupMenu(FileOpen.this, btnCurDir, Gravity.CENTER);
			popup.setOnMenuItemClickListener(menuItemClickListener);
			// The popup reuses the options menu resource and sets the same check marks as
			// onPrepareOptionsMenu.
			popup.inflate(R.menu.mini_menu);
			Menu menu = popup.getMenu();
			MenuItem mi = menu.findItem(R.id.multiselect_menu);
			if (mi != null) mi.setChecked(bMultiselectMode);
			mi = menu.findItem(R.id.googledrive_menu);
			if (mi != null) mi.setChecked(bEnableGoogleDrive);
			popup.show();
		}
	}

    public  boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	boolean handled;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
	      	Quit();
	      	handled = true;
        }
        else {
            // These keys open the menu and are still passed on to the default key handling.
            if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_BUTTON_X)
                ShowPopupMenu();
            handled = super.onKeyDown(keyCode, event);
        }
        return(handled);
    }
    
	/**
	 * Gives other classes the current static list, whose indices match the FileName result
	 * returned on a choice.
	 */
	public static File[] getFileList()
	{
		return(filelist);
	}
	
	public int makeVideoThumb(int iThumb, String szFilename)
	{
		int iReturn = -1;
		
		// Only a thumbnail that was actually produced is marked; otherwise -1 is returned, which
		// the thread does not count as ready.
		Bitmap bMap = ThumbnailUtils.createVideoThumbnail(szFilename, MediaStore.Video.Thumbnails.MICRO_KIND);
		if (bMap != null) {
			Canvas c = new Canvas(bMap);
			Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	        Bitmap myBitmap = null;
	       
	         myBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.play);
	         int cx1 = bMap.getWidth();
	         int cy1 = bMap.getHeight();
	         int cx2 = myBitmap.getWidth();
	         int cy2 = myBitmap.getHeight();
	         Rect rsrc = new Rect();
	         Rect rdst = new Rect();
	         rsrc.left = rsrc.top = 0;
	         rsrc.right = cx2;
	         rsrc.bottom = cy2;
	         // The play icon is drawn over the middle third of the frame; for a 96x96 frame, fracx
	         // and fracy are 32, so the icon fills 32..64 on both axes.
	         int fracx = cx1/3;
	         int fracy = cy1/3;
	         rdst.top    = (cy1 - fracy)/2;
	         rdst.left   = (cx1 - fracx)/2;
	         rdst.bottom = rdst.top + fracy;
	         rdst.right  = rdst.left + fracx;
	         paint.setAntiAlias(true);
	         c.drawBitmap(myBitmap, rsrc, rdst, paint);
	         myBitmap.recycle();
			// The thumbnail is handed on only while caching is still on and the thread's current
			// index still names this file; a list rebuilt meanwhile leaves -1 as the result.
			if (bCacheList && filelist.length > iCurrentThumb && filelist[iCurrentThumb].getPath().equals(szFilename)) {
				iReturn = H4(iCurrentThumb, bMap);
	        }
			// The frame is recycled right after, whether or not it was handed on.
			bMap.recycle();
		}
		return(iReturn);
	}
    /**
     * One animated row: its bitmap, the milliseconds left before the next frame, its file index
     * and the view it draws into.
     */
    class Animator {
        Bitmap bmp;
        int    iFrameDelay;
        int    iIndex;
        ImageView     iv;
    }
    /**
     * Posted to the UI thread by both background threads, since only that thread may change views.
     */
    class BitmapDisplayer implements Runnable
    {
        // Class variables for holding the bitmap
        // and the view to draw it onto
        Bitmap bitmap;
        ImageView imageView;
        int ind;

        // Constructor to initiallize the variables
        public BitmapDisplayer(Bitmap b, ImageView i, int index )
        {
            bitmap=b;
            imageView=i;
            ind = index;
        }

        // Method to actually update UI with bitmap
        public void run()
        {
            if(imageView!=null)
            {
                // A view recycled for another row carries another index in its tag and is left
                // alone.
                if(((Integer) imageView.getTag()).intValue() == ind)
                {
                    // A null bitmap, or an index outside the current list, shows the plain file
                    // icon instead.
                    if (bitmap != null && ind >= 0 && ind < filelist.length) {
                    	if(!bitmap.isRecycled())
                    		imageView.setImageBitmap(bitmap);
                    	// The info text is set once, then the entry is cleared so later frames do
                    	// not redo it.
                    	if (tvlist[ind] != null) {
                            tvlist[ind].setText(H5(ind));
                            tvlist[ind] = null;
                           }
                    }
                    else imageView.setImageBitmap(bmFile);
                }
                // The busy flag is cleared whenever the index is in range, even if the view moved
                // on, so the animation thread is never left waiting on a reused view.
                if (ind >= 0 && ind < filelist.length) busylist[ind] = false;
            }
         }
      }

    /**
     * Reads bookmarks straight from preferences, so getCount follows BookmarkCount each time and
     * notifyDataSetChanged after an edit is enough to refresh it.
     */
    class MyBookmarkAdapter extends BaseAdapter {
    	public void toggle(int position) {
    		// Choosing the directory already shown does nothing; any other bookmark becomes the
    		// current directory, is saved, and is listed from the top.
    		String s = GetBMName(position, true);
    		if (!s.equals(dir.getAbsolutePath())) {
	    		dir = new File(s);
                Editor editor = preferences.edit();
                editor.putString("CurrentDir", dir.getAbsolutePath());
                editor.commit();
                btnCurDir.setText(dir.getAbsolutePath());
    	        mMyListAdapter.NewList();
    	        mMyListAdapter.notifyDataSetChanged();
    	        if (mList != null) mList.setSelectionFromTop(0, 0); 
    	        else if (mGrid != null) mGrid.setSelection(0);
    		}
    	}
    		
        public int getCount() {
          return(preferences.getInt("BookmarkCount", 0));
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
        
        public View getView(int position, View convertView, ViewGroup parent) {
          View v = convertView;

          if (v == null) {
            LayoutInflater vi = getLayoutInflater();
            v = vi.inflate(R.layout.bookmarkitem, null);
          }
          TextView tvMain = (TextView) v.findViewById(R.id.main_text);
          TextView tvSub = (TextView) v.findViewById(R.id.sub_text);
          tvMain.setText(GetBMName(position, false));
          tvSub.setText(GetBMName(position, true));
          int iDefault = preferences.getInt("DefaultBookmark", -1);
          // The default bookmark's name is drawn in green and all others in white.
          if (iDefault != -1 && position == iDefault)
        	  	tvMain.setTextColor(0xff00ff00);
          else
        	  	tvMain.setTextColor(0xffffffff);

          return v;
        }
      }

    private class MyListAdapter extends BaseAdapter {
        /**
         * Picks the starting directory: the default bookmark when requested and present, else the
         * saved CurrentDir, else a camera folder. It then wires the directory and menu buttons, so
         * it must run after setContentView.
         */
        public MyListAdapter(Context context) {
        	String sCurDir = null;
        	// Open the default bookmark if requested
        	if (preferences != null && Play.bOpenDefaultDir == true) {
        		int iDefault = preferences.getInt("DefaultBookmark", -1);
                if (iDefault != -1) {
                    sCurDir = GetBMName(iDefault, true);
                    if (sCurDir != null && sCurDir.length() > 0) {
                    	File fDir = new File(sCurDir);
                    	// Only an existing default directory is used. The request flag is then
                    	// cleared and the static list dropped, so the constructor lists the new
                    	// directory.
                    	if (fDir != null && fDir.exists()) {
                    		Play.bOpenDefaultDir = false;
                    		filelist = null;
                    	}
                    	else sCurDir = null;
                    }
                }
        	}
        	// Otherwise use the saved directory or the camera folder
        	if (sCurDir == null) {
        		// The first of 100MEDIA, 100ANDRO and Camera under DCIM that exists and is not
        		// empty becomes the photo root; if none qualifies, DCIM itself is used.
        		String s = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath(); 
        	sPhotoRoot = null;
        	File f = new File(s+"/100MEDIA");
        	if (f.exists())
       	    {      			
        		String[] list = f.list();
                if (list.length > 0) sPhotoRoot = s+"/100MEDIA";
       	    }
            if (sPhotoRoot == null)
            {
            	f = new File(s+"/100ANDRO");
            	if (f.exists())
           	    {      			
            		String[] list = f.list();
                    if (list.length > 0) sPhotoRoot = s+"/100ANDRO";
           	    }
            }
            if (sPhotoRoot == null)
            {
            	f = new File(s+"/Camera");
            	if (f.exists())
           	    {      			
            		String[] list = f.list();
                    if (list.length > 0) sPhotoRoot = s+"/Camera";
           	    }
            }
            if (sPhotoRoot == null)
            	sPhotoRoot = s; 

        	// A saved CurrentDir wins; the photo root is used only when none is stored.
        	sCurDir = preferences.getString("CurrentDir", "none");
        	if (sCurDir.equals("none")) sCurDir = sPhotoRoot;
        	}
            mContext = context;
        	dir = new File(sCurDir);
            btnCurDir  = (Button) findViewById(R.id.curdir_button);
            btnCurDir.setText(sCurDir);
            btnCurDir.setOnClickListener(ocl);
            btnCurDir.setBackgroundColor(Play.iThemeColor | 0xff000000);
            btnMenu    = (ImageButton) findViewById(R.id.menu_button);
            btnMenu.setOnClickListener(ocl);
		  	// The file list is static, so an instance created after another finds it already built
		  	// and keeps it.
		  	if (filelist == null) NewList();
        }

          public void NewList() {
            int j=0;
            if (filelist != null)
               j = filelist.length;
            
            iCurrentThumb = 0;
            // Clearing bCacheList stops the running thumbnail thread, and the short sleep gives it
            // a chance to notice.
            bCacheList = false;
        	// Sleep for 10ms
			SystemClock.sleep(10);

			// Pending requests and animation entries refer to old indices, so they are dropped
			// before the arrays change.
			q.clear();
            AniList.clear();
            // Waits for the previous thumbnail thread to end, so it no longer touches the arrays
            // about to be replaced.
            while (bBusy == true) {
               	// Sleep for 10ms
				SystemClock.sleep(10);
            }
            filelist = dir.listFiles();
            // listFiles gives null for a path it cannot read; no arrays are rebuilt and no thread
            // starts, and getCount then shows only the parent row.
            if (filelist != null){
            Arrays.sort(filelist, byDirThenSortBy);
	        bAnimating = false;
            SystemClock.sleep(10);
	        // Release the old animation bitmaps
            synchronized (AniList) {
            for (int i=AniList.size()-1; i>=0; i--) {
            	Animator a = AniList.get(i);
            	if (a != null && a.bmp.getHeight() == iThumbSize) a.bmp = null;
            	AniList.remove(i);
            }
            }
	        bAnimating = true;

                thumblist  = new Boolean[filelist.length];
                ivlist     = new ImageView[filelist.length];
                busylist   = new Boolean[filelist.length];
                selectedList  = new Boolean[filelist.length];
                tvlist     = new TextView[filelist.length];
            
            for (int i=0; i<filelist.length; i++)
            {
            	busylist[i] = false;
                selectedList[i]  = false;
            	thumblist[i]  = false;
            }
            iSelected = 0;
            // Rereading preferences here can change bShowThumbs and iThumbSize before the memory
            // check and the thread use them.
            GetGUIPreferences(); // update the prefs along with the list
            if (bShowThumbs) {
            	// Example: 100 files give 900,000, so thumbnails stay on only if lFreeMem is at
            	// least that.
            	int k=filelist.length * 9000;
            	if (k > lFreeMem) {
            		bShowThumbs = false;
            		Toast.makeText(mContext, "Insufficient memory to display thumbnail images",Toast.LENGTH_LONG).show();
            	}
            }
            H7(filelist.length, bShowThumbs, getPackageName());
            // Thumbnails are cached only when shown; with bCacheList false, the new thread's loops
            // end at once.
            bCacheList = bShowThumbs;
		    Thread t1 = new Thread(new Runnable() {
		       int iReturn,j;

		        public void run() {
		         bBusy = true;
		         iCurrentThumb = 0;
		         // Each pass handles one index in order, then serves at most one queued request,
		         // so rows the user scrolls to are drawn soon after the thread passes them.
		         while (filelist != null && iCurrentThumb<filelist.length && bCacheList == true)
		         {
		 		        // Directories never get a thumbnail.
		 		        if (filelist[iCurrentThumb].isDirectory()) {
		        			thumblist[iCurrentThumb] = false;
		        		}
		        		else {
			            	// Build thumbnails for videos and images, PDFs get none
		        			if (filelist[iCurrentThumb].getName().contains(".mp4") ||
		        				filelist[iCurrentThumb].getName().contains(".3gp") ||
		        				filelist[iCurrentThumb].getName().contains(".avi") ||
		        				filelist[iCurrentThumb].getName().contains(".m4a"))
		        				iReturn = makeVideoThumb(iCurrentThumb, filelist[iCurrentThumb].getPath());
		        			else if (filelist[iCurrentThumb].getName().contains(".pdf")) {
                                thumblist[iCurrentThumb] = false;
                            }
		        			else
		       				  	iReturn = H3(iCurrentThumb, filelist[iCurrentThumb].getPath(), bIgnoreErrors);
		        			// Only a zero result marks the index ready. If a row is already
		        			// waiting with a matching tag, a fresh bitmap is drawn and posted, and
		        			// the waiting entry is cleared.
		        			if (iReturn == 0 && thumblist != null && iCurrentThumb<thumblist.length) 
		        			{
		 		        		thumblist[iCurrentThumb] = true;
		 		        		if (ivlist[iCurrentThumb] != null && ((Integer) ivlist[iCurrentThumb].getTag()).intValue() == iCurrentThumb)
		 		        		{
		 		        			Bitmap bmTemp = Bitmap.createBitmap(iThumbSize, iThumbSize, Bitmap.Config.RGB_565);
		 		        			if (H6(iCurrentThumb, bmTemp, bStretch) == 0)
		 		        			{
		 		               			BitmapDisplayer bd = new BitmapDisplayer(bmTemp, ivlist[iCurrentThumb], iCurrentThumb);
		 		               			Activity a = (Activity) mContext;
		 		               			a.runOnUiThread(bd);	
		 		        			}
		 		        			else
		 		        			{
                                        Log.v("FIV", "FileOpen() - deleting bitmap, spot 2");
		 		        				bmTemp.recycle();
		 		            			BitmapDisplayer bd = new BitmapDisplayer(null, ivlist[iCurrentThumb], iCurrentThumb);
		 		               			Activity a = (Activity) mContext;
		 		               			a.runOnUiThread(bd);	
		 		        			}
		 		                	ivlist[iCurrentThumb] = null;
		 		                }
		        			}
		        		}
						// Check the Queue to see if someone wants to us to process immediately
		        		// before we continue with our main loop
		        		if (!q.isEmpty() && bCacheList == true) {
		        			j = q.peek();
		        			// Only the head of the queue is examined, and only once the thread has
		        			// passed that index and marked it ready; otherwise it stays for a
		        			// later pass. A head whose view now shows another index is dropped.
		        			if (j <= iCurrentThumb && ivlist[j] != null && thumblist[j] == true) {
		        				j = q.remove();
		        				if (((Integer) ivlist[j].getTag()).intValue() == j)
		        				{
		        					Bitmap bmTemp = Bitmap.createBitmap(iThumbSize, iThumbSize, Bitmap.Config.RGB_565);
		        					if (H6(j, bmTemp, bStretch) == 0) {
		        						BitmapDisplayer bd = new BitmapDisplayer(bmTemp, ivlist[j], j);
		        						Activity a = (Activity) mContext;
		        						a.runOnUiThread(bd);	        					
		        					}
		        					else {
                                        Log.v("FIV", "FileOpen() - deleting bitmap, spot 3");
		        						bmTemp.recycle();
		        						BitmapDisplayer bd = new BitmapDisplayer(null, ivlist[j], j);
		        						Activity a = (Activity) mContext;
		        						a.runOnUiThread(bd);	        					        						
		        					}
		        				}
		        				else ivlist[j] = null;
		        			}
		        		}
		        		iCurrentThumb++;
		          } // while	
		          // Work off whatever is still left in the queue
		          while (!q.isEmpty() && bCacheList == true) {
		            	j = q.remove();
		            	// Here every entry is removed, and only those that are ready and still
		            	// bound to their view are drawn.
		            	if (j < thumblist.length && j < ivlist.length && thumblist[j] == true && ivlist[j] != null) {
		            	if (((Integer) ivlist[j].getTag()).intValue() == j) {
	        					Bitmap bmTemp = Bitmap.createBitmap(iThumbSize, iThumbSize, Bitmap.Config.RGB_565);
	        					if (H6(j, bmTemp, bStretch) == 0) {
	        						BitmapDisplayer bd = new BitmapDisplayer(bmTemp, ivlist[j], j);
	        						Activity a = (Activity) mContext;
	        						a.runOnUiThread(bd);	        					
	        					}
	        					else {
                                    Log.v("FIV", "FileOpen() - deleting bitmap, spot 1");
	        						bmTemp.recycle();
	        						BitmapDisplayer bd = new BitmapDisplayer(null, ivlist[j], j);
	        						Activity a = (Activity) mContext;
	        						a.runOnUiThread(bd);	     					        						
	        					}
		            		}
		            		else ivlist[j] = null;
		            	}
		            }       // while
		          // Cleared last, which lets a waiting NewList replace the arrays.
		          bBusy = false;
		        } // run()
		      }); // Runnable
		      t1.start();
            } // if filelist != null
        } // Newlist

        public void toggle(int position) {
        	boolean bChanged = false;

        	// Position 0 goes to the parent; at the root, getParentFile is null and dir stays at
        	// /.
        	if (position == 0) {
        		if (dir != null) {
        			dir = dir.getParentFile();
        			if (dir != null) bChanged = true;
        			else dir = new File("/");
        		}
        	}
        	else if (filelist[position-1].isDirectory()) {
        		// Don't browse into /dev
        		if (filelist[position-1].getAbsolutePath().equals("/dev")) return; 
        		dir = filelist[position-1];
   				bChanged = true;
        	}
        	else if (bMultiselectMode == true) {
        		// Flips the file's selection and keeps iSelected in step, then redraws only that
        		// row through getView so its highlight changes without relisting.
        		selectedList[position-1] = !selectedList[position-1];
        		if (selectedList[position-1] == true)
        			iSelected++;
        		else
        			iSelected--;
            	if (mList != null) {
                	int visiblePosition = mList.getFirstVisiblePosition();
            		// getChildAt counts from the first visible row; for example, position 12 with
            		// row 10 at the top is child 2.
            		View view = mList.getChildAt(position - visiblePosition);
                	mList.getAdapter().getView(position, view, mList).invalidate();
                }
                else {
                	int visiblePosition = mGrid.getFirstVisiblePosition();
            		View view = mGrid.getChildAt(position - visiblePosition);
                	mGrid.getAdapter().getView(position, view, mGrid).invalidate();
                }
        	}
        	else {
        		// The result depends on how the activity was started: with no action the file
        		// index is returned, GET_CONTENT returns a media content URI, PICK returns a file
        		// URI, and any other action cancels.
        		Intent launchIntent = getIntent();
        		String action = launchIntent.getAction();
        		if (action ==  null) {
		       		Intent i = new Intent();
	                i.putExtra("FileName", position - 1);
	                setResult(Activity.RESULT_OK, i);  // Set results to pass back
        		}
        		else if (android.content.Intent.ACTION_GET_CONTENT.equals(action)) {
        			Uri uri = getImageContentUri(mContext, filelist[position-1]);
        			if (uri != null) {
        				Intent i = new Intent(Intent.ACTION_SEND, uri);
    	                setResult(Activity.RESULT_OK, i);  // Set results to pass back
        			}
        			else setResult(Activity.RESULT_CANCELED, null);
        		}
        		else if (android.content.Intent.ACTION_PICK.equals(action)) {
        			Uri uri = Uri.fromFile(filelist[position-1]);
        			Intent i = new Intent(Intent.ACTION_SEND, uri);
	                setResult(Activity.RESULT_OK, i);  // Set results to pass back
        		}
        		else
        			setResult(Activity.RESULT_CANCELED, null);
        		finish();
        	}
        	// Any directory change is saved, shown on the button, listed again and scrolled to the
        	// top.
        	if (bChanged) {
              Editor editor = preferences.edit();
              editor.putString("CurrentDir", dir.getAbsolutePath());
              editor.commit();
              btnCurDir.setText(dir.getAbsolutePath());
      	      NewList();
      	      notifyDataSetChanged();
	       	  if (mList != null) mList.setSelectionFromTop(0, 0); 
	          else if (mGrid != null) mGrid.setSelection(0);
        	}
         }
        
       /**
        * Looks up the file in the external images table by its path and builds a content URI from
        * its id. If no row exists, one is inserted and the URI of the new row is returned.
        */
       public Uri getImageContentUri(Context context, File imageFile) {
    	    String filePath = imageFile.getAbsolutePath();
    	    Cursor cursor = context.getContentResolver().query(
    	            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
    	            new String[] { MediaStore.Images.Media._ID },
    	            MediaStore.Images.Media.DATA + "=? ",
    	            new String[] { filePath }, null);

    	    if (cursor != null && cursor.moveToFirst()) {
    	        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
    	        cursor.close();
    	        Uri baseUri = Uri.parse("content://media/external/images/media");
    	        return Uri.withAppendedPath(baseUri, "" + id);
    	    } else {
    	        if (cursor != null) cursor.close();
    	        ContentValues values = new ContentValues();
    	        values.put(MediaStore.Images.Media.DATA, filePath);
    	        return context.getContentResolver().insert(
    	                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    	    }
    	}
       
        public int getCount() {
            // One row more than the files for the parent entry, and just that row when there is no
            // list.
            return(filelist != null ? filelist.length+1 : 1);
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
           * Draws the directory icon stretched over a 160x160 bitmap, with the name in black on
           * top; grid rows use it for directories.
           */
          public Bitmap TextOnBitmap(String s)
          {
        	  Bitmap bmFixed = null;
        	  Bitmap bmDest = null;
        	  Paint paint = new Paint();
        	  bmDest = Bitmap.createBitmap(160, 160, Bitmap.Config.RGB_565);
        	  bmFixed = BitmapFactory.decodeResource(getResources(), R.drawable.dir);  
        	  paint.setTextAlign(Align.CENTER);  
        	  Canvas c = new Canvas(bmDest); 
        	  Rect rs = new Rect();
        	  Rect rd = new Rect();
        	  rs.top = rs.left = 0;
        	  rs.right = bmFixed.getWidth();
        	  rs.bottom = bmFixed.getHeight();
        	  rd.top = rd.left = 0;
        	  rd.right = bmDest.getWidth();
        	  rd.bottom = bmDest.getHeight();
        	  c.drawBitmap(bmFixed, rs, rd, null);
        	  paint.setTextSize(24);  
        	  paint.setColor(0xff000000);
        	  // Centered alignment makes x = 80 the text's horizontal middle, and y = 80 its
        	  // baseline, so the label sits just above the middle of the square.
        	  c.drawText(s, 80, 80, paint);
        	  return(bmDest);
          }
          /**
           * Row layout follows the view mode: grid rows in two sizes, list rows with thumbnails in
           * two sizes, a details row, or a name-only row.
           */
          public View getView(int position, View convertView, ViewGroup parent) {
            View   v = convertView;
            Bitmap bm = null;
            
            if (v == null)
            {
              LayoutInflater vi = getLayoutInflater();
              if (bGridView)
            	  if (bLargeThumbs)
            		  v = vi.inflate(R.layout.filegriditem, null);
              	  else
            		  v = vi.inflate(R.layout.filegriditem_small, null);
              else
            	  if (bShowThumbs)
            		  if (bLargeThumbs)
            			  v = vi.inflate(R.layout.fileitem, null);
            		  else
            			  v = vi.inflate(R.layout.fileitem_small, null);
            	  else if (iFileView == VIEW_DETAILS) 
                      v = vi.inflate(R.layout.fileitem_text, null);
            	  else
                      v = vi.inflate(R.layout.fileitem_name, null);
            }
      	  
      	    // Selected files, and the D-pad row when Play.bNeedsDPAD is set, get the theme color;
      	    // all others are black.
      	    if (position > 0 && selectedList[position-1] == true || (Play.bNeedsDPAD == true && position  == iSelection))
      	    	v.setBackgroundColor(0xff000000 + Play.iThemeColor);
      	    else
      		  	v.setBackgroundColor(0xff000000);

            TextView tvM = (TextView) v.findViewById(R.id.main_text);
            TextView tvS = (TextView) v.findViewById(R.id.sub_text);
            TextView tvE = null;
            ImageView iv = (ImageView) v.findViewById(R.id.file_icon);
            // A recycled row's own thumbnail bitmap is reused, so that scrolling does not allocate
            // a new bitmap for every row.
            if (bShowThumbs && convertView != null)
            {
            	Drawable drawable = iv.getDrawable();
            	if (drawable instanceof BitmapDrawable)
            	{
            		BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            		Bitmap bitmap = bitmapDrawable.getBitmap();
            		if (bitmap != bmFile && bitmap != bmBadFile && bitmap != bmDir && bitmap != bmZipDir) // Don't reuse one of the shared default bitmaps
            			bm = bitmap;
            	}
            }

            if (bShowThumbs)
            {
	            if (position != 0)
	            {
	            	// A row without a reusable bitmap gets a new blank one of thumbnail size.
	            	if (bm == null)
                		bm = Bitmap.createBitmap(iThumbSize, iThumbSize, Bitmap.Config.RGB_565);
	            	if (!bm.isRecycled())
	            		iv.setImageBitmap(bm);
	            	else
	            		iv.setImageBitmap(bmFile);
	            }
	            tvE = (TextView) v.findViewById(R.id.extra_text);
	            if (tvE != null) tvE.setText("");
            }
            if (position == 0)
            {
                if(tvM != null) tvM.setText("..");
                if(tvS != null) tvS.setText("");
            	if (bGridView)
            		iv.setImageBitmap(TextOnBitmap(".."));
            	else if (iv != null) iv.setImageBitmap(bmDir);
            	if (iv != null)
            		iv.setTag(Integer.valueOf(position-1));
                if (filelist != null && filelist.length > 0) tvlist[0] = null; 
            }
            else {
            	if (tvM != null) tvM.setText(filelist[position-1].getName());
                long last_mod = filelist[position-1].lastModified();
                boolean bAnimated = false;
                Date date = new Date(last_mod);
                long len;
                StringBuilder sb = new StringBuilder();
             
                if (filelist[position-1].isDirectory()) {
                	// A directory has no thumbnail, so a reused bitmap is detached and recycled;
                	// the -1 tag keeps both threads from drawing into the view.
                	if (bm != null) {
                		iv.setImageBitmap(null);
                		bm.recycle();
                	}
                	if (bGridView)
                		iv.setImageBitmap(TextOnBitmap(filelist[position-1].getName()));
                	else
                		iv.setImageBitmap(bmDir);
                	iv.setTag(Integer.valueOf(-1));
                	tvlist[position-1] = null;
            		if (!bGridView) {
	                	// Compute the date string
	                    sb.append(date.getMonth()+1);
	                    sb.append("/");
	                    sb.append(date.getDate());
	                    sb.append("/");
	                    sb.append(date.getYear()+1900);
            		}
                }
                else
                {
                	if (bShowThumbs) {
                		// Hand animated images to the animation thread
                		if (bShowAnimations && H8(position-1, filelist[position-1].getPath())) {
                			Animator a = new Animator();
                			iv.setTag(Integer.valueOf(position - 1));
                			a.iFrameDelay = 0;
                			a.iIndex = position - 1;
                			a.bmp = bm;
                			a.iv = iv;
                			AniList.add(a);
                			if (tvE != null) tvE.setText(H5(position - 1));
                			bAnimated = true;
                		}
                		// The thumbnail thread has not reached this index yet. The view is
                		// registered and queued, shows the file icon meanwhile, and the thread
                		// draws into a fresh bitmap later. An animation keeps its bitmap.
                		if ((position - 1) >= iCurrentThumb && (iCurrentThumb != filelist.length)) {
                			// Example: with the thread at index 5, the row for index 12 is queued.
                			// Once the thread has passed every file, rows go to the ready or bad
                			// branches instead.
                			if (bAnimated != true) iv.setTag(Integer.valueOf(position - 1));
                			tvlist[position - 1] = tvE;
                			ivlist[position - 1] = iv;
                			q.add(position - 1);
                			iv.setImageBitmap(bmFile);
                			if (bAnimated != true) bm.recycle();
                		}
                        else if (thumblist[position-1]) {
                        	// A ready thumbnail is drawn straight into the row's bitmap, and the
                        	// view is removed from ivlist so the thread does not draw it again.
                        	if (H6(position-1, bm, bStretch) == 0) {
                        		if (bAnimated != true) iv.setTag(Integer.valueOf(-1));
                				ivlist[position-1] = null;
                        		if (tvE != null) tvE.setText(H5(position - 1));
                        	}
                        	else
                        	{
                        		Log.v("FIV","FileOpen() - getview item "+(position-1)+" thumblist shows it as ready, but getThumb failed");
                			    if (bAnimated != true) iv.setTag(Integer.valueOf(-1));
                    			iv.setImageBitmap(bmBadFile);
                    			bm.recycle();
                        	}
                        }
                        // If we missed it or it's bad just display the bad file icon
                        else if (bAnimated != true) {
        			    	iv.setTag(Integer.valueOf(-1));
                			iv.setImageBitmap(bmBadFile);
                			bm.recycle();
                		}
                	}
                	else {
                		// Without thumbnails, every file shows the plain icon, and any reused
                		// bitmap is recycled.
                		if (iv != null) iv.setImageBitmap(bmFile);  
						if (bm != null) bm.recycle();
                	}
                  	if (!bGridView) {
                		len = filelist[position-1].length();
                		// Compute the file length string
                		if (len < 1024)
                		{
                			sb.append(len);
                			sb.append(" bytes");
                		} 
                		else if (len < 1024*1024) {
                			// The two digits after the point come from the leftover bytes, in
                			// thousandths of a K, read as hundreds and tens. For example, 1536
                			// bytes is 1 with 512 (500 thousandths) left over, shown as 1.50K.
                			sb.append(len>>10);
                			sb.append(".");
                			long j = (len - ((len>>10)<<10)) * 1000 >> 10;
                			sb.append(j/100);
                			sb.append((j-((j/100)*100))/10);
                			sb.append("K");
                		} else {
                			// This works the same way in thousandths of an M. For example,
                			// 5,500,000 bytes is 5 with 257,120 (245 thousandths) left over,
                			// shown as 5.24M.
                			sb.append(len>>20);
                			sb.append(".");
                			long j = (len - ((len>>20)<<20)) * 1000 >> 20;
                			sb.append(j/100);
                			sb.append((j-((j/100)*100))/10);
                			sb.append("M");
                		}
                		sb.append(", ");
                    	// Compute the date string
                        sb.append(date.getMonth()+1);
                        sb.append("/");
                        sb.append(date.getDate());
                        sb.append("/");
                        sb.append(date.getYear()+1900);
            		}
            }
                // Grid rows leave the sub text empty, because the size and date are built only for
                // list rows.
                if(tvS != null) tvS.setText(sb.toString());
            }
            return v;
        }
    }   /// Adapter
    
} /// Activity
