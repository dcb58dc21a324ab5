/*
 * Creates the DCIM/Camera folder and asks the camera app to write a photo to a time-stamped file
 * there. It then reports back only whether the capture succeeded. onCreate starts the request and
 * onActivityResult ends the activity.
 */
package com.ixvito.fivfree;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * Takes a photo with the camera app into the camera folder. RESULT_OK means a photo was taken.
 */
public class Capture extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		dir.mkdirs();
		File photo = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
		startActivityForResult(intent, Constants.REQUEST_CAPTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any other result code is passed on as RESULT_CANCELED, so the caller sees only the two
		// outcomes.
		setResult(resultCode == RESULT_OK ? RESULT_OK : RESULT_CANCELED);
		finish();
	}
}
