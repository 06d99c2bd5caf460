// Stand-in for SponsorPay offer-wall SDK SponsorPay: keeps the app id and user id; no server.
package com.sponsorpay;

import android.app.Activity;

public class SponsorPay {
	public static String appId;
	public static String userId;

	/**
	 * securityToken and activity are ignored here.
	 */
	public static void start(String overridingAppId, String currentUserId, String securityToken, Activity activity) {
		appId = overridingAppId;
		userId = currentUserId;
	}
}
