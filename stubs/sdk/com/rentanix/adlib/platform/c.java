// Stand-in for Adlib ad-mediation SDK internal device-info helper (obfuscated name "c"): a few
// device parameters for the report request.
package com.rentanix.adlib.platform;

import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;

public class c {
	private static c instance;

	public static synchronized c a() {
		if (instance == null) {
			instance = new c();
		}
		return instance;
	}

	public List<BasicNameValuePair> a(Context context) {
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("pkg", context.getPackageName()));
		list.add(new BasicNameValuePair("model", String.valueOf(Build.MODEL)));
		list.add(new BasicNameValuePair("os", String.valueOf(Build.VERSION.RELEASE)));
		list.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage()));
		return list;
	}
}
