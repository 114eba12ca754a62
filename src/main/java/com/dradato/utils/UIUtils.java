package com.dradato.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

/**
 * One progress dialog at a time. Both calls come from worker threads as well as the UI thread, so
 * the dialog work is always posted to the UI thread, where it runs in call order.
 */
public class UIUtils {

	static ProgressDialog progress;
	static final Handler handler = new Handler(Looper.getMainLooper());

	public static void showProgress(final Activity activity, final String message) {
		handler.post(new Runnable() {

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
		handler.post(new Runnable() {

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
