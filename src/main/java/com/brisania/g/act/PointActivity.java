/*
 * Points screen that shows the user's balance, buttons for buying or earning points, and one-day
 * items that are paid for with points. onCreate only collects the buttons in a fixed index order.
 * Each onResume reloads myInfo from DataManager, fetches the balance through getMyPoint and sets
 * button visibility in init. A successful fetch runs drawItems, which marks items already billed
 * and wires the others to mClickListener. Tapping an item goes through checkPointsUse, a confirm
 * dialog and PointUseTask, after which getMyPoint runs again. Both the home button and the back
 * key go through goHome.
 */
package com.brisania.g.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.brisania.g.HomeActivity;
import com.brisania.g.R;
import com.brisania.g.bean.User;
import com.brisania.g.billing.BillManager;
import com.brisania.g.controller.CommandManager;
import com.brisania.g.controller.NotifyManager;
import com.brisania.g.data.DataManager;
import com.brisania.g.data.MData;
import com.brisania.g.data.UrlManager;
import com.brisania.g.handler.JSONHandler;
import com.brisania.g.handler.PointUseTask;
import com.brisania.g.handler.ResultTask;
import com.brisania.g.model.ResponseModel;
import com.brisania.g.ui.DialogManager;
import kr.co.milavia.sdk.util.ALog;
import com.brisania.g.util.Utils;
import com.sponsorpay.SponsorPay;
import com.sponsorpay.publisher.SponsorPayPublisher;
import com.tnkfactory.ad.TnkSession;

public class PointActivity extends Activity {
	/**
	 * Positions follow mbtn_index, and init depends on them: 2 is btn_pointfree, 5 is
	 * btn_pointbuy04 and 9 is btn_pointfree_tnk.
	 */
	private Button mbtn[];

	/**
	 * Reloaded in every onResume so that ids and balance checks use the current DataManager state.
	 */
	private User myInfo;
	private TextView tv_point;
	/**
	 * Shown for each balance fetch and dismissed in that fetch's onPostExecute.
	 */
	private Dialog p_dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.point);

		Integer[] mbtn_index = {
				R.id.btn_home,
				R.id.btn_pointbuy,
				R.id.btn_pointfree,
				R.id.btn_pointbuy02,
				R.id.btn_pointbuy03,
				R.id.btn_pointbuy04,
				R.id.btn_pointbuy05,
				R.id.btn_coupon,
				R.id.btn_event,
				R.id.btn_pointfree_tnk,
				R.id.btn_pointfree_pas
		};

		mbtn = new Button[mbtn_index.length];
		for (int i=0; i<mbtn_index.length; i++) {
			// Every id in the list has to resolve to a Button in the point layout, otherwise
			// setting the listener fails on null.
			mbtn[i] = (Button) findViewById(mbtn_index[i]);
			mbtn[i].setOnClickListener(mClickListener);
		}
		tv_point = (TextView) findViewById(R.id.tv_point);
	}


	private void init() {
		// The tnk button is shown only when the country code is "KR"; buttons 5 and 2 are always
		// made visible. Repeating this on each resume has no further effect.
		if(Utils.getCountryCode(this).equals("KR")) mbtn[9].setVisibility(View.VISIBLE);
		
		mbtn[5].setVisibility(View.VISIBLE);
		
		mbtn[2].setVisibility(View.VISIBLE);
	}

	View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_home:
				goHome();
				break;

			case R.id.btn_pointbuy04:
				Intent pointBuyIntent = new Intent(MData.getMainContext(), PointBuyGGPActivity.class);
				// CLEAR_TOP with SINGLE_TOP brings back an existing instance of the target from
				// the task instead of stacking a new one.
				pointBuyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PointActivity.this.startActivity(pointBuyIntent);
				break;
				
			case R.id.btn_pointfree_tnk :
				// The user's id is registered as the user name before the ad list opens.
				TnkSession.setUserName(PointActivity.this, myInfo.get_id());
				TnkSession.showAdList(PointActivity.this, getString(R.string.btn_pointfree));
				break;

			case R.id.btn_pointfree:
				launchSponsorpayOfferWall(myInfo.get_id());
				break;

			case R.id.btn_coupon:
				Intent couponIntent = new Intent(MData.getMainContext(), CouponActivity.class);
				couponIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PointActivity.this.startActivity(couponIntent);
				break;

			case R.id.btn_pointfree_pas:
				CommandManager.getInstance().startPAS(PointActivity.this);
				break;

			case R.id.item_location:
				// Each item uses one fixed index into BillManager's parallel PIDS and POINTS
				// arrays; for example item_location uses index 10 for both its product id and its
				// price. Item views are not in mbtn and get this listener only from drawItems, and
				// only while not billed.
				checkPointsUse(getString(R.string.items_location), BillManager.PIDS[10], BillManager.POINTS[10]);
				break;

			case R.id.item_photo:
				checkPointsUse(getString(R.string.items_photo), BillManager.PIDS[9], BillManager.POINTS[9]);
				break;
			case R.id.item_chat:
				checkPointsUse(getString(R.string.items_chat), BillManager.PIDS[8], BillManager.POINTS[8]);
				break;
			case R.id.item_liked:
				checkPointsUse(getString(R.string.items_liked), BillManager.PIDS[6], BillManager.POINTS[6]);
				break;
			case R.id.item_visited:
				checkPointsUse(getString(R.string.items_visited), BillManager.PIDS[7], BillManager.POINTS[7]);
				break;
			}
		}
	};

	private void launchSponsorpayOfferWall(String userId) {
            try {
                String overridingAppId = "YOUR_SPONSORPAY_APP_ID";
                String securityToken = "YOUR_SPONSORPAY_SECURITY_TOKEN";
                // start runs before the offer wall intent is built; a RuntimeException from either
                // step is shown in a long toast and logged instead of propagating.
                SponsorPay.start(overridingAppId, userId , securityToken, this);

                Intent offerWallIntent = SponsorPayPublisher.getIntentForOfferWallActivity(getApplicationContext(), true);
                startActivity(offerWallIntent);
            } catch (RuntimeException e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
				
                ALog.e("SponsorPay SDK Exception: " + e);
            }
        }

	private void checkPointsUse(String message, final String pid, int usepoints) {
		// Checks the cached myInfo balance: with 30 points and a price of 50 only a toast appears,
		// while a balance exactly equal to the price is enough.
		if (myInfo.get_tpoint() < usepoints) {
			Utils.showToast(PointActivity.this, getString(R.string.msg_point_need));
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(message);
			builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String data = "id=" + myInfo.get_id()  + "&pid="+pid + "&ptid=";
					new PointUseTask(PointActivity.this) {
						@Override
						protected void onPostExecute(ResponseModel rm) {
							// After the task's own handling, the balance is fetched again so the
							// label and item states reflect the spent points.
							super.onPostExecute(rm);
							
							// 보유중인 포인트맞춰주기
							getMyPoint();
						}
					}.execute(data);
				}
			});
			builder.setNegativeButton(R.string.btn_cancel, null);
			builder.create().show();
		}
	}

	private void getMyPoint() {
		// The id is appended without URL encoding.
		String url = UrlManager.getUrl("/APP/profile_point.asp") + "?" + "id=" + myInfo.get_id();
		
		p_dialog = DialogManager.getInstance().getProgressDialog(PointActivity.this, getString(R.string.msg_loading) );
		p_dialog.show();
		
		new ResultTask() {
			protected void onPostExecute(ResponseModel rm) {
				if( (p_dialog != null) && p_dialog.isShowing() ) { p_dialog.dismiss(); }
				
				if(rm == null) {
					Utils.showToast(PointActivity.this, getString(R.string.msg_net_error));
				} else {
					// err 처리
					if (! Utils.checkNull(rm.get_errmsg()).equals("")) {
						Utils.showToast(PointActivity.this, rm.get_errmsg());
					} else {
						if (Utils.checkNull(rm.get_result()).equals("Y")) {
							// The cached balance is only raised, never lowered. For example, with
							// 100 cached and 80 from the server, DataManager keeps 100 while the
							// label shows 80.
							if (rm.get_point() > myInfo.get_tpoint()) { DataManager.updatePoint(rm.get_point()); }
							tv_point.setText(Utils.getNumberFormat(String.valueOf(rm.get_point())));

							// 아이템 포인트 상태 처리
							drawItems();
						} else {
							// A result other than "Y" is reported with the same network error
							// message as a null response.
							Utils.showToast(PointActivity.this, getString(R.string.msg_net_error));
						}
					}
				}
			}
		}.execute(url, String.valueOf(JSONHandler.ParseMode.USER_POINT));
	}

	/**
	 * Runs after each successful balance fetch. A billed item is shown checked and disabled, and
	 * an unbilled one gets mClickListener; because setOnClickListener replaces any earlier
	 * listener, repeated runs leave a single listener.
	 */
	private void drawItems() {
		final CheckedTextView item_photo = (CheckedTextView) findViewById(R.id.item_photo);
		final CheckedTextView item_chat = (CheckedTextView) findViewById(R.id.item_chat);
		final CheckedTextView item_liked = (CheckedTextView) findViewById(R.id.item_liked);
		final CheckedTextView item_visited = (CheckedTextView) findViewById(R.id.item_visited);
		final CheckedTextView item_location = (CheckedTextView) findViewById(R.id.item_location);

		if(BillManager.isBilled("Item.PHOTO_ONEDAY")) {
			item_photo.setChecked(true);
			item_photo.setEnabled(false);
		} else {
			item_photo.setOnClickListener(mClickListener);
		}
		if(BillManager.isBilled("Item.CHAT_ONEDAY")) {
			item_chat.setChecked(true);
			item_chat.setEnabled(false);
		} else {
			item_chat.setOnClickListener(mClickListener);
		}
		if(BillManager.isBilled("Item.ZZIMME_ONEDAY")) {
			item_liked.setChecked(true);
			item_liked.setEnabled(false);
		} else {
			item_liked.setOnClickListener(mClickListener);
		}
		if(BillManager.isBilled("Item.VIEWME_ONEDAY")) {
			item_visited.setChecked(true);
			item_visited.setEnabled(false);
		} else {
			item_visited.setOnClickListener(mClickListener);
		}
		if(BillManager.isBilled("Item.LOCATION_ONEDAY")) {
			item_location.setChecked(true);
			item_location.setEnabled(false);
		} else {
			item_location.setOnClickListener(mClickListener);
		}
	}

	private void goHome() {
		// isMain true means this screen was opened from the main screen, so finishing returns
		// there; otherwise HomeActivity is started or brought to the front, and then this screen
		// finishes.
		if(NotifyManager.isMain) {
			// 메인에서 띄워진 것이면
			finish();
		} else {
			// 아니면 메인 실행
		    Intent homeIntent = new Intent(MData.getMainContext(), HomeActivity.class);
		    homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		    startActivity(homeIntent);
    		finish();
		}
	}

	@Override
	public void onBackPressed() {
		// The back key behaves exactly like the home button.
		goHome();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy(); 
		Utils.unbindDrawables(findViewById(R.id._ly_point));
		System.gc();
	}
	
	@Override
	protected void onResume() {
		// myInfo has to be refreshed before getMyPoint, which reads its id and cached balance.
		myInfo = DataManager.getMyInfo();

		// 보유중인 포인트맞춰주기
		getMyPoint();
		
		// 버튼 표시 설정
		init();
		
		super.onResume();
		NotifyManager.isOn = true;
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Shared with other screens, which set it in their own onResume and onPause.
		NotifyManager.isOn = false;
	}

	@Override
	protected void onStart() {
		// Analytics start and stop are paired with onStart and onStop.
		EasyTracker.getInstance(this).activityStart(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		EasyTracker.getInstance(this).activityStop(this);
		super.onStop();
	}

}
