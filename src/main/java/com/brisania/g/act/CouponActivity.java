/*
 * Lets the signed-in user redeem an 8-character coupon code. The coupon button and the keyboard's
 * Done action both call checkCoupon, which hides the keyboard, checks the length and starts
 * CheckCouponTask with the user id and code. The task shows a progress dialog, posts the request
 * and reads the first response entry. On a "Y" result it raises the cached point total when the
 * server's is larger, hands the response to BillManager and closes the screen. While the screen is
 * in the foreground it sets NotifyManager.isOn, and analytics tracking follows onStart and onStop.
 */
package com.brisania.g.act;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.brisania.g.R;
import com.brisania.g.bean.User;
import com.brisania.g.billing.BillManager;
import com.brisania.g.controller.NotifyManager;
import com.brisania.g.data.DataManager;
import com.brisania.g.data.UrlManager;
import com.brisania.g.handler.JSONHandler;
import com.brisania.g.http.HttpConnection;
import com.brisania.g.model.ResponseModel;
import com.brisania.g.ui.DialogManager;
import com.brisania.g.util.Utils;

import java.util.List;

public class CouponActivity extends Activity{
	private Button [] mbtn;
	private EditText coupon_edit;
	private User myInfo;		


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon);
		myInfo = DataManager.getMyInfo();
		// Each id here fills the matching mbtn slot, and both buttons share mClickListener, which
		// picks the action by view id.
		Integer [] mbtn_index = new Integer [] {R.id.btn_prev, R.id.btn_coupon };
		mbtn = new Button[mbtn_index.length];
		for(int i = 0; i<mbtn_index.length; i++ ) {
			mbtn[i] = (Button) findViewById(mbtn_index[i]);
			mbtn[i].setOnClickListener(mClickListener);
		}//end for
		
		coupon_edit = (EditText)findViewById(R.id.coupon_edit);			
		coupon_edit.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					checkCoupon();
				}
				// Returning false leaves the editor action unconsumed, so the IME still runs its
				// default Done handling after the check starts.
				return false;
			}
		});

	}//end onCreate
	
	View.OnClickListener mClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.btn_prev :
				finish();
				break;
			case R.id.btn_coupon :
				checkCoupon();
				break;
			}
				
		}
	};
	
	/* coupon 확인과정 */ 
	private void checkCoupon() {
		down_keyboard(coupon_edit);
		
		// The raw text is measured without trimming, so a 7-character entry only shows a toast and
		// nothing is sent.
		if(coupon_edit.getText().toString().length()!=8){
			Toast.makeText(CouponActivity.this, getString(R.string.msg_coupon_len_check), Toast.LENGTH_SHORT ).show();

		}
		else{
			// The body is in form style, for example id=<user id>&cnum=<8 characters>, and uses
			// the myInfo read in onCreate.
			String data = "id="+myInfo.get_id()+"&cnum="+coupon_edit.getText().toString();
			new CheckCouponTask().execute(data);
		}
	}
	
	//AsyncTask(쿠폰확인)
	private class CheckCouponTask extends AsyncTask<String,Void,ResponseModel> {
		/**
		 * Created and shown in onPreExecute on the UI thread, then dismissed in onPostExecute
		 * whatever the outcome.
		 */
		ProgressDialog p_dialog;
		
		@Override
		protected ResponseModel doInBackground(String... params) {
			// Any exception, or a response with no entries, yields null. onPostExecute then
			// closes the dialog and shows the failure message.
			try {
				HttpConnection conn = new HttpConnection();
				String response = conn.getResponseByPost(UrlManager.getUrl("/APP/check_coupon.asp"), params[0]);
				JSONHandler jHandler = new JSONHandler(response,JSONHandler.ParseMode.POINT_USE);
				List<ResponseModel> _rList = jHandler.getResponseModelList();
				if( _rList.size()> 0 ) {			
					return _rList.get(0);
				}	
			} catch(Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(ResponseModel rm) {
			if(p_dialog!=null&& p_dialog.isShowing()) {
				p_dialog.dismiss();
			}
			if(rm!=null) {
				// A non-empty server error message takes precedence, and the result flag is not
				// read in that case.
				if(!Utils.checkNull(rm.get_errmsg()).equals("")){
					Utils.showToast(CouponActivity.this, rm.get_errmsg());
				} else{		
					// Only "Y" counts as success, and the point total is replaced only when the
					// server value exceeds the cached one, so a lower value never reduces local
					// points.
					if( Utils.checkNull(rm.get_result()).equals("Y") ){ 
						
						//포인트 업데이트
						if(rm.get_point()>myInfo.get_tpoint()) 
							DataManager.updatePoint(rm.get_point());
					
						//코인 업데이트
						BillManager.setItems(rm);
												
						Utils.showToast(CouponActivity.this, getString(R.string.msg_coupon_success));
						finish();
					} else {
						Utils.showToast(CouponActivity.this, getString(R.string.msg_coupon_fail));
					}
				}
			} else {
				Utils.showToast(CouponActivity.this, getString(R.string.msg_fail));
			}
		}
		
		@Override
		protected void onPreExecute() {
			p_dialog = DialogManager.getInstance().getProgressDialog(CouponActivity.this,getString(R.string.msg_loading));
			p_dialog.show();
		}
	}//end AsyncTask

	// 쿠폰번호 입력 후 키보드 내리기
	private void down_keyboard(EditText et){
        InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drawables under the coupon root layout are released when the screen is torn down.
		Utils.unbindDrawables(findViewById(R.id._ly_coupon));
		System.gc();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// NotifyManager.isOn is true only between onResume and onPause.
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
