// Stand-in for Tnk Factory offerwall SDK TnkSession: keeps the user name; showAdList shows nothing.
package com.tnkfactory.ad;

import android.app.Activity;
import android.content.Context;

public class TnkSession {
	public static String userName;

	public static void setUserName(Context context, String name) {
		userName = name;
	}

	public static void showAdList(Activity activity, String title) {
	}
}
