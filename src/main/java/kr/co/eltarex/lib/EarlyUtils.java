/*
 * Static helpers for device and account facts: phone number, device id and country come from
 * Utils, the operator name from TelephonyManager, and the first com.google account's name from
 * AccountManager. The class also cuts the text out of a tag pair and checks whether the package in
 * TSTORE_PACKAGE is installed. It can also build a drawable that a background image fetch fills in
 * later.
 */
package kr.co.eltarex.lib;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.telephony.TelephonyManager;

import com.brisania.g.handler.FetchImageTask;
import com.brisania.g.util.Utils;

public class EarlyUtils {
	private static final String TSTORE_PACKAGE = "com.skt.skaf.A000Z00040";

	/**
	 * The device number, or null when unknown.
	 */
	public static String getPhoneNumber(Context context) {
		String number = Utils.getPhoneNumber(context);
		return number.equals("") ? null : number;
	}

	public static String getDeviceId(Context context) {
		return Utils.getDeviceId(context);
	}

	public static String getCountryCode(Context context) {
		return Utils.getCountryCode(context);
	}

	/**
	 * Text between &lt;tag&gt; and &lt;/tag&gt;, or null when the tag is absent.
	 */
	public static String getTagText(String tag, String xml) {
		// Only the first opening tag counts. Example: with tag "a" and "<a>x</a>", start moves
		// from 0 past the three characters of "<a>" to 3, the closing tag is found at 4, and the
		// result is "x".
		int start = xml.indexOf("<" + tag + ">");
		if (start < 0)
			return null;
		start += tag.length() + 2;
		return xml.substring(start, xml.indexOf("</" + tag + ">", start));
	}

	public static CharSequence getApplicationName(Context context) {
		return context.getPackageManager().getApplicationLabel(context.getApplicationInfo());
	}

	/**
	 * Whether the T store client is installed.
	 */
	public static boolean isInstalledTsore(Context context) {
		try {
			// Flag 0 asks for no extra package details, because only whether the lookup throws
			// matters here.
			context.getPackageManager().getPackageInfo(TSTORE_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Returns at once (it is called on the UI thread); the image appears in the drawable when
	 * its download ends. A failed download leaves it empty.
	 */
	public static Drawable getDrawableFromUrl(String url) {
		final LevelListDrawable drawable = new LevelListDrawable();
		new FetchImageTask() {
			@Override
			protected void onPostExecute(Bitmap result) {
				// Adds the bitmap for level 0, which is the level a drawable starts at; a null
				// result adds nothing.
				if (result != null)
					drawable.addLevel(0, 0, new BitmapDrawable(result));
			}
		}.execute(url);
		return drawable;
	}

	/**
	 * The first Google account's name (its e-mail), "" when there is none.
	 */
	public static String getEmail(Context context) {
		Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
		return accounts.length > 0 ? accounts[0].name : "";
	}

	public static String getNetworkOperator(Context context) {
		return Utils.checkNull(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName());
	}
}
