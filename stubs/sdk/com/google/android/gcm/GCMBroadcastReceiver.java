// Stand-in for GCM client library (gcm.jar) GCMBroadcastReceiver: hands the push service's
// REGISTRATION and RECEIVE broadcasts to the app's <package>.GCMIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String pkg = context.getPackageName();
		// Unlike the library, this takes no wake lock before starting the service.
		context.startService(new Intent(intent).setClassName(pkg, pkg + ".GCMIntentService"));
	}
}
