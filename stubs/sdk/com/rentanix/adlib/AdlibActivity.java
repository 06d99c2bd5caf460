// Stand-in for Adlib ad-mediation SDK AdlibActivity: a plain Activity; no ads are shown.
package com.rentanix.adlib;

import android.app.Activity;

public class AdlibActivity extends Activity {

	public void setAdlibKey(String key) {
		AdlibConfig.getInstance().set("api", key);
	}

	public void setAdsContainer(int viewId) {
	}
}
