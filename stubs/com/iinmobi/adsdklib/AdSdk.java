package com.iinmobi.adsdklib;

import android.app.Activity;

/**
 * Stand-in for the ad service's SDK, which can't be had here: it shows no ads and does nothing,
 * so the screens that call it run as they would without an ad.
 */
public class AdSdk {

	public static void initSdk(Activity activity) {
	}

	public static void dismissFloat(Activity activity) {
	}
}
