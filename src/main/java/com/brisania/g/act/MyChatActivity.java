/*
 * Lists the user's chat partners through MyChatListAdapter and switches between a normal list mode
 * and a delete mode. The MODE field is shared by getChatUserList and the done button: that button
 * swaps modes and rebuilds the adapter. Tapping an item opens ChatActivity with request code 0
 * when the chat item is billed, and a RESULT_OK with that code reloads the list. popupReceiver is
 * registered in onCreate and unregistered in onDestroy, and reloads the list on each
 * ACTION_MSG_POP broadcast. Home and back both go through goHome.
 */
package com.brisania.g.act;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.brisania.g.HomeActivity;
import com.brisania.g.R;
import com.brisania.g.adapter.MyChatListAdapter;
import com.brisania.g.bean.MMessage;
import com.brisania.g.billing.BillManager;
import com.brisania.g.controller.CommandManager;
import com.brisania.g.controller.NotifyManager;
import com.brisania.g.data.MData;
import com.brisania.g.ui.DialogManager;
import com.brisania.g.util.KakaoLink;
import com.brisania.g.util.Utils;

public class MyChatActivity extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * Passed to MyChatListAdapter's constructor, so the adapter draws rows for the mode it was
	 * built with.
	 */
	private static final int MODE_LIST = 0;
	private static final int MODE_DEL = 1;

	/**
	 * Read each time the adapter is rebuilt; only the done button changes it.
	 */
	private int MODE = MODE_LIST;

	private ListView lv_main;
	private MyChatListAdapter adapter;
	private Button btn_done;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mychat);

		lv_main = (ListView) findViewById(R.id.lv_main);

		Button btn_home = (Button) findViewById(R.id.btn_home);
		btn_home.setOnClickListener(mClickListener);

		btn_done = (Button) findViewById(R.id.btn_done);
		btn_done.setOnClickListener(mClickListener);

		// The list is built before the receiver is registered, so a broadcast cannot reach
		// getChatUserList before lv_main is set.
		getChatUserList();

		IntentFilter popupFilter = new IntentFilter(MData.ACTION_MSG_POP);
		// Must stay paired with unregisterReceiver in onDestroy.
		registerReceiver(popupReceiver, popupFilter);
	}

	/**
	 * Builds a fresh adapter with the current MODE and sets the item click listener again each
	 * time, none in delete mode.
	 */
	private void getChatUserList() {
		adapter = new MyChatListAdapter(this, MODE);
		lv_main.setAdapter(adapter);
		lv_main.setOnItemClickListener(MODE == MODE_DEL ? null : this);

		// 카카오톡 공유 가능 여부 체크
		KakaoLink kakaoLink = KakaoLink.getLink(getApplicationContext());
		// The share button is made visible and wired only when a share intent is available;
		// otherwise it is left as the layout defines it.
		if (kakaoLink.isAvailableIntent()) {
			Button btn_kakao = (Button) findViewById(R.id.btn_kakao);
			btn_kakao.setVisibility(View.VISIBLE);
			btn_kakao.setOnClickListener(mClickListener);
		}
	}

	/**
	 * When NotifyManager.isMain is set, finishing is enough to go back; otherwise HomeActivity is
	 * started with CLEAR_TOP and SINGLE_TOP, which clears activities above an existing
	 * HomeActivity, and then this screen finishes.
	 */
	private void goHome() {
		if (NotifyManager.isMain) {
			finish();
		} else {
			Intent i = new Intent(MData.getMainContext(), HomeActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(i);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Back uses the same route as the home button instead of only finishing.
		goHome();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is the one onItemClick uses for ChatActivity, so only a successful return
		// from a chat reloads the list.
		if (resultCode == RESULT_OK && requestCode == 0) {
			getChatUserList();
		}
	}

	/**********************************************************************
	 * 푸시팝업 BroadcastReceiver
	 **********************************************************************/
	public BroadcastReceiver popupReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The receiver is registered only for this action, and this check guards the reload.
			if (intent.getAction().equals(MData.ACTION_MSG_POP)) {
				getChatUserList();
			}
		}
	};

	/**********************************************************************
	 * lifecycle
	 **********************************************************************/
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here balances the registration in onCreate.
		unregisterReceiver(popupReceiver);

		Utils.unbindDrawables(findViewById(R.id._ly_mychat));
		System.gc();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 리스트 갱신
		if (adapter != null) adapter.notifyDataSetChanged();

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
	protected Dialog onCreateDialog(int id) {
		// Every managed dialog id is built by DialogManager.
		return DialogManager.getInstance().createDialog(this, id);
	}

	/****
	 * 리스너 - 버튼
	 ****/
	View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_home:
				goHome();
				break;
			case R.id.btn_done:
				// In delete mode the button returns to list mode through getChatUserList, which
				// puts the item listener back, and resets the label to btn_modify.
				if (MODE == MODE_DEL) {
					MODE = MODE_LIST;
					getChatUserList();
					btn_done.setText(R.string.btn_modify);
				} else {
					// Delete mode is entered only when there are rows; the adapter is rebuilt in
					// MODE_DEL and taps are disabled by clearing the listener.
					if (!adapter.isEmpty()) {
						MODE = MODE_DEL;
						adapter = new MyChatListAdapter(MyChatActivity.this, MODE);
						lv_main.setAdapter(adapter);
						lv_main.setOnItemClickListener(null);
						btn_done.setText(R.string.btn_done);
					}
				}
				break;
			case R.id.btn_kakao:
				CommandManager.getInstance().shareWithKakaotalk(MyChatActivity.this);
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows are MMessage objects; the sender id identifies the chat partner.
		final MMessage msg = (MMessage) parent.getItemAtPosition(position);

		// A chat opens only while "Item.CHAT_ONEDAY" is billed. Otherwise the DIALOG_MYCHAT dialog is
		// shown, with the sender id passed through DialogManager.obj.
		if (BillManager.isBilled("Item.CHAT_ONEDAY")) {
			Intent i = new Intent(MData.getMainContext(), ChatActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			i.putExtra("id", msg.getSender_id());
			// Started for a result with code 0 so onActivityResult can reload the list afterwards.
			startActivityForResult(i, 0);
		} else {
			DialogManager.obj = msg.getSender_id();
			DialogManager.getInstance().createDialog(MyChatActivity.this, DialogManager.DIALOG_MYCHAT).show();
		}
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
