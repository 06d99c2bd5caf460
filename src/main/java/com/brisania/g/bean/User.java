/*
 * Carries one user profile as mutable fields, most of them strings, and implements Parcelable so a
 * User can be written into a Parcel and rebuilt from it. writeToParcel and CREATOR move twenty
 * values in one fixed sequence, so the two must always be changed together. A few accessors
 * compute a value instead of returning the field. is_islogin tests for "1", and get_distance hides
 * null and "0". The two get_sexName variants turn a sex code into a label from the app's string
 * resources.
 */
package com.brisania.g.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.brisania.g.R;
import com.brisania.g.data.MData;

public class User implements Comparable<User>, Parcelable {

    @Override
    public int compareTo(User userinfo) {
        return 0;
    }

    private String _id;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    private String _phoneNumber;

    public String get_phoneNumber() {
        return _phoneNumber;
    }

    public void set_phoneNumber(String _phoneNumber) {
        this._phoneNumber = _phoneNumber;
    }

    private String _nickname;

    public String get_nickname() {
        return _nickname;
    }

    public void set_nickname(String _nickname) {
        this._nickname = _nickname;
    }

    private String _age;

    public String get_age() {
        return _age;
    }

    public void set_age(String _age) {
        this._age = _age;
    }

    private String _photo;

    public String get_photo() {
        return _photo;
    }

    public void set_photo(String _photo) {
        this._photo = _photo;
    }

    private String _location;

    public String get_location() {
        return _location;
    }

    public void set_location(String _location) {
        this._location = _location;
    }

    /**
     * Stored and parceled as float rather than double, so coordinates keep only float precision; a
     * fresh User holds 0.0 here and in _longitude.
     */
    private float _latitude;

    public float get_latitude() {
        return _latitude;
    }

    public void set_latitude(float _latitude) {
        this._latitude = _latitude;
    }

    private float _longitude;

    public float get_longitude() {
        return _longitude;
    }

    public void set_longitude(float _longitude) {
        this._longitude = _longitude;
    }

    private String _sex;

    public String get_sex() {
        return _sex;
    }

    public void set_sex(String _sex) {
        this._sex = _sex;
    }

    private String _islogin;

    /**
     * Returns true only when the stored value is exactly "1"; "0", "true" or any other string
     * gives false, and _islogin must be set first because equals is called on the field itself.
     */
    public boolean is_islogin() {
        return _islogin.equals("1");
    }

    public String get_islogin() {
        return _islogin;
    }

    public void set_islogin(String _islogin) {
        this._islogin = _islogin;
    }

    private String _country_code;

    public String get_country_code() {
        return _country_code;
    }

    public void set_country_code(String _country_code) {
        this._country_code = _country_code;
    }

    private String _distance;

    public String get_distance() {
        // Both null and "0" come back as an empty string, so callers can display the result
        // without a check; any other value, for example "1.2", is returned unchanged.
        if(_distance==null || _distance.equals("0")) return "";
        return _distance;
    }

    public void set_distance(String _distance) {
        this._distance = _distance;
    }

    /**
     * All six of these travel in the parcel, written between _distance and _sms; their accessors
     * are defined after CREATOR.
     */
    private int _photo_cnt;
    private int _visitor_cnt;
    private String _regdate;
    private int _zzim_cnt;
    private int _block_cnt;
    private int _tpoint;

    /**
     * Static form for callers that hold only a code: "1" gives the man label, any other non-null
     * code such as "2" gives the woman label, and null gives null. The labels are read through the
     * context returned by MData.getMainContext().
     */
    public static String get_sexName(String _sex) {
        String sex_name = null;
        if (_sex != null) {
            if (_sex.equals("1")) {
                sex_name = MData.getMainContext().getString(R.string.item_sex_view_man);
            } else {
                sex_name = MData.getMainContext().getString(R.string.item_sex_view_woman);
            }
        }
        return sex_name;
    }

    /**
     * Same mapping as the static get_sexName, applied to this user's own _sex field, so an unset
     * sex yields null.
     */
    public String get_sexName() {
        String sex_name = null;
        if (_sex != null) {
            if (_sex.equals("1")) {
                sex_name = MData.getMainContext().getString(R.string.item_sex_view_man);
            } else {
                sex_name = MData.getMainContext().getString(R.string.item_sex_view_woman);
            }
        }
        return sex_name;
    }

    @Override
    public int describeContents() {
        return 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(_nickname);
        dest.writeString(_sex);
        dest.writeString(_phoneNumber);
        dest.writeString(_age);
        dest.writeString(_photo);
        dest.writeString(_location);
        dest.writeFloat(_latitude);
        dest.writeFloat(_longitude);
        dest.writeString(_islogin);
        dest.writeString(_country_code);
        dest.writeString(_distance);
        dest.writeInt(_photo_cnt);
        dest.writeInt(_visitor_cnt);
        dest.writeString(_regdate);
        dest.writeInt(_zzim_cnt);
        dest.writeInt(_block_cnt);
        dest.writeInt(_tpoint);
        dest.writeString(_sms);
        dest.writeString(_lbs);
    }

    /**
     * Rebuilds a User by reading in exactly the order writeToParcel wrote. It assigns fields
     * directly rather than through setters, so any field not in the parcel keeps its Java default.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        public User createFromParcel(Parcel src) {
            User c = new User();
            c._id = src.readString();
            c._nickname = src.readString();
            c._sex = src.readString();
            c._phoneNumber = src.readString();
            c._age = src.readString();
            c._photo = (src.readString());
            c._location = (src.readString());
            c._latitude = (src.readFloat());
            c._longitude = (src.readFloat());
            c._islogin = (src.readString());
            c._country_code = (src.readString());
            c._distance = (src.readString());
            c._photo_cnt = (src.readInt());
            c._visitor_cnt = (src.readInt());
            c._regdate = src.readString();
            c._zzim_cnt = src.readInt();
            c._block_cnt = src.readInt();
            c._tpoint = src.readInt();
            c._sms = (src.readString());
            c._lbs = (src.readString());
            return c;
        }

        // Parcelable needs this to build typed arrays; every element of the returned array starts
        // as null.
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    public int get_photo_cnt() {
        return _photo_cnt;
    }

    public void set_photo_cnt(int _photo_cnt) {
        this._photo_cnt = _photo_cnt;
    }

    public int get_visitor_cnt() {
        return _visitor_cnt;
    }

    public void set_visitor_cnt(int _visitor_cnt) {
        this._visitor_cnt = _visitor_cnt;
    }

    public String get_regdate() {
        return _regdate;
    }

    public void set_regdate(String _regdate) {
        this._regdate = _regdate;
    }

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

    public int get_tpoint() {
        return _tpoint;
    }

    public void set_tpoint(int _tpoint) {
        this._tpoint = _tpoint;
    }

    /**
     * These three scores are not written by writeToParcel, so a User rebuilt through CREATOR holds
     * 0 for each of them.
     */
    private int _jisu_pop;
    private int _jisu_charm;
    private int _jisu_trust;

    public int get_jisu_pop() {
        return _jisu_pop;
    }

    public void set_jisu_pop(int pop) {
        this._jisu_pop = pop;
    }

    public int get_jisu_charm() {
        return _jisu_charm;
    }

    public void set_jisu_charm(int charm) {
        this._jisu_charm = charm;
    }

    public int get_jisu_trust() {
        return _jisu_trust;
    }

    public void set_jisu_trust(int trust) {
        this._jisu_trust = trust;
    }

    /**
     * Declared here but still part of the parcel: _sms and _lbs are the last two strings written
     * and read.
     */
    private String _sms, _lbs;

    public String get_sms() {
        return _sms;
    }

    public void set_sms(String _sms) {
        this._sms = _sms;
    }

    public String get_lbs() {
        return _lbs;
    }

    public void set_lbs(String _lbs) {
        this._lbs = _lbs;
    }
}
