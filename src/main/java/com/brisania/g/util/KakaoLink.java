package com.brisania.g.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

/**
 * KakaoLink v2 app link: hands a message to KakaoTalk through a kakaolink:// URI.
 */
public class KakaoLink {
	private static final String KAKAO_LINK_URI = "kakaolink://sendappdata";

	private Context context;

	private KakaoLink(Context context) {
		this.context = context;
	}

	public static KakaoLink getLink(Context context) {
		return new KakaoLink(context);
	}

	/**
	 * Whether an app (KakaoTalk) handles kakaolink:// URIs.
	 */
	public boolean isAvailableIntent() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(KAKAO_LINK_URI));
		return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	public void openKakaoAppLink(Activity activity, String url, String message, String appId, String appVer,
			String appName, String encoding, ArrayList<Map<String, String>> metaInfoArray) {
		try {
			JSONArray metaInfo = new JSONArray();
			// Each map becomes one JSON object, and the array is then wrapped as
			// {"metainfo":[...]} for the metainfo parameter.
			for (Map<String, String> info : metaInfoArray)
				metaInfo.put(new JSONObject(info));
			String[][] params = { { "msg", message }, { "url", url }, { "appid", appId }, { "appver", appVer },
					{ "appname", appName }, { "apiver", "2.0" }, { "type", "app" },
					{ "metainfo", new JSONObject().put("metainfo", metaInfo).toString() } };
			StringBuilder uri = new StringBuilder(KAKAO_LINK_URI);
			// Parameters are appended in this order, the first after "?" and the rest after "&".
			// Each value is URL-encoded with the caller's encoding.
			for (int i = 0; i < params.length; i++)
				uri.append(i == 0 ? "?" : "&").append(params[i][0]).append("=").append(URLEncoder.encode(params[i][1], encoding));
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString())));
		} catch (Exception e) {
			// A null value, an unknown encoding, or no app to open the URI all end here: the error
			// is printed and nothing is sent.
			e.printStackTrace();
		}
	}
}
