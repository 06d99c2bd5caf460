/*
 * Carries a set of String and int values as a mutable bean with a no-argument constructor. Every
 * field has a get_ and set_ pair that returns or stores the value unchanged, with no parsing,
 * range checks or derived values. Callers can therefore set fields one by one and read them back
 * in any order. String fields read as null and int fields as 0 until their setter is called.
 */
package com.brisania.g.model;

public class ResponseModel {
	/**
	 * Unset String fields stay null, so a caller reading one before it is set gets null rather
	 * than an empty string.
	 */
	private String _new_version;
	private String _result;
	private String _errcode;
	private String _errmsg;
	private String _id;
	private String _nickname;
	private String _sex;
	private String _phone_no;
	private String _photo;
	/**
	 * _age and _birth share one declaration but are independent: setting one never updates the
	 * other, and neither is computed from the other.
	 */
	private String _age, _birth;
	/**
	 * As an int, an unset _list_count reads 0, the same as one explicitly set to 0; the same holds
	 * for every int field here.
	 */
	private int _list_count;
	private String _end_yn;
	private String _country_code;
	private String _is_login;
	private int _total_count;
	private String _location;
	/**
	 * _latitude, _longitude and _distance are kept as text, so any arithmetic on them needs the
	 * caller to parse them first, and a null or malformed value only surfaces there.
	 */
	private String _latitude;
	private String _longitude;
    private String _distance;
    private int _zzim_cnt, _block_cnt;
    private int _visitor_cnt;
    private int _photo_cnt;
    private int _jisu_popularity, _jisu_charm, _jisu_trust;
    private int _idx;
    private String _regdate;
    private int _comment_cnt;
    private String _comment;
    private int _point;
    private String _msg;
    private String _pid;
    private String _exdate;
    private String _ui_code;
    /**
     * These five start at an explicit 0, which equals the int default, so a fresh instance reads 0
     * from each whether or not its setter ran.
     */
    private int _zzimme_oneday = 0, _viewme_oneday = 0, _chat_oneday = 0, _photo_oneday = 0, _location_oneday = 0;
    private String _sms, _lbs;

	public String get_new_version() {
		return _new_version;
	}
	/**
	 * Stores the reference as given; null is accepted, and get_new_version then returns null.
	 */
	public void set_new_version(String _new_version) {
		this._new_version = _new_version;
	}
	public String get_result() {
		return _result;
	}
	public void set_result(String _result) {
		this._result = _result;
	}
	public String get_errcode() {
		return _errcode;
	}
	public void set_errcode(String _errcode) {
		this._errcode = _errcode;
	}
	public String get_errmsg() {
		return _errmsg;
	}
	public void set_errmsg(String _errmsg) {
		this._errmsg = _errmsg;
	}
	public String get_id() {
		return _id;
	}
	public void set_id(String _id) {
		this._id = _id;
	}
	public String get_nickname() {
		return _nickname;
	}
	public void set_nickname(String _nickname) {
		this._nickname = _nickname;
	}
	public String get_sex() {
		return _sex;
	}
	public void set_sex(String _sex) {
		this._sex = _sex;
	}
	public String get_phone_no() {
		return _phone_no;
	}
	public void set_phone_no(String _phone_no) {
		this._phone_no = _phone_no;
	}
	public String get_photo() {
		return _photo;
	}
	public void set_photo(String _photo) {
		this._photo = _photo;
	}
	public String get_age() {
		return _age;
	}
	public void set_age(String _age) {
		this._age = _age;
	}
	public int get_list_count() {
		return _list_count;
	}
	public void set_list_count(int _list_count) {
		this._list_count = _list_count;
	}
	/**
	 * Returns whatever String was last set, or null if none was, so a caller comparing it with a
	 * literal should call equals on the literal to avoid a NullPointerException.
	 */
	public String get_end_yn() {
		return _end_yn;
	}
	public void set_end_yn(String _end_yn) {
		this._end_yn = _end_yn;
	}
	public String get_country_code() {
		return _country_code;
	}
	public void set_country_code(String _country_code) {
		this._country_code = _country_code;
	}
	public String get_is_login() {
		return _is_login;
	}
	public void set_is_login(String _is_login) {
		this._is_login = _is_login;
	}
	/**
	 * _total_count is stored separately from _list_count, and nothing here keeps the two
	 * consistent; for example, one may be 5 while the other is still 0.
	 */
	public int get_total_count() {
		return _total_count;
	}
	public void set_total_count(int _total_count) {
		this._total_count = _total_count;
	}
	public String get_location() {
		return _location;
	}
	public void set_location(String _location) {
		this._location = _location;
	}
	public String get_latitude() {
		return _latitude;
	}
	public void set_latitude(String _latitude) {
		this._latitude = _latitude;
	}
	public String get_longitude() {
		return _longitude;
	}
	public void set_longitude(String _longitude) {
		this._longitude = _longitude;
	}
	public String get_distance() {
		return _distance;
	}
	public void set_distance(String _distance) {
		this._distance = _distance;
	}
	/**
	 * Each int setter takes any value, including negatives; no counter here is clamped or
	 * incremented, only replaced.
	 */
	public int get_zzim_cnt() {
		return _zzim_cnt;
	}
	public void set_zzim_cnt(int _zzim_cnt) {
		this._zzim_cnt = _zzim_cnt;
	}
	public int get_block_cnt() {
		return _block_cnt;
	}
	public void set_block_cnt(int _block_cnt) {
		this._block_cnt = _block_cnt;
	}
	public int get_visitor_cnt() {
		return _visitor_cnt;
	}
	public void set_visitor_cnt(int _visitor_cnt) {
		this._visitor_cnt = _visitor_cnt;
	}
	public int get_photo_cnt() {
		return _photo_cnt;
	}
	public void set_photo_cnt(int _photo_cnt) {
		this._photo_cnt = _photo_cnt;
	}
	public int get_jisu_popularity() {
		return _jisu_popularity;
	}
	public void set_jisu_popularity(int _jisu_popularity) {
		this._jisu_popularity = _jisu_popularity;
	}
	public int get_jisu_charm() {
		return _jisu_charm;
	}
	public void set_jisu_charm(int _jisu_charm) {
		this._jisu_charm = _jisu_charm;
	}
	public int get_jisu_trust() {
		return _jisu_trust;
	}
	public void set_jisu_trust(int _jisu_trust) {
		this._jisu_trust = _jisu_trust;
	}
	public int get_idx() {
		return _idx;
	}
	public void set_idx(int _idx) {
		this._idx = _idx;
	}
	public String get_regdate() {
		return _regdate;
	}
	public void set_regdate(String _regdate) {
		this._regdate = _regdate;
	}
	public int get_comment_cnt() {
		return _comment_cnt;
	}
	public void set_comment_cnt(int _comment_cnt) {
		this._comment_cnt = _comment_cnt;
	}
	public String get_comment() {
		return _comment;
	}
	public void set_comment(String _comment) {
		this._comment = _comment;
	}
	public String get_birth() {
		return _birth;
	}
	public void set_birth(String _birth) {
		this._birth = _birth;
	}
	public int get_point() {
		return _point;
	}
	public void set_point(int _point) {
		this._point = _point;
	}
	public String get_msg() {
		return _msg;
	}
	public void set_msg(String _msg) {
		this._msg = _msg;
	}
	public String get_pid() {
		return _pid;
	}
	public void set_pid(String _pid) {
		this._pid = _pid;
	}
	public String get_exdate() {
		return _exdate;
	}
	public void set_exdate(String _exdate) {
		this._exdate = _exdate;
	}
	public String get_ui_code() {
		return _ui_code;
	}
	public void set_ui_code(String _ui_code) {
		this._ui_code = _ui_code;
	}
	public int get_zzimme_oneday() {
		return _zzimme_oneday;
	}
	/**
	 * Replaces the whole value; to add to it, a caller must read it with get_zzimme_oneday, add to
	 * it and set the sum.
	 */
	public void set_zzimme_oneday(int _zzimme_oneday) {
		this._zzimme_oneday = _zzimme_oneday;
	}
	public int get_viewme_oneday() {
		return _viewme_oneday;
	}
	public void set_viewme_oneday(int _viewme_oneday) {
		this._viewme_oneday = _viewme_oneday;
	}
	public int get_chat_oneday() {
		return _chat_oneday;
	}
	public void set_chat_oneday(int _chat_oneday) {
		this._chat_oneday = _chat_oneday;
	}
	public int get_photo_oneday() {
		return _photo_oneday;
	}
	public void set_photo_oneday(int _photo_oneday) {
		this._photo_oneday = _photo_oneday;
	}
	public int get_location_oneday() {
		return _location_oneday;
	}
	public void set_location_oneday(int _location_oneday) {
		this._location_oneday = _location_oneday;
	}
	public String get_sms() {
		return _sms;
	}
	public void set_sms(String _sms) {
		this._sms = _sms;
	}
	/**
	 * Returns _lbs unchanged; it is null until set_lbs is called.
	 */
	public String get_lbs() {
		return _lbs;
	}
	public void set_lbs(String _lbs) {
		this._lbs = _lbs;
	}
}
