/*
 * Plain mutable record for one app: index, name, pid, icon file name, loaded icon drawable and
 * reward, read and written through getters and setters that do no checking.
 */
package kr.co.eltarex.pas;

import android.graphics.drawable.Drawable;

public class APP {
	private int idx;
	private String app_name;
	private String pid;
	private String icon_filename;
	/**
	 * Kept apart from icon_filename; neither setter fills in the other, so callers set each one
	 * themselves.
	 */
	private Drawable icon;
	private int reward; 
	
	public int getIdx() {
		return idx;
	}
	public void setIdx(int idx) {
		this.idx = idx;
	}
	public String getApp_name() {
		return app_name;
	}
	public void setApp_name(String app_name) {
		this.app_name = app_name;
	}
	public String getPid() {
		return pid;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public String getIcon_filename() {
		return icon_filename;
	}
	public void setIcon_filename(String icon_filename) {
		this.icon_filename = icon_filename;
	}
	public Drawable getIcon() {
		return icon;
	}
	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
	public int getReward() {
		return reward;
	}
	public void setReward(int reward) {
		this.reward = reward;
	}
	
}
