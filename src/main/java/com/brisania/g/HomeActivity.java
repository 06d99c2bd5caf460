package com.brisania.g;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.brisania.g.act.AlimActivity;
import com.brisania.g.act.MyChatActivity;
import com.brisania.g.act.MyZzimActivity;
import com.brisania.g.act.PointActivity;
import com.brisania.g.act.ProfileActivity;
import com.brisania.g.act.SearchActivity;
import com.brisania.g.act.SettingActivity;
import com.brisania.g.bean.User;
import com.brisania.g.billing.BillManager;
import com.brisania.g.controller.CommandManager;
import com.brisania.g.controller.NotifyManager;
import com.brisania.g.data.DataManager;
import com.brisania.g.data.MData;
import com.brisania.g.data.UrlManager;
import com.brisania.g.handler.AlimTask;
import com.brisania.g.handler.JSONHandler;
import com.brisania.g.http.HttpConnection;
import com.brisania.g.model.ResponseModel;
import com.brisania.g.ui.DialogManager;
import com.brisania.g.util.Utils;

import java.util.List;

/**
 * Home menu screen. It keeps the unread chat badge, the alim badge and the zzimme/viewme counts up
 * to date while logged in.
 */
public class HomeActivity extends Activity {
	private boolean backPressedOnce = false;
	private int viewMeCnt = 0;
	private int zzimMeCnt = 0;

	private Button[] mbtn;

	private User myInfo;
	private TextView tv_alim_num;
	private FrameLayout ly_alim_num;
	private ImageButton imgbtn_chat_cnt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		myInfo = DataManager.getMyInfo();

		ly_alim_num = (FrameLayout) findViewById(R.id.ly_msg_alim_num);
		tv_alim_num = (TextView) findViewById(R.id.tv_alim_num);
		
		imgbtn_chat_cnt = (ImageButton) findViewById(R.id.btn_chat_cnt);		
		imgbtn_chat_cnt.setOnClickListener(mClickListener);

		// Every id must exist in R.layout.home, or setOnClickListener throws on a null button.
		Integer[] mbtn_index = { R.id.menu_01, R.id.menu_02, R.id.menu_03, R.id.menu_04, R.id.menu_05, R.id.menu_06,
				R.id.menu_07, R.id.menu_08, R.id.menu_09 };
		mbtn = new Button[mbtn_index.length];
		for (int i = 0; i < mbtn_index.length; i++) {
			mbtn[i] = (Button) findViewById(mbtn_index[i]);
			mbtn[i].setOnClickListener(mClickListener);
		}
		if (SingleBookApplication.isLogin) {
			new AlimTask().execute();
		}

		FrameLayout ly_alim = (FrameLayout) findViewById(R.id.ly_alim); 
		ly_alim.setOnClickListener(mClickListener);

		/*------------------------------------Receiver Part------------------------------------*/
		// 리시버 등록하자.
		IntentFilter intentFilter = new IntentFilter(MData.ACTION_MSG_POP);
		// Registered here and unregistered in onDestroy. Keep the pair matched, and keep the
		// action string equal to the one used when sending.
		this.registerReceiver(popupReceiver, intentFilter);
	}

	private void redrawChatCnt(){
		final int ur_cnt = DataManager.getUnReadMessageCount();
			// Badge is capped at two digits: 150 unread shows "99". Zero hides it with INVISIBLE,
			// which keeps its layout space, unlike GONE in drawAlimCnt.
			if( ur_cnt > 0){
				ly_alim_num.setVisibility(View.VISIBLE);
				if (ur_cnt > 99){
					tv_alim_num.setText("99");
				}else{
					tv_alim_num.setText(String.valueOf(ur_cnt));
				}
			}else{
				ly_alim_num.setVisibility(View.INVISIBLE);
			}
	}

	View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ly_alim:
				if (CommandManager.getInstance().checkLogin(HomeActivity.this)) {
					Intent i = new Intent(MData.getMainContext(), AlimActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					HomeActivity.this.startActivity(i);
				}
				break;
			case R.id.menu_01:
				Intent i = new Intent(MData.getMainContext(), SingleBookMain.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				HomeActivity.this.startActivity(i);
				break;
			case R.id.menu_02:
				i = new Intent(MData.getMainContext(), SearchActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				HomeActivity.this.startActivity(i);
				break;
			case R.id.menu_03:// chat
				if (CommandManager.getInstance().checkLogin(HomeActivity.this)) {
					i = new Intent(MData.getMainContext(), MyChatActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					HomeActivity.this.startActivity(i);
				}
				break;
			case R.id.btn_chat_cnt:
				if (CommandManager.getInstance().checkLogin(HomeActivity.this)) {
					i = new Intent(MData.getMainContext(), MyChatActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					HomeActivity.this.startActivity(i);
				}

				break;
			case R.id.menu_04:// my_zzimed_list
				if (CommandManager.getInstance().checkLogin(HomeActivity.this)) {
					i = new Intent(MData.getMainContext(), MyZzimActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					i.putExtra("menu", 0);
					HomeActivity.this.startActivity(i);
				}
				break;
			case R.id.menu_05:// zzimme_list
				// There are no braces, so the whole if/else below is the body of the login check.
				// A second statement added here would run even when not logged in.
				if (CommandManager.getInstance().checkLogin(HomeActivity.this))
					if (BillManager.isBilled("Item.ZZIMME_ONEDAY")) {
						i = new Intent(MData.getMainContext(), MyZzimActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						i.putExtra("menu", 1);
						HomeActivity.this.startActivity(i);
					} else {
						// Unbilled users with a positive count get a dialog instead of the list.
						// The count is 0 until the request started in onResume completes, so an
						// early tap opens the list.
						if (zzimMeCnt > 0) {
							DialogManager.getInstance().createDialog(HomeActivity.this, DialogManager.DIALOG_ZZIMME).show();
						} else {
							i = new Intent(MData.getMainContext(), MyZzimActivity.class);
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							i.putExtra("menu", 1);
							HomeActivity.this.startActivity(i);
						}

					}
				break;
			case R.id.menu_06:// viewme_list
				if (CommandManager.getInstance().checkLogin(HomeActivity.this))
					if (BillManager.isBilled("Item.VIEWME_ONEDAY")) {
						i = new Intent(MData.getMainContext(), MyZzimActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						i.putExtra("menu", 2);
						HomeActivity.this.startActivity(i);
					} else {
						if (viewMeCnt > 0) {
							DialogManager.getInstance().createDialog(HomeActivity.this, DialogManager.DIALOG_VIEWME).show();
						} else {
							i = new Intent(MData.getMainContext(), MyZzimActivity.class);
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							i.putExtra("menu", 2);
							HomeActivity.this.startActivity(i);
						}

					}
				break;
			case R.id.menu_07:// my_set
				if (CommandManager.getInstance().checkLogin(HomeActivity.this)) {
					i = new Intent(MData.getMainContext(), ProfileActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					i.putExtra("user", myInfo);
					i.putExtra("from", "home");
					HomeActivity.this.startActivity(i);
				}
				break;
			case R.id.menu_08:// point
				if (CommandManager.getInstance().checkLogin(HomeActivity.this)) {
					i = new Intent(MData.getMainContext(), PointActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					HomeActivity.this.startActivity(i);
				}
				break;
			case R.id.menu_09:// setting
				if (CommandManager.getInstance().checkLogin(HomeActivity.this)) {
					i = new Intent(MData.getMainContext(), SettingActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					HomeActivity.this.startActivity(i);
				}
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Two-press exit. The first back shows a toast and returns without calling super, so
			// the activity stays. The flag resets after 2000 ms, and a second press within that
			// time kills the process.
			if (!backPressedOnce) {
				Toast.makeText(HomeActivity.this, R.string.msg_exit, Toast.LENGTH_SHORT).show();
				backPressedOnce = true;
				Handler backHandler = new Handler();
				backHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						backPressedOnce = false;
					}
				}, 2000);
				return false;
			} else {
				// Cleared here because the process is killed right after and onDestroy may never
				// run.
				NotifyManager.isMain = false;
				moveTaskToBack(true);
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			break;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	public BroadcastReceiver popupReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// 채팅 알림 action이면 안 읽은 메시지 수를 다시 그린다.
			String action = intent.getAction();

			if(action.equals(MData.ACTION_MSG_POP)) {
				redrawChatCnt();				
			}
		}
	};
	
	private void drawAlimCnt() {
		TextView tv_alim_num2 = (TextView) findViewById(R.id.tv_alim_num2);
		final int ur_cnt = DataManager.getUnReadAlimCount();
		drawAlimCnt(tv_alim_num2, ur_cnt);
	}

	private void drawAlimCnt(final TextView tv, final int cnt) {
		// cnt above 99 shows "99", as in redrawChatCnt. Zero or less hides the view with GONE.
		if (tv != null) {
			if (cnt > 0) {
				if (cnt > 99) {
					tv.setText("99");
				} else {
					tv.setText(String.valueOf(cnt));
				}
				tv.setVisibility(View.VISIBLE);
			} else {
				tv.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The viewme request starts only after the zzimme result arrives, so the two run one after the
	 * other on each resume. Each badge is redrawn with its count, and hidden at 0 or while its
	 * one-day item is bought.
	 */
	private void getZzimmeCntAndViewmeCnt() {
		// The try covers only building the first url and starting the task. Exceptions in
		// onPostExecute are not caught here, and a null myInfo throws there.
		try {
			String url = UrlManager.getUrl("/APP/user_zzimed_list.asp") + "?id=" + myInfo.get_id();
			new UserListTask() {
				@Override
				protected void onPostExecute(Integer cnt) {
					zzimMeCnt = cnt;
					final TextView tv_alim_zzimme = (TextView) findViewById(R.id.tv_alim_zzimme);
					drawAlimCnt(tv_alim_zzimme, BillManager.isBilled("Item.ZZIMME_ONEDAY") ? 0 : zzimMeCnt);

					String url = UrlManager.getUrl("/APP/user_viewme_list.asp") + "?id=" + myInfo.get_id();

					new UserListTask() {
						@Override
						protected void onPostExecute(Integer cnt) {
							viewMeCnt = cnt;
							final TextView tv_alim_viewme = (TextView) findViewById(R.id.tv_alim_viewme);
							drawAlimCnt(tv_alim_viewme, BillManager.isBilled("Item.VIEWME_ONEDAY") ? 0 : viewMeCnt);
						}
					}.execute(url);

				}
			}.execute(url);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns the list count of the first response model. It returns 0 for an empty list, a
	 * non-positive count or any exception, so onPostExecute never gets null.
	 */
	private class UserListTask extends AsyncTask<String, Boolean, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			HttpConnection conn = new HttpConnection();
			try {
				String response = conn.getResponse(params[0]);

				JSONHandler jHandler = new JSONHandler(response, JSONHandler.ParseMode.USER_LIST);
				List<ResponseModel> rList = jHandler.getResponseModelList();
				if (rList.size() > 0) {
					ResponseModel rm = rList.get(0);
					if (rm.get_list_count() > 0) {
						return rm.get_list_count();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		NotifyManager.isMain = false;
		this.unregisterReceiver(this.popupReceiver);
		Utils.unbindDrawables(findViewById(R.id._ly_home));
		System.gc();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (SingleBookApplication.isLogin) {
			drawAlimCnt();
			getZzimmeCntAndViewmeCnt();
		}

		// isOn is true only while this screen is resumed. isMain stays true until onDestroy or the
		// exit path clears it.
		NotifyManager.isOn = true;
		NotifyManager.isMain = true;

		// Redrawn on every resume as well as on broadcast, so the badge matches the stored count
		// when the screen returns.
		redrawChatCnt();
	}

	@Override
	protected void onPause() {
		super.onPause();
		NotifyManager.isOn = false;
	}

	@Override
	protected void onStart() {
		EasyTracker.getInstance(this).activityStart(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		EasyTracker.getInstance(this).activityStop(this);
		super.onStop();
	}

}
