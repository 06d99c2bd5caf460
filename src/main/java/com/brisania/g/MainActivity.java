package com.brisania.g;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.brisania.g.act.JoinActivity;
import com.brisania.g.act.LoginActivity;
import com.brisania.g.controller.NotifyManager;
import com.brisania.g.data.MData;
import com.brisania.g.util.Utils;

import java.util.Arrays;
import java.util.List;

/**
 * Entry screen that offers join and login. The facebook row is hidden.
 */
public class MainActivity extends Activity{
	
	static final String PENDING_REQUEST_BUNDLE_KEY = "com.facebook.samples.graphapi:PendingRequest";

	private static final List<String> PERMISSIONS = Arrays.asList("email", "user_birthday", "user_photos");

	boolean pendingRequest;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
     		setContentView(R.layout.main);
     		
    		LinearLayout ly_facebook = (LinearLayout) findViewById(R.id.ly_facebook);
    		LinearLayout ly_login = (LinearLayout) findViewById(R.id.ly_login);
    		LinearLayout ly_join = (LinearLayout) findViewById(R.id.ly_join);  
    		
    		ly_facebook.setOnClickListener(mClickListener);
    		// The row is hidden and the listener has no case for it, so it does nothing even if
    		// made visible.
    		ly_facebook.setVisibility(View.GONE);
    		ly_login.setOnClickListener(mClickListener);
    		ly_join.setOnClickListener(mClickListener);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		Utils.unbindDrawables(findViewById(R.id._ly_main));
		System.gc();
	}    
    
	View.OnClickListener mClickListener = new View.OnClickListener() {
		// One Intent field is shared by all clicks and replaced on each one.
		Intent i = null;
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ly_join://////////회원가입
				i = new Intent(MData.getMainContext(), JoinActivity.class);
	    		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	      startActivity(i);
	      // Finishing after the start means back from the join or login screen does not return
	      // here.
	      finish();
				break;			
			case R.id.ly_login://////로그인
				i = new Intent(MData.getMainContext(), LoginActivity.class);
	    		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	      startActivity(i);
	      finish();
				break;
			}
		}
    };   
	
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
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// If the key is absent, the current value of pendingRequest is kept.
		pendingRequest = savedInstanceState.getBoolean(PENDING_REQUEST_BUNDLE_KEY, pendingRequest);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the same key that onRestoreInstanceState reads.
		outState.putBoolean(PENDING_REQUEST_BUNDLE_KEY, pendingRequest);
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
