/*
 * Turns user actions into screen changes and server calls, working from shared static state in
 * DataManager, MData's main context, PrefManager and the SingleBookApplication flags. Login and
 * point purchase build ampersand-joined form strings and run them on LoginTask or PointBuyTask,
 * whose onPostExecute dismisses the progress dialog and then routes on the response's errmsg, then
 * its result. Both successful paths raise the stored point total only when the server value is
 * higher and pass the response to BillManager.setItems. The methods dereference
 * DataManager.getMyInfo() directly, so they expect a stored user.
 */
package com.brisania.g.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.brisania.g.HomeActivity;
import com.brisania.g.MainActivity;
import com.brisania.g.R;
import com.brisania.g.SingleBook;
import com.brisania.g.SingleBookApplication;
import com.brisania.g.SingleBookMain;
import com.brisania.g.act.LoginActivity;
import com.brisania.g.act.MyChatActivity;
import com.brisania.g.act.MyZzimActivity;
import com.brisania.g.act.PointActivity;
import com.brisania.g.act.PointBuyGGPActivity;
import com.brisania.g.act.ProfileActivity;
import com.brisania.g.act.SearchActivity;
import com.brisania.g.act.SettingActivity;
import com.brisania.g.act.WebViewActivity;
import com.brisania.g.bean.User;
import com.brisania.g.billing.BillManager;
import com.brisania.g.data.DataManager;
import com.brisania.g.data.MData;
import com.brisania.g.handler.LoginTask;
import com.brisania.g.handler.PointBuyTask;
import com.brisania.g.model.ResponseModel;
import com.brisania.g.setting.PrefManager;
import com.brisania.g.ui.DialogManager;
import com.brisania.g.util.KakaoLink;
import com.brisania.g.util.Kisa;
import com.brisania.g.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import kr.co.eltarex.pas.PASManager;

public class CommandManager {
	/**
	 * Created on the first getInstance call; the class keeps no other fields, so every method
	 * works only from the static managers.
	 */
	private volatile static CommandManager mCommandManager;
	
	public static CommandManager getInstance() {
		if(mCommandManager == null) {
			mCommandManager = new CommandManager();
		}
		return mCommandManager;
	}

	/**
	 * 네트워크 상태 체크
	 */
	public void checkNetwork() {
		// Shows the toast only while NotifyManager.isOn is true, and nothing is returned, so
		// callers cannot branch on the result.
		if(!Utils.isNetworkAvailable(MData.getMainContext()) && NotifyManager.isOn) {
			Utils.showToast(MData.getMainContext(), MData.getMainContext().getString(R.string.msg_net_error));
		}
	}

	/**
	 * 포인트 체크 후 포인트 충전 페이지로 있동 시킨다
	 * 
	 * @PARAM ctx
	 * @PARAM pnt
	 * @return boolean
	 */
	public boolean checkPoint(Context ctx, int pnt) {
		// Returns true when the stored tpoint is at least pnt; otherwise it opens the purchase
		// screen with both values as extras and returns false. Example: tpoint 30 and pnt 50 open
		// the screen and return false, so the caller should not go on with the paid action.
		boolean isEnough = true;

		if (DataManager.getMyInfo().get_tpoint() < pnt) {
			Intent i = new Intent(MData.getMainContext(), PointBuyGGPActivity.class);
			// CLEAR_TOP with SINGLE_TOP reuses an existing purchase screen instead of stacking a
			// second one.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			i.putExtra("tpoint", DataManager.getMyInfo().get_tpoint());
			i.putExtra("usepoint", pnt);
			ctx.startActivity(i);

			isEnough = false;
		}

		return isEnough;
	}

	public Intent getUIIntent(String ui_code) {
		Intent intent = null;
		// When Utils.checkNull gives an empty string, "0" is parsed and the default case opens
		// SingleBookMain; a non-numeric code makes parseInt throw NumberFormatException.
		int ui_code_int = Integer.parseInt(Utils.checkNull(ui_code).equals("") ? "0" : ui_code);
		switch (ui_code_int) {
		case 10:
			intent = new Intent(MData.getMainContext(), SingleBook.class);
			break;
		case 11:
			intent = new Intent(MData.getMainContext(), HomeActivity.class);
			break;
		case 12:
			intent = new Intent(MData.getMainContext(), SingleBookMain.class);
			break;
		case 13:
			intent = new Intent(MData.getMainContext(), SearchActivity.class);
			break;
		case 14:
			intent = new Intent(MData.getMainContext(), MyChatActivity.class);
			break;
		case 15:
			intent = new Intent(MData.getMainContext(), MyZzimActivity.class);
			// Codes 15, 16 and 17 all open MyZzimActivity and differ only in the menu extra, 0, 1
			// or 2.
			intent.putExtra("menu", 0);
			break;
		case 16:
			intent = new Intent(MData.getMainContext(), MyZzimActivity.class);
			intent.putExtra("menu", 1);
			break;
		case 17:
			intent = new Intent(MData.getMainContext(), MyZzimActivity.class);
			intent.putExtra("menu", 2);
			break;
		case 18:
			intent = new Intent(MData.getMainContext(), ProfileActivity.class);
			intent.putExtra("user", DataManager.getMyInfo());
			intent.putExtra("from", "home");
			break;
		case 19:
			intent = new Intent(MData.getMainContext(), PointActivity.class);
			break;
		case 20:
			intent = new Intent(MData.getMainContext(), SettingActivity.class);
			break;
		default:
			intent = new Intent(MData.getMainContext(), SingleBookMain.class);
			break;
		}

		// setFlags replaces any earlier flags, so every screen from this switch is started with
		// SINGLE_TOP alone.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}
	
	/**
	 * 서버로 보낼때 Access정보
	 * 
	 * @return
	 */
	public String getAccessLogData() {
		// Builds a key=value string joined by '&'. Model, address and app name are URL-encoded,
		// and the other values are appended as they come.
		StringBuilder data = new StringBuilder();

		data.append("id=" + DataManager.getMyInfo().get_id());
		// The device id is passed through Kisa.encrypt, while device_token is the raw "C2DM.regId"
		// preference, which defaults to an empty value.
		data.append("&device_id=" + Kisa.encrypt(Utils.getDeviceId(MData.getMainContext())));
		data.append("&device_type=a");
		data.append("&device_token=" + PrefManager.getInstance().getPrefString(MData.getMainContext(), "C2DM.regId", ""));

		// If encoding throws, the remaining fields in this block are skipped, but the fields after
		// the catch are still appended.
		try {
			data.append("&device_model=" + URLEncoder.encode(android.os.Build.MODEL, "UTF-8"));
			data.append("&addr=" + URLEncoder.encode(DataManager.getAddress(), "UTF-8"));
			data.append("&appname=" + URLEncoder.encode(MData.getMainContext().getString(R.string.app_name), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		data.append("&appversion=" + Utils.getSoftwareVersion(MData.getMainContext()));
		data.append("&osversion=" + Build.VERSION.SDK_INT);
		
		 

		data.append("&country_code=" + Utils.getCountryCode(MData.getMainContext()));
		data.append("&latitude=" + String.valueOf(DataManager.getLatitude()));
		data.append("&longitude=" + String.valueOf(DataManager.getLongitude()));

		return data.toString();
	}
	
	public void pointBuyProc(final Activity act, String PID, String PGID, final int buypoint) {
		// The dialog is shown before the request starts and is dismissed at the top of
		// onPostExecute, whatever the outcome.
		final Dialog p_dialog = DialogManager.getInstance().getProgressDialog(act, act.getString(R.string.msg_loading));
		p_dialog.show();
		
		// Captured before the request, so the comparison after the purchase uses the point total
		// from before the purchase.
		final User myInfo = DataManager.getMyInfo();
		
		StringBuilder data = new StringBuilder();
		data.append("id=" + DataManager.getMyInfo().get_id());
		data.append("&pid=" + PID);
		// ptid is always sent with an empty value.
		data.append("&ptid=");
		data.append("&pg=" + PGID);

		new PointBuyTask() {
			@Override
			protected void onPostExecute(ResponseModel rm) {
				if(p_dialog != null && p_dialog.isShowing()) {
					p_dialog.dismiss();
				}
				
				// A null response shows the network-error dialog. A non-empty errmsg is shown
				// ahead of any result check, and result is read only when errmsg is empty.
				if (rm == null) {
					DialogManager.getInstance().createDialog(act, DialogManager.DIALOG_NET_ERROR).show();
				} else {
					if(!Utils.checkNull(rm.get_errmsg()).equals("")) {
						DialogManager.getInstance().getOkDialog(act, rm.get_errmsg()).show();
					} else {
						if(Utils.checkNull(rm.get_result()).equals("Y")) {
							// Only raises the stored total. Example: stored 100 and server 150
							// updates it to 150, while a server value of 80 leaves it at 100.
							if(rm.get_point() > myInfo.get_tpoint()) {
								DataManager.updatePoint(rm.get_point());
							}
							BillManager.setItems(rm);
							
							// The screen closes only on success; on failure it stays open under
							// the failure dialog.
							act.finish();
							
						} else {
							DialogManager.getInstance().getOkDialog(act, act.getString(R.string.msg_fail)).show();
						}
					}
				}
			}
		}.execute(data.toString());
	}
	
	/**
	 * Starts SingleBook with CLEAR_TOP, which removes any activities above an existing SingleBook;
	 * the close extra is left for SingleBook to read, and the calling activity finishes itself as
	 * well.
	 */
	public void finishAll(Activity act) {
		Intent intent = new Intent(act, SingleBook.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("close", true);	
		act.startActivity(intent);
		act.finish();
	}
	
	public void shareWithKakaotalk(Activity act) {
		final KakaoLink kakaoLink = KakaoLink.getLink(act);
		// Does nothing when the KakaoLink helper reports that its intent is not available.
		if(kakaoLink.isAvailableIntent()) {
			try {
				ArrayList<Map<String, String>> metaInfoArray = new ArrayList<Map<String, String>>();		
				// 메시지 추가 정보
				String installUrl = "market://details?id=" + act.getPackageName();
				Map<String, String> metaInfoAndroid = new Hashtable<String, String>(1);
				metaInfoAndroid.put("os", "android");
				metaInfoAndroid.put("devicetype", "phone");
				metaInfoAndroid.put("installurl", installUrl);
				metaInfoAndroid.put("executeurl", "singlebook:");
				metaInfoArray.add(metaInfoAndroid);

				// The version name comes from PackageManager; if the package lookup throws
				// NameNotFoundException, the exception is only logged and no share is opened.
				kakaoLink.openKakaoAppLink(
						act,
						act.getString(R.string.url_kakao_share),
						act.getString(R.string.msg_share_friend),						// 메시지
						act.getPackageName(),						// 앱 아이디
						act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionName,			// 앱 버전
						act.getString(R.string.app_name),						// 표시될 앱 이름
						"UTF-8",									// 인코딩
						metaInfoArray);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * 로그인 처리
	 */
	public void loginProc(final Activity act, final String emailId, String password, final Dialog p_dialog) {
		// The email id, password and device id go through Kisa.encrypt. The push token, app name,
		// model and address are URL-encoded, and the rest is appended raw. The caller owns
		// p_dialog, which is only dismissed here.
		StringBuilder data = new StringBuilder();
		data.append("id=" + Kisa.encrypt(emailId));
		data.append("&password=" + Kisa.encrypt(password));
		data.append("&device_id=" + Kisa.encrypt(Utils.checkNull(Utils.getDeviceId(act.getApplicationContext()))));
		data.append("&device_type=a");
		
		try {
			data.append("&device_token=" + URLEncoder.encode(PrefManager.getInstance().getPrefString(MData.getMainContext(), "C2DM.regId", ""), "UTF-8"));
			data.append("&appname=" + URLEncoder.encode(act.getString(R.string.app_name), "UTF-8"));
			data.append("&device_model=" + URLEncoder.encode(Build.MODEL, "UTF-8"));
			data.append("&addr=" + URLEncoder.encode(DataManager.getAddress(), "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		data.append("&appversion=" + Utils.getSoftwareVersion(MData.getMainContext()));
		data.append("&osversion=" + Build.VERSION.SDK_INT);
		
		data.append("&country_code=" + Utils.getCountryCode(act.getApplicationContext()));
		data.append("&latitude=" + String.valueOf(DataManager.getLatitude()));
		data.append("&longitude=" + String.valueOf(DataManager.getLongitude()));

		new LoginTask() {
			@Override
			protected void onPostExecute(ResponseModel rm) {
				if(p_dialog != null && p_dialog.isShowing()) {
					p_dialog.dismiss();
				}
				
				// With a null response, no message is shown; only the dialog is dismissed, unlike
				// pointBuyProc, which shows an error dialog.
				if(rm != null) {
					if(!Utils.checkNull(rm.get_errmsg()).equals("")) {
						Utils.showToast(act, rm.get_errmsg());
					} else {
						if(Utils.checkNull(rm.get_result()).equals("Y")) {
							// The user is stored before SingleBookMain starts, so the next screen
							// reads the new login data.
							loginSet(emailId, rm);
							
							Intent intent = new Intent(MData.getMainContext(), SingleBookMain.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							act.startActivity(intent);
							
							act.finish();
						} else {
							Utils.showToast(act, act.getString(R.string.msg_login_fail));
						}
					}
				}
			}			
		}.execute(data.toString());
	}
	
	/**
	 * Converts the response into a User and updates or inserts the single stored user, depending
	 * on whether one exists. It then records the email as joined, sets the logged-in flag and
	 * compares rm's point with the converted user's tpoint before handing rm to BillManager.
	 */
	public void loginSet(String emailId, ResponseModel rm) {
		User myInfo = DataManager.convertToUser(rm);

		if(DataManager.isExistMyInfo()) {
			DataManager.updateMyInfo(myInfo);
		} else {
			DataManager.insertMyInfo(myInfo);
		}
		
		PrefManager.getInstance().setIsJoin(MData.getMainContext(), emailId);
		PrefManager.getInstance().setIsLogin(MData.getMainContext());
		
		if(rm.get_point() > myInfo.get_tpoint()) {
			DataManager.updatePoint(rm.get_point());
		}
		BillManager.setItems(rm);
	}
	
	public void startPAS(Activity act)	{
		Intent intent_start_PAS = new Intent(act, WebViewActivity.class);
		// Both the app-list URL and the cpcode extra use the same "singlebook" code.
		intent_start_PAS.putExtra("url", PASManager.getInstance().getPasAppListUrl(act, "singlebook"));
		intent_start_PAS.putExtra("cpcode", "singlebook");
		intent_start_PAS.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		act.startActivity(intent_start_PAS);
	}
	
	/**
	 * Checks three states in order: not joined opens MainActivity, joined but not logged in opens
	 * LoginActivity, and only when both flags are set does it return true without starting a
	 * screen.
	 */
	public boolean checkLogin(Activity act) {
		boolean result = false;
		if (!SingleBookApplication.isJoin) {
			Intent intent = new Intent(act, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			act.startActivity(intent);
		} else if (!SingleBookApplication.isLogin) {
			Intent intent = new Intent(act, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			act.startActivity(intent);
		} else
			result = true;
		return result;
	}
	
	/**
	 * Returns true at most once an hour, measured from the last true result: a stored 0 or more
	 * than 3,600,000 ms since the stored time saves the current time and returns true. Example:
	 * stored at 10:00, a call at 10:30 returns false and one at 11:01 returns true and resets the
	 * time. The same "lastJogin" key is read and written, so both must stay identical.
	 */
	public boolean checkLastLoginTime() {
		long lastJoin = PrefManager.getInstance().getPrefLong(MData.getMainContext(), "lastJogin", 0);
		if(lastJoin == 0 || (System.currentTimeMillis() - lastJoin) > 60 * 60 * 1000) {
			PrefManager.getInstance().setPref(MData.getMainContext(), "lastJogin", System.currentTimeMillis());
			return true;
		}
		return false;
	}
}
