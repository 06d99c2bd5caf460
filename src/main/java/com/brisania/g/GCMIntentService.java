package com.brisania.g;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.brisania.g.setting.PrefManager;
import com.brisania.g.util.CommonUtilities;
import kr.co.milavia.sdk.util.ALog;

public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() {
		// The sender id is handed to the base class, which uses it for registration.
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		ALog.i("Device registered: regId = " + registrationId);
		// Register 일시를 기록
		PrefManager.getInstance().setPref(this, "C2DM.regTime", System.currentTimeMillis());
		PrefManager.getInstance().setPref(this, "C2DM.regId", registrationId);
		ALog.d("registration_id=" + registrationId);
	}

	/**
	 * Method called on device un registred
	 * */
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		ALog.i("Device unregistered");
		// Register 일시를 기록
		PrefManager.getInstance().setPref(this, "C2DM.regTime", System.currentTimeMillis());
		// An empty regId is stored after unregistering, so an empty value means no current
		// registration.
		PrefManager.getInstance().setPref(this, "C2DM.regId", "");
	}

	/**
	 * Method called on receiving a new message
	 * */
	@Override
	protected void onMessage(Context context, Intent intent) {

		CommonUtilities.displayMessage(context, intent);

	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		ALog.i("Received deleted messages notification");
	}

	@Override
	public void onError(Context context, String errorId) {
		ALog.i("Received error: " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		ALog.i("Received recoverable error: " + errorId);
		// The base class decides whether the error is retried.
		return super.onRecoverableError(context, errorId);
	}

}
