// Stand-in for Adlib ad-mediation SDK AdlibConfig: values set by the app (the key from
// AdlibActivity.setAdlibKey is kept as "api"); c(key) answers "" for anything not set.
package com.rentanix.adlib;

import java.util.HashMap;
import java.util.Map;

public class AdlibConfig {
	public enum Type { BANNER, INTERSTITIAL }

	private static AdlibConfig instance;
	private final Map<String, String> values = new HashMap<String, String>();

	public static synchronized AdlibConfig getInstance() {
		if (instance == null) {
			instance = new AdlibConfig();
		}
		return instance;
	}

	synchronized void set(String key, String value) {
		values.put(key, value);
	}

	public synchronized String c(String key) {
		String v = values.get(key);
		return v == null ? "" : v;
	}
}
