/*
 * Shows one of three user lists, chosen by the int extra "menu": ZZIM_MY, ZZIM_ME or VIEWME. Each
 * value picks a server list endpoint with the current user's id as the query and sets a matching
 * title. UserListAdapter is given the resulting URL, and onDestroy stops its work through
 * destroyTask. Tapping a row opens ProfileActivity with that User. Ads come from the AdlibActivity
 * base through setAdsContainer, and a share button appears when one is available.
 */
package com.brisania.g.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.rentanix.adlib.AdlibActivity;
import com.brisania.g.R;
import com.brisania.g.adapter.UserListAdapter;
import com.brisania.g.bean.User;
import com.brisania.g.controller.CommandManager;
import com.brisania.g.controller.NotifyManager;
import com.brisania.g.data.DataManager;
import com.brisania.g.data.MData;
import com.brisania.g.data.UrlManager;
import com.brisania.g.util.KakaoLink;
import com.brisania.g.util.Utils;

public class MyZzimActivity extends AdlibActivity implements AdapterView.OnItemClickListener {
	/**
	 * These values must match the "menu" extra set by the caller.
	 */
	private static final int ZZIM_MY = 0;
	private static final int ZZIM_ME = 1;
	private static final int VIEWME = 2;

	private String urlWithParam;
	private int MENU;
	private ListView lv_main;
	private UserListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAdlibKey("YOUR_ADLIB_KEY");

		setContentView(R.layout.myzzim);

		// getExtras() must not be null here; a Bundle without "menu" yields 0, which selects
		// ZZIM_MY.
		MENU = getIntent().getExtras().getInt("menu");
		lv_main = (ListView) findViewById(R.id.lv_main);
		lv_main.setOnItemClickListener(this);

		// 메인 홈으로
		Button btn_home = (Button) findViewById(R.id.btn_home);
		btn_home.setOnClickListener(mClickListener);

		// 나의 정보 데이터
		User myInfo = DataManager.getMyInfo();
		TextView tv_title = (TextView) findViewById(R.id.tv_title);

		// For example, menu 1 gives user_zzimed_list.asp with "?id=" and the user's id appended,
		// and sets the title_zzimme title.
		switch (MENU) {
		case ZZIM_MY:
			urlWithParam = UrlManager.getUrl("/APP/user_myzzim_list.asp") + "?id=" + myInfo.get_id();
			tv_title.setText(R.string.title_myzzim);
			break;
		case ZZIM_ME:
			urlWithParam = UrlManager.getUrl("/APP/user_zzimed_list.asp") + "?id=" + myInfo.get_id();
			tv_title.setText(R.string.title_zzimme);
			break;
		case VIEWME:
			urlWithParam = UrlManager.getUrl("/APP/user_viewme_list.asp") + "?id=" + myInfo.get_id();
			tv_title.setText(R.string.title_viewme);
			break;
		}

		getList();

		// Called after setContentView, so the R.id.ads view already exists.
		setAdsContainer(R.id.ads);
	}

	private void getList() {
		// The adapter receives the full URL, query included, and does its own loading.
		adapter = new UserListAdapter(this, urlWithParam);
		lv_main.setAdapter(adapter);

		// 카카오톡 공유 가능 여부 체크
		KakaoLink kakaoLink = KakaoLink.getLink(getApplicationContext());
		if (kakaoLink.isAvailableIntent()) {
			Button btn_kakao = (Button) findViewById(R.id.btn_kakao);
			btn_kakao.setVisibility(View.VISIBLE);
			btn_kakao.setOnClickListener(mClickListener);
		}
	}

	/****
	 * 버튼클릭 리스너
	 ****/
	View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_home:
				finish();
				break;
			case R.id.btn_kakao:
				CommandManager.getInstance().shareWithKakaotalk(MyZzimActivity.this);
				break;
			}
		}
	};

	/**********************************************************************
	 * lifecycle
	 **********************************************************************/
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the adapter's task before the view drawables are unbound.
		if (adapter != null) adapter.destroyTask();

		Utils.unbindDrawables(findViewById(R.id._ly_myzzim));
		System.gc();
	}

	@Override
	protected void onResume() {
		super.onResume();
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		User user = (User) parent.getItemAtPosition(position);

		Intent i = new Intent(MData.getMainContext(), ProfileActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The whole User object travels as an intent extra, so ProfileActivity needs no second
		// lookup.
		i.putExtra("user", user);
		startActivity(i);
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
