/*
 * Shows a bundled HTML help page in a WebView, picking a language-specific asset from
 * Play.sCountry and closing at once if the layout has no WebView.
 */
package com.ixvito.fivfree;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebView;

public class ShowHelp extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_help);

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		if (preferences.getBoolean("AutoRotate", true)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}

		WebView wv = (WebView) findViewById (R.id.help_webview);
		if (wv != null) {
			String sHelpText = "file:///android_asset/fivhelp";
			if (Play.sCountry != null) {
				if (Play.sCountry.equals("ru") || 
				    Play.sCountry.equals("pt") || 
				    Play.sCountry.equals("es") || 
					Play.sCountry.equals("fr") || 
					Play.sCountry.equals("de") || 
					Play.sCountry.equals("it")) {
					sHelpText = sHelpText.concat(Play.sCountry);
				}
				
			}
			sHelpText = sHelpText.concat(".html");
			wv.loadUrl(sHelpText);
		} else {
			finish ();
		}
	}
}
