/*
 * Maps each store to the code sent at sign-up and opens the app's store page. The codes are fixed
 * strings: GOOGLE_MARKET is "1" and OLLEH_MARKET is "2".
 */
package com.brisania.g.data;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * The store this build is published in (MData.MARKERT_TYPE).
 */
public enum MarketType {
	GOOGLE_MARKET("1"), OLLEH_MARKET("2");

	private final String code;

	MarketType(String code) {
		this.code = code;
	}

	/**
	 * The store code sent at sign-up as market_type.
	 */
	public static String getMaretCode(MarketType type) {
		return type.code;
	}

	/**
	 * Opens the app's store page: the market app, else the Play web page.
	 */
	public static void goGoogleMarketApp(Context context, String packageName) {
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException e) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
		}
	}
}
