package com.brisania.g.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.brisania.g.SingleBookApplication;

/**
 * Every read and write goes to the same preferences file "pref" with MODE_PRIVATE. commit() writes
 * synchronously and its result is ignored.
 */
public class PrefManager {
	public static final String C2DM_REGID = "C2DM.regId";
	public static final String C2DM_REGTIME = "C2DM.regTime"; 
	public static final String IS_ALIM = "isAlim"; 
	public static final String IS_SOUND = "isSound"; 
	public static final String IS_VIBRATION = "isVibration"; 
	public static final String IS_LOGIN = "isLogin";
	public static final String IS_LBS = "isLbs";
	public static final String IS_INSTALL = "isInstall";
	public static final String IS_JOIN = "isJoin";
	public static final String ITEM_ZZIMME_ONEDAY = "Item.ZZIMME_ONEDAY";
	public static final String ITEM_VIEWME_ONEDAY = "Item.VIEWME_ONEDAY";
	public static final String ITEM_CHAT_ONEDAY = "Item.CHAT_ONEDAY";
	public static final String ITEM_PHOTO_ONEDAY = "Item.PHOTO_ONEDAY";
	public static final String ITEM_LOCATION_ONEDAY = "Item.LOCATION_ONEDAY";
	public static final String LAST_ALIM_IDEX = "lastAlimIdx";
	public static final String LAST_MSG_IDEX = "lastMsgIdx";
	public static final String LAST_LOGIN = "lastJogin";
	
	private static volatile PrefManager mPrefManager;

	private static final String PREF_NAME = "pref";
	private static final String LOGIN_ID = "loginId";

	/**
	 * Lazily creates one shared instance. PrefManager holds no state of its own, so any instance
	 * reads the same file.
	 */
	public static PrefManager getInstance() {
		if (mPrefManager == null) {
			if (mPrefManager == null) {
				mPrefManager = new PrefManager();
			}
		}
		return mPrefManager;
	}

	/**
	 * Clear Pref
	 *
	 * @param context
	 */
	public void clearPref(Context context) {
    	// Removes every key, including the login id and the join flag, not only the login state.
    	Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.commit();
	}
	
	public String getLoginId(Context context) {
		return getPrefString(context, LOGIN_ID, "");
	}
	
	public boolean isInstall(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean(IS_INSTALL, false);
	}
	
	public boolean isJoin(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean(IS_JOIN, false);
	}

    public boolean isLogin(Context context) {
    	return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean(IS_LOGIN, false);
    }
    
    /**
     * Clears only the login flag. Unlike memberOut, it leaves the login id and the join state
     * stored.
     */
    public void logOut(Context context) {
  		putBoolean(context, IS_LOGIN, false);
		SingleBookApplication.isLogin = false;
    }
    
    public void memberOut(Context context) {
    	// The preferences are wiped first, and then the in-memory flags on SingleBookApplication
    	// are reset to match.
    	clearPref(context);
		SingleBookApplication.isLogin = false;
		SingleBookApplication.isJoin = false;
		SingleBookApplication.isInstall = false;
    }

	/**
	 * Put Preferences
	 *
	 * @param context
	 * @param key
	 * @param value
	 */
	public void putBoolean(Context context, String key, boolean value) {
		Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * Overloads are picked by the argument's static type. Reading a key with a getter of another
	 * type throws ClassCastException, for example a value stored via setPref(int) and read with
	 * getPrefLong.
	 */
	public void setPref(Context context, String key, int value) {
    	Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
    	editor.putInt(key, value);
    	editor.commit();
	}
    
    public void setIsJoin(Context context, String userId) {
    	// The flag is committed before the login id in a separate commit, so a failure between
    	// them can leave join set with no id stored.
    	putBoolean(context, IS_JOIN, true);
    	setLoginId(context, userId);
		SingleBookApplication.isJoin = true;
    }
    
    public void setIsLogin(Context context) {
    	putBoolean(context, IS_LOGIN, true);
		SingleBookApplication.isLogin = true;
    }

    public void setLoginId(Context context, String userId) {
        setPref(context, LOGIN_ID, userId);
    }

	/**
	 * Set Preferences
	 *
	 * @param context
	 * @param key
	 * @param value
	 */
	public void setPref(Context context, String key, long value) {
    	Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
    	editor.putLong(key, value);
    	editor.commit();
	}

	/**
	 * Set Preferences
	 *
	 * @param context
	 * @param key
	 * @param value
	 */
	public void setPref(Context context, String key, String value) {
    	Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
    	editor.putString(key, value);
    	editor.commit();
	}

	/**
	 * Set Preferences
	 *
	 * @param context
	 * @param key
	 * @param value
	 */
	public void setPref(Context context, String key, boolean value) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * Get String Preferences
	 *
	 * @param context
	 * @param key
	 * @return string
	 */
	public String getPrefString(Context context, String key) {
		// Returns null when the key is absent, whereas getLoginId passes "" as its default.
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(key, null);
	}

	/**
	 * Get String Preferences
	 *
	 * @param context
	 * @param key
	 * @return string
	 */
	public String getPrefString(Context context, String key, String defValue) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return pref.getString(key, defValue);
	}

	/**
	 * Get Integer Preferences
	 *
	 * @param context
	 * @param key
	 * @return int
	 */
	public int getPrefInt(Context context, String key) {
		// Defaults to 0, so an absent key and a stored 0 cannot be told apart.
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return pref.getInt(key, 0);
	}

	/**
	 * Get Long Preferences
	 *
	 * @param context
	 * @param key
	 * @param defValue
	 * @return long
	 */
	public long getPrefLong(Context context, String key, long defValue) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return pref.getLong(key, defValue);
	}

	/**
	 * Get Boolean Preferences
	 *
	 * @param context
	 * @param key
	 * @param defValue
	 * @return boolean
	 */
	public boolean getPrefBoolean(Context context, String key, boolean defValue) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return pref.getBoolean(key, defValue);
	}

	/**
	 * Get Integer Preferences
	 *
	 * @param context
	 * @param key
	 * @param defValue
	 * @return int
	 */
	public int getPrefInt(Context context, String key, int defValue) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return pref.getInt(key, defValue);
	}

	/**
	 * Remove Preference By Key.
	 *
	 * @param context
	 * @param key
	 */
	public void removePref(Context context, String key) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.remove(key);
		editor.commit();
	}
}
