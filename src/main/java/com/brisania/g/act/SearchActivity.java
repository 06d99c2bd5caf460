/*
 * Lists users from a server search whose URL combines the caller's id, the typed keyword and the
 * filter values held in SearchOptActivity's static fields. The search button or the keyboard's
 * search action rebuilds the list. The option button opens SearchOptActivity, and a RESULT_OK
 * carrying SEARCH_ACTION reloads the list. Tapping a row opens ProfileActivity with that User.
 * Back and home return to HomeActivity unless NotifyManager.isMain says the main screen is already
 * underneath.
 */
package com.brisania.g.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.rentanix.adlib.AdlibActivity;
import com.brisania.g.HomeActivity;
import com.brisania.g.R;
import com.brisania.g.SingleBookApplication;
import com.brisania.g.adapter.UserListAdapter;
import com.brisania.g.bean.User;
import com.brisania.g.controller.CommandManager;
import com.brisania.g.controller.NotifyManager;
import com.brisania.g.data.DataManager;
import com.brisania.g.data.MData;
import com.brisania.g.data.UrlManager;
import com.brisania.g.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SearchActivity extends AdlibActivity implements AdapterView.OnItemClickListener {
	
	/**
	 * Request code shared by SearchOptActivity and MsgAllActivity, so onActivityResult reloads for
	 * either one when its extra is true.
	 */
	private static int SEARCH_OPTION=1;
	
	private UserListAdapter adapter;
	private ListView lv_main;
	private EditText et_keyword;
	/**
	 * Fixed in onCreate, so logging in or out later does not change the id sent with searches.
	 */
	private String urlWithParam;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAdlibKey("YOUR_ADLIB_KEY");
		setContentView(R.layout.search);
		lv_main = (ListView)findViewById(R.id.lv_main);
		lv_main.setOnItemClickListener(this);
		et_keyword = (EditText)findViewById(R.id.keyword);
		et_keyword.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId==EditorInfo.IME_ACTION_SEARCH){
					onSearchClick(v);
				}
				// Returning false lets the editor's default action handling run as well.
				return false;
			}
		});
		
		Button btn_home = (Button)findViewById(R.id.btn_home);
		ImageButton btn_search = (ImageButton)findViewById(R.id.btn_search);
		Button btn_search_option = (Button)findViewById(R.id.btn_search_option);
		Button btn_msgall = (Button)findViewById(R.id.btn_msgall);
		btn_home.setOnClickListener(mClickListener);
		btn_search.setOnClickListener(mClickListener);
		btn_search_option.setOnClickListener(mClickListener);
		btn_msgall.setOnClickListener(mClickListener);
		
		// When not logged in, the URL carries an empty "?id=".
		String uid = "";
		if ( SingleBookApplication.isLogin ){
			uid = DataManager.getMyInfo().get_id();
		}
		urlWithParam = UrlManager.getUrl( "/APP/user_search_list.asp" ) + "?id=" + uid;
		// The first load uses an empty keyword and whatever filters are currently stored.
		getList();
		setAdsContainer(R.id.ads);
	}
	
	private void onSearchClick( View v ){
		down_keyboard(et_keyword);
		getList();
	}
	
	/**
	 * Builds a new adapter with the full query URL on each call. The adapter receives the URL and
	 * does the loading itself.
	 */
	private void getList(){
		String keyword = "";
		try {
			if ( et_keyword.getText().toString().trim().length() > 0 ){
				// The trimmed text is URL-encoded as UTF-8, so " a b " becomes "a+b". Blank input
				// sends an empty s_keyword.
				keyword = URLEncoder.encode( et_keyword.getText().toString().trim() , "UTF-8" );
			}else{
				keyword = "";
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// With the default filters this appends
		// "&s_sex=0&s_keyword=&s_area=1&s_age_from=19&s_age_to=99".
		adapter = new UserListAdapter(this , urlWithParam + "&s_sex="+SearchOptActivity.S_SEX+"&s_keyword="+keyword+"&s_area="+SearchOptActivity.S_AREA+"&s_age_from="+SearchOptActivity.S_AGE_FROM+"&s_age_to="+SearchOptActivity.S_AGE_TO);
		lv_main.setAdapter(adapter);
	}
	
	private void down_keyboard(EditText et){
		InputMethodManager mgr = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}
	
	View.OnClickListener mClickListener = new View.OnClickListener() {
		// Shared across clicks and overwritten by each branch that starts an activity.
		Intent i = null;
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_home:
					goHome();
				break;
				case R.id.btn_search:
					onSearchClick(v);
				break;
				case R.id.btn_msgall:
					// Only a logged-in user reaches the message screen, which receives the trimmed
					// keyword.
					if ( CommandManager.getInstance().checkLogin( SearchActivity.this ) ){
						i = new Intent(MData.getMainContext() , MsgAllActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
						i.putExtra("keyword", et_keyword.getText().toString().trim());
						startActivityForResult(i, SEARCH_OPTION);
					}
				break;
				case R.id.btn_search_option:
					i = new Intent(MData.getMainContext() , SearchOptActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivityForResult(i, SEARCH_OPTION);
				break;
			}
		}
	};
	
	private void goHome(){
		// When the main screen is already below, finishing is enough. Otherwise HomeActivity is
		// brought forward with CLEAR_TOP and SINGLE_TOP before this screen closes.
		if ( NotifyManager.isMain ){
			finish();
		}else{
			Intent i = new Intent(MData.getMainContext() , HomeActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(i);
			finish();
		}
	}
	
	public void onBackPressed(){
		goHome();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the adapter's task so it does not keep running after the screen is gone.
		if(adapter!=null)adapter.destroyTask();
        Utils.unbindDrawables(findViewById(R.id._ly_search));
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
    protected void onActivityResult( int requestCode, int resultCode, Intent data ){
    	// A missing SEARCH_ACTION extra counts as false, so a result without it leaves the list as
    	// it is.
    	if( resultCode == RESULT_OK && requestCode == SEARCH_OPTION ){
    		if ( data.getBooleanExtra(SearchOptActivity.SEARCH_ACTION, false) ){
    			getList();
    		}
    	}
    }

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		User user = (User)parent.getItemAtPosition(position);
		Intent i = new Intent( MData.getMainContext() , ProfileActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The whole User object travels as an extra so that ProfileActivity needs no second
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
