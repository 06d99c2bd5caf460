/*
 * Plain data holder for the chat screens. Fields are filled through setters and read through
 * getters, with no checks or conversion, so every field stays null, and idx stays 0, until it is
 * set. Dates and age are kept as strings.
 */
package com.brisania.g.bean;

/**
 * One chat message (a mess_log row) or one chat partner (a user_info row: sender_id is the
 * partner's id, sender the nickname, regdate the last message time).
 */
public class MMessage {

	/**
	 * idx and photo1 have setters only, so nothing outside can read them back through this class.
	 */
	private int idx;
	private String sender_id;
	private String receive_id;
	private String sender;
	private String message;
	private String mtype;
	private String senddate;
	private String regdate;
	private String sex;
	private String age;
	private String photo;
	private String photo1;

	public void setIdx(int idx) {
		this.idx = idx;
	}

	public String getSender_id() {
		return sender_id;
	}

	public void setSender_id(String sender_id) {
		this.sender_id = sender_id;
	}

	public String getReceive_id() {
		return receive_id;
	}

	public void setReceive_id(String receive_id) {
		this.receive_id = receive_id;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMtype() {
		return mtype;
	}

	public void setMtype(String mtype) {
		this.mtype = mtype;
	}

	public String getSenddate() {
		return senddate;
	}

	public void setSenddate(String senddate) {
		this.senddate = senddate;
	}

	public String getRegdate() {
		return regdate;
	}

	public void setRegdate(String regdate) {
		this.regdate = regdate;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public void setPhoto1(String photo1) {
		this.photo1 = photo1;
	}
}
