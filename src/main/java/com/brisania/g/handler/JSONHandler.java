/*
 * Turns a server JSON reply into a flat list of ResponseModel objects, choosing the layout by a
 * ParseMode constant given to the constructor. The constructor runs processBuffer at once and
 * swallows any exception, so callers read getResponseModelList afterwards and must cope with an
 * empty or partly filled list. Single-object modes yield one entry. List modes yield a header
 * entry at index 0, holding the result, counts and error, followed by one entry per element of the
 * "list" array. The private helpers each fill a ResponseModel from a fixed set of optional keys.
 */
package com.brisania.g.handler;

import com.brisania.g.model.ResponseModel;
import kr.co.milavia.sdk.util.ALog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONHandler {
	/**
	 * Filled in server order by processBuffer, header first in list modes; created in the
	 * constructor, so it is never null.
	 */
	private ArrayList<ResponseModel> responseModelList;
	/**
	 * Last model built by processBuffer: in list modes the final array element, or the header when
	 * the array is empty.
	 */
	private ResponseModel rm;
	
	/**
	 * Integer selectors for the switch in processBuffer; a value outside 0 to 15 matches no case
	 * and leaves the list empty.
	 */
	public static class ParseMode {
		public static final int LOGIN 				= 0;
		public static final int ONLY_RESULT 		= 1;
		public static final int SINGLEBOOK 			= 2;
		public static final int USER_LIST 			= 3;
		public static final int USER_PROFILE 		= 4;
		public static final int USER_PHOTO 			= 5;
		public static final int USER_PHOTO_COMMENT 	= 6;
		public static final int USER_PROFILE_CODE 	= 7;
		public static final int USER_POINT 			= 8;	//map : profile_point
		public static final int GET_PUSH_MSG 		= 9;
		public static final int USER_ITEM			= 10;
		public static final int ALIM_LIST			= 11;	//map : user_alim
		public static final int VERSION_CHECK		= 12;
		public static final int TERMS				= 13;
		public static final int POINT_BUY			= 14;
		public static final int POINT_USE			= 15;
	}
	
	/**
	 * Parses eagerly. A malformed string, a missing "list" array or a non-numeric count makes
	 * processBuffer throw; that is logged here and not rethrown.
	 */
	public JSONHandler(String JSObjString, int parseMode) {
		responseModelList = new ArrayList<ResponseModel>();
		
		try {
			ALog.d("JSObjString="+JSObjString);
			processBuffer(JSObjString, parseMode);
		} catch(Exception e) {
			ALog.d("JSONHandler Exception"+e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the field itself, so changes made by a caller, such as AlimTask removing the header,
	 * act on this list.
	 */
	public ArrayList<ResponseModel> getResponseModelList() {
		return responseModelList;
	}
	
	public ResponseModel getResponseModel() {
		return rm;
	}
	
	/**
	 * Every branch parses the whole string as one JSON object. Each call appends to the same list
	 * and replaces rm rather than starting fresh.
	 */
	public void processBuffer(String JSObjString, int parseMode) throws Exception {
		JSONObject js;
		JSONArray _dataList;
		switch(parseMode) {
			// LOGIN and USER_PROFILE build the same single entry: the status keys from
			// parseResult, then the user keys of the same object merged into it.
			case ParseMode.LOGIN:
				js = new JSONObject(JSObjString);
				
				rm = parseResult(js);
				rm = parseUserInfo(rm, js);
				
				responseModelList.add(rm);
				break;
				
			case ParseMode.ONLY_RESULT:
				js = new JSONObject(JSObjString);
				
				rm = parseResult(js);
				
				responseModelList.add(rm);
				break;
				
			// In list modes getJSONArray runs first, so a reply without "list" throws before
			// anything is added. The header comes from parseListResult and so also carries
			// list_count, end_yn and total_count. Example: a reply listing two users gives a list
			// of size 3, with the header at 0.
			case ParseMode.SINGLEBOOK:
				js = new JSONObject(JSObjString);
				_dataList = js.getJSONArray("list");
				
				rm = parseListResult(js);
				responseModelList.add(rm);
				
				for(int i = 0; i < _dataList.length(); i ++) {
					rm = new ResponseModel();
					rm = parseUserInfo(rm, _dataList.getJSONObject(i));
					responseModelList.add(rm);
				}
				break;
				
			case ParseMode.USER_LIST:
				js = new JSONObject(JSObjString);
				_dataList = js.getJSONArray("list");
				
				rm = parseListResult(js);
				responseModelList.add(rm);
				
				for(int i = 0; i < _dataList.length(); i ++) {
					rm = new ResponseModel();
					rm = parseUserInfo(rm, _dataList.getJSONObject(i));
					responseModelList.add(rm);
				}
				break;
				
			case ParseMode.USER_PROFILE:
				js = new JSONObject(JSObjString);
				
				rm = parseResult(js);
				rm = parseUserInfo(rm, js);
				
				responseModelList.add(rm);
				break;
				
			// The USER_PHOTO header uses parseResult plus the point and daily counters and an
			// optional idx, not the list counts; its items are photos.
			case ParseMode.USER_PHOTO:
				js = new JSONObject(JSObjString);
				_dataList = js.getJSONArray("list");
				
				rm = parseResult(js);
				rm = parsePointAndItem(rm, js);
				
				// idx arrives as a string and is converted; a non-numeric value throws before the
				// header is added, so the list stays empty.
				if(!js.isNull("idx"))
					rm.set_idx(Integer.valueOf(js.getString("idx")));
				
				responseModelList.add(rm);
				
				for(int i = 0; i < _dataList.length(); i ++) {
					rm = new ResponseModel();
					rm = parsePhoto(rm, _dataList.getJSONObject(i));
					responseModelList.add(rm);
				}
				break;
				
			case ParseMode.USER_PHOTO_COMMENT:
				js = new JSONObject(JSObjString);
				_dataList = js.getJSONArray("list");
				
				rm = parseListResult(js);
				responseModelList.add(rm);
				
				for(int i = 0; i < _dataList.length(); i ++) {
					rm = new ResponseModel();
					rm = parsePhotoComment(rm, _dataList.getJSONObject(i));
					responseModelList.add(rm);
				}
				break;
				
			// Reads only nickname, sex and birth; birth is not among the keys parseUserInfo reads.
			case ParseMode.USER_PROFILE_CODE:
				js = new JSONObject(JSObjString);
				
				rm = parseResult(js);
				if(!js.isNull("nickname"))
					rm.set_nickname(js.getString("nickname"));
				if(!js.isNull("sex"))
					rm.set_sex(js.getString("sex"));
				if(!js.isNull("birth"))
					rm.set_birth(js.getString("birth"));
				
				responseModelList.add(rm);
				break;
				
			case ParseMode.USER_POINT:
				js = new JSONObject(JSObjString);
				
				rm = parseResult(js);
				// point is read as a string and converted with Integer.valueOf; GetMyPointTask
				// reads this single entry.
				if(!js.isNull("point"))
					rm.set_point(Integer.valueOf(js.getString("point")));
				
				responseModelList.add(rm);
				break;
				
			// The push header uses parseResult and so has no list counts. Each element gets the
			// user keys plus idx, msg and regdate from the same JSON object.
			case ParseMode.GET_PUSH_MSG:
				js = new JSONObject(JSObjString);
				_dataList = js.getJSONArray("list");
				
				rm = parseResult(js);
				responseModelList.add(rm);
				
				for(int i = 0; i < _dataList.length(); i ++) {
					rm = new ResponseModel();
					
					rm = parseUserInfo(rm, _dataList.getJSONObject(i));
					
					if(!_dataList.getJSONObject(i).isNull("idx"))
						rm.set_idx(Integer.valueOf(_dataList.getJSONObject(i).getString("idx")));
					if(!_dataList.getJSONObject(i).isNull("msg"))
						rm.set_msg(_dataList.getJSONObject(i).getString("msg"));
					if(!_dataList.getJSONObject(i).isNull("regdate"))
						rm.set_regdate(_dataList.getJSONObject(i).getString("regdate"));
					
					responseModelList.add(rm);
				}
				break;
				
			case ParseMode.USER_ITEM:
				js = new JSONObject(JSObjString);
				_dataList = js.getJSONArray("list");
				
				rm = parseListResult(js);
				responseModelList.add(rm);
				
				for(int i = 0; i < _dataList.length(); i ++) {
					rm = new ResponseModel();
					rm = parseItem(rm, _dataList.getJSONObject(i));
					responseModelList.add(rm);
				}
				break;
				
			// Items carry idx, msg, ui_code and regdate, which AlimTask copies into Alim rows
			// after dropping this header.
			case ParseMode.ALIM_LIST:
				js = new JSONObject(JSObjString);
				_dataList = js.getJSONArray("list");
				
				rm = parseListResult(js);
				responseModelList.add(rm);
				
				for(int i = 0; i < _dataList.length(); i ++) {
					rm = new ResponseModel();
					rm = parseAlim(rm, _dataList.getJSONObject(i));
					responseModelList.add(rm);
				}
				break;
				
			case ParseMode.VERSION_CHECK:
				js = new JSONObject(JSObjString);
				
				rm = parseResult(js);
				if(!js.isNull("new_version"))
					rm.set_new_version(js.getString("new_version"));
				
				responseModelList.add(rm);
				break;
				
			// The terms text goes into msg, the same field that push and alim items use.
			case ParseMode.TERMS:
				js = new JSONObject(JSObjString);
				
				rm = parseResult(js);
				if(!js.isNull("msg"))
					rm.set_msg(js.getString("msg"));
				
				responseModelList.add(rm);
				break;
				
			// POINT_BUY and POINT_USE share one layout: status keys plus the point and daily
			// counter keys.
			case ParseMode.POINT_BUY:
				js = new JSONObject(JSObjString);
				
				rm = parseResult(js);
				rm = parsePointAndItem(rm, js);
				
				responseModelList.add(rm);
				break;
				
			case ParseMode.POINT_USE:
				js = new JSONObject(JSObjString);
				
				rm = parseResult(js);
				rm = parsePointAndItem(rm, js);
				
				responseModelList.add(rm);
				break;
		}
	}
	
	//errmsg 등 파싱
	private ResponseModel parseResult(JSONObject js) throws JSONException {
		// Each key is optional: isNull is true for a missing key and for JSON null alike, and in
		// both cases the setter is not called.
		ResponseModel rm = new ResponseModel();
	
		if(!js.isNull("result"))
			rm.set_result(js.getString("result"));
		if(!js.isNull("errcode"))
			rm.set_errcode(js.getString("errcode"));
		if(!js.isNull("errmsg"))
			rm.set_errmsg(js.getString("errmsg"));
		
		return rm;
	}
	
	/**
	 * Counts arrive as strings and go through Integer.parseInt. A non-numeric list_count or
	 * total_count aborts the whole parse through the constructor's catch, before the header is
	 * added.
	 */
	private ResponseModel parseListResult(JSONObject js) throws JSONException {
		ResponseModel rm = new ResponseModel();
		
		if(!js.isNull("result"))
			rm.set_result(js.getString("result"));
		if(!js.isNull("list_count"))
			rm.set_list_count(Integer.parseInt(js.getString("list_count")));
		if(!js.isNull("end_yn"))
			rm.set_end_yn(js.getString("end_yn"));
		if(!js.isNull("total_count"))
			rm.set_total_count(Integer.parseInt(js.getString("total_count")));
		if(!js.isNull("errcode"))
			rm.set_errcode(js.getString("errcode"));
		if(!js.isNull("errmsg"))
			rm.set_errmsg(js.getString("errmsg"));
		
		return rm;
	}
	
	//User 정보 파싱
	private ResponseModel parseUserInfo(ResponseModel rm, JSONObject js) throws JSONException {
		// Fills the given model in place and returns it, so it can be layered onto a parseResult
		// header or onto a fresh model.
		if(!js.isNull("id"))
			rm.set_id(js.getString("id"));
		if(!js.isNull("nickname"))
			rm.set_nickname(js.getString("nickname"));
		if(!js.isNull("sex"))
			rm.set_sex(js.getString("sex"));
		if(!js.isNull("age"))
			rm.set_age(js.getString("age"));
		if(!js.isNull("phone_no"))
			rm.set_phone_no(js.getString("phone_no"));
		if(!js.isNull("photo"))
			rm.set_photo(js.getString("photo"));
		if(!js.isNull("country_code"))
			rm.set_country_code(js.getString("country_code"));
		if(!js.isNull("is_login"))
			rm.set_is_login(js.getString("is_login"));
		if(!js.isNull("distance"))
			rm.set_distance(js.getString("distance"));
		if(!js.isNull("location"))
			rm.set_location(js.getString("location"));
		if(!js.isNull("latitude"))
			rm.set_latitude(js.getString("latitude"));
		if(!js.isNull("longitude"))
			rm.set_longitude(js.getString("longitude"));
		
		// Counter, index, point and daily fields are converted with Integer.valueOf, where
		// non-numeric text throws. Text fields are stored as given.
		if(!js.isNull("zzim_cnt"))
			rm.set_zzim_cnt(Integer.valueOf(js.getString("zzim_cnt")));
		if(!js.isNull("block_cnt"))
			rm.set_block_cnt(Integer.valueOf(js.getString("block_cnt")));
		if(!js.isNull("visitor_cnt"))
			rm.set_visitor_cnt(Integer.valueOf(js.getString("visitor_cnt")));
		if(!js.isNull("photo_cnt"))
			rm.set_photo_cnt(Integer.valueOf(js.getString("photo_cnt")));
		
		if(!js.isNull("jisu_popularity"))
			rm.set_jisu_popularity(Integer.valueOf(js.getString("jisu_popularity")));
		if(!js.isNull("jisu_charm"))
			rm.set_jisu_charm(Integer.valueOf(js.getString("jisu_charm")));
		if(!js.isNull("jisu_trust"))
			rm.set_jisu_trust(Integer.valueOf(js.getString("jisu_trust")));
		
		if(!js.isNull("point"))
			rm.set_point(Integer.valueOf(js.getString("point")));
		
		if(!js.isNull("zzimme_oneday"))
			rm.set_zzimme_oneday(Integer.valueOf(js.getString("zzimme_oneday")));
		if(!js.isNull("viewme_oneday"))
			rm.set_viewme_oneday(Integer.valueOf(js.getString("viewme_oneday")));
		if(!js.isNull("chat_oneday"))
			rm.set_chat_oneday(Integer.valueOf(js.getString("chat_oneday")));
		if(!js.isNull("photo_oneday"))
			rm.set_photo_oneday(Integer.valueOf(js.getString("photo_oneday")));
		if(!js.isNull("location_oneday"))
			rm.set_location_oneday(Integer.valueOf(js.getString("location_oneday")));
		
		if(!js.isNull("sms"))
			rm.set_sms(js.getString("sms"));
		if(!js.isNull("lbs"))
			rm.set_lbs(js.getString("lbs"));
		
		return rm;
	}
	
	//User 정보 중 Point와 Zzimme 관련 파싱
	private ResponseModel parsePointAndItem(ResponseModel rm, JSONObject js) throws JSONException {
		// Same point and daily keys as the end of parseUserInfo, for replies that carry no
		// profile.
		if(!js.isNull("point"))
			rm.set_point(Integer.valueOf(js.getString("point")));
		
		if(!js.isNull("zzimme_oneday"))
			rm.set_zzimme_oneday(Integer.valueOf(js.getString("zzimme_oneday")));
		if(!js.isNull("viewme_oneday"))
			rm.set_viewme_oneday(Integer.valueOf(js.getString("viewme_oneday")));
		if(!js.isNull("chat_oneday"))
			rm.set_chat_oneday(Integer.valueOf(js.getString("chat_oneday")));
		if(!js.isNull("photo_oneday"))
			rm.set_photo_oneday(Integer.valueOf(js.getString("photo_oneday")));
		if(!js.isNull("location_oneday"))
			rm.set_location_oneday(Integer.valueOf(js.getString("location_oneday")));
		
		return rm;
	}
	
	//User Photo 정보 파싱
	private ResponseModel parsePhoto(ResponseModel rm, JSONObject js) throws JSONException {
		// idx and comment_cnt are converted to integers; photo and regdate stay as strings.
		if(!js.isNull("idx"))
			rm.set_idx(Integer.valueOf(js.getString("idx")));
		if(!js.isNull("photo"))
			rm.set_photo(js.getString("photo"));
		if(!js.isNull("regdate"))
			rm.set_regdate(js.getString("regdate"));
		if(!js.isNull("comment_cnt"))
			rm.set_comment_cnt(Integer.valueOf(js.getString("comment_cnt")));
		
		return rm;
	}
	
	//User Item 정보 파싱
	private ResponseModel parseItem(ResponseModel rm, JSONObject js) throws JSONException {
		// pid, regdate and exdate are all stored as plain strings, unparsed.
		if(!js.isNull("pid"))
			rm.set_pid(js.getString("pid"));
		if(!js.isNull("regdate"))
			rm.set_regdate(js.getString("regdate"));
		if(!js.isNull("exdate"))
			rm.set_exdate(js.getString("exdate"));
		
		return rm;
	}
	
	//ALIM 파싱
	private ResponseModel parseAlim(ResponseModel rm, JSONObject js) throws JSONException {
		// AlimTask later saves the idx of the last item as lastAlimIdx, so this value drives the
		// next request.
		if(!js.isNull("idx"))
			rm.set_idx(Integer.valueOf(js.getString("idx")));
		
		if(!js.isNull("msg"))
			rm.set_msg(js.getString("msg"));
		
		if(!js.isNull("ui_code"))
			rm.set_ui_code(js.getString("ui_code"));
		
		if(!js.isNull("regdate"))
			rm.set_regdate(js.getString("regdate"));
		
		return rm;
	}
	
	//User Photo Comment 정보 파싱
	private ResponseModel parsePhotoComment(ResponseModel rm, JSONObject js) throws JSONException {
		// Each comment carries its own idx and text together with the author's id, nickname, sex,
		// age and photo.
		if(!js.isNull("idx"))
			rm.set_idx(Integer.valueOf(js.getString("idx")));
		if(!js.isNull("id"))
			rm.set_id(js.getString("id"));
		if(!js.isNull("nickname"))
			rm.set_nickname(js.getString("nickname"));
		if(!js.isNull("sex"))
			rm.set_sex(js.getString("sex"));
		if(!js.isNull("age"))
			rm.set_age(js.getString("age"));
		if(!js.isNull("photo"))
			rm.set_photo(js.getString("photo"));
		if(!js.isNull("regdate"))
			rm.set_regdate(js.getString("regdate"));
		if(!js.isNull("comment"))
			rm.set_comment(js.getString("comment"));
		
		return rm;
	}
}
