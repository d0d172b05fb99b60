/*
 * Holds constant strings for the app: a store search query for more apps, and ad unit identifiers
 * for AdMob and Facebook banner and interstitial ads.
 */
package com.selrolio.koigarden3d;

public class Constants {
	
	public static final String MORE_APPS = "market://search?q=pub:Sample+Developer";
	
	// admob 
	public final static String ADMOB_APP_ID = "YOUR_ADMOB_APP_ID";
	public final static String ADMOB_BANNER_ID = "YOUR_ADMOB_BANNER_ID";
	public final static String ADMOB_INTERSTITIAL_ID = "YOUR_ADMOB_INTERSTITIAL_ID";
	
	// facebook
	public final static String FB_BANNER_ID = "YOUR_FB_BANNER_ID";
	public final static String FB_INTERSTITIAL_ID = "YOUR_FB_INTERSTITIAL_ID";
}
