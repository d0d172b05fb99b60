/*
 * A live wallpaper service that, when the wallpaper application is created, caches the default
 * shared preferences in a static field. It then starts the libGDX listener with touch events
 * enabled for the wallpaper.
 */
package com.selrolio.koigarden3d;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;

public class LWPService extends AndroidLiveWallpaperService {
	private static SharedPreferences sharedPreferences;

	@Override
	public void onCreateApplication() {
		super.onCreateApplication();
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		final AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		config.getTouchEventsForLiveWallpaper = true;

		initialize(new LWPServiceListerner(), config);
	}

	/**
	 * Returns null until onCreateApplication has run; the listener reads its settings through
	 * here.
	 */
	static public SharedPreferences getSharedPreferences() {
		return sharedPreferences;
	}

}
