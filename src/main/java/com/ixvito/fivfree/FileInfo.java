package com.ixvito.fivfree;

import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.Date;

/**
 * Shows one row per piece of image info, read from the native library through I1 and I2.
 */
public class FileInfo extends ListActivity 
{
	public MyListAdapter	mMyListAdapter;				// this is my custom adapter
	public String			szFileName;					// filename of selected image
	public static int 		iInfoCount;					// number of items in list
	static final int 		COLOR_BASIC	= 0;			// constants for various color
	static final int		COLOR_EXIF	= 1;			// types
	static final int		COLOR_GPS	= 2;
	/**
	 * Static and shared by every instance; onCreate refills them from index 0. At most 34 rows get
	 * added, well under 50.
	 */
	public static int[]		iInfoList	= new int[50];	// list of info item indexes to show
	/**
	 * Each entry indexes bmColors: 0 green, 1 blue, 2 red.
	 */
	public static int[]		iColorList	= new int[50]; 	// list of colors that corresponds to info list
	public ArrayAdapter<CharSequence> 	mInfoAdapter;
	public ArrayAdapter<CharSequence>	mFileTypesAdapter;			
	public ArrayAdapter<CharSequence>	mCompressionTypesAdapter;		
		    
    private Bitmap[] bmColors = null;
    
    String[] jpegmodestrings =	{
    								"Baseline",
    								"Extended Baseline",
    								"Progressive",
    								"Lossless"
    							};
    
    static
    {
	    // Must load before any I1 or I2 call; if the library is missing, loading throws
	    // UnsatisfiedLinkError when the class is first used.
	    System.loadLibrary("pil_lib");
    }
    
    private static native int I1(int i); 			// native methods for getting info from the C side.
    /**
     * Where this code tests the result, null means the field is absent.
     */
    private static native String I2(int i);  
    
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Decoded before any row is drawn, since getView indexes this array with iColorList.
        bmColors = new Bitmap[3];
        
        bmColors[0] = BitmapFactory.decodeResource(getResources(),R.drawable.green); 
        bmColors[1] = BitmapFactory.decodeResource(getResources(),R.drawable.blue); 
        bmColors[2] = BitmapFactory.decodeResource(getResources(),R.drawable.red); 

        Bundle b 	= getIntent().getExtras();		// it's handy to know the filename for later use
        // Only shown in the title row; every value below comes from the native side.
        szFileName 	= b.getString("Filename");
        setContentView(R.layout.fileinfo);			// get the layout and assign the custom listadapter to it
        mMyListAdapter = new MyListAdapter(this);
        setListAdapter(mMyListAdapter);
        
        // grab all of the text that will be used to identify each bit of info we are 
        // displaying, the file type descriptions, and the compression type descriptions.
        // 
        // we will be using "getItem" on these later, and we can then assign the results
        // to the names for each entry in the list depending on the file type as necessary.
        
	    mInfoAdapter 	= ArrayAdapter.createFromResource(this, R.array.info_list, android.R.layout.simple_spinner_item);
        mFileTypesAdapter 	=  ArrayAdapter.createFromResource(
        		this, R.array.filetype_list, android.R.layout.simple_spinner_item);
        mCompressionTypesAdapter 	= ArrayAdapter.createFromResource(
        		this, R.array.compression_list, android.R.layout.simple_spinner_item);
        
        // show the name of the file at the top.
        TextView tv = (TextView) findViewById(R.id.info_file);
        // 0xff000000 adds full alpha, which gives an opaque color only when the theme color's top
        // byte is zero.
        tv.setBackgroundColor(0xff000000 + Play.iThemeColor);
        tv.setText(this.szFileName);
        	        	        
        // repeatedly assigned color type and item index to these two lists.  this 
        // way we get in the below code, in this order, without needing to manually
        // move color markers around as we rearrange the list.
        iInfoCount = 0;

        // basic
        // ------------------------
        iColorList[iInfoCount] = COLOR_BASIC;
        // Each value is both an index into R.array.info_list (the row label) and a case in
        // getView. A new item needs both.
        iInfoList[iInfoCount++] = 0; // file type

        iColorList[iInfoCount] = COLOR_BASIC;
        iInfoList[iInfoCount++] = 1; // compression type

        iColorList[iInfoCount] = COLOR_BASIC;
        iInfoList[iInfoCount++] = 10;
        
        iColorList[iInfoCount] = COLOR_BASIC;
        iInfoList[iInfoCount++] = 2; // image size

        iColorList[iInfoCount] = COLOR_BASIC;
        iInfoList[iInfoCount++] = 33; // colorspace type

        iColorList[iInfoCount] = COLOR_BASIC;
        iInfoList[iInfoCount++] = 31;	// duration

        iColorList[iInfoCount] = COLOR_BASIC;
        iInfoList[iInfoCount++] = 32;	// device model
        
        // Only added when both resolutions are above 1.
        if((I1(7)>1) && (I1(8)>1))
        {
            iColorList[iInfoCount] = COLOR_BASIC;
            iInfoList[iInfoCount++] = 7; // dpi
        }

        iColorList[iInfoCount] = COLOR_BASIC;
        iInfoList[iInfoCount++] = 3; // file size

        iColorList[iInfoCount] = COLOR_BASIC;
        iInfoList[iInfoCount++] = 8; // file date

        iColorList[iInfoCount] = COLOR_BASIC;
        iInfoList[iInfoCount++] = 9; // file time

        if(I2(11)!=null)
		{
            iColorList[iInfoCount] = COLOR_EXIF;
            iInfoList[iInfoCount++] = 30; // software/firmware
        }
        
        // I1(0) is the total count, and a single image gets no "1 of 1" row.
        if(I1(0)>1)
        {
        	// only include total count if more than 1 in the directory
            iColorList[iInfoCount] = COLOR_BASIC;
            iInfoList[iInfoCount++] = 4; // total images in directory
        }
        
        // JPEG
        // ------------------------
        if(I1(26)>0)
        {
            iColorList[iInfoCount] = COLOR_EXIF;
            iInfoList[iInfoCount++] = 25;
        }
        
        // EXIF
        // ------------------------

        
        if(I1(10)>0) // orientation
        {
            iColorList[iInfoCount] = COLOR_EXIF;
            iInfoList[iInfoCount++] = 6;
        }
        
        if(I2(5)!=null) // camera make
		{
			iColorList[iInfoCount] = COLOR_EXIF;
	        iInfoList[iInfoCount++] = 11;
		}

        if(I2(6)!=null)	// camera model
		{
			iColorList[iInfoCount] = COLOR_EXIF;
	        iInfoList[iInfoCount++] = 12;
		}
        
        // Case 26 subtracts 192 to index jpegmodestrings: 192 Baseline, 193 Extended Baseline, 194
        // Progressive, 195 Lossless.
        if(I1(28)>=192) // coding process. Compression # for 192+
        {
        	iColorList[iInfoCount] = COLOR_EXIF;
            iInfoList[iInfoCount++] = 26;

            // Nested, so row 27 only appears together with row 26.
            if (I1(11)>8)
            {
	            iColorList[iInfoCount] = COLOR_EXIF;
	            iInfoList[iInfoCount++] = 27;
            }
            
        }

        if(I2(9)!=null)
        {
        	// Exif version
            iColorList[iInfoCount] = COLOR_EXIF;
            iInfoList[iInfoCount++] = 28;
        }
        
        if(I2(10)!=null)
		{
	        // Flashpix version
            iColorList[iInfoCount] = COLOR_EXIF;
	        iInfoList[iInfoCount++] = 29;
		}
        
        // GPS
        // ------------------------
        if(I2(7)!=null) // longitude
		{
			iColorList[iInfoCount] = COLOR_GPS;
	        iInfoList[iInfoCount++] = 13;
		}

        if(I2(8)!=null)	// latitude
		{
            iColorList[iInfoCount] = COLOR_GPS;
	        iInfoList[iInfoCount++] = 14;
		}

        if(I1(12)>0) // altitude
        {
	        iColorList[iInfoCount] = COLOR_GPS;
	        iInfoList[iInfoCount++] = 15;
        }

        // EXIF
        // ------------------------
        if(I2(1)!=null) // date picture taken
		{
			iColorList[iInfoCount] = COLOR_EXIF;
	        iInfoList[iInfoCount++] = 5;
		}
        
        if(I1(13)>0) // exposure
        {
        	iColorList[iInfoCount] = COLOR_EXIF;
        	iInfoList[iInfoCount++] = 16;
        }
        
        if(I1(14)>0) // ISO
        {
        	iColorList[iInfoCount] = COLOR_EXIF;
        	iInfoList[iInfoCount++] = 17;
        }
        
        if(I1(15)>0) // F-value
        {
        	iColorList[iInfoCount] = COLOR_EXIF;
        	iInfoList[iInfoCount++] = 18;
        }
        if(I1(16)>0) // focal length
        {
        	iColorList[iInfoCount] = COLOR_EXIF;
        	iInfoList[iInfoCount++] = 19;
        }
        // Zero is a real value here (auto), so only a negative value leaves the row out.
        if(I1(19)>=0) // exposure mode
        {
        	iColorList[iInfoCount] = COLOR_EXIF;
        	iInfoList[iInfoCount++] = 20;
        }
        // Negative and zero biases are real values, so only -100 and below leave the row out.
        if(I1(20)>-100) // exposure bias
        {
        	iColorList[iInfoCount] = COLOR_EXIF;
        	iInfoList[iInfoCount++] = 21;
        }
        if(I1(21)>0) // exposure program
        {
        	iColorList[iInfoCount] = COLOR_EXIF;
        	iInfoList[iInfoCount++] = 22;
        }
        // Zero is a real value (did not fire), so only a negative value leaves the row out.
        if(I1(22)>=0) // flash
        {
        	iColorList[iInfoCount] = COLOR_EXIF;
        	iInfoList[iInfoCount++] = 23;
        	// Bits 3 and 4 hold the flash mode; the second flash row is added only when one of
        	// them is set.
        	if((I1(22) & 24) !=0)
        	{
	        	iColorList[iInfoCount] = COLOR_EXIF;
    	    	iInfoList[iInfoCount++] = 24;
        	}
        }
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to true when the preference has never been saved.
        if (prefs.getBoolean("AutoRotate", true))
        {
            // follow the sensor when auto-rotate is on
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Closes this screen and consumes the key, so the default back handling is skipped.
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


	private class MyListAdapter extends BaseAdapter 
	{
	    public MyListAdapter(Context context) 
	    {
	    	// Sets the title of the enclosing activity at the point the adapter is created.
	    	FileInfo.this.setTitle("File Information");
	    }

	    public int getCount() 	 { return iInfoCount; }				// number of items to show
	    /**
	     * Rows are display-only and can't be clicked.
	     */
	    public boolean areAllItemsEnabled() {return false;}			// no items are selectable	
	    public boolean isEnabled(int position) {return false;}		// no items are selectable
	    public Object getItem(int position) { return position; }	// return the position
	    public long getItemId(int position) { return position; }	// consider the position id

	    public View getView(int position, View convertView, ViewGroup parent) 
	    {
	    	int iTemp;
	    	
	        View v = convertView;
	        if (v == null)
	            v = getLayoutInflater().inflate(R.layout.infoitem, null);
	        
	        // Even rows are dark gray and odd rows black. Both branches set a color because
	        // recycled views keep their old background.
	        if((position&0x1)==0) 	// simple banding for list item background color
	        	v.setBackgroundColor(0xff404040);
	        else
	        	v.setBackgroundColor(0xff000000);     
	        
	        TextView tvM = (TextView)v.findViewById(R.id.main_text);
	        TextView tvS = (TextView)v.findViewById(R.id.sub_text);
	        ImageView ivT = (ImageView)v.findViewById(R.id.small_box);
	        
	        StringBuilder sb = new StringBuilder();
	        
	        // simple color designations so the user can recognize the types of 
	        // information.  green = basic.  blue = exif.  red = gps.
	        ivT.setImageBitmap(bmColors[iColorList[position]]);

	        // The label comes from info_list at the item's index, not at its position in the list.
	        tvM.setText(mInfoAdapter.getItem(iInfoList[position]));
	        
	        // for each info item, get the data from the library, and convert to String (use sb for that.)
	        switch(iInfoList[position])
	        {
	            case 0: // file type
	            	// The native value indexes filetype_list, just as I1(5) indexes
	            	// compression_list below.
	            	iTemp = I1(3);
	            	sb.append(mFileTypesAdapter.getItem(iTemp));
	            	break;

	            case 1: // compression type
	            	iTemp = I1(5);
	        		sb.append(mCompressionTypesAdapter.getItem(iTemp));
	            	break;

	            case 2: // image size
	            	iTemp = I1(1);
	            	sb.append(iTemp);
	            	sb.append(" x ");
	            	iTemp = I1(2);
	            	sb.append(iTemp);
	            	sb.append(" pixels");
	            	break;
	            	
	            case 3: // file size

	            	iTemp = I1(6);
	            	if (iTemp < 1024) {
	            		sb.append(iTemp);
	            		sb.append(" bytes");
					} else if (iTemp < 1048576) {
						// The remainder after whole K, in thousandths of a K, is split into
						// digits by 100 and 10, e.g. 1536 bytes shows "1.50K".
						sb.append(iTemp >> 10);
						sb.append(".");
						int dec = ((iTemp - ((iTemp >> 10) << 10))) * 1000 >> 10;
						sb.append(dec / 100);
						sb.append((dec - ((dec / 100) * 100)) / 10);
						sb.append("K");
					} else {
						// Same digit split on the remainder after whole megabytes, e.g. 1572864
						// bytes shows "1.50M".
						sb.append(iTemp >> 20);
						sb.append(".");
						int dec = ((iTemp - ((iTemp >> 20) << 20))) * 1000 >> 20;
						sb.append(dec / 100);
						sb.append((dec - ((dec / 100) * 100)) / 10);
						sb.append("M");
					}
	            	break;

	            case 4: // total files in the directory
	            	int iTotal = I1(0);
	            	int iCurrent = I1(9);
	            	// I1(9) is zero-based, so index 2 of 10 shows "3 of 10".
	            	sb.append(iCurrent+1);
	            	sb.append(" ");
	            	sb.append(getString(R.string.of));
	            	sb.append(" ");
	            	sb.append(iTotal);
	            	break;

	            case 5: // date picture taken
	            	sb.append(I2(1));
	            	break;

	            case 6: // orientation
	            	iTemp = I1(10);
	            	// The row only exists when the value is above 0, so this branch isn't reached
	            	// through onCreate.
	            	if(iTemp<1)
	            		sb.append(getString(R.string.not_specified));
	              	sb.append(iTemp);
	              	sb.append(" = ");
	              	if (iTemp==1)
	              		sb.append(getString(R.string.upright));
	            	else if(iTemp==3)
	            		sb.append(getString(R.string.deg180));
	            	else if(iTemp==6)
	            		sb.append(getString(R.string.deg90l));
	            	else if(iTemp==8)
	            		sb.append(getString(R.string.deg90r));
	            	else
	            		sb.append(getString(R.string.unknown));
	            	break;

	            case 7: // resolution
	            	int iXDPI = I1(7);
	            	int iYDPI = I1(8);
	            	
	            	if (iXDPI==0 && iYDPI==0)
	            		sb.append(getString(R.string.not_specified));
	            	else
	            	{
	                   	sb.append("" + iXDPI);
	                	sb.append(" x ");
	                	sb.append("" + iYDPI);
	                	sb.append(" dpi");
	            	}
	            	break;

	            case 8: // file date

	            	// File.lastModified() returns 0 when the file can't be read, which shows the
	            	// 1970 epoch date.
	            	File file = new File(I2(4));
	            	Date d = new Date(file.lastModified());
	            	// Date.getMonth() is zero-based and getYear() counts from 1900, hence the +1
	            	// and +1900.
	            	sb.append((d.getMonth() + 1));
	            	sb.append("/");
	           	   	sb.append(d.getDate());
	           	   	sb.append("/");
	          	   	sb.append((d.getYear() + 1900));
	          	   	break;

	            case 9: // file time

	            	file = new File(I2(4));
	            	d = new Date(file.lastModified());
	            	// Hours have no padding and minutes and seconds are padded to two digits, e.g.
	            	// 9:05:03.
	            	sb.append(d.getHours());
	            	sb.append(":");
	            	int iDur = d.getMinutes();
	            	if(iDur<10)
	            		sb.append("0");
	                sb.append(iDur);
	                sb.append(":");
	            	iDur = d.getSeconds();
	            	if(iDur<10)
	            		sb.append("0");
	                sb.append(iDur);
	                break;

	            case 10:
	            	iTemp = I1(11);
	              	sb.append("" + iTemp);
	              	break;

	            case 11: // Camera make
	            	sb.append(I2(5));
	            	break;
	            	
	            case 12: // Camera model
	            	sb.append(I2(6));
	            	break;

	            case 13: // longitude
	            	sb.append(I2(7));
	            	break;

	            case 14: // latitude
	            	sb.append(I2(8));
	            	break;

	            case 15: // altitude
	            	iTemp = I1(12);
	            	sb.append("" + iTemp);
	            	sb.append(" meters");
	            	break;

	            case 16: // exposure
	            	// Shown as a reciprocal, so 250 becomes "1/250 sec.".
	            	iTemp = I1(13);
	            	sb.append("1/");
	            	sb.append(iTemp);
	            	sb.append(" sec.");
	            	break;

	            case 17: // ISO
	            	iTemp = I1(14);
	            	sb.append("ISO-" + iTemp);
	            	break;

	            case 18: // F-value
	            	iTemp = I1(15);
	            	// The value is in tenths, so 28 becomes "f/2.8".
	            	sb.append("f/" + (iTemp/10) + "." + (iTemp%10));
	            	break;

	            case 19: // local focal length
	            	iTemp = I1(16);
	            	// Tenths of a millimetre, so 350 becomes "35.0 mm".
	            	sb.append((iTemp/10) + "." + (iTemp%10));
	                sb.append(" mm");
	                break;

	            case 20: // Exposure mode
	            	iTemp = I1(19);
		              // Only 0 is auto; any other value shows as manual.
		              if(iTemp==0)
		            	  sb.append(getString(R.string.auto));
		              else     
		            	  sb.append(getString(R.string.manual));
		              break;

	            case 21: // EV bias
	            	iTemp = I1(20);
		              // The sign is written separately and the magnitude is in tenths, so -7
		              // becomes "-0.7".
		              if(iTemp>=0)
		            	  sb.append("+");
		              else
		            	  sb.append("-");
		              sb.append("" + (Math.abs(iTemp)/10)  +  "." + (Math.abs(iTemp)%10));
		              break;

	            case 22: // Exposure Program
	            	String exposurelist[] = getResources().getStringArray(R.array.exposure_list);
	            	iTemp = I1(21);
	            	// Out-of-range values show the raw number instead of indexing past the array.
	            	if(iTemp<0 || iTemp>=exposurelist.length)
	            		sb.append("" + iTemp + " = " + getString(R.string.unknown));
	            	else
	            		sb.append(exposurelist[iTemp]);
	            	break;
	            	
	            case 23: // flash
	              iTemp = I1(22);
	              // Bit 0 tells whether the flash fired.
	              if((iTemp & 1)==1)
	            	  sb.append(getString(R.string.fired));
	              else     
	            	  sb.append(getString(R.string.nofire));
	              break;

	            case 24: // flash 2
	                // Mask 24 keeps the mode, bits 3 and 4: 8 compulsory, 16 disabled, 24 auto.
	                iTemp = I1(22) & 24;
	                if(iTemp!=0)
	                {
		                if(iTemp==8)
		                	sb.append(getString(R.string.compulsory));
		                else
		                	if(iTemp==16)
		                		sb.append(getString(R.string.disabled));
		                	else
		                		sb.append(getString(R.string.auto));
	                }
	                // Bit 6 adds the red-eye note after the mode.
	                if ((I1(22) & 64) == 64)
	                {
	                	sb.append(", ");
	                	sb.append(getString(R.string.redeye));
	                }
	              break;

	            case 25:

	            	iTemp = I1(26);
	            	sb.append("" + iTemp);
	            	sb.append(" x ");
	            	iTemp = I1(27);
	            	sb.append("" + iTemp);
	            	break;

	            case 26: // compression process
	            	iTemp = I1(28);
	            	// onCreate only adds this row when the value is 192 or more.
	            	iTemp -= 192;
	            	sb.append(jpegmodestrings[iTemp]);
	            	break;
	            	
	            case 27:
	            	iTemp = I1(29);
	            	// Anything other than 0x11, 0x21 or 0x12 is reported as 4:2:0.
	            	if (iTemp == 0x11)
					{
	                   sb.append(getString(R.string.none));
	                   sb.append(" (4:4:4)");
					}
					else
					if (iTemp == 0x21)
					   sb.append("2h x 1v (4:2:2)");
					else
					if (iTemp == 0x12)
					   sb.append("1h x 2v (4:4:0)");
					else
					   sb.append("2h x 2v (4:2:0)");
	                break;

	            case 28: // Exif version
	            	sb.append(I2(9));
	            	break;

	            case 29: // Flashpix Version
	            	sb.append(I2(10));
	            	break;

	            case 30: // Software
	            	sb.append(I2(11));
	            	break;
	            	
	            case 31: // Duration
	            	iTemp = I1(30);
	            	// Hundredths are split off as two digits, e.g. 12345 shows "123.45 ms" and 12305
	            	// "123.05 ms".
	            	sb.append(iTemp/100);
	            	sb.append(".");
	            	sb.append(iTemp%100/10);
	            	sb.append(iTemp%10);
	            	sb.append(" ms");
	            	break;

	            case 32: // model of the device running the app
	            	// This is the phone's own model, not the camera's.
	            	sb.append(Build.MODEL);
	            	break;

	            case 33: // Colorspace
              iTemp = I1(31); // spp
              // Both 0 and 1 show as grayscale, and 8 and 9 both show as CIE L*a*b*.
              if((iTemp == 0) || (iTemp==1)) // 0 = BW
	              sb.append("grayscale");
              else
              if(iTemp == 2) // RGB
                 sb.append("RGB");
              else
              if(iTemp == 3) // indexed
                 sb.append("Palette Color");
              else
              if(iTemp == 4) // RGBA
                 sb.append("Transparency Mask");
              else
              if(iTemp == 5) // CMYK
                 sb.append("CMYK");
              else
              if(iTemp == 6) // YCbCr
                 sb.append("YCbCr");
              else
              if(iTemp == 7) // YCCK
                 sb.append("YCCK");
              else
              if(iTemp == 8)
                 sb.append("CIE L*a*b*");
              else
              if(iTemp == 9)
            	 sb.append("CIE L*a*b*");
              else
                 sb.append("Unknown");
	          break;
	        }
	        
            // Always set, so a recycled row never keeps a previous value.
            tvS.setText(sb.toString());
	        
	        return v;
	    }
	}
}
