package com.google.analytics.tracking.android;

import android.app.Activity;

/**
 * Stand-in for the analytics service's tracker, which can't be had here: it records and sends
 * nothing.
 */
public class EasyTracker {

	private static final EasyTracker instance = new EasyTracker();

	public static EasyTracker getInstance() {
		return instance;
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}
}
