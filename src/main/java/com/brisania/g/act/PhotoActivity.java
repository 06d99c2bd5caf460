/*
 * Album screen. The User from the starting intent is handed to PhotoListAdapter, which fills the
 * list and handles the rows. When the comment screen returns, onActivityResult passes the photo's
 * list position and its new comment count back to the adapter so it can update that row.
 */
package com.brisania.g.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.brisania.g.R;
import com.brisania.g.adapter.PhotoListAdapter;
import com.brisania.g.bean.User;
import com.brisania.g.controller.NotifyManager;
import com.brisania.g.util.Utils;

/**
 * Photo album of the User in extra "user". PhotoListAdapter does the work and sets RESULT_OK on
 * this screen when a photo changes; PhotoComment (request 2) hands back the comment count.
 */
public class PhotoActivity extends Activity {
	private static final int PHOTO_COMMENT = 2;

	private PhotoListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo);

		// getExtras() must not be null, so the screen has to be started with the "user" extra.
		User user = getIntent().getExtras().getParcelable("user");
		adapter = new PhotoListAdapter(this, user);
		ListView lv_main = (ListView) findViewById(R.id.lv_main);
		lv_main.setAdapter(adapter);

		Button btn_prev = (Button) findViewById(R.id.btn_prev);
		btn_prev.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result with another request code, or a cancelled one, is ignored. A missing extra
		// reads as 0, so a result without extras updates row 0 with a count of 0.
		if (resultCode == RESULT_OK && requestCode == PHOTO_COMMENT) {
			adapter.updateCommentCnt(data.getIntExtra("position", 0), data.getIntExtra("comment_cnt", 0));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Utils.unbindDrawables(findViewById(R.id._ly_photo));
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
