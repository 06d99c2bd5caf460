/*
 * Lets the user type one message and send it, for points, to a batch of users chosen by the
 * current search filters, picking one of four batch sizes. onCreate labels the four size buttons
 * from MSG_ALL_CNT together with BillManager.POINTS and BillManager.DISCOUNTS at the same index. A
 * click first asks CommandManager whether the user has enough points. sendMsg then checks the
 * text, URL-encodes the keyword and message, shows the progress dialog p_dialog and runs
 * MsgAllTask. MsgAllTask POSTs on a background thread, and its onPostExecute closes p_dialog,
 * updates points and billed items, then finishes the screen or shows an error. onResume refreshes
 * the point total, and onResume and onPause switch NotifyManager.isOn.
 */
package com.brisania.g.act;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.google.analytics.tracking.android.EasyTracker;
import com.brisania.g.R;
import com.brisania.g.bean.User;
import com.brisania.g.billing.BillManager;
import com.brisania.g.controller.CommandManager;
import com.brisania.g.controller.NotifyManager;
import com.brisania.g.data.DataManager;
import com.brisania.g.data.UrlManager;
import com.brisania.g.handler.GetMyPointTask;
import com.brisania.g.handler.JSONHandler;
import com.brisania.g.http.HttpConnection;
import com.brisania.g.model.ResponseModel;
import com.brisania.g.ui.DialogManager;
import com.brisania.g.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class MsgAllActivity extends Activity {
	/**
	 * Batch sizes sent as page_size, one per tier; index i goes with BillManager.POINTS[i],
	 * PIDS[i] and DISCOUNTS[i], and with button btn_msg_all0(i+1).
	 */
	private final String[] MSG_ALL_CNT = { "10", "20", "30", "50" };

	private String keyword;
	private EditText et_msg;
	private Button[] mbtn;
	private User myInfo;
	private Dialog p_dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_all);

		// Optional search keyword from the starting intent; sendMsg URL-encodes it, or sends an
		// empty string when it has no characters.
		keyword = getIntent().getStringExtra("keyword");

		et_msg = (EditText) findViewById(R.id.et_msg);

		// 나의 정보 데이터
		myInfo = DataManager.getMyInfo();

		// Slot 0 is the back button and slots 1 to 4 are the tiers, so mbtn[k] for k of 1 or more
		// shows tier k-1; the label code below depends on this order.
		Integer[] mbtn_index = new Integer[] { R.id.btn_prev, R.id.btn_msg_all01, R.id.btn_msg_all02, R.id.btn_msg_all03, R.id.btn_msg_all04 };
		mbtn = new Button[mbtn_index.length];

		for (int i = 0; i < mbtn_index.length; i++) {
			mbtn[i] = (Button) findViewById(mbtn_index[i]);
			mbtn[i].setOnClickListener(mClickListener);
		}

		// Tier 0 uses the single-colour bold label; tiers 1 to 3 use htmlString2, which appends
		// the discount text in a second colour, and Html.fromHtml turns the markup into styled
		// button text.
		final String htmlString = "<b><font color='#3a9807' size='20'>%1$s</font></b>";
		final String htmlString2 = "<b><font color='#3a9807' size='20'>%1$s</font>" + "<font color='#fe7022' size='20'>%2$s</font></b>";

		// The btn_msgall_point text is filled with the batch count "10" and POINTS[0] run through
		// Utils.getNumberFormat, then wrapped in the HTML template.
		String setString = String.format(htmlString, String.format(getString(R.string.btn_msgall_point), MSG_ALL_CNT[0], Utils
				.getNumberFormat(String.valueOf(BillManager.POINTS[0]))));
		mbtn[1].setText(Html.fromHtml(setString));

		setString = String.format(htmlString2,
				String.format(getString(R.string.btn_msgall_point), MSG_ALL_CNT[1], Utils.getNumberFormat(String.valueOf(BillManager.POINTS[1]))),
				String.format(getString(R.string.btn_msgall_point_discount), BillManager.DISCOUNTS[1]));
		mbtn[2].setText(Html.fromHtml(setString));

		setString = String.format(htmlString2,
				String.format(getString(R.string.btn_msgall_point), MSG_ALL_CNT[2], Utils.getNumberFormat(String.valueOf(BillManager.POINTS[2]))),
				String.format(getString(R.string.btn_msgall_point_discount), BillManager.DISCOUNTS[2]));
		mbtn[3].setText(Html.fromHtml(setString));

		setString = String.format(htmlString2,
				String.format(getString(R.string.btn_msgall_point), MSG_ALL_CNT[3], Utils.getNumberFormat(String.valueOf(BillManager.POINTS[3]))),
				String.format(getString(R.string.btn_msgall_point_discount), BillManager.DISCOUNTS[3]));
		mbtn[4].setText(Html.fromHtml(setString));
	}

	/****
	 * 리스너 - 버튼
	 ****/
	View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btn_prev:
				// 이전버튼을 누르면 창이 닫힌다.
				finish();
				break;

			case R.id.btn_msg_all01:
				// The request starts only when checkPoint returns true for this tier's price; each
				// tier pairs its count with its product id.
				if (checkPoint(BillManager.POINTS[0])) sendMsg(MSG_ALL_CNT[0], BillManager.PIDS[0]);
				break;

			case R.id.btn_msg_all02:
				if (checkPoint(BillManager.POINTS[1])) sendMsg(MSG_ALL_CNT[1], BillManager.PIDS[1]);
				break;

			case R.id.btn_msg_all03:
				if (checkPoint(BillManager.POINTS[2])) sendMsg(MSG_ALL_CNT[2], BillManager.PIDS[2]);
				break;

			case R.id.btn_msg_all04:
				if (checkPoint(BillManager.POINTS[3])) sendMsg(MSG_ALL_CNT[3], BillManager.PIDS[3]);
				break;
			}
		}
	};

	/**
	 * Hands the point check to CommandManager with this activity as the context; true lets the
	 * click go on to sendMsg.
	 */
	private boolean checkPoint(int usePoint) {
		return CommandManager.getInstance().checkPoint(this, usePoint);
	}

	private void sendMsg(String page_size, String _pid) {
		// The keyboard is hidden before the empty check, so it closes even when the input is
		// rejected.
		down_keyboard(et_msg);

		// Empty or whitespace-only text shows an OK dialog and returns before any progress dialog
		// or request.
		if (et_msg.getText().toString().trim().length() == 0) {
			DialogManager.getInstance().getOkDialog(this, getString(R.string.msg_input_msg)).show();
			return;
		}

		String msg = et_msg.getText().toString().trim();
		String enc_keyword = keyword;
		try {
			// Both values go into a form body, so they are UTF-8 URL-encoded; if encoding throws,
			// msg keeps the trimmed raw text and enc_keyword keeps keyword.
			enc_keyword = keyword.length() > 0 ? URLEncoder.encode(keyword, "UTF-8") : "";
			msg = URLEncoder.encode(msg, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// ProgressDialog 생성
		p_dialog = DialogManager.getInstance().getProgressDialog(this, getString(R.string.msg_loading));
		// Kept in a field so onPostExecute can close it after the request.
		p_dialog.show();

		// 보내기 실행
		String data = "id=" + myInfo.get_id() + "&s_sex=" + SearchOptActivity.S_SEX + "&s_keyword=" + enc_keyword + "&s_area=" + SearchOptActivity.S_AREA
				+ "&s_age_from=" + SearchOptActivity.S_AGE_FROM + "&s_age_to=" + SearchOptActivity.S_AGE_TO + "&page_size=" + page_size + "&pid=" + _pid
				+ "&msg=" + msg;

		// Overriding onPostExecute here lets the result handler reach p_dialog, myInfo and the
		// activity on the UI thread after doInBackground returns.
		new MsgAllTask() {
			@Override
			protected void onPostExecute(ResponseModel rm) {
				// ProgressDialog Close
				if (p_dialog != null) if (p_dialog.isShowing()) p_dialog.dismiss();

				// A null response means the request or parsing failed. Any result other than "Y"
				// shows the DIALOG_SHOWMSG_AND_FINISH error dialog.
				if (rm == null) Utils.showToast(MsgAllActivity.this, getString(R.string.msg_net_error)); else if (Utils.checkNull(rm.get_result()).equals(
						"Y")) {
					// C 갯수가 1이상 증가할 경우만 갱신함
					if (rm.get_point() > myInfo.get_tpoint()) DataManager.updatePoint(rm.get_point());

					// Passes the whole response to BillManager so its item state follows what the
					// server reported.
					BillManager.setItems(rm);

					Utils.showToast(MsgAllActivity.this, getString(R.string.msg_msg_ok));
					finish();
				} else {
					// The error text travels through the shared DialogManager.obj, so it must be
					// set before createDialog builds the dialog.
					DialogManager.obj = getString(R.string.msg_error);
					DialogManager.getInstance().createDialog(MsgAllActivity.this, DialogManager.DIALOG_SHOWMSG_AND_FINISH).show();
				}
			}
		}.execute(data);
	}

	/**
	 * Sends the prepared form to the message endpoint by POST and parses the reply in POINT_USE
	 * mode; an empty list or any exception returns null.
	 */
	private class MsgAllTask extends AsyncTask<String, Integer, ResponseModel> {
		@Override
		protected ResponseModel doInBackground(String... params) {
			try {
				// 전송방식 : POST
				HttpConnection conn = new HttpConnection();
				String response = conn.getResponseByPost(UrlManager.getUrl("/APP/user_search_msgAll.asp"), params[0]);

				JSONHandler jHandler = new JSONHandler(response, JSONHandler.ParseMode.POINT_USE);
				List<ResponseModel> _rList = jHandler.getResponseModelList();

				// Only the first parsed model is used; any others are ignored.
				if (_rList.size() > 0) return _rList.get(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Closes the soft keyboard attached to the given field's window.
	 */
	private void down_keyboard(EditText et) {
		InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}

	/**********************************************************************
	 * lifecycle
	 **********************************************************************/
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinds drawables from the root layout after the activity is torn down.
		Utils.unbindDrawables(findViewById(R.id._ly_msg_all));
		System.gc();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the point total every time the screen comes back, so the next point check runs
		// on fresh data.
		new GetMyPointTask(this).execute(new Void[0]);

		// noti on
		NotifyManager.isOn = true;

	}

	@Override
	protected void onPause() {
		super.onPause();

		// noti off
		NotifyManager.isOn = false;
	}

	@Override
	protected void onStart() {
		// activityStart here and activityStop in onStop report this screen's visible period to
		// analytics.
		EasyTracker.getInstance(this).activityStart(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		EasyTracker.getInstance(this).activityStop(this);
		super.onStop();
	}
}
