/*
 * Settings screen that shows the stored alert, sound, vibration and location preferences as check
 * marks and writes each tap back to PrefManager. Alert and location taps also post both flags to
 * the server through SettingTask. It also handles account actions: logout, password change,
 * leaving, the block list, the market rating page and the share button. Password change and
 * leaving post through PostResultTask, and a successful leave clears local data and returns to
 * SingleBook. The shared p_dialog field holds whichever progress dialog was shown last. The home
 * button and back key both go through goHome.
 */
package com.brisania.g.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.brisania.g.HomeActivity;
import com.brisania.g.R;
import com.brisania.g.SingleBook;
import com.brisania.g.controller.CommandManager;
import com.brisania.g.controller.NotifyManager;
import com.brisania.g.data.DataManager;
import com.brisania.g.data.MData;
import com.brisania.g.data.MarketType;
import com.brisania.g.data.UrlManager;
import com.brisania.g.handler.JSONHandler;
import com.brisania.g.handler.PostResultTask;
import com.brisania.g.http.HttpConnection;
import com.brisania.g.model.ResponseModel;
import com.brisania.g.setting.PrefManager;
import com.brisania.g.ui.DialogManager;
import kr.co.milavia.sdk.util.ALog;
import com.brisania.g.util.KakaoLink;
import com.brisania.g.util.Kisa;
import com.brisania.g.util.Utils;

import java.util.List;

public class SettingActivity extends Activity {
	/**
	 * The six plain buttons wired in onCreate, in the same order as mbtn_index.
	 */
	private Button[] mbtn;

	/**
	 * Sound and vibration are enabled only while setAlim is checked; setGroupEnable keeps the
	 * three in step.
	 */
	private CheckedTextView setAlim, setSound, setVib;

	/**
	 * The user id, read from DataManager at the end of onCreate and placed first in every request
	 * body.
	 */
	private String myId;

	/**
	 * Shared by the sync, password and leave requests; each one overwrites it, and each
	 * onPostExecute dismisses whatever dialog it refers to at that moment.
	 */
	private Dialog p_dialog;

	/**
	 * The handler flips each mark itself. Every toggle branch reads the box's current state,
	 * stores the opposite in the preferences and then sets the box to match.
	 */
	View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_home:
				goHome();
				break;
			case R.id.setting_alim:
				// Example of a tap while the alert box is checked: isAlim becomes false and the
				// sound and vibration boxes are cleared and disabled, but their stored preferences
				// stay unchanged. The sync then sends alim=0.
				if (setAlim.isChecked()) {
					PrefManager.getInstance().putBoolean(MData.getMainContext(),
							"isAlim", false);
					setGroupEnable(false);
				} else {
					PrefManager.getInstance().putBoolean(MData.getMainContext(),
							"isAlim", true);
					setGroupEnable(true);
				}
				synchSetting();

				break;
			case R.id.setting_sound:
				// Sound and vibration change only the local preference; nothing is sent to the
				// server.
				if (setSound.isChecked()) {
					PrefManager.getInstance().putBoolean(MData.getMainContext(),
							"isSound", false);
					setSound.setChecked(false);
				} else {
					PrefManager.getInstance().putBoolean(MData.getMainContext(),
							"isSound", true);
					setSound.setChecked(true);
				}

				break;
			case R.id.setting_vib:
				if (setVib.isChecked()) {
					PrefManager.getInstance().putBoolean(MData.getMainContext(),
							"isVibration", false);
					setVib.setChecked(false);
				} else {
					PrefManager.getInstance().putBoolean(MData.getMainContext(),
							"isVibration", true);
					setVib.setChecked(true);
				}

				break;
			case R.id.btn_kakao:
				CommandManager.getInstance().shareWithKakaotalk(SettingActivity.this);
				break;
			case R.id.setting_logout:
				// CLEAR_TOP drops any activities above an existing SingleBook, and finish removes
				// this screen as well.
				PrefManager.getInstance().logOut(MData.getMainContext());
				Intent i = new Intent(MData.getMainContext(), SingleBook.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
				finish();
				break;
			case R.id.setting_changepass:
				changePassword();
				break;
			case R.id.setting_memout:
				memOut();
				break;
			case R.id.setting_manblock:
				Intent blockIntent = new Intent(MData.getMainContext(), UserBlockActivity.class);
				blockIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(blockIntent);
				break;
			case R.id.setting_rating:
				MarketType.goGoogleMarketApp(SettingActivity.this, getApplication()
						.getPackageName());
				break;
			case R.id.setting_lbs:
				// Goes through the clicked view because setLbs exists only as a local in onCreate.
				// Like the alert toggle, it is synced afterwards.
				if (((CheckedTextView) v).isChecked()) {
					PrefManager.getInstance().putBoolean(MData.getMainContext(),
							"isLbs", false);
					((CheckedTextView) v).setChecked(false);
				} else {
					PrefManager.getInstance().putBoolean(MData.getMainContext(),
							"isLbs", true);
					((CheckedTextView) v).setChecked(true);
				}
				synchSetting();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setting);

		setAlim = (CheckedTextView) findViewById(R.id.setting_alim);
		setSound = (CheckedTextView) findViewById(R.id.setting_sound);
		setVib = (CheckedTextView) findViewById(R.id.setting_vib);
		CheckedTextView setLbs = (CheckedTextView) findViewById(R.id.setting_lbs);
		// A missing isLbs counts as on.
		setMark(setLbs, PrefManager.getInstance().getPrefBoolean(MData.getMainContext(), "isLbs", true));

		TextView tv_version = (TextView) findViewById(R.id.setting_version);
		tv_version.setText(String.format(getString(R.string.setting_version), Utils.getSoftwareVersion(MData.getMainContext())));

		// Every id here is cast to Button in the loop below. The share button is wired separately
		// and only when sharing is available.
		Integer[] mbtn_index = { R.id.btn_home, R.id.setting_logout, R.id.setting_changepass,
				R.id.setting_manblock, R.id.setting_memout, R.id.setting_rating };

		mbtn = new Button[mbtn_index.length];
		for (int i = 0; i < mbtn_index.length; i++) {
			mbtn[i] = (Button) findViewById(mbtn_index[i]);
			mbtn[i].setOnClickListener(mClickListener);
		}

		setAlim.setOnClickListener(mClickListener);
		setSound.setOnClickListener(mClickListener);
		setVib.setOnClickListener(mClickListener);
		setLbs.setOnClickListener(mClickListener);

		// Marks are drawn from preferences only when alerts are on; with alerts off the sound and
		// vibration boxes are cleared and disabled. A missing isAlim counts as on.
		if (PrefManager.getInstance().getPrefBoolean(MData.getMainContext(), "isAlim",
				true)) {
			initDraw();
		} else {
			setGroupEnable(false);
		}

		// The share row is made visible and wired only when KakaoLink reports its intent as
		// available. Otherwise it keeps the visibility the layout gives it.
		KakaoLink kakaoLink = KakaoLink.getLink(getApplicationContext());
		if (kakaoLink.isAvailableIntent()) {
			LinearLayout ly_kakao = (LinearLayout) findViewById(R.id.ly_kakao);
			ly_kakao.setVisibility(View.VISIBLE);
			Button btn_kakao = (Button) findViewById(R.id.btn_kakao);
			btn_kakao.setOnClickListener(mClickListener);
		}
		
		myId = DataManager.getMyInfo().get_id();
	}

	/**
	 * Encodes a flag for the form body: true becomes "1" and false becomes "0".
	 */
	private String convertBooleanToVal(boolean bool) {
		return bool ? "1" : "0";
	}

	private void synchSetting() {
		// The body is built from the stored preferences, not from the box states, and both flags
		// default to true. Example: alerts off and location on gives "id=" + myId +
		// "&alim=0&lbs=1".
		String data = "id=" + myId + "&alim=" + convertBooleanToVal(PrefManager.getInstance().getPrefBoolean(MData.getMainContext(), "isAlim", true)) + "&lbs=" + convertBooleanToVal(PrefManager.getInstance().getPrefBoolean(MData.getMainContext(), "isLbs", true));

		// The progress dialog is dismissed whatever the response. The task swallows exceptions
		// and returns null, and a failed sync then shows the failure message.
		p_dialog = DialogManager.getInstance().getProgressDialog(this, getString(R.string.msg_loading));
		p_dialog.show();
		new SettingTask() {
			protected void onPostExecute(ResponseModel result) {
				if (p_dialog != null && p_dialog.isShowing()) {
					p_dialog.dismiss();
				}
				// Only a null result counts as a failure; a non-null model is not checked further.
				if (result == null) {
					Utils.showToast(SettingActivity.this, getString(R.string.msg_fail));
				}
			}
		}.execute(new String[] { UrlManager.getUrl("/APP/setting.asp"), data });
	}

	/**
	 * params[0] is the URL and params[1] is the form body. The task posts them, parses the
	 * response in ONLY_RESULT mode and returns the first model. It returns null when the list is
	 * empty or when any exception is thrown.
	 */
	private class SettingTask extends AsyncTask<String, Integer, ResponseModel> {
		@Override
		protected ResponseModel doInBackground(String... params) {
			ResponseModel _result = null;
			try {
				HttpConnection conn = new HttpConnection();
				String response = conn.getResponseByPost(params[0], params[1]);
				JSONHandler jHandler = new JSONHandler(response, JSONHandler.ParseMode.ONLY_RESULT);
				List<ResponseModel> _rList = jHandler.getResponseModelList();
				if (_rList.size() > 0) {
					_result = _rList.get(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return _result;
		}
	}

	/**
	 * Returns true only when the trimmed text is non-empty, so a field of spaces counts as empty.
	 */
	private boolean checkPassword(EditText et) {
		return !et.getText().toString().trim().equals("");
	}

	/**
	 * Shows a dialog with the current and new password fields. On OK both fields must be
	 * non-empty. Both values are then trimmed, passed through Kisa.encrypt and posted with the id
	 * to the password change endpoint.
	 */
	private void changePassword() {
		final View layout = LayoutInflater.from(this).inflate(R.layout.change_pass_dialog, null);
		final EditText et_pass_now = (EditText) layout.findViewById(R.id.et_pass_now);
		final EditText et_pass_new = (EditText) layout.findViewById(R.id.et_pass_new);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The input dialog is closed first, so it is gone whether the request goes out or
				// the prompt to enter a password is shown.
				dialog.dismiss();
				if (checkPassword(et_pass_now) && checkPassword(et_pass_new)) {
					p_dialog = DialogManager.getInstance().getProgressDialog(SettingActivity.this, getString(R.string.msg_loading));
					p_dialog.show();

					String data = "id=" + myId + "&pass=" + Kisa.encrypt(et_pass_now.getText().toString().trim()) + "&new_pass=" + Kisa.encrypt(et_pass_new.getText().toString().trim());

					new PostResultTask() {
						@Override
						protected void onPostExecute(ResponseModel rm) {
							if (p_dialog != null && p_dialog.isShowing()) {
								p_dialog.dismiss();
							}
							if (rm != null) {
								// Response priority: a non-empty errmsg is shown as it stands;
								// otherwise result "Y" shows the modified message; any other
								// result, or a null model, shows the generic failure.
								if (!Utils.checkNull(rm.get_errmsg()).equals("")) {
									Utils.showToast(SettingActivity.this, rm.get_errmsg());
								} else if (Utils.checkNull(rm.get_result()).equals("Y")) {
									Utils.showToast(SettingActivity.this, getString(R.string.msg_modify));
								} else {
									Utils.showToast(SettingActivity.this, getString(R.string.msg_fail));
								}
							} else {
								Utils.showToast(SettingActivity.this, getString(R.string.msg_fail));
							}
						}
					}.execute(new String[] { UrlManager.getUrl("/APP/profile_change_password_v2.asp"), data });

				} else {
					DialogManager.getInstance().getOkDialog(SettingActivity.this, getString(R.string.msg_input_password)).show();
				}
			}
		});
		builder.setNegativeButton(R.string.btn_cancel, null);

		builder.setView(layout);
		builder.create().show();
	}

	/**
	 * Asks for confirmation, then posts only the id to the leave endpoint. The response is handled
	 * with the same priority as the password change, and only result "Y" goes on to memOutProc.
	 */
	private void memOut() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.msg_mem_out);

		builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				p_dialog = DialogManager.getInstance().getProgressDialog(SettingActivity.this, getString(R.string.msg_loading));
				p_dialog.show();

				String data = "id=" + myId;

				new PostResultTask() {
					@Override
					protected void onPostExecute(ResponseModel rm) {
						if (p_dialog != null && p_dialog.isShowing()) {
							p_dialog.dismiss();
						}
						if (rm != null) {
							if (!Utils.checkNull(rm.get_errmsg()).equals("")) {
								Utils.showToast(SettingActivity.this, rm.get_errmsg());
							} else if (Utils.checkNull(rm.get_result()).equals("Y")) {
								Utils.showToast(SettingActivity.this, getString(R.string.msg_mem_out_ok));
								memOutProc();
							} else {
								Utils.showToast(SettingActivity.this, getString(R.string.msg_fail));
							}
						} else {
							Utils.showToast(SettingActivity.this, getString(R.string.msg_fail));
						}
					}
				}.execute(new String[] { UrlManager.getUrl("/APP/user_leave.asp"), data });
			}
		});
		builder.setNegativeButton(R.string.btn_cancel, null);
		builder.create().show();
	}

	/**
	 * Clears member data from both the preferences and DataManager, then returns to SingleBook the
	 * same way logout does.
	 */
	private void memOutProc() {
		PrefManager.getInstance().memberOut(MData.getMainContext());
		DataManager.memberOut();

		Intent i = new Intent(MData.getMainContext(), SingleBook.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(i);
		finish();
	}

	/**
	 * Enabling redraws all three marks from the preferences through initDraw, so sound and
	 * vibration get back their stored values. Disabling only clears and locks the marks and leaves
	 * the preferences untouched.
	 */
	private void setGroupEnable(boolean isEnable) {
		if (isEnable) {
			setAlim.setChecked(true);
			setSound.setEnabled(true);
			setVib.setEnabled(true);
			initDraw();
		} else {
			setAlim.setChecked(false);
			setSound.setEnabled(false);
			setVib.setEnabled(false);
			setSound.setChecked(false);
			setVib.setChecked(false);
		}
	}

	/**
	 * Any missing key is drawn as checked.
	 */
	private void initDraw() {
		setMark(
				setAlim,
				PrefManager.getInstance().getPrefBoolean(MData.getMainContext(),
						"isAlim", true));
		setMark(
				setSound,
				PrefManager.getInstance().getPrefBoolean(MData.getMainContext(),
						"isSound", true));
		setMark(
				setVib,
				PrefManager.getInstance().getPrefBoolean(MData.getMainContext(),
						"isVibration", true));
	}

	private void setMark(CheckedTextView v, boolean ischecked) {
		v.setChecked(ischecked);
	}

	/**
	 * When NotifyManager.isMain is true, the screen simply finishes. Otherwise it opens
	 * HomeActivity with CLEAR_TOP and SINGLE_TOP, so an existing home instance is reused, and then
	 * finishes.
	 */
	private void goHome() {
		ALog.d(NotifyManager.isMain + "");
		if (NotifyManager.isMain) {
			finish();
		} else {
			Intent i = new Intent(MData.getMainContext(), HomeActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(i);
			finish();
		}
	}

	/**
	 * The back key takes the same path as the home button.
	 */
	@Override
	public void onBackPressed() {
		goHome();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Releases the drawables under the root layout before asking the VM to collect garbage.
		Utils.unbindDrawables(findViewById(R.id._ly_setting));
		System.gc();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// isOn is true only between onResume and onPause of this screen.
		NotifyManager.isOn = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		NotifyManager.isOn = false;
	}

	@Override
	protected void onStart() {
		// Analytics tracking starts before super.onStart and stops before super.onStop.
		EasyTracker.getInstance(this).activityStart(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		EasyTracker.getInstance(this).activityStop(this);
		super.onStop();
	}
}
