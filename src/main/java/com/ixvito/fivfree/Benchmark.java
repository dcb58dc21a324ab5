/*
 * Times four native image decoders and shows each duration on screen. onCreate binds the result
 * text views, the progress bar and the start button. Pressing the button starts an AsyncTask: its
 * background step calls the native BENCH once per type and stores the returns in the iResult
 * fields, and its post-execute step, back on the UI thread, writes them into the text views. The
 * fields are the only state shared between the two threads, and they are read only after
 * doInBackground has returned.
 */
package com.ixvito.fivfree;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

public class Benchmark extends Activity 
{
    /**
     * Millisecond timings from BENCH for types 0 to 3, which onPostExecute labels GIF, JPEG, TIFF
     * G4 and PNG in that order.
     */
    private int  iResult0;
    private int  iResult1;
    private int  iResult2;
    private int  iResult3;
    private AssetManager assetMgr;
    private AsyncTask<Void, Void, Void> m_backgroundTask;
    public Button mStartTest;
    public ProgressBar mProgress;
    public TextView tv0, tv1, tv2, tv3;
	public SharedPreferences preferences;
	
	View.OnClickListener ocl = new View.OnClickListener() {
        public void onClick(View v) { 
            if(mProgress != null)
            	mProgress.setVisibility(View.VISIBLE);
            Play.TrackEvent(Constants.EVENT_FUNCTION_BENCHMARK, 0);
        	m_backgroundTask = new AsyncTask<Void, Void, Void>() {
        		@Override
        		protected void onPreExecute()
        		{
        		}
        		@Override
        		protected Void doInBackground(Void... params) {
        			RunBenchTest();
        			return null;
        		}
        		@Override
        		protected void onPostExecute(Void result)
        		{
                    // The progress bar lookup in onCreate may return null, so every use of it is
                    // guarded.
                    if(mProgress != null)
                    	mProgress.setVisibility(View.INVISIBLE);
                    tv0.setText("GIF decoding: " + iResult0 + "ms");
                	tv1.setText("JPEG decoding: " + iResult1 + "ms");
                	tv2.setText("TIFF G4 decoding: " + iResult2 + "ms");
                	tv3.setText("PNG decoding: " + iResult3 + "ms");
        		}
        		@Override
        		protected void onCancelled()
        		{
                    Toast.makeText(getApplicationContext(), "Tests cancelled",
                			Toast.LENGTH_SHORT).show();
        		}
        	};
        	m_backgroundTask.execute();
        } 
	};

    @Override
    public void onPause() 
	{
		SharedPreferences.Editor editor = preferences.edit();
		editor.commit();
		super.onPause();
	}

    private void RunBenchTest()
    {
    	// Runs on the background thread; the four calls are sequential, so the total wait is the
    	// sum of their times.
    	iResult0 = BENCH(assetMgr, 0);
    	iResult1 = BENCH(assetMgr, 1);
        iResult2 = BENCH(assetMgr, 2);
        iResult3 = BENCH(assetMgr, 3);
    }
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.benchmark_info);
        assetMgr = getAssets();
        TextView tvs = (TextView) findViewById(R.id.benchmark_title);
        if(tvs != null)
        	tvs.setBackgroundColor(Play.iThemeColor + 0xff000000);
        tv0 = (TextView) findViewById(R.id.results0_text);
        tv1 = (TextView) findViewById(R.id.results1_text);
        tv2 = (TextView) findViewById(R.id.results2_text);
        tv3 = (TextView) findViewById(R.id.results3_text);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Auto rotate? Let the orientation follow the device sensor
		if(preferences.getBoolean("AutoRotate", true))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        mStartTest = (Button) findViewById(R.id.startbench_button);
        mProgress = (ProgressBar) findViewById(R.id.bench_progress);
        if(mStartTest != null)
        	mStartTest.setOnClickListener(ocl);
    	if(mProgress != null)
        	mProgress.setVisibility(View.INVISIBLE);
    }

    /**
     * Implemented in native code; it receives the asset manager along with the type index 0 to 3
     * and returns an int that is shown as milliseconds.
     */
    public native int BENCH(AssetManager manager, int iType);

}
