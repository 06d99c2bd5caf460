// Stand-in for Google Analytics SDK v3 EasyTracker (not on Maven Central). No-op: nothing is tracked or sent.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker {
	private static EasyTracker instance;

	/**
	 * context is ignored here; the library reads analytics settings through it.
	 */
	public static synchronized EasyTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}
}
