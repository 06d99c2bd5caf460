/*
 * Holds app-wide constants and one static Context. getMainContext returns null until
 * setMainContext has been called, and after that returns the last Context passed in.
 */
package com.brisania.g.data;

import android.content.Context;

public class MData {
	public final static boolean isLogging = false;	//로깅여부
	public final static String TAG = "EARLY_DEBUG";	//로그태그
	public final static MarketType MARKERT_TYPE = MarketType.GOOGLE_MARKET; //마켓
	
	public final static String PHONENUMBER_COUNTRY = "KR"; //국가 
	
	public final static String PAS_CPCODE = "singlebook";
	
	public final static String PARTNER_ID = "";
	
	public final static String DEVICE_TYPE = "a"; //안드로이드
	
	public final static String SENDER_ID = "YOUR_SENDER_ID"; //구글 푸시서비스를 받기 위한 ID
	
	/**
	 * Action codes are stored as numeric strings, each with a different value.
	 */
	public final static String ACTION_RE_CONNECTION = "10000";
	public final static String ACTION_MSG_POP = "10001";
	public final static String ACTION_FINISH_ALL = "10002";
	
	private static Context mContext = null;

	public static Context getMainContext() {
		return mContext;
	}

	/**
	 * The static field keeps a reference to the passed Context until the next call replaces it.
	 */
	public static void setMainContext(Context mContext) {
		MData.mContext = mContext;
	}

		
	
}
