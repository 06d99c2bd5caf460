/*
 * Reacts to connectivity and airplane-mode broadcasts, keeping their state in two static flags
 * that outlive each receiver instance. A connectivity broadcast either shows the connection prompt
 * through NotifyManager or, when both flags are false, sends MData.ACTION_RE_CONNECTION. An
 * airplane-mode change can only show the prompt.
 */
package com.brisania.g.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.brisania.g.controller.NotifyManager;
import com.brisania.g.data.MData;
import kr.co.milavia.sdk.util.ALog;
import com.brisania.g.util.Utils;

public class NetworkBroadcastReceiver extends BroadcastReceiver {
	public static boolean airplaneMode = false, noConnected = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		ALog.d(intent.getAction());
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			// The extra defaults to false, so a broadcast without it counts as connected.
			noConnected = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			ALog.d("noConnected=" + noConnected);
			if (airplaneMode || noConnected) {
				// The prompt appears only while isPopOn is false and isOn is true, so repeated
				// broadcasts do not open it again.
				if (!NotifyManager.isPopOn && NotifyManager.isOn) {
					NotifyManager.showNeedToConnection();
				}
			} else {
				if (!airplaneMode && !noConnected) {
					context.sendBroadcast(new Intent(MData.ACTION_RE_CONNECTION));
				}
			}
		} else if (intent.getAction().equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
			airplaneMode = Utils.isAirplaneModeOn(context);
			ALog.d("airplaneMode=" + airplaneMode);
			ALog.d("ispopon=" + NotifyManager.isPopOn);
			if (airplaneMode) {
				if (!NotifyManager.isPopOn && NotifyManager.isOn) {
					NotifyManager.showNeedToConnection();
				}
			}
		}
	}
}
