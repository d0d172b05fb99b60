package com.selrolio.koigarden3d;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The wallpaper's settings screen, opened from the wallpaper picker; its choices go to the default
 * SharedPreferences that LWPServiceListerner reads.
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}
