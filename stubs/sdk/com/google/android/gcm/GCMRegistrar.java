// Stand-in for GCM client library (gcm.jar) GCMRegistrar: register() makes a registration id
// locally (no server) and hands it to the app's <package>.GCMIntentService.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public final class GCMRegistrar {

	/**
	 * senderIds is ignored; the library sends them with its registration request.
	 */
	public static void register(Context context, String... senderIds) {
		String pkg = context.getPackageName();
		Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
		intent.setClassName(pkg, pkg + ".GCMIntentService");
		intent.putExtra("registration_id", UUID.randomUUID().toString());
		context.startService(intent);
	}
}
