/*
 * Static helpers used across the app: null-text cleanup, toasts from any thread, view cleanup on
 * destroy, number and file handling, and device facts read from the telephony, settings and
 * connectivity services. Several device getters pass their results through checkNull, so they
 * return "" where the platform gives null.
 */
package com.brisania.g.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Locale;

public class Utils {

	/**
	 * null and the text "null" (how the DB stores a missing value) become "".
	 */
	public static String checkNull(String str) {
		// The text "null" is matched exactly; "NULL" or " null" pass through unchanged.
		if (str == null || str.equals("null"))
			return "";
		return str;
	}

	/**
	 * Safe from any thread: off the UI thread the toast is posted to the main looper.
	 */
	public static void showToast(final Context context, final String msg) {
		Runnable show = new Runnable() {
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper())
			show.run();
		else
			new Handler(Looper.getMainLooper()).post(show);
	}

	/**
	 * Drops drawable callbacks and image drawables under root and empties its view groups,
	 * except AdapterViews, which do not support removeAllViews().
	 */
	public static void unbindDrawables(View view) {
		if (view == null)
			return;
		if (view.getBackground() != null)
			view.getBackground().setCallback(null);
		if (view instanceof ImageView)
			((ImageView) view).setImageDrawable(null);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Children are cleaned before the group is emptied, so every descendant is reached.
			for (int i = 0; i < group.getChildCount(); i++)
				unbindDrawables(group.getChildAt(i));
			if (!(view instanceof AdapterView))
				group.removeAllViews();
		}
	}

	/**
	 * "25000" gives "25,000"; text that is not a number comes back unchanged.
	 */
	public static String getNumberFormat(String number) {
		try {
			// Long.parseLong accepts a sign, so "-1234" gives "-1,234". "12.5" or null fails to
			// parse and comes back as given.
			return new DecimalFormat("#,##0").format(Long.parseLong(number));
		} catch (NumberFormatException e) {
			return number;
		}
	}

	private static TelephonyManager getTelephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * Upper-case ISO country of the SIM, else of the network, else of the default locale.
	 */
	public static String getCountryCode(Context context) {
		TelephonyManager tm = getTelephony(context);
		String code = checkNull(tm.getSimCountryIso());
		if (code.equals(""))
			code = checkNull(tm.getNetworkCountryIso());
		if (code.equals(""))
			code = Locale.getDefault().getCountry();
		// Locale.US keeps the upper-casing independent of the device language, so "kr" always
		// gives "KR".
		return code.toUpperCase(Locale.US);
	}

	/**
	 * Writes the bitmap as JPEG, creating the parent directory. A null bitmap is ignored and a
	 * failed write leaves no file.
	 */
	public static void saveBitmapToFileFath(Bitmap bitmap, String path) {
		if (bitmap == null)
			return;
		File file = new File(path);
		file.getParentFile().mkdirs();
		boolean saved;
		try {
			FileOutputStream out = new FileOutputStream(file);
			saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			saved = false;
		}
		// Either compress() returning false or an IOException deletes the partly written file.
		if (!saved)
			file.delete();
	}

	public static String getSoftwareVersion(Context context) {
		try {
			// versionName from the manifest, which SingleBook compares with the server's version;
			// "" if the package lookup fails.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * IMEI when the platform gives one, else ANDROID_ID; never null.
	 */
	public static String getDeviceId(Context context) {
		String id = getTelephony(context).getDeviceId();
		if (id == null)
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return checkNull(id);
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// No active network gives null, which counts as offline.
		return info != null && info.isConnected();
	}

	public static boolean isAirplaneModeOn(Context context) {
		// A missing setting defaults to 0, which is read as off.
		return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	}

	/**
	 * Line-1 number in the Korean domestic form ("+8210..." gives "010..."), "" when unknown.
	 */
	public static String getPhoneNumber(Context context) {
		String number = checkNull(getTelephony(context).getLine1Number());
		// For example, "+821012345678" loses its three-character prefix and becomes "01012345678";
		// other numbers are returned unchanged.
		if (number.startsWith("+82"))
			number = "0" + number.substring(3);
		return number;
	}

	public static String getLanguage(Context context) {
		// Ignores context and returns the default locale's language code, such as "ko".
		return Locale.getDefault().getLanguage();
	}

	/**
	 * The file behind a gallery content Uri (MediaStore DATA column), else the Uri's own path.
	 */
	public static File getImageFile(Context context, Uri uri) {
		String path = uri.getPath();
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		// With no cursor or no row, the Uri's own path is kept; a returned cursor is always
		// closed.
		if (cursor != null) {
			if (cursor.moveToFirst())
				path = cursor.getString(0);
			cursor.close();
		}
		return new File(path);
	}

	public static void copyFile(File src, File dst) {
		try {
			FileInputStream in = new FileInputStream(src);
			FileOutputStream out = new FileOutputStream(dst);
			byte[] buf = new byte[8192];
			int len;
			// read() returns -1 at the end of the source, which ends the copy; errors are only
			// printed.
			while ((len = in.read(buf)) > 0)
				out.write(buf, 0, len);
			in.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * "SK", "KT" or "LG" from the SIM's MCC/MNC (the names in CarrierType), "" for others.
	 */
	public static String getCarrier(Context context) {
		String operator = checkNull(getTelephony(context).getSimOperator());
		// matches() needs the whole string to fit, so "45005" gives "SK" but "450051" gives "".
		if (operator.matches("450(05|11)"))
			return "SK";
		if (operator.matches("450(02|04|08)"))
			return "KT";
		if (operator.equals("45006"))
			return "LG";
		return "";
	}
}
