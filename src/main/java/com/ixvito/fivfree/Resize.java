/*
 * Lets the user choose a new width and height for the image in Play.fivimages[1] and hands them
 * back to the calling activity. The size can come from a preset in the spinner or be typed into
 * two fields. onCreate restores saved choices, fills the fields through initializeSize and wires
 * the listeners. The proportional checkbox and the two text watchers tie width and height together
 * through the original aspect ratio. The resize button checks the values, saves the options and
 * finishes with RESULT_OK and an Intent holding Width, Height and Share.
 */
package com.ixvito.fivfree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class Resize extends Activity
{
  TextView mTV;
  EditText mETWidth;
  EditText mETHeight;
  Spinner mSizeSpinner;
  Button mResizeButton;
  ArrayAdapter<CharSequence> mSizeAdapter;
  CheckBox mShareResizeCheckBox;
  CheckBox mProportionalCheckBox;
  Context mContext;
  SharedPreferences preferences;
  /**
   * Spinner position; 0 is the custom entry with editable fields, and position n from 1 up picks
   * pair n - 1 of widths and heights. It is stored under "ResizeSize".
   */
  int iSize;
  boolean bProportional;
  /**
   * Original width divided by height, set in onCreate before any code reads it.
   */
  float fAspectRatio;

  // pre-defined size
  int[] widths = {160, 320, 640, 800, 1024};
  /**
   * Paired by index with widths; every pair is landscape, and initializeSize swaps them for
   * portrait images.
   */
  int[] heights = {120, 240, 480, 600, 768};

  /**
   * For a preset, writes the pair into the fields, swapping it when the image is taller than wide
   * so the long side matches the original. For example, position 2 with a 1000 x 1500 image gives
   * ratio 0.667, so width 240 and height 320.
   */
  void initializeSize(int size)
  {
    if (size > 0)
    {
      int x, y;
      if (fAspectRatio >= 1.0)
      {
        x = widths[size - 1];
        y = heights[size - 1];
      }
      else
      {
        x = heights[size - 1];
        y = widths[size - 1];
      }
      mETWidth.setText(String.valueOf(x));
      mETHeight.setText(String.valueOf(y));
    }
    // Only the custom entry leaves the fields editable, so preset values cannot be typed over.
    mETWidth.setEnabled(size == 0);
    mETHeight.setEnabled(size == 0);
  }

  /**
   * Yields 0 for empty or unparsable text, which the caller's range check then rejects.
   */
  int getValidInteger(EditText et)
  {
    String s;
    int iReturn = 0;

    s = et.getText().toString();
    if (s.length() > 0) {
      try {
        iReturn = Integer.parseInt(s);
      } catch (NumberFormatException e) {
        // too large to be an int; treated as invalid
        iReturn = 0;
      }
    }
    return iReturn;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    setContentView(R.layout.resize);
    
    preferences = PreferenceManager.getDefaultSharedPreferences(this);

    // Use the application's context instead of the current activity
    mContext = getApplicationContext();

    // Get pointers to the text views & buttons
    mTV = (TextView) findViewById(R.id.text_original_size);
    mETWidth = (EditText) findViewById(R.id.edit_width);
    mETHeight = (EditText) findViewById(R.id.edit_height);
    mResizeButton = (Button) findViewById(R.id.button_resize);
    
    // Tell the user the current image size
    String s = (String)getText(R.string.original_size);
    mTV.setText(s + " " + Play.fivimages[1].iPageWidth + " x " + Play.fivimages[1].iPageHeight);
    // Float division keeps the fraction, so 800 x 600 gives 1.333.
    fAspectRatio = (float)Play.fivimages[1].iPageWidth / (float)Play.fivimages[1].iPageHeight;

    mSizeSpinner = (Spinner) findViewById(R.id.spinner_size);
    mSizeAdapter = ArrayAdapter.createFromResource(this, R.array.sizes_list, android.R.layout.simple_spinner_item);
    mSizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    mSizeSpinner.setAdapter(mSizeAdapter);
    // Restores the last position before the listener is attached. If the spinner later reports
    // this same position, the check in onItemSelected leaves the fields alone.
    iSize = preferences.getInt("ResizeSize", 0);
    mSizeSpinner.setSelection(iSize); // remember the last time
    initializeSize(iSize);

    // Remember the last checkbox value as well
    mShareResizeCheckBox = (CheckBox) findViewById(R.id.share_resize_checkbox);
    mShareResizeCheckBox.setChecked(preferences.getBoolean("ShareAfterResize", false));
    
    mProportionalCheckBox = (CheckBox) findViewById(R.id.checkbox_proportional);
    bProportional = preferences.getBoolean("ResizeProportional", true);
    mProportionalCheckBox.setChecked(bProportional);    
    preferences = PreferenceManager.getDefaultSharedPreferences(this);

    // Check for "auto rotation" setting, if enabled, force the orientation to be "sensor"
    if (preferences.getBoolean("AutoRotate", true)) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR); // auto-rotate
    }
    
    OnClickListener mProportionalListener = new OnClickListener()
    {
      public void onClick(View v)
      {
        String s;
        // Turning proportional on recomputes height from the current width. For example, width 400
        // at ratio 1.333 gives 300, truncated by the int cast.
        bProportional = mProportionalCheckBox.isChecked();
        if (bProportional) {
          s = mETWidth.getText().toString();
          if (s.length() > 0) {
            float f = Float.parseFloat(s);
            f = f / fAspectRatio;
            mETHeight.setText(String.valueOf((int)f));
          }
        } 
      }		    	
    };

    mProportionalCheckBox.setOnClickListener(mProportionalListener);
    
    // Set up a listener for the Resize click button
    OnClickListener mResizeListener = new OnClickListener()
    {
      public void onClick(View v)
      {
        int x = getValidInteger(mETWidth);
        int y = getValidInteger(mETHeight);
        // Both sides must lie in 1..32767, so the 0 from getValidInteger always fails here.
        if (x < 1 || x > 32767 || y < 1 || y > 32767) {
          String szMsg = getString(R.string.resize_error);
          Toast.makeText(mContext, szMsg, Toast.LENGTH_LONG).show();
          return;
        }
        // An unchanged size is refused, so the caller never receives a resize that does nothing.
        if (x == Play.fivimages[1].iPageWidth && y == Play.fivimages[1].iPageHeight) {
          String szMsg = getString(R.string.same_size_error);
          Toast.makeText(mContext, szMsg, Toast.LENGTH_LONG).show();
          return;
        } 
        // remember the settings for next time
    		SharedPreferences.Editor editor = preferences.edit();
    		boolean bShare = mShareResizeCheckBox.isChecked(); 
    		editor.putInt("ResizeSize", iSize);
    		editor.putBoolean("ShareAfterResize", bShare);
    		editor.putBoolean("ResizeProportional", bProportional);
    		editor.commit();
        // Return the width/height & sharing option to the caller
        Intent i = new Intent();
        i.putExtra("Width", x);
        i.putExtra("Height", y);
        i.putExtra("Share", bShare);
        // The caller reads the extras "Width", "Height" and "Share" from this result.
        setResult(RESULT_OK, i);
        finish();
      }
    };

    mResizeButton.setOnClickListener(mResizeListener);

    // Set up a listener for any changes in the Size Spinner
    AdapterView.OnItemSelectedListener mSizeListener = new AdapterView.OnItemSelectedListener()
    {
      public void onItemSelected(AdapterView<?> parent,
        View v, int pos, long id)
      {
        // Comparing with iSize stops a repeated report of the current entry from overwriting
        // values the user typed.
        if (pos != iSize)
        {
          initializeSize(pos);
          iSize = pos;
        }
      }

      public void onNothingSelected(AdapterView<?> parent)
      {
        // Do nothing.
      }
    };

    mSizeSpinner.setOnItemSelectedListener(mSizeListener);
    
    TextWatcher listenerWidth = new TextWatcher()
    {
        public void afterTextChanged(Editable s)
        {
          // The focus test breaks the loop between the watchers. setText on the height field fires
          // its watcher, but that field lacks focus, so the watcher does nothing.
          if (bProportional && mETWidth.hasFocus()) {
            String szWidth = s.toString();
            if (szWidth.length() > 0) {
              float newWidth = Float.parseFloat(szWidth);
              // For example, ratio 1.5 with 300 typed gives height 200.
              float newHeight = newWidth / fAspectRatio;
              mETHeight.setText(String.valueOf((int)newHeight));
            }
          }
        }
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        { }
        public void onTextChanged(CharSequence s, int start, int before, int count)
        { }
    };
    mETWidth.addTextChangedListener(listenerWidth);
    
    TextWatcher listenerHeight = new TextWatcher()
    {
        public void afterTextChanged(Editable s)
        {
          if (bProportional && mETHeight.hasFocus()) {
            String szHeight = s.toString();
            if (szHeight.length() > 0) {
              float newHeight = Float.parseFloat(szHeight);
              // Inverse of the width watcher: height 200 at ratio 1.5 gives width 300.
              float newWidth = newHeight * fAspectRatio;
              mETWidth.setText(String.valueOf((int)newWidth));
            }
          }
        }
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        { }
        public void onTextChanged(CharSequence s, int start, int before, int count)
        { }
    };
    mETHeight.addTextChangedListener(listenerHeight);

  }

  public void onDestroy()
  {
    // The spinner and adapter references are cleared before the superclass finishes destruction.
    mSizeSpinner = null;
    mSizeAdapter = null;

    super.onDestroy();
  }
}
