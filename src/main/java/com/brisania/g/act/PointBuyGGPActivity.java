/*
 * Shows five point packages with their prices and sells one through Google Play in-app billing,
 * then hands the bought package to CommandManager. onCreate reads the point extras, wires the
 * buttons, draws their labels and starts billing setup. A package button stores its index in
 * POINT_INDEX and asks for confirmation, and OK launches the purchase flow. The result comes back
 * through onActivityResult into IabHelper, which calls mPurchaseFinishedListener, and on success
 * pointBuyProc reads POINT_INDEX again. mHelper lives from onCreate until onDestroy disposes it.
 */
package com.brisania.g.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.brisania.g.R;
import com.brisania.g.billing.BillManager;
import com.brisania.g.billing.play.util.IabHelper;
import com.brisania.g.billing.play.util.IabResult;
import com.brisania.g.billing.play.util.Purchase;
import com.brisania.g.controller.CommandManager;
import com.brisania.g.controller.NotifyManager;
import kr.co.milavia.sdk.util.ALog;
import com.brisania.g.util.Utils;

public class PointBuyGGPActivity extends Activity {
	/**
	 * Built in initPartFee, used by checkPartFee and onActivityResult, and disposed and set to
	 * null in onDestroy.
	 */
	IabHelper mHelper;
	
	/**
	 * Slot 0 is the back button and slots 1 to 5 are the package buttons, so button i shows
	 * package i-1.
	 */
	private Button[] mbtn;
	private LinearLayout ly_point_info;
	private String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	/**
	 * Package index 0 to 4, set each time a confirmation dialog opens and read later by
	 * pointBuyProc when the purchase callback arrives.
	 */
	private int POINT_INDEX;
	/**
	 * Price labels, indexed like BillManager.BUY_POINT, so entry k belongs to package k.
	 */
	private String[] point_fee;
	private int tpoint;
	private int usepoint;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.point_buy);
		
		// Both extras default to 0 when absent, which keeps the info panel hidden.
		tpoint = getIntent().getIntExtra("tpoint", 0);
		usepoint = getIntent().getIntExtra("usepoint", 0);
		
		Integer[] mbtn_index = { R.id.btn_prev , R.id.btn_p01 , R.id.btn_p02 , R.id.btn_p03 , R.id.btn_p04 , R.id.btn_p05 };
		mbtn = new Button[mbtn_index.length];
		for ( int i=0; i< mbtn_index.length ;i++ ){
			mbtn[i] = (Button)findViewById(mbtn_index[i]);
			mbtn[i].setOnClickListener(mClickListener);
		}
		ly_point_info = (LinearLayout)findViewById(R.id.ly_point_info);
		if ( usepoint > 0 ){
			TextView tv_point_info = (TextView)findViewById(R.id.tv_point_info);
			// The second figure is usepoint minus tpoint, so tpoint 300 and usepoint 500 show 300
			// and 200.
			tv_point_info.setText(String.format(getString(R.string.msg_point_info), Utils.getNumberFormat( String.valueOf(tpoint) )
					, Utils.getNumberFormat( String.valueOf(usepoint-tpoint) ) ));
			ly_point_info.setVisibility(View.VISIBLE);
		}
		// Must be loaded before drawBuyButton, which reads it for every label.
		point_fee = getResources().getStringArray(R.array.point_fee);
		
		drawBuyButton();
		initPartFee();
	}
	
	private void initPartFee(){
		mHelper = new IabHelper(this, base64EncodedPublicKey);
	    mHelper.enableDebugLogging(true);
	    // Setup is asynchronous, and a failure is only reported in a dialog. Success does nothing
	    // further here.
	    mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
	        public void onIabSetupFinished(IabResult result) {
	        	ALog.d("Setup finished.");
	            if (!result.isSuccess()) {
	                // Oh noes, there was a problem.
	                alert("Problem setting up in-app billing: " + result);
	                return;
	            }
	        }
	    });
	}
	
	private void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        ALog.d("Showing alert dialog: " + message);
        bld.create().show();
    }
	
	private void drawBuyButton(){
		String setString = "";
		// Both templates wrap resource strings that String.format fills, so the amount and price
		// must match the format slots of msg_point_btn.
		String htmlString = "<b><font color='#3a9807' size='20'>"+ getString(R.string.msg_point_btn) +"</font></b>";
		String htmlString2 = "<b><font color='#fe7022' size='20'>"+ getString(R.string.msg_point_btn_dis) +"</font></b>";
		
		
		// For i = 3 the label uses BUY_POINT[2] and point_fee[2], plus "(" + BUY_POINT_DISCOUNT[2]
		// + ")" in orange. Only the first package gets no discount text.
		for ( int i=1; i<=5; i++ ){
			setString = String.format(htmlString , Utils.getNumberFormat( String.valueOf( BillManager.BUY_POINT[i-1] ) ) , point_fee[i-1] );
			if ( i == 1 ){ 
				mbtn[i].setText(Html.fromHtml(setString));
			}else{
				setString += String.format(htmlString2 , "("+ BillManager.BUY_POINT_DISCOUNT[i-1] +")");
				mbtn[i].setText(Html.fromHtml(setString));
			}
		}
	}
	
	private void checkPartFee(final int index){
		// Stored before the dialog so the purchase callback knows which package was confirmed.
		POINT_INDEX = index;
		String msg =  String.format(getString(R.string.msg_point_buy_check) , Utils.getNumberFormat( String.valueOf( BillManager.BUY_POINT[index] ) ), point_fee[index]);
		// Final so the OK listener can capture it.
		final String pid = BillManager.GGP_PID[index];
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				String payload = "";
				mHelper.launchPurchaseFlow(PointBuyGGPActivity.this, pid, RC_REQUEST, 
						mPurchaseFinishedListener, payload);
			}
		});
		builder.setNegativeButton(R.string.btn_cancel, null); 
		Dialog dialog = builder.create();
		dialog.show();
	}
	
	View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch( v.getId() ){
				case R.id.btn_prev:
					finish();
				break;
				case R.id.btn_p01:
					checkPartFee( 0 );
				break;
				case R.id.btn_p02:
					checkPartFee( 1 );
				break;
				case R.id.btn_p03:
					checkPartFee( 2 );
				break;
				case R.id.btn_p04:
					checkPartFee( 3 );
				break;
				case R.id.btn_p05:
					checkPartFee( 4 );
				break;
			}
		}
	};
	
	
	/**
	 * Passed to launchPurchaseFlow so that handleActivityResult can recognise the returning result
	 * as its own.
	 */
	static final int RC_REQUEST = 10001; // request code of the purchase flow
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ALog.d( "onActivityResult("+requestCode+","+resultCode+","+data );
		// IabHelper returns true when it consumed the result and then runs
		// mPurchaseFinishedListener. Any other result goes to the default handling.
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}else{
			ALog.d("onActivityResult handled by IABUtil.");
		}
	}
	
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener= new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			ALog.d("Purchase finished: " + result + ", purchase: " + purchase);
			// The Purchase object is only logged. On success only the stored index is passed on.
			if (result.isFailure()) {
				alert("purchasing failed");
				return;
			}else{
				pointBuyProc();
			}
		}
	};
	
	private void pointBuyProc(){
		// The product id and BillManager.POINTS come from the same POINT_INDEX, while the labels
		// use BUY_POINT.
		CommandManager.getInstance().pointBuyProc( this , BillManager.GGP_PID[POINT_INDEX] , "04" , BillManager.POINTS[POINT_INDEX]);
	}
	
	@Override
	protected void onDestroy() {
		// Disposed before super.onDestroy so the billing connection is released while the activity
		// still exists.
		if (mHelper != null) mHelper.dispose();
		mHelper = null;
		super.onDestroy();
        Utils.unbindDrawables(findViewById(R.id._ly_point_buy));
        System.gc();
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        // True only while this screen is in the foreground, and onPause clears it.
        NotifyManager.isOn = true;       
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        NotifyManager.isOn = false;      
    }
     
    @Override
	protected void onStart() {
		// Analytics start and stop are paired in onStart and onStop.
		EasyTracker.getInstance(this).activityStart(this);
		super.onStart(); 
	}

	@Override 
	protected void onStop() { 
		EasyTracker.getInstance(this).activityStop(this);
		super.onStop(); 
	}
}
