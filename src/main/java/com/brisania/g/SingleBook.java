/*
 * Launch screen that prepares the app and then hands over to the next screen. onCreate creates the
 * folders, registers for push, sends the access log when due and asks the server for the current
 * version. The reply arrives in ResultTask.onPostExecute, which either shows the update dialog or
 * calls start(), and start() opens the next screen and ends the intro. isNewer and part do the
 * version comparison, and onResume and onPause keep NotifyManager.isOn in step with whether this
 * screen is in front.
 */
package com.brisania.g;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gcm.GCMRegistrar;
import com.brisania.g.controller.CommandManager;
import com.brisania.g.controller.NotifyManager;
import com.brisania.g.data.FilePathManager;
import com.brisania.g.data.MData;
import com.brisania.g.data.UrlManager;
import com.brisania.g.handler.AccessLogTask;
import com.brisania.g.handler.JSONHandler;
import com.brisania.g.handler.ResultTask;
import com.brisania.g.model.ResponseModel;
import com.brisania.g.ui.DialogManager;
import com.brisania.g.util.Utils;

/**
 * Launcher. Runs the intro (folders, push registration, access log, version check), then opens
 * HomeActivity, or the screen of the "ui_code" a notification carried.
 */
public class SingleBook extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// CommandManager.finishAll comes back here with "close" to end the app.
		if (getIntent().getBooleanExtra("close", false)) {
			finish();
			return;
		}
		setContentView(R.layout.intro);

		FilePathManager.createInitDir();
		GCMRegistrar.register(this, MData.SENDER_ID);

		// At most once an hour (pref "lastJogin"), and only for a logged-in member.
		if (SingleBookApplication.isLogin && CommandManager.getInstance().checkLastLoginTime()) {
			new AccessLogTask().execute(CommandManager.getInstance().getAccessLogData());
		}

		new ResultTask() {
			@Override
			protected void onPostExecute(ResponseModel rm) {
				// The reply can arrive after a "close" intent has already finished the intro
				// through onNewIntent; returning here stops a closing activity from showing a
				// dialog or opening a screen.
				if (isFinishing()) return;
				// A failed check lets the app start; a newer version asks for the update (dialog 5).
				if (rm != null && isNewer(rm.get_new_version(), Utils.getSoftwareVersion(MData.getMainContext()))) {
					DialogManager.getInstance().createDialog(SingleBook.this, DialogManager.DIALOG_VERSION_CHECK).show();
				} else {
					start();
				}
			}
		}.execute(UrlManager.getUrl(UrlManager.URL_CHECK_VERSION), String.valueOf(JSONHandler.ParseMode.VERSION_CHECK));
	}

	private void start() {
		String ui_code = getIntent().getStringExtra("ui_code");
		Intent i;
		if (ui_code != null) {
			i = CommandManager.getInstance().getUIIntent(ui_code);
		} else {
			i = new Intent(MData.getMainContext(), HomeActivity.class);
			// CLEAR_TOP with SINGLE_TOP brings an existing HomeActivity forward instead of
			// stacking a second one.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
		startActivity(i);
		// Finishing takes the intro off the back stack, so Back from the next screen does not
		// return here.
		finish();
	}

	/**
	 * Compares dotted versions part by part as numbers: "1.10" is newer than "1.9", "1.0.0" equals
	 * "1.0". A missing or non-numeric part counts as 0.
	 */
	static boolean isNewer(String version, String current) {
		String[] v = Utils.checkNull(version).split("\\.");
		String[] c = Utils.checkNull(current).split("\\.");
		// Runs to the longer part count, so "2.0.1" against "2.0" compares 2-2, then 0-0, then 1-0
		// = 1 and returns true; the first unequal part decides.
		for (int i = 0; i < Math.max(v.length, c.length); i++) {
			int d = part(v, i) - part(c, i);
			if (d != 0) return d > 0;
		}
		// Every part is equal, even after the shorter version is padded with zeros, so it is not
		// newer.
		return false;
	}

	private static int part(String[] v, int i) {
		try {
			// trim() lets " 3" parse, but "3b" throws and counts as 0, so "1.3b" compares like
			// "1.0".
			return i < v.length ? Integer.parseInt(v[i].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.getBooleanExtra("close", false)) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// CommonUtilities reads this flag: while it is true, a notice push shows a popup instead
		// of a status-bar notification.
		NotifyManager.isOn = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		NotifyManager.isOn = false;
	}

	@Override
	protected void onStart() {
		EasyTracker.getInstance(this).activityStart(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		EasyTracker.getInstance(this).activityStop(this);
		super.onStop();
	}
}
