/*
 * Screen that builds the block-list URL from my member id and gives it to BlockListAdapter, which
 * loads the rows and handles lifting a block. The screen itself only closes on Back and releases
 * its images in onDestroy.
 */
package com.brisania.g.act;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.brisania.g.R;
import com.brisania.g.adapter.BlockListAdapter;
import com.brisania.g.controller.NotifyManager;
import com.brisania.g.data.DataManager;
import com.brisania.g.data.UrlManager;
import com.brisania.g.util.Utils;

/**
 * The members I have blocked (user_block_list.asp); each row can lift its block.
 */
public class UserBlockActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_block);

		// Unlike SingleBookMain, this makes no isLogin check, so DataManager.getMyInfo() must
		// already hold the logged-in member when the screen opens.
		String url = UrlManager.getUrl(UrlManager.URL_BLOCK_LIST) + "?id=" + DataManager.getMyInfo().get_id();
		ListView lv_main = (ListView) findViewById(R.id.lv_main);
		lv_main.setAdapter(new BlockListAdapter(this, url));

		Button btn_prev = (Button) findViewById(R.id.btn_prev);
		btn_prev.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Utils.unbindDrawables(findViewById(R.id._ly_user_block));
		System.gc();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Marks an app screen as being in front, so a notice push shows a popup here instead of a
		// notification.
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
