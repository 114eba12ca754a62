package com.dradato.utils;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * One progress dialog at a time. Both calls come from worker threads as well as the UI thread,
 * so the dialog work is posted to the activity's UI thread and runs in call order.
 */
public class UIUtils {

	static Activity activity;
	static ProgressDialog progress;

	public static void showProgress(final Activity activity, final String message) {
		UIUtils.activity = activity;
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (progress != null) {
					progress.dismiss();
				}
				progress = ProgressDialog.show(activity, "", message, true);
			}
		});
	}

	public static void hideProgress() {
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (progress != null) {
					progress.dismiss();
					progress = null;
				}
			}
		});
	}
}
