/*
 * Process-wide start-up. The app context goes to MData first, because the rest of the app reaches
 * resources through MData.getMainContext(). The saved login, join and install flags are then
 * copied into static fields, and location tracking begins.
 */
package com.brisania.g;

import android.app.Application;

import com.brisania.g.data.MData;
import com.brisania.g.data.MLocationManager;
import com.brisania.g.setting.PrefManager;

/**
 * Holds the login state that screens read, and makes the app context known to MData before any
 * screen, service or receiver needs it.
 */
public class SingleBookApplication extends Application {
	public static boolean isLogin = false;
	public static boolean isJoin = false;
	public static boolean isInstall = false;

	@Override
	public void onCreate() {
		super.onCreate();
		MData.setMainContext(getApplicationContext());

		isLogin = PrefManager.getInstance().isLogin(this);
		isJoin = PrefManager.getInstance().isJoin(this);
		isInstall = PrefManager.getInstance().isInstall(this);

		// Keeps the position and address current for the profile, login and access log.
		MLocationManager.start(this);
	}
}
