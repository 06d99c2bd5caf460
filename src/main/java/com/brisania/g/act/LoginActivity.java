/*
 * Collects an id and a password, checks that neither is blank, then passes the trimmed values to
 * CommandManager.loginProc together with an open progress dialog. A login starts from the Done key
 * on the password field, or from the public loginProc(View), which can be attached as a click
 * handler. The id field is prefilled with the id saved in PrefManager. This class never dismisses
 * the dialog it hands over.
 */
package com.brisania.g.act;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.brisania.g.R;
import com.brisania.g.controller.CommandManager;
import com.brisania.g.controller.NotifyManager;
import com.brisania.g.setting.PrefManager;
import com.brisania.g.ui.DialogManager;
import com.brisania.g.util.Utils;

public class LoginActivity extends Activity {
	private EditText etId, etPw;
	/**
	 * A new dialog is made for each login attempt and passed to CommandManager along with the
	 * credentials.
	 */
	private Dialog p_dialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        
        etId			= (EditText)findViewById(R.id.etId);
        etPw			= (EditText)findViewById(R.id.etPw);

	      //패스워드 text에 20자 제한
			InputFilter[] filterArray = new InputFilter[1];
			// Limits what can be typed to 20 characters; trimming before sending can shorten the
			// value further.
			filterArray[0] = new InputFilter.LengthFilter(20);            
			etPw.setFilters(filterArray);
			
	        etPw.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	            @Override
	            public boolean onEditorAction(TextView v, int actionId,
	                    KeyEvent event) {
	                
	                if (actionId == EditorInfo.IME_ACTION_DONE) {
	                    // v is the password field here, but loginProc does not use its argument.
	                    loginProc(v);
	                }
	                return false;
	            }
	        });
	        
	        // Prefills the id field with the stored login id so the user only needs the password.
	        etId.setText(PrefManager.getInstance().getLoginId(this));       
    }
    
   
 // 로그인 정보 입력 확인
 	private boolean checkIput() {
 		boolean ok = false;
 		// Both fields are trimmed, so whitespace-only input counts as empty; the id is checked
 		// first and only one toast is shown.
 		if(etId.getText().toString().trim().equals("")){
 			Utils.showToast(this, getString(R.string.msg_input_id));
 		}else if(etPw.getText().toString().trim().equals("")){
 			Utils.showToast(this, getString(R.string.msg_input_password));
 		}else{
 			ok = true;
 		}	
 		return ok;
 	}
 	
 	//로그인 처리 
 	public void loginProc (View v){
 		// The id field's window token is used; both fields are in the same window, so this hides
 		// the keyboard whichever field had focus.
 		down_keyboard(etId);
 		
 		if (checkIput()) {
 			p_dialog = DialogManager.getInstance().getProgressDialog(this, getString(R.string.msg_loading));
 			p_dialog.show();
 			// The trimmed values are sent, matching what checkIput validated.
 			CommandManager.getInstance().loginProc(this, etId.getText().toString().trim()
 										,etPw.getText().toString().trim(), p_dialog);
 		}
 	}
 	
 @Override
	protected void onResume() {
		super.onResume();
		// NotifyManager.isOn is true only while this screen is between onResume and onPause.
		NotifyManager.isOn = true;
	}
	
	@Override
	protected void onDestroy() {
		// The login layout's drawables are unbound before the superclass teardown runs.
		Utils.unbindDrawables(findViewById(R.id._ly_login));
		System.gc();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		NotifyManager.isOn = false;
	}

	// 로그인 정보 입력 후 키보드 내리기
	private void down_keyboard(EditText et){
        InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(et.getWindowToken(), 0);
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
