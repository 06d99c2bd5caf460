/*
 * Holds six String values for one user and moves them across component or process boundaries
 * through Android's Parcel mechanism. writeToParcel writes the fields in a fixed order, and
 * CREATOR reads them back in that same order into a new instance, so the two must change together.
 */
package com.brisania.g.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Session implements Parcelable {
	private String _id = "";
	private String _nickname = "";
	private String _sex = "";
	private String _phone_no = "";
	/**
	 * _uid has no initializer, so it is null until set; Parcel.writeString and readString carry
	 * null through unchanged.
	 */
	private String _uid;
	private String _isLogin = "N";
	
	@Override
	public int describeContents() {
		return 1;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {		
		// The order here must match the reads in createFromParcel; inserting a field in only one
		// place shifts every later value into the wrong field.
		dest.writeString(_id);
		dest.writeString(_nickname);
		dest.writeString(_sex);
		dest.writeString(_phone_no);
		dest.writeString(_uid);
		dest.writeString(_isLogin);
	}

	public static final Parcelable.Creator<Session> CREATOR = new Parcelable.Creator<Session>() {
		@Override
		public Session createFromParcel(Parcel src) {
			Session session = new Session();
			session._id = src.readString();
			session._nickname = src.readString();
			session._sex = src.readString();
			session._phone_no = src.readString();
			session._uid = src.readString();
			session._isLogin = src.readString();
			
			return session;
		}

		@Override
		public Session[] newArray(int size) {
			return new Session[size];
		}
	};

	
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

	public String get_uid() {
		return _uid;
	}

	public void set_uid(String _uid) {
		this._uid = _uid;
	}

	public void set_isLogin(String _isLogin) {
		this._isLogin = _isLogin;
	}

	public String get_isLogin() {
		return _isLogin;
	}

}
