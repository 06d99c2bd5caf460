/*
 * Entry point for push payloads. It reads the extras, then on the main thread either starts
 * MsgGetTask for a chat message or hands a notice to NotifyManager.
 */
package com.brisania.g.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.brisania.g.controller.NotifyManager;
import com.brisania.g.handler.MsgGetTask;

public class CommonUtilities {
	/**
	 * Handles one push. Without a "ui_code" extra it announces a chat message, which MsgGetTask
	 * fetches, stores and notifies. With one it is a notice ("idx", "msg"): a popup while an app
	 * screen is in front, else a status-bar notification that opens the ui_code screen. Runs on
	 * the main looper, since the push arrives on a worker thread.
	 */
	public static void displayMessage(Context context, Intent intent) {
		final String ui_code = intent.getStringExtra("ui_code");
		final String idx = intent.getStringExtra("idx");
		final String msg = intent.getStringExtra("msg");
		// NotifyManager.isOn is read inside the posted Runnable, so the choice between popup and
		// notification uses the state at the moment it runs.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (ui_code == null)
					new MsgGetTask().execute();
				else if (NotifyManager.isOn)
					NotifyManager.showMsgPop(idx, msg);
				else
					NotifyManager.setPushNotification(ui_code, msg, true);
			}
		});
	}
}
