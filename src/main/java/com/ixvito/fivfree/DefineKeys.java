/*
 * Lets the user bind each action button to a hardware key. onCreate links each button id to an
 * action index and shows the key code currently held in Play.iaActionKeys. Tapping a button opens
 * a dialog, and the first key event that dialog receives becomes the new code. That code is shown
 * on the button, stored in Play.iaActionKeys and saved to preferences by SaveKey.
 */
package com.ixvito.fivfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

public class DefineKeys extends Activity {

	Button[] bList = new Button[Constants.ACTION_COUNT];
	int[] iIDList = new int[Constants.ACTION_COUNT];
	int iCurrentKey, iCurrentCode;
	Context mContext;
	Dialog mMyDialog;
	public SharedPreferences preferences;
	
	/**
	 * Stores the code under "keyaction" plus the index, such as "keyaction3" for index 3; commit
	 * writes before returning.
	 */
	void SaveKey(int iKey, int iCode)
	{
		SharedPreferences.Editor editor = preferences.edit();
		String strname = new String("keyaction");
		strname += String.valueOf(iKey);
		editor.putInt(strname, iCode);
		editor.commit();
	}
	
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	};
	
	View.OnClickListener ocl = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			int i;
			
			// Linear search of iIDList maps the clicked view id back to its action index.
			for (i=0; i<Constants.ACTION_COUNT; i++)
			{
				if (id == iIDList[i])
					break;
			}
			// i == ACTION_COUNT means the clicked view is not one of the listed buttons.
			if (i != Constants.ACTION_COUNT)
			{
				iCurrentKey = i;
				AlertDialog.Builder b = new AlertDialog.Builder(mContext);
				
				b.setMessage(getString(R.string.press_key));
				b.setNegativeButton(getString(android.R.string.cancel), dialogClickListener);
				
				mMyDialog = b.show();
				
				mMyDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					
						iCurrentCode = event.getKeyCode();
						
						bList[iCurrentKey].setText(Integer.toString(iCurrentCode));
						Play.iaActionKeys[iCurrentKey] = iCurrentCode;
						
						SaveKey(iCurrentKey, iCurrentCode);
				
						mMyDialog.cancel();
						
						return false;
					}
				});					
			}				
		}
	};
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.keydef);
        mContext = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        
        // Array position is the action index used by Play.iaActionKeys and by the preference
        // names.
        iIDList[0] = R.id.keybutton1;
        iIDList[1] = R.id.keybutton2;
        iIDList[2] = R.id.keybutton3;
        iIDList[3] = R.id.keybutton4;
        iIDList[4] = R.id.keybutton5;
        iIDList[5] = R.id.keybutton6;
        iIDList[6] = R.id.keybutton7;
        iIDList[7] = R.id.keybutton8;
        iIDList[8] = R.id.keybutton9;
        iIDList[9] = R.id.keybutton10;
        
        for (int i=0; i<Constants.ACTION_COUNT; i++)
        {
        	bList[i] = (Button)findViewById(iIDList[i]);
        	// Buttons missing from the layout are skipped, so clicks and labels apply only to
        	// those found.
        	if (bList[i] != null)
        	{
        		bList[i].setOnClickListener(ocl);
        		bList[i].setText(Integer.toString(Play.iaActionKeys[i]));
        	}
        	
        }
        // Get preference to see if they want auto-rotate
        if (preferences.getBoolean("AutoRotate", true))
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }
    	

}
