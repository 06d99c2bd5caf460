/*
 * Static helpers over two local stores: each method opens a new DB_Myinfo (own profile) or
 * DBManager (chat data), does one call and closes it before returning, so no connection is kept
 * between calls. The location getters read the static fields of MLocationManager directly.
 * convertToUser copies a server ResponseModel into a User field by field. getUnReadMessageCount
 * calls getMyInfo first, so the profile store is opened and closed before the chat store is
 * opened.
 */
package com.brisania.g.data;

import com.brisania.g.SingleBookApplication;
import com.brisania.g.bean.MMessage;
import com.brisania.g.bean.User;
import com.brisania.g.model.ResponseModel;
import com.brisania.g.util.Utils;

import java.io.Serializable;

public class DataManager implements Serializable {
   private static final long serialVersionUID = -8233459138183178852L;
    
	/**
	 * Only opens and closes the profile store, so any setup it does must happen in the DB_Myinfo
	 * constructor.
	 */
	public static void initMyInfo(){
		DB_Myinfo db = new DB_Myinfo();
		db.close();
	}
	public static void insertMyInfo(User user){
		DB_Myinfo db = new DB_Myinfo();
		db.insertMyInfo(user);
		db.close();
	}
	public static User getMyInfo(){
		User user = new User();
		DB_Myinfo db = new DB_Myinfo();		
		// The User made above is replaced by what db.getMyInfo returns, which can be null;
		// getUnReadMessageCount checks for that.
		user = db.getMyInfo();
		db.close();
		return user;
	}
	public static boolean isExistMyInfo(){
		boolean isExist = false;
		DB_Myinfo db = new DB_Myinfo();		
		isExist = db.isExistMyInfo();	
		db.close();
		return isExist;
	}
	
	public static void updatePoint(int point){
		DB_Myinfo db = new DB_Myinfo();
		db.updatePoint(point);
		db.close();
	}
	public static String getAddress() {		
		return MLocationManager.address;
	}
	public static double getLatitude(){
		return MLocationManager.latitude;
	}
	public static double getLongitude(){
		return MLocationManager.longitude;
	}
	public static User convertToUser(ResponseModel _rm){
		User u = new User();
		u.set_id(_rm.get_id());
		u.set_nickname(_rm.get_nickname());
		u.set_age(_rm.get_age());
		u.set_country_code(_rm.get_country_code());
		u.set_phoneNumber(_rm.get_phone_no());
		u.set_sex(_rm.get_sex());
		u.set_photo(_rm.get_photo());
		u.set_islogin(_rm.get_is_login());
		u.set_photo_cnt(_rm.get_photo_cnt());
		u.set_visitor_cnt(_rm.get_visitor_cnt());
		u.set_location(_rm.get_location());
		u.set_distance(_rm.get_distance());
		try {
			// Coordinates are copied only when both strings are non-empty after Utils.checkNull. A
			// parse failure is printed and skipped, so the fields below are still copied; if only
			// the longitude fails to parse, the latitude already set stays.
			if (!Utils.checkNull(_rm.get_latitude()).equals("") && !Utils.checkNull(_rm.get_longitude()).equals("")){
				u.set_latitude(Float.valueOf(_rm.get_latitude()));
				u.set_longitude(Float.valueOf(_rm.get_longitude()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}			
		u.set_zzim_cnt(_rm.get_zzim_cnt());
		u.set_block_cnt(_rm.get_block_cnt());
		u.set_regdate(_rm.get_regdate());
		u.set_tpoint(_rm.get_point());		
		u.set_jisu_pop(_rm.get_jisu_popularity());
		u.set_jisu_charm(_rm.get_jisu_charm());
		u.set_jisu_trust(_rm.get_jisu_trust());
		u.set_sms(_rm.get_sms());
		u.set_lbs(_rm.get_lbs());

		return u;		
	}
	/**
	 * Clears both stores, the profile store first and then the chat store.
	 */
	public static void memberOut(){
		DB_Myinfo dbMyinfo = new DB_Myinfo();
		dbMyinfo.deleteDB();
		dbMyinfo.close();
		
		DBManager dbChat = new DBManager();
		dbChat.deleteDB();
		dbChat.close();
	}
	public static void updateMyPhoto(User user) {
		DB_Myinfo dbMyinfo = new DB_Myinfo();
		dbMyinfo.updateMyPhoto(user);
		dbMyinfo.close();
	}
	public static void updateMyInfo(User user) {
		DB_Myinfo dbMyinfo = new DB_Myinfo();
		dbMyinfo.updateMyInfo(user);
		dbMyinfo.close();
	}
	public static void insertMsgToDB(MMessage msg, User user) {
		DBManager dbChat = new DBManager();
		// Updates the row if the id exists and inserts it otherwise, so a sender has one row; the
		// user is written before the message.
		if (dbChat.isExistChatUser(user.get_id())){
			dbChat.updateChatUser(user);
		}else{
			dbChat.insertChatUser(user);			
		}
		dbChat.insertMessage(msg);
		dbChat.close();
	}
	public static int getUnReadMessageCount(){
		User myInfo = getMyInfo();
		int cnt = 0;
		// Returns 0 without opening the chat store unless the login flag is set and a stored
		// profile with an id exists.
		if (SingleBookApplication.isLogin && myInfo != null && myInfo.get_id() != null){
			DBManager dbChat = new DBManager();
			cnt = dbChat.getUnReadMessageCount(myInfo.get_id());	
			dbChat.close();			
		}
		return cnt;
	}
	public static int getUnReadAlimCount() {
		int cnt = 0;
		// Alerts are counted without a user id and depend only on the login flag.
		if (SingleBookApplication.isLogin){
			DBManager dbChat = new DBManager();
			cnt = dbChat.getUnReadAlimCount();	
			dbChat.close();	
		}
		return cnt;
	}
}
