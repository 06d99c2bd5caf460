/*
 * Edits the user's nickname, sex and birth date. On create it loads the current profile from the
 * server and fills the form; the birth field takes no typing and opens a date picker instead. A
 * changed nickname has to pass a server check before it can be saved. Both the check and the save
 * post through HttpConnection to the shared handler, which uses HANDLER_MODE to decide how to read
 * each reply. A successful save sets RESULT_OK and finishes the screen.
 */
package com.brisania.g.act;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.analytics.tracking.android.EasyTracker;
import com.brisania.g.R;
import com.brisania.g.bean.User;
import com.brisania.g.controller.NotifyManager;
import com.brisania.g.data.DataManager;
import com.brisania.g.data.UrlManager;
import com.brisania.g.handler.JSONHandler;
import com.brisania.g.handler.ResultTask;
import com.brisania.g.http.HttpConnection;
import com.brisania.g.model.ResponseModel;
import com.brisania.g.ui.DialogManager;
import com.brisania.g.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

public class ModifyActivity extends Activity{
	private EditText et_nick, et_age;
	private RadioGroup rg_sex;
	private RadioButton selected_sex;
	/**
	 * The two request kinds stored in HANDLER_MODE so the handler knows which reply it is reading.
	 */
	private static final int HANDLER_CHEKNICK = 1;
	private static final int HANDLER_JOIN = 2;	
	/**
	 * Set just before each post and read when the reply arrives. If a check and a save overlap,
	 * the later assignment decides how both replies are read.
	 */
	private int HANDLER_MODE;	
	/**
	 * Birth date as yyyyMMdd, sent on save; age_selecter sets it from the profile and the date
	 * picker overwrites it.
	 */
	private String tmp_birth ="";
	/**
	 * Becomes true only when a nickname check reply has result "N", and is reset at the start of
	 * every check.
	 */
	private boolean ischeck_nick =  false;
	/** The nickname that the last check asked about; a save needs the field to still hold it. */
	private String checked_nick;
	private Dialog p_dialog;
	private User myInfo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify);
		
		myInfo = DataManager.getMyInfo();
		et_nick = (EditText)findViewById(R.id.et_nick);
		rg_sex = (RadioGroup)findViewById(R.id.rg_sex);
		et_age = (EditText)findViewById(R.id.et_age);		
		Button btn_nickNameCheck = (Button)findViewById(R.id.btn_nickNameCheck);
		Button btn_join = (Button)findViewById(R.id.btn_join);
		
		btn_nickNameCheck.setOnClickListener(mClickListener);
		btn_join.setOnClickListener(mClickListener);
		
		// With no focus and no input type the field accepts no typing; only the click listener set
		// in age_selecter changes its value.
		et_age.setFocusable(false);
		et_age.setInputType(InputType.TYPE_NULL);
		
		getProfileCode();
	}
	
	//서버 닉네임 체크
	private void checkNick(String _nick){
		// The plain trimmed nickname is stored before URL encoding, so check_join can compare it
		// with the field text directly.
		HANDLER_MODE = HANDLER_CHEKNICK;
		ischeck_nick = false;
		checked_nick = _nick;
		p_dialog = DialogManager.getInstance().getProgressDialog(this, getString(R.string.msg_loading));
		p_dialog.show();
		HttpConnection conn = new HttpConnection(handler);
		
		try {
			// If encoding fails, the unencoded nickname is sent.
			_nick = URLEncoder.encode(_nick,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String data = "nickname="+_nick;
		
		 conn.post(UrlManager.getUrl("/APP/check_nick.asp"), data);
		
	}
	
	//프로필 가져오기
	private void getProfileCode() {
		p_dialog = DialogManager.getInstance().getProgressDialog(this, getString(R.string.msg_loading));			
		p_dialog.show();
		// The id goes in the query string; ResultTask receives the URL and the parse mode as
		// strings.
		String url =UrlManager.getUrl("/APP/profile_modify.asp")+ "?id="+myInfo.get_id();
		new ResultTask() {
			@Override
			protected void onPostExecute(ResponseModel rm) {
				if(p_dialog!=null && p_dialog.isShowing()) {
					p_dialog.cancel();
				}
				// A null response closes the dialog and shows no message.
				if(rm!=null){
					if(!Utils.checkNull(rm.get_errmsg()).equals("")) {
						DialogManager.getInstance().getOkDialog(ModifyActivity.this, rm.get_errmsg()).show();
					} else {
						if(Utils.checkNull(rm.get_result()).equals("Y")){
							fillDefaultValue(rm);
						} else {
							DialogManager.getInstance().getOkDialog(ModifyActivity.this, getString(R.string.msg_fail)).show();
						}
					}
				}
			}
		}.execute(url,String.valueOf(JSONHandler.ParseMode.USER_PROFILE_CODE));		
	}
	
	//서버에서 가져온 값을 사용자 정보에 입력
	private void fillDefaultValue(ResponseModel rm) {
		et_nick.setText(rm.get_nickname());
		// Only "2" selects the female button; any other value leaves the radio group as the layout
		// set it.
		if(rm.get_sex().equals("2") ){
			rg_sex.check(R.id.rb_female);
		}
		age_selecter(rm.get_birth());		
	}
	
	//프로필 수정
	private void joinProc() {		
			// The mode is set even when validation fails, and then no request is sent.
			HANDLER_MODE = HANDLER_JOIN;		
			if(check_join()){
				//sex 
				int selectedId = rg_sex.getCheckedRadioButtonId(); 
				// The checked button's tag supplies the sex value that is posted.
				selected_sex = (RadioButton)findViewById(selectedId);
				p_dialog = DialogManager.getInstance().getProgressDialog(this, getString(R.string.msg_loading));
				p_dialog.show();
				
				String nick = "";
				
				try{
					// If encoding fails, nick stays "" and an empty nickname is posted.
					nick = URLEncoder.encode(et_nick.getText().toString().trim(),"UTF-8");
				}catch(UnsupportedEncodingException e){
					e.printStackTrace();
				}
				HttpConnection conn = new HttpConnection(handler);
				// Example body: id=<user id>&sex=<tag>&nickname=<encoded>&birth=19900105.
				String data =  "id="+myInfo.get_id()+
											"&sex="+ selected_sex.getTag()+
											"&nickname="+ nick +
											"&birth="+ tmp_birth;
				 conn.post(UrlManager.getUrl("/APP/profile_modify_proc.asp"), data);
			}			
	}
	
	//프로필 수정을 위한 값 체크
	private boolean check_join(){
		boolean ok = false;		
		
		// A nickname that, once trimmed, equals the cached myInfo nickname needs no server check.
		if( myInfo.get_nickname().equals(et_nick.getText().toString().trim()) ){				
			ok = true;
		}else{
			if (et_nick.getText().toString().trim().equals("")){
				DialogManager.getInstance().getOkDialog(ModifyActivity.this, getString(R.string.msg_nick_plz)).show();
			}
			else if(!ischeck_nick || !et_nick.getText().toString().trim().equals(checked_nick)){ 
				DialogManager.getInstance().getOkDialog(ModifyActivity.this, getString(R.string.msg_nick_dup_check)).show();
			}	else
				ok = true;
		}
		return ok;
	}
	
	
	View.OnClickListener mClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			switch(v.getId()){
			case R.id.btn_nickNameCheck:
				if(et_nick.getText().toString().trim().equals("")){
					DialogManager.getInstance().getOkDialog(ModifyActivity.this, getString(R.string.msg_nick_plz)).show();
				}
				else{
					down_keyboard(et_nick);				
					checkNick(et_nick.getText().toString().trim());
				}
				
				break;
			case R.id.btn_join:
				joinProc();
				break;
			}
		}
	};
	
	//nick check, join 에 대한 handler.
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			// Only ERROR and SUCCEED are handled; any other message code is ignored and the dialog
			// stays open.
			switch(msg.what) {
				case HttpConnection.ERROR :	// 네트워크 에러
					if(p_dialog.isShowing()) {
						p_dialog.dismiss();
				  	}
					DialogManager.getInstance().getOkDialog(ModifyActivity.this, getString(R.string.msg_net_error)).show();
					break;
				case HttpConnection.SUCCEED : 
					if(p_dialog.isShowing()) {
						p_dialog.dismiss();
				  	}
					
					// The body arrives as a String in msg.obj, but only when what is SUCCEED.
					JSONHandler jHandler = new JSONHandler((String)msg.obj,JSONHandler.ParseMode.ONLY_RESULT); 
					
					ArrayList<ResponseModel> responseModelList = jHandler.getResponseModelList();
				
					// An empty result list closes the dialog without any message.
					if(responseModelList.size()>0) {			
						ResponseModel rm = responseModelList.get(0);	
						if(!Utils.checkNull(rm.get_errmsg()).equals("")){ 						// 서버에서 넘어온 에러값이 있을 경우					
							DialogManager.getInstance().getOkDialog(ModifyActivity.this, rm.get_errmsg()).show();				
						} else{  												//서버에서 에러값이 아닌 처리결과가 넘어왔을때 
							// "N" means different things per mode: for a check, the nickname is
							// free; for a save, the save failed. Any other result means the
							// nickname is taken (check) or the save succeeded.
							if( Utils.checkNull(rm.get_result()).equals("N") ){   					//등록된 nick 이 없음 		
								if( HANDLER_MODE == HANDLER_CHEKNICK ){
									ischeck_nick = true;											
									DialogManager.getInstance().getOkDialog(ModifyActivity.this, getString(R.string.msg_nick_check_ok)).show();
								}else if( HANDLER_MODE == HANDLER_JOIN ){ 												
									DialogManager.getInstance().getOkDialog(ModifyActivity.this, getString(R.string.msg_fail)).show();
								}
							} else { 							// 등록된 nick 있음
								if( HANDLER_MODE == HANDLER_CHEKNICK ){ 		
									DialogManager.getInstance().getOkDialog(ModifyActivity.this, getString(R.string.msg_nick_check_fail)).show();
								}else if( HANDLER_MODE == HANDLER_JOIN ){ 			
									Utils.showToast(ModifyActivity.this, getString(R.string.msg_ok));
									// RESULT_OK is set with an empty Intent before finish so the
									// caller receives it.
									sendResult();
									finish();
								}
							}
						}
					}
					break;
			}
		}//end handleMessage
	};//end handler 
	
	private void sendResult() { 
		// intent 를 생성
		setResult(RESULT_OK, new Intent());
	}

	// 닉네임 입력 후 키보드 내리기
	private void down_keyboard(EditText et){
        InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}
	
	//출생년도 
	private void age_selecter(String birth) {
		final Calendar calDateTime = Calendar.getInstance();
		// birth is read as yyyyMMdd. For example, "19900105" gives year 1990, month index 0
		// (Calendar months start at 0) and day 5.
		calDateTime.set(Calendar.YEAR, Integer.parseInt(birth.substring(0,4))  );
		calDateTime.set(Calendar.MONTH,Integer.parseInt(birth.substring(4,6))-1  );
		calDateTime.set(Calendar.DAY_OF_MONTH, Integer.parseInt(birth.substring(6,8))  );

		// Month and day are padded by add_0, and the month index is raised back by one for
		// display.
		final String tmp_userdateyy = add_0(String.valueOf(calDateTime.get(Calendar.YEAR)));
		final String tmp_userdateMM = add_0(String.valueOf(calDateTime.get(Calendar.MONTH)+1));
		final String tmp_userdatedd = add_0(String.valueOf(calDateTime.get(Calendar.DAY_OF_MONTH)));
		
		String tmp_userdate = String.format(getString(R.string.yearMonthDay),tmp_userdateyy, tmp_userdateMM, tmp_userdatedd);
		// Rebuilds the posted value from the same parts, for example "19900105".
		tmp_birth =  tmp_userdateyy + tmp_userdateMM + tmp_userdatedd;
		et_age.setText(tmp_userdate);
		
		et_age.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
					DatePickerDialog.OnDateSetListener mDateSetListener = 
							new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year, 
											int monthOfYear, int dayOfMonth) {
							// Keeping calDateTime updated makes the picker reopen at the last date
							// chosen.
							calDateTime.set(Calendar.YEAR, year);
							calDateTime.set(Calendar.MONTH, monthOfYear);
							calDateTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
							String date_selected; 
									 date_selected = 
										String.valueOf(year)+ getString(R.string.year)+" "+
										add_0(String.valueOf(monthOfYear+1))+ getString(R.string.month)+" "+
										add_0(String.valueOf(dayOfMonth))+ getString(R.string.day);
							et_age.setText(date_selected);
							// monthOfYear is 0-based, so it is raised by one and padded, for
							// example 7 March 1990 gives "19900307".
							tmp_birth = String.valueOf(year) + 	String.format("%02d", (monthOfYear+1)) + 
										String.format("%02d", dayOfMonth);
					}};
					// The picker starts at the date currently held in calDateTime.
					DatePickerDialog alert = new DatePickerDialog(ModifyActivity.this,
																  mDateSetListener,
																  calDateTime.get(Calendar.YEAR),
																  calDateTime.get(Calendar.MONTH),
																  calDateTime.get(Calendar.DAY_OF_MONTH));
					alert.show();		
				}
		});
	}
	
	private String add_0(String value) {
		// Pads only one-character strings: "5" becomes "05", and "12" or "1990" is returned
		// unchanged.
		return value.length() == 1 ? "0" + value : value;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The modify layout's drawables are released when the screen is destroyed.
		Utils.unbindDrawables(findViewById(R.id._ly_modify));	
		System.gc();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// NotifyManager.isOn is true only while this screen is between onResume and onPause.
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
	
}//end class
