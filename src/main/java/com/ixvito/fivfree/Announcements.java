/*
 * Shows a single dialog titled Announcements, with a body inflated from the announce_dialog
 * layout, and ends the activity as soon as the user answers it. Cancelling the dialog finishes
 * with RESULT_CANCELED and the OK button finishes with RESULT_OK, so the activity that started
 * this one learns which way it was closed.
 */
package com.ixvito.fivfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;

public class Announcements extends Activity 
{
    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        // AutoRotate defaults to true, so a missing preference still lets the screen follow the
        // sensor.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Auto rotate? Let the orientation follow the device sensor
		if(preferences.getBoolean("AutoRotate", true))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        
        // Inflated with a null parent because the dialog, not the activity, hosts the view.
        View view = LayoutInflater.from(this).inflate(R.layout.announce_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        builder.setTitle("Announcements");
        builder.setIcon(R.drawable.fiv);
        builder.setView(view);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(RESULT_OK);
                finish();
            }
        });
        builder.create();
        builder.show();			
    }
}
