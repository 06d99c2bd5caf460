/*
 * Shows one photo with its comment list and lets the user post a new comment. onCreate reads the
 * extras, stops early when no user is passed, loads the photo, wires the editor's done key and the
 * footer buttons, and fills the list through getContent. postComment sends the text with
 * HttpConnection, and the reply comes back on mhandler. A "Y" result clears the input and calls
 * getContent again to reload the list. Leaving through the prev button or the back key hands the
 * caller the entry position and the current comment count.
 */
package com.brisania.g.act;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.rentanix.adlib.AdlibActivity;
import com.brisania.g.R;
import com.brisania.g.adapter.PCommentListAdapter;
import com.brisania.g.bean.User;
import com.brisania.g.controller.NotifyManager;
import com.brisania.g.data.DataManager;
import com.brisania.g.data.UrlManager;
import com.brisania.g.handler.JSONHandler;
import com.brisania.g.http.HttpConnection;
import com.brisania.g.model.ResponseModel;
import com.brisania.g.ui.DialogManager;
import com.brisania.g.util.ImageDownloader;
import com.brisania.g.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 사진 댓글 보여주기
 */
public class PhotoComment extends AdlibActivity {
	/**
	 * Gets a new adapter on each getContent call; sendResult reads the comment count from
	 * whichever adapter is current.
	 */
	private ListView lv;
	private User myInfo;
	/**
	 * _position is returned unchanged in the result so the caller can find its entry; pidx keys
	 * both the list query and the post.
	 */
	private int _position, pidx;
	private EditText et_comment;
	/**
	 * A new dialog is created for each post and dismissed by mhandler on either ERROR or SUCCEED.
	 */
	private ProgressDialog p_dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setAdlibKey("YOUR_ADLIB_KEY");
		setContentView(R.layout.photo_comment);

		Bundle bundle = getIntent().getExtras();
		User user = bundle.getParcelable("user");
		// The user extra is only checked for presence; myInfo is taken from DataManager instead.
		if (user == null) {
			Utils.showToast(PhotoComment.this, getString(R.string.msg_error));
			finish();
		} else {
			myInfo = DataManager.getMyInfo();
			_position = bundle.getInt("position");
			pidx = bundle.getInt("pidx");

			// 사진
			String photo = bundle.getString("photo");
			ImageDownloader imageDownloader = new ImageDownloader();
			ImageView imgv_photo = (ImageView) findViewById(R.id.imgv_photo);
			// When checkNull maps the photo extra to an empty string, no download starts and the
			// ImageView keeps its layout content.
			if(!Utils.checkNull(photo).equals("")) {
				imageDownloader.download(photo, imgv_photo);
			}

			// 입력한 메세지
			et_comment = (EditText) findViewById(R.id.comment);
			et_comment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						postComment();
					}
					// Returning false leaves the editor's default handling of the action in place
					// after the post has been started.
					return false;
				}
			});

			// listview
			lv = (ListView) findViewById(R.id.lv_main);

			// footer button
			Button btn_prev = (Button) findViewById(R.id.btn_prev);
			btn_prev.setOnClickListener(mClickListener);
			Button btn_ok = (Button) findViewById(R.id.btn_ok);
			btn_ok.setOnClickListener(mClickListener);

			// 댓글 목록
			getContent();

			setAdsContainer(R.id.ads);
		}
	}

	private void getContent() {
		// Only the fixed id and pidx query parameters are used, and neither is URL-encoded.
		String url = UrlManager.getUrl("/APP/photo_comment_list.asp") + "?" + "id=" + myInfo.get_id() + "&pidx=" + pidx;

		// Each call builds a fresh adapter from the URL, so this one method serves both the first
		// load and the refresh after a successful post.
		PCommentListAdapter adapter = new PCommentListAdapter(this, url);
		lv.setAdapter(adapter);

	}

	View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_ok:
				postComment();
				break;
			case R.id.btn_prev:
				// setResult has to run before finish for the caller to receive the position and
				// count.
				sendResult();
				finish();
				break;
			}
		}
	};

	private void postComment() {
		// The keyboard is hidden before validation, so it also closes when the empty-input dialog
		// appears.
		down_keyboard(et_comment);

		// 오류 체크
		if (et_comment.getText().toString().trim().length() == 0) {
			DialogManager.getInstance().getOkDialog(this, getString(R.string.msg_input_msg)).show();
		} else {
			p_dialog = DialogManager.getInstance().getProgressDialog(this, getString(R.string.msg_loading));
			p_dialog.show();

			// comment
			String comment = et_comment.getText().toString().trim();
			try {
				// Encoding keeps '&', '=' and spaces in the comment from breaking the form body;
				// for example "a&b c" is sent as "a%26b+c".
				comment = URLEncoder.encode(comment, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			HttpConnection conn = new HttpConnection(mhandler);
			// Only the comment is encoded; id and pidx are concatenated as they are.
			String data = "id=" + myInfo.get_id() + "&comment=" + comment + "&pidx=" + pidx;

			conn.post(UrlManager.getUrl("/APP/photo_comment.asp"), data);
		}
	}

	/**
	 * HttpConnection.ERROR means a network error and HttpConnection.SUCCEED means a response whose
	 * body is the String in obj. Both dismiss the progress dialog; other codes are ignored.
	 */
	public Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpConnection.ERROR: // 네트워크 오류
				if ((p_dialog != null) && p_dialog.isShowing()) {
					p_dialog.dismiss();
				}

				DialogManager.getInstance().getOkDialog(PhotoComment.this, getString(R.string.msg_net_error)).show();
				break;

			case HttpConnection.SUCCEED: // 응답 수신
				if ((p_dialog != null) && p_dialog.isShowing()) {
					p_dialog.dismiss();
				}

				// Only the result fields are parsed, and only the first model is read; an empty
				// list shows nothing once the dialog has been dismissed.
				JSONHandler jHandler = new JSONHandler((String) msg.obj, JSONHandler.ParseMode.ONLY_RESULT);
				ArrayList<ResponseModel> responseModelList = jHandler.getResponseModelList();

				if( responseModelList.size() > 0 ) {
					ResponseModel rm = responseModelList.get(0);

					// err 처리
					if( ! Utils.checkNull(rm.get_errmsg()).equals("") ) {
						DialogManager.getInstance().getOkDialog(PhotoComment.this, rm.get_errmsg()).show();
					} else {
						// Only "Y" counts as success; any other value shows the failure dialog and
						// keeps the typed text.
						if( Utils.checkNull(rm.get_result()).equals("Y") ) {
							Utils.showToast(PhotoComment.this, getString(R.string.msg_ok));

							// 메세지 클리어
							et_comment.setText("");

							// 리스트 리프레쉬
							getContent();
						} else {
							DialogManager.getInstance().getOkDialog(PhotoComment.this, getString(R.string.msg_fail)).show();
						}
					}
				}
				break;
			}
		}
	};

	private void down_keyboard(EditText et) {
		InputMethodManager mgr = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}

	private void sendResult() {
		Intent i = new Intent();
		i.putExtra("position", _position);
		// The count is taken from the adapter's current size, so a new comment is included only
		// after the refresh triggered on success.
		i.putExtra("comment_cnt", lv.getAdapter().getCount());
		setResult(RESULT_OK, i);
	}

	@Override
	public void onBackPressed() {
		sendResult();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy(); 
		// Unbinds the drawables under the root layout once the activity is gone; System.gc only
		// asks the runtime to collect.
		Utils.unbindDrawables(findViewById(R.id._ly_photo_comment));
		System.gc();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shared static flag that is true while this screen is in the foreground and cleared again
		// in onPause.
		NotifyManager.isOn = true;
	}
	@Override
	protected void onPause() {
		super.onPause();
		NotifyManager.isOn = false;
	}

	@Override
	protected void onStart() {
		// Analytics tracking starts in onStart and stops in onStop, keeping the calls paired with
		// the visible lifetime.
		EasyTracker.getInstance(this).activityStart(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		EasyTracker.getInstance(this).activityStop(this);
		super.onStop();
	}
}
