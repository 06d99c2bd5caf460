/*
 * Screen listing members in a ListView whose UserListAdapter loads the pages from the URL built in
 * onCreate. Tapping a row passes that row's User to ProfileActivity. Home and Back both go through
 * goHome(), and onDestroy has the adapter end its loading task and releases the images held by the
 * views.
 */
package com.brisania.g;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.brisania.g.act.ProfileActivity;
import com.brisania.g.adapter.UserListAdapter;
import com.brisania.g.bean.User;
import com.brisania.g.controller.NotifyManager;
import com.brisania.g.data.DataManager;
import com.brisania.g.data.MData;
import com.brisania.g.data.UrlManager;
import com.brisania.g.util.Utils;

/**
 * "Meet friends": the paged member list of user_singlebook_list.asp. A row opens the profile.
 */
public class SingleBookMain extends Activity implements AdapterView.OnItemClickListener {

	private UserListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.singlebook_main);

		Button btn_home = (Button) findViewById(R.id.btn_home);
		btn_home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goHome();
			}
		});

		// Guests may browse; the id is sent empty for them, as in SearchActivity.
		String uid = "";
		// With uid left as "", a guest's URL ends in "?id=".
		if (SingleBookApplication.isLogin) {
			uid = DataManager.getMyInfo().get_id();
		}
		adapter = new UserListAdapter(this, UrlManager.getUrl(UrlManager.URL_SINGLEBOOK) + "?id=" + uid);
		ListView lv_main = (ListView) findViewById(R.id.lv_main);
		lv_main.setAdapter(adapter);
		lv_main.setOnItemClickListener(this);
	}

	private void goHome() {
		// When the home screen already lies below this one, finishing is enough to return to it.
		// Otherwise a HomeActivity is started, and CLEAR_TOP with SINGLE_TOP reuses any existing
		// instance rather than adding another.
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
		goHome();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent i = new Intent(MData.getMainContext(), ProfileActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The row object goes into the extras; the cast expects every adapter item to be a User.
		i.putExtra("user", (User) parent.getItemAtPosition(position));
		startActivity(i);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// destroyTask() is called so the adapter can end its loading work along with the screen;
		// unbindDrawables then releases the images held by the layout.
		if (adapter != null) adapter.destroyTask();
		Utils.unbindDrawables(findViewById(R.id._ly_singlebook_main));
		System.gc();
	}

	@Override
	protected void onResume() {
		super.onResume();
		NotifyManager.isOn = true;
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
