/*
 * Shows one user's profile. It reads a User parcel from the intent extras and either draws the
 * signed-in user's own profile from locally stored info or fetches another user's profile from the
 * server and draws that. The action buttons post form-style strings through PostResultTask to
 * server pages. On a "Y" result they update the zzim or block counters on the local User, so the
 * next tap takes the opposite action. On the own profile, a photo can be picked or captured,
 * copied into a temp file, cropped by an external crop activity and uploaded by ImageUploadTask,
 * after which the profile is fetched again. The methods share user, myId, posttask,
 * mImageCaptureUri and _bitmap, and init must run after setContentView because it looks up views.
 */
package com.brisania.g.act;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fsn.cauly.CaulyInterstitialAd;
import com.fsn.cauly.CaulyInterstitialAdListener;
import com.google.analytics.tracking.android.EasyTracker;
import com.rentanix.adlib.AdlibActivity;
import com.brisania.g.R;
import com.brisania.g.SingleBookApplication;
import com.brisania.g.bean.User;
import com.brisania.g.billing.BillManager;
import com.brisania.g.controller.CommandManager;
import com.brisania.g.controller.NotifyManager;
import com.brisania.g.data.DataManager;
import com.brisania.g.data.FilePathManager;
import com.brisania.g.data.MData;
import com.brisania.g.data.UrlManager;
import com.brisania.g.handler.FetchImageTask;
import com.brisania.g.handler.JSONHandler;
import com.brisania.g.handler.PostResultTask;
import com.brisania.g.http.HttpConnection;
import com.brisania.g.model.ResponseModel;
import com.brisania.g.ui.DialogManager;
import com.brisania.g.util.ImageDownloader;
import com.brisania.g.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * The request codes below are the keys onActivityResult switches on, so each must stay distinct.
 * The four interstitial ad listener callbacks at the end have empty bodies.
 */
public class ProfileActivity extends AdlibActivity implements CaulyInterstitialAdListener {
    /**
     * Request code for the camera capture result, which leads into the copy-then-crop path.
     */
    private static final int PICK_FROM_CAMERA=1; 
    private static final int PICK_FROM_ALBUM=2; 
    public static final int PHOTO_VIEW = 4;  
    /**
     * Request code for the crop result, whose returned bitmap is what gets uploaded.
     */
    private static final int CROP_FROM_CAMERA=3;
    private static final int MODIFY_PROFILE = 5;
    private static final int CHAT = 6;
    /**
     * The profile being shown. init sets it from the parcel or from stored info, a server response
     * or the parcel returned by the chat screen replaces it, and every click handler reads it.
     */
    private User user;
	private User myInfo;	
	/**
	 * Sent as the id parameter of every request. It is an empty string when not logged in.
	 */
	private String myId;
	private TextView tv_title;
	private TextView tv_alim_num;
    private ImageView imgv_photo;
    private TextView tv_location;
    /**
     * Holds only the most recently started request. Earlier ones are no longer referenced, so
     * onDestroy can cancel only this one.
     */
    private PostResultTask posttask;
	/**
	 * Filled in the order of mbtn_index, so the fixed indexes used elsewhere depend on that order:
	 * 0 is prev, 3 is zzim and 6 is home.
	 */
	private Button[] mbtn;
	//사진
	private Uri mImageCaptureUri;
	/**
	 * Progress dialog shown by ImageUploadTask while uploading.
	 */
	private Dialog p_dialog;
	/**
	 * Cropped image from the crop result. It is set on the UI thread before ImageUploadTask starts
	 * and read in its background thread.
	 */
	private Bitmap _bitmap;
	
    @Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setAdlibKey("YOUR_ADLIB_KEY");

		setContentView(R.layout.profile);
		// Read before the login check, so myInfo must be non-null even when logged out, because of
		// the get_id call below.
		myInfo = DataManager.getMyInfo();
		
		if (SingleBookApplication.isLogin){
			myId = myInfo.get_id();
		}else{
			// With no login, the own-profile comparison in init matches only a user whose id is
			// empty.
			myId = "";
		}
		
		// Views are looked up in init, so it must follow setContentView.
		init();
		setAdsContainer(R.id.ads);
	}
	
	
    /** 초기 데이터를 가져온다. */
	private void init(){
		Bundle bundle = this.getIntent().getExtras(); 
		// The parcel is required. When it is null, the else branch shows an error toast and closes
		// the screen.
		user = bundle.getParcelable("user");	//main으로부터 개개인의 data를 받아옴
		String from = bundle.getString("from");
		if(user != null){
	        //1. view 초기화
			Integer[] mbtn_index = {R.id.btn_prev,R.id.btn_propose,R.id.btn_paper,R.id.btn_zzim,R.id.btn_gift,R.id.btn_more,R.id.btn_home, R.id.btn_modify_profile,R.id.btn_add_photo};
			// Each id must exist in the profile layout, or findViewById returns null and
			// setOnClickListener throws.
			mbtn = new Button[mbtn_index.length];
			for (int i=0;i<mbtn_index.length; i++){
				mbtn[i] = (Button)findViewById( mbtn_index[i] );
				mbtn[i].setOnClickListener(mClickListener);
			}
			
			tv_title = (TextView)findViewById(R.id.tv_title);
			imgv_photo =(ImageView)findViewById(R.id.imgv_photo);
			tv_alim_num = (TextView)findViewById(R.id.tv_alim_num);
		    tv_location = (TextView)findViewById(R.id.tv_location);
		    
		    //Home에서 넘어왔으면 Home버튼 보임
	    	if (user.get_id().equals(myId)){
	    		// The own profile is drawn from stored info instead of the parcel, and no request
	    		// is sent.
	    		user = DataManager.getMyInfo();
	    		// checkNull turns a missing "from" into a comparable string. Coming from home
	    		// swaps the prev button for the home button.
	    		if(Utils.checkNull(from).equals("home")){
	    			//Home으로 넘어갈 버튼 노출
	    			mbtn[6].setVisibility(View.VISIBLE);
	    			mbtn[0].setVisibility(View.INVISIBLE);	//목록 이전버튼 안보임
	    		}
	    		// The own profile shows the edit menu instead of the action menu, and the return
	    		// skips the server fetch below.
	    		LinearLayout ly_my_menu = (LinearLayout)findViewById(R.id.ly_my_menu);
				ly_my_menu.setVisibility(View.VISIBLE);
	    		LinearLayout ly_profile_menu = (LinearLayout)findViewById(R.id.ly_profile_menu);
				ly_profile_menu.setVisibility(View.GONE);
				drawMyUI();
				return;
			}
	    		    	
			// s_id is the profile to view, and id is the viewer, which may be empty.
			String data = "id="+myId+"&s_id="+user.get_id();			
			posttask = new PostResultTask(this){
				@Override
				protected void onPostExecute(ResponseModel rm) {
					super.onPostExecute(rm);
					// A non-empty error message takes priority. Otherwise only the result "Y"
					// counts as success, a rule every request handler in this class follows.
					if(!Utils.checkNull(rm.get_errmsg()).equals("")){
						Utils.showToast(ProfileActivity.this, 
								rm.get_errmsg());
					}else{
						if(Utils.checkNull(rm.get_result()).equals("Y")){
							// The server copy replaces the parcel, so its counters, photo count
							// and distance are what drawUI shows.
							user = DataManager.convertToUser(rm);		//사용자정보 받아옴
							drawUI(user);
						}else{
							Utils.showToast(ProfileActivity.this, getString(R.string.msg_fail));							
						}
					}					
				}
			};
			// The third argument selects the USER_PROFILE parse mode, which is what lets
			// convertToUser build a User from the response.
			posttask.execute(UrlManager.getUrl("/APP/profile_view.asp"),data,String.valueOf(JSONHandler.ParseMode.USER_PROFILE));
		}else{
			Utils.showToast(this, getString(R.string.msg_error));
			finish();
		}
    }
	
    /** Button OnClickListener **/
	Button.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_home:
				finish();
				break;
			case R.id.btn_prev:
				finish();
				break;
			// The photo view gets this listener only from drawUI or from setPhotoNum with a
			// positive photo count.
			case R.id.imgv_photo:
				if(CommandManager.getInstance().checkLogin(ProfileActivity.this)){
					// The own profile, or a billed photo item, opens the viewer. Otherwise the
					// user is handed to the dialog through the static DialogManager.obj, which
					// must be set before createDialog.
					if (BillManager.isBilled("Item.PHOTO_ONEDAY")||user.get_id().equals(myId)){
						Intent i = new Intent(MData.getMainContext(), PhotoActivity.class);
			        	i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			    		i.putExtra("user", user);
			    		startActivityForResult(i,PHOTO_VIEW);
					}else{
						DialogManager.obj = user;
						DialogManager.getInstance().createDialog(ProfileActivity.this, DialogManager.DIALOG_PHOTOVIEW).show();		//사진
					}
				}
				break;
				// 위치
			case R.id.ly_location:
				if(CommandManager.getInstance().checkLogin(ProfileActivity.this)){
					// The map opens for the own profile or with the billed location item.
					// Otherwise the location dialog is shown.
					if (BillManager.isBilled("Item.LOCATION_ONEDAY")||user.get_id().equals(myId)){
						Intent i = new Intent(MData.getMainContext(), UserMapActivity.class);
			        	i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			    		i.putExtra("user", user);
			    		startActivity(i);
					}else{
						DialogManager.obj = user;
						DialogManager.getInstance().createDialog(ProfileActivity.this, DialogManager.DIALOG_LOCATION).show();		//위치 
					}
				}					
				break;
			case R.id.btn_propose:
				if(CommandManager.getInstance().checkLogin(ProfileActivity.this)){
					propose();
				}
				break;
			case R.id.btn_paper : 
				if(CommandManager.getInstance().checkLogin(ProfileActivity.this)){
					// Unlike the photo and location cases, this has no own-profile exception, and
					// the dialog receives only the id rather than the whole User.
					if (BillManager.isBilled("Item.CHAT_ONEDAY")){
						Intent i = new Intent(MData.getMainContext(), ChatActivity.class);
			        	i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			    		i.putExtra("user", user);
			    		startActivityForResult(i,CHAT);
					}else{
						DialogManager.obj = user.get_id();
						DialogManager.getInstance().createDialog(ProfileActivity.this, DialogManager.DIALOG_MYCHAT).show();		//채팅
					}
				}
				break;
			case R.id.btn_zzim:
				if(CommandManager.getInstance().checkLogin(ProfileActivity.this)){
					// A positive count means the user is already zzim'd, so the tap removes it
					// with no confirmation. A count of zero asks first, then adds.
					if(user.get_zzim_cnt() > 0){
						zzimDel();
					}else{
						zzim();
					}
				}
				break;
			case R.id.btn_more:
				if(CommandManager.getInstance().checkLogin(ProfileActivity.this)){
					showMoreMenu();
				}
				break;
			case R.id.btn_modify_profile:
				if(CommandManager.getInstance().checkLogin(ProfileActivity.this)){
					Intent i = new Intent(MData.getMainContext(),ModifyActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					i.putExtra("user", user);
					startActivityForResult(i,MODIFY_PROFILE);
				}
				break;
			case R.id.btn_add_photo:
				// This case has no break, but it is the last case, so nothing falls through.
				getPicSelectDialog().show(); 
			}
		}
	};
	
	/**
	 * Asks for confirmation with the nickname and posts only on OK. Success shows a toast and
	 * changes no local state.
	 */
	private void propose(){
		AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);
		builder.setMessage(String.format(getString(R.string.msg_check_propose), user.get_nickname()));
		builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
							String data = "id="+myId+"&u_id="+user.get_id();					
							posttask = new PostResultTask(ProfileActivity.this){
								@Override
								protected void onPostExecute(ResponseModel rm) {
									super.onPostExecute(rm);
									if(!Utils.checkNull(rm.get_errmsg()).equals("")){
										Utils.showToast(ProfileActivity.this, 
												rm.get_errmsg());
									}else{
										if(Utils.checkNull(rm.get_result()).equals("Y")){
											Utils.showToast(ProfileActivity.this, getString(R.string.msg_ok));
										}else{
											Utils.showToast(ProfileActivity.this, getString(R.string.msg_fail));							
										}
									}			
								}
							};
							posttask.execute(UrlManager.getUrl("/APP/profile_propose.asp"),data);
						}
				});
		builder.setNegativeButton(R.string.btn_cancel, null);
		builder.create().show();
	}
	
	/**
	 * Confirms, then posts. On success it sets the count to 1 and redraws the button, so the next
	 * tap routes to zzimDel.
	 */
	private void zzim(){
		AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);
		builder.setMessage(String.format(getString(R.string.msg_check_zzim), user.get_nickname()));
		builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String data = "id="+myId+"&f_id="+user.get_id();					
				posttask = new PostResultTask(ProfileActivity.this){
					@Override
					protected void onPostExecute(ResponseModel rm) {
						super.onPostExecute(rm);
						if(!Utils.checkNull(rm.get_errmsg()).equals("")){
							Utils.showToast(ProfileActivity.this, 
									rm.get_errmsg());
						}else{
							if(Utils.checkNull(rm.get_result()).equals("Y")){
								Utils.showToast(ProfileActivity.this, getString(R.string.msg_ok));
								// The null check covers onDestroy clearing user while the request
								// was still running.
								if (user != null){
									user.set_zzim_cnt(1);
								}
								drawZzimButton();
							}else{
								Utils.showToast(ProfileActivity.this, getString(R.string.msg_fail));							
							}
						}			
					}
				};
				posttask.execute(UrlManager.getUrl("/APP/profile_zzim.asp"),data);
			}
		});
		builder.setNegativeButton(R.string.btn_cancel, null);
		builder.create().show();
	}
	
	/**
	 * Posts immediately. On success it resets the count to 0 and redraws, so the next tap routes
	 * back to zzim.
	 */
	private void zzimDel(){
		String data = "id="+myId+"&f_id="+user.get_id();
		posttask = new PostResultTask(ProfileActivity.this){
			@Override
			protected void onPostExecute(ResponseModel rm) {
				super.onPostExecute(rm);
				if(!Utils.checkNull(rm.get_errmsg()).equals("")){
					Utils.showToast(ProfileActivity.this, 
							rm.get_errmsg());
				}else{
					if(Utils.checkNull(rm.get_result()).equals("Y")){
						Utils.showToast(ProfileActivity.this, getString(R.string.msg_ok));
						user.set_zzim_cnt(0);
						drawZzimButton();
					} else{
						Utils.showToast(ProfileActivity.this, getString(R.string.msg_fail));							
					}
				}			
			}
		};
		posttask.execute(UrlManager.getUrl("/APP/profile_zzim_del.asp"),data);
	}
	
	/**
	 * Builds a two-item menu whose first label reflects the current block state. The label is
	 * computed on every call, so block and blockDel need no redraw.
	 */
	private void showMoreMenu(){
		final String[] more_menu = { getString(R.string.btn_block), getString(R.string.btn_report) };
		//차단이면 차단해제로 change
		if(user.get_block_cnt()>0){
			more_menu[0] = getString(R.string.btn_block_del);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(more_menu, 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							moreMenuOnClick(which);
						}
					});
		builder.setNegativeButton(R.string.btn_cancel, null);
		builder.create().show();
	}

	/**
	 * The index comes from the menu order above: 0 toggles block or unblock by the same counter
	 * test, and 1 opens the report list.
	 */
	private void moreMenuOnClick(int which) {
		switch (which) {
		case 0:
			if(user.get_block_cnt()>0){
				blockDel();
			}else{
				block();
			}
			break;
		case 1:
			showReportMenu();
			break;
		}
	}
	
	/**
	 * Confirms, then posts. On success it sets block_cnt to 1, so the next menu shows the unblock
	 * label.
	 */
	private void block(){
		AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);
		builder.setMessage(String.format(getString(R.string.msg_check_block), user.get_nickname()));
		builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String data = "id="+myId+"&b_id="+user.get_id();					
				posttask = new PostResultTask(ProfileActivity.this){
					@Override
					protected void onPostExecute(ResponseModel rm) {
						super.onPostExecute(rm);
						if(!Utils.checkNull(rm.get_errmsg()).equals("")){
							Utils.showToast(ProfileActivity.this, 
									rm.get_errmsg());
						}else{
							if(Utils.checkNull(rm.get_result()).equals("Y")){
								Utils.showToast(ProfileActivity.this, getString(R.string.msg_ok));
								user.set_block_cnt(1);
							}else{
								Utils.showToast(ProfileActivity.this, getString(R.string.msg_fail));							
							}
						}			
					}
				};
				posttask.execute(UrlManager.getUrl("/APP/profile_block.asp"),data);
			}
		});
		builder.setNegativeButton(R.string.btn_cancel, null);
		builder.create().show();
	}
	
	/**
	 * Posts with no confirmation. On success it resets block_cnt to 0.
	 */
	private void blockDel(){
		String data = "id="+myId+"&b_id="+user.get_id();					
		posttask = new PostResultTask(ProfileActivity.this){
			@Override
			protected void onPostExecute(ResponseModel rm) {
				super.onPostExecute(rm);
				if(!Utils.checkNull(rm.get_errmsg()).equals("")){
					Utils.showToast(ProfileActivity.this, 
							rm.get_errmsg());
				}else{
					if(Utils.checkNull(rm.get_result()).equals("Y")){
						Utils.showToast(ProfileActivity.this, getString(R.string.msg_ok));
						user.set_block_cnt(0);
					}else{
						Utils.showToast(ProfileActivity.this, getString(R.string.msg_fail));							
					}
				}			
			}
		};
		posttask.execute(UrlManager.getUrl("/APP/profile_block_delete.asp"),data);
	}
	
	/**
	 * Taps on the first list entry (which equals 0) are ignored, so only later entries send a
	 * report.
	 */
	private void showReportMenu(){
		final String[] items =  getResources().getStringArray(R.array.report_item);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(which>0){
					reportMenuOnClick(which);
				}
			}
		});
		builder.setNegativeButton(R.string.btn_cancel, null);
		builder.create().show();
	}
	
	private void reportMenuOnClick(int which) {
		// Indexed with the same position as report_item, so both arrays must list their entries in
		// the same order, and the code array must be at least as long.
		final String[] item_codes =  getResources().getStringArray(R.array.report_item_code);
		// Example: a tap on position 2 sends the reason from item_codes[2]. ctype is always 10
		// here.
		String data = "id="+myId+"&r_id="+user.get_id()+"&reason="+item_codes[which]+"&ctype=10";
		posttask = new PostResultTask(ProfileActivity.this){
			@Override
			protected void onPostExecute(ResponseModel rm) { 
				super.onPostExecute(rm);
				if(!Utils.checkNull(rm.get_errmsg()).equals("")){
					Utils.showToast(ProfileActivity.this, 
							rm.get_errmsg());
				}else{
					if(Utils.checkNull(rm.get_result()).equals("Y")){
						Utils.showToast(ProfileActivity.this, getString(R.string.msg_ok));
					}else{
						Utils.showToast(ProfileActivity.this, getString(R.string.msg_fail));							
					}
				}			
			}
		};
		posttask.execute(UrlManager.getUrl("/APP/profile_report.asp"),data);
	}
	
    /**내 정보를 서버에서 다시 받아와 화면을 갱신*/
    private void getMyInfoFromUrl(){
		// Used only on the own-profile path, where user's id is the signed-in id, so s_id equals
		// id.
		String data = "id="+myId+"&s_id="+user.get_id();			
		posttask = new PostResultTask(this){
			@Override
			protected void onPostExecute(ResponseModel rm) {
				super.onPostExecute(rm);
				if(!Utils.checkNull(rm.get_errmsg()).equals("")){
					Utils.showToast(ProfileActivity.this, 
							rm.get_errmsg());
				}else{
					if(Utils.checkNull(rm.get_result()).equals("Y")){
						user = DataManager.convertToUser(rm);		//사용자정보 받아옴
						// The stored copy is updated before redrawing, because drawMyUI and later
						// visits to this screen read from DataManager.
						DataManager.updateMyInfo(user);
						drawMyUI();
					}else{
						Utils.showToast(ProfileActivity.this, getString(R.string.msg_fail));							
					}
				}					
			}
		};
		posttask.execute(UrlManager.getUrl("/APP/profile_view.asp"),data,String.valueOf(JSONHandler.ParseMode.USER_PROFILE));
    }	
	
    /**초기값을 view에 설정*/
    private void drawMyUI(){
		// Location and coordinates come from the device values in DataManager, not from the server
		// copy. The string round trip turns, for example, 37.5 into "37.5" and then into 37.5f.
		user.set_location(DataManager.getAddress());
		user.set_latitude(Float.valueOf(DataManager.getLatitude()+""));
		user.set_longitude(Float.valueOf(DataManager.getLongitude()+""));
    	tv_title.setText(user.get_nickname());
		// Empty-string photos still fetch here. The result is applied only when the bitmap loaded
		// or the photo count is 0, so a failed load with photos leaves the view unchanged.
		if(user.get_photo()!=null){
			FetchImageTask imagetask = new FetchImageTask(){
				@Override
				protected void onPostExecute(Bitmap result) {
					if(result!=null || user.get_photo_cnt()==0){
						setPhotoNum(result, user.get_photo_cnt());
					}
				}
			};
			imagetask.execute(user.get_photo());
		}	
		
		//my_nickname
		TextView tv_nickname = (TextView)findViewById(R.id.tv_nickname);
		tv_nickname.setText(user.get_nickname());
		TextView tv_sex = (TextView)findViewById(R.id.tv_sex);
		tv_sex.setText(User.get_sexName(user.get_sex()));
		TextView tv_age = (TextView)findViewById(R.id.tv_age);
		tv_age.setText(user.get_age());
		
		// The location row is clickable only when a non-blank location is known, and it shows the
		// stored address.
		if (!Utils.checkNull(user.get_location()).trim().equals("")){
			tv_location.setText(DataManager.getAddress());
			LinearLayout ly_location = (LinearLayout)findViewById(R.id.ly_location);
			ly_location.setOnClickListener(mClickListener);
		}
			
		TextView tv_visitor = (TextView)findViewById(R.id.tv_visitor);
		tv_visitor.setText(String.valueOf(user.get_visitor_cnt()));
		
		// Star rows are drawn for both the own and other profiles.
		drawJisu(user);
    }
    
    /** UI Setting */
    private void drawUI(User user) {
        //3. 정보 setting
    	//my_nickname
    	tv_title.setText(user.get_nickname());
    	ImageDownloader imageDownloader = new ImageDownloader();
		// With no photo, a placeholder is chosen by sex: "1" shows img_big_he, and any other
		// value, including an empty one, shows img_big_her.
		if(!Utils.checkNull(user.get_photo()).equals("")){
			imageDownloader.download(user.get_photo(), imgv_photo);
		}else{
			if(user.get_sex().equals("1")){ //남자
				imgv_photo.setImageResource(R.drawable.img_big_he);
			}else{ //여자
				imgv_photo.setImageResource(R.drawable.img_big_her);
			} 
		}
		imgv_photo.setOnClickListener(mClickListener);
		// The photo-count badge is shown only when there are photos, and it is never hidden again
		// here.
		if(user.get_photo_cnt()>0){
			LinearLayout ly_alim_num = (LinearLayout)findViewById(R.id.ly_alim_num);
			ly_alim_num.setVisibility(View.VISIBLE);
			tv_alim_num.setText(String.valueOf(user.get_photo_cnt()));
			imgv_photo.setOnClickListener(mClickListener);
		}
		TextView tv_nickname = (TextView)findViewById(R.id.tv_nickname);
		tv_nickname.setText(Utils.checkNull(user.get_nickname()));
		TextView tv_sex = (TextView)findViewById(R.id.tv_sex);
		tv_sex.setText(User.get_sexName(user.get_sex()));
		TextView tv_age = (TextView)findViewById(R.id.tv_age);
		tv_age.setText(Utils.checkNull(user.get_age()));
		// The location appears only when lbs is "1" and a location is set. With location "A" and
		// distance "3", the text is "A(3 km)".
		if(Utils.checkNull(user.get_lbs()).equals("1") && !Utils.checkNull(user.get_location()).trim().equals("")){
			if (!Utils.checkNull(user.get_distance()).equals("")){
				tv_location.setText(user.get_location() + "(" + user.get_distance() + " km)");
			}else{
				tv_location.setText(user.get_location());
			}
			LinearLayout ly_location = (LinearLayout)findViewById(R.id.ly_location);
			ly_location.setOnClickListener(mClickListener);
		}
			
		TextView tv_visitor = (TextView)findViewById(R.id.tv_visitor);
		tv_visitor.setText(String.valueOf(user.get_visitor_cnt()));
		// Positive counts are normalized to 1 to match the 1/0 values the toggle handlers write.
		// The button is redrawn only when positive, so a zero count keeps the layout's default
		// look.
		if(user.get_zzim_cnt()>0){
			user.set_zzim_cnt(1);
			drawZzimButton();
		}
		if(user.get_block_cnt()>0){
			user.set_block_cnt(1);
		}
		drawJisu(user);
    }
    
    /**
     * Draws three rows of five stars. Each score is divided by 20 with integer division, and star
     * i+1 is lit when it is within that quotient. For example, a score of 73 gives 3 lit and 2
     * unlit stars, and 100 or more lights all five.
     */
    private void drawJisu(User user){
		LinearLayout ly_pop = (LinearLayout) findViewById(R.id.ly_pop);
		LinearLayout ly_charm = (LinearLayout) findViewById(R.id.ly_charm);
		LinearLayout ly_trust = (LinearLayout) findViewById(R.id.ly_trust);
		ImageView imgv;
		int pval,cval,tval;
		LinearLayout.LayoutParams lp;
		// The method returns without drawing when the pop row already holds more than five
		// children, so repeated drawUI or drawMyUI calls stop appending once that count is passed.
		if(ly_pop.getChildCount()>5) return;
		
			pval = user.get_jisu_pop()/20; cval = user.get_jisu_charm()/20; tval = user.get_jisu_trust()/20;
		
			// One params object is shared by all fifteen stars. setMargins takes pixels, so the
			// gap is 5 px to the right of each star.
			lp =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, 0, 5, 0);
			for(int i=0;i<5;i++){
				imgv=new ImageView(ProfileActivity.this);
				if((i+1)>pval){
					imgv.setImageResource(R.drawable.icon_star_off);
				}else{
					imgv.setImageResource(R.drawable.icon_star_on);
				}
				ly_pop.addView(imgv,lp);
			}
			
			for(int i=0;i<5;i++){
				imgv=new ImageView(ProfileActivity.this);
				if((i+1)>cval){
					imgv.setImageResource(R.drawable.icon_star_off);
				}else{
					imgv.setImageResource(R.drawable.icon_star_on);
				}
				ly_charm.addView(imgv,lp);
			}
			for(int i=0;i<5;i++){
				imgv=new ImageView(ProfileActivity.this);
				if((i+1)>tval){
					imgv.setImageResource(R.drawable.icon_star_off);
				}else{
					imgv.setImageResource(R.drawable.icon_star_on);
				}
				ly_trust.addView(imgv,lp);
			}
    }
    
    /**
     * mbtn[3] is btn_zzim. Its top drawable and text are swapped to match the current count.
     */
    private void drawZzimButton(){
    	if(user.get_zzim_cnt() > 0){
    		mbtn[3].setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_soft03_1), null, null);
			mbtn[3].setText(R.string.btn_zzim_del);
    	}else{
    		mbtn[3].setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_soft03), null, null);
			mbtn[3].setText(R.string.btn_zzim);
    	}
    }
  
    /** 사진 View, 사진번호 업데이트 */
    private void setPhotoNum(Bitmap photo, int photo_cnt){
    	// With photos, this shows the bitmap if one loaded, shows the badge and makes a tap open
    	// the viewer. With none, it hides the badge, keeping its space, makes a tap open the
    	// picker and shows a placeholder chosen by sex.
    	if(photo_cnt>0){
    		if(photo!=null) imgv_photo.setImageBitmap(photo);
    		tv_alim_num.setText(String.valueOf(photo_cnt));
    		((LinearLayout)tv_alim_num.getParent()).setVisibility(View.VISIBLE);
    		imgv_photo.setOnClickListener(mClickListener);
    	}else{
    		((LinearLayout)tv_alim_num.getParent()).setVisibility(View.INVISIBLE);
    		imgv_photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getPicSelectDialog().show(); 
				}
				
			});
    		if(user.get_sex().equals("1")){ //남자
				imgv_photo.setImageResource(R.drawable.img_big_he);
			}else{ //여자
				imgv_photo.setImageResource(R.drawable.img_big_her);
			} 
    	}
    }
    
    /*사진관련 부분*/
    
    private Dialog getPicSelectDialog(){
    	// Builds a new dialog on each call. It cannot be dismissed with back, only by Cancel or a
    	// choice, and each choice dismisses it before launching its action.
    	LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View layout = inflater.inflate(R.layout.select_pic_dialog, null);
    	Button btn_pic = (Button)layout.findViewById(R.id.btn_pic);
    	Button btn_album = (Button)layout.findViewById(R.id.btn_album);
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false)
	    	.setNegativeButton(R.string.btn_cancel, null);
		builder.setView(layout);
		final Dialog dialog=builder.create();
    	btn_pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				doTakePhotoAction();
			}
		});
    	btn_album.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				doTakeAlbumAction();
			}
		});
    	return dialog;
    }
    
    /**앨범으로*/
    private void doTakeAlbumAction(){
    	try{
			// Any failure to launch the picker is caught and shown as a generic error toast.
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
			startActivityForResult(intent, PICK_FROM_ALBUM);
    	}catch(Exception ex){
    		Utils.showToast(this, getString(R.string.msg_error));
    		ex.printStackTrace();
    	}
    }
    
    /**카메라로*/
    private void doTakePhotoAction()
    {
        try {
			// No output URI is passed, so the saved shot is located afterwards through MediaStore
			// rather than from the result intent.
			Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(captureIntent, PICK_FROM_CAMERA);
        } catch (ActivityNotFoundException e) {
	    	String errorMessage = "Your device doesn't support capturing images!";
	    	Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        }
    }
    
    private Uri saveCropFile(){
    	// The name comes from the current time in milliseconds, so two calls within the same
    	// millisecond return the same file. Only a URI is returned, and the file is created later
    	// by the copy.
    	String fileName = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
        return Uri.fromFile(new File(FilePathManager.getTempDir(), fileName));
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Cancelled or failed results of every request code are ignored.
        if(resultCode != RESULT_OK) {
    		return;
    	}
    	
    	switch(requestCode)
    	{
	    	case CHAT:
	    		// The chat screen may return an updated User parcel. When it does, that parcel
	    		// replaces user and is drawn.
	    		if(data!=null){
		    		Bundle extras = data.getExtras();
		    		if(extras!=null){
		    			user = extras.getParcelable("user");
		    			drawUI(user);
		    		}
	    		}
	    		break;
	    	case MODIFY_PROFILE:
	    		// After editing, the own profile is re-fetched rather than taken from the result
	    		// intent.
	    		getMyInfoFromUrl();
	    		break;
	    	case PHOTO_VIEW:
	    		getMyInfoFromUrl();
	    		break;
	    		
    	    case PICK_FROM_ALBUM:
    	    {
    	    	// The picked image is copied into a new temp file, and that copy is cropped.
    	    	File original_file = Utils.getImageFile(this, data.getData());
    	    	// The album result's data intent is used without a null check. The copy target is
    	    	// a fresh temp file.
    	    	mImageCaptureUri = saveCropFile();
    	    	Utils.copyFile(original_file, new File(mImageCaptureUri.getPath()));
    	    	performCrop();
    	    	break;
    	    }
    	    // The camera's shot is the last row of the external images table: it is copied into a
    	    // temp file, and that copy is cropped.
    	    case PICK_FROM_CAMERA:
			{
								
				// No sort order is given, so moveToLast takes the last row in the provider's
				// default order.
				Uri uriImages = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				final String[] IMAGE_PROJECTION = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
				File image_file = null;
				try {
			        Cursor cursorImages = getContentResolver().query(uriImages,
			                IMAGE_PROJECTION,
			                null,
			                null,
			                null);
			        // With no row, image_file stays null. The FileInputStream constructor then
			        // throws, the catch shows the toast, and cropping is skipped.
			        if(cursorImages!=null && cursorImages.moveToLast()) {
						String imagePath = cursorImages.getString(0);
						image_file = new File(imagePath);
					}
					if(cursorImages!=null){
						cursorImages.close();
					}

			        mImageCaptureUri = saveCropFile();
					
					FileInputStream inputStream = new FileInputStream(image_file);
					FileOutputStream outputStream = new FileOutputStream(new File(mImageCaptureUri.getPath()));
					FileChannel fcin =  inputStream.getChannel();
					FileChannel fcout = outputStream.getChannel();
					// The whole file is copied in a single transferTo call from offset 0.
					long size = fcin.size();
					fcin.transferTo(0, size, fcout);
					
					// Channels and streams are closed only on the success path. An exception skips
					// these lines.
					fcout.close();
					fcin.close();
					
					outputStream.close();
					inputStream.close();
					
				} catch (Exception e) {
					e.printStackTrace();
					Utils.showToast(this, "Please select image");
					return;
				}
				performCrop();
				break;
			}
    	    case CROP_FROM_CAMERA:
    	    {
				try{
	        		// The bitmap arrives in the "data" extra because performCrop asks for
	        		// return-data. A missing extras bundle throws and lands in the generic catch.
	        		_bitmap = (Bitmap)data.getExtras().getParcelable("data");
	        		if(_bitmap==null){
	        			Utils.showToast(this, "Please select image");
	        			return;
	        		}
    	    		// The upload starts only with a non-null bitmap in _bitmap.
    	    		new ImageUploadTask().execute();
				}catch(Exception ex){
					Utils.showToast(this, "Internal error");
				}
	    		break;
    	    }
    	}
    }
    
	/**
	 * Asks an external crop activity for a 1:1 crop scaled to 300x300 and returned inline as a
	 * bitmap. Without a crop activity, only a toast is shown.
	 */
	private void performCrop(){
        try {
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            cropIntent.setDataAndType(mImageCaptureUri, "image/*");
       
            cropIntent.putExtra("crop", "true"); 
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            cropIntent.putExtra("outputX", 300);
            cropIntent.putExtra("outputY", 300);
    	    cropIntent.putExtra("return-data", true);
    		startActivityForResult(cropIntent, CROP_FROM_CAMERA);            
        }

        catch(ActivityNotFoundException anfe){
    	    // display an error message
    	    String errorMessage = "Your device doesn't support the crop action!";
    	    Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        }
    }
	
    /**이미지업데이트 처리*/
    class ImageUploadTask extends AsyncTask<Void, Void, ResponseModel>{
		/**
		 * This mode parses only the result and error fields of the response.
		 */
		private int parsemode = JSONHandler.ParseMode.ONLY_RESULT;
		@Override
		protected ResponseModel doInBackground(Void... params) {
			try{
				HttpConnection conn = new HttpConnection();
				MultipartEntity mp = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE,null,Charset.forName("UTF-8"));
				mp.addPart("id", new StringBody(myId));
				// Only the part's file name depends on the time. The image bytes come from
				// _bitmap.
				String fileName = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
				
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// Encoded as JPEG at quality 100, so the uploaded size depends on the cropped
				// bitmap and not on the original file.
				_bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				byte[] data = bos.toByteArray();
				mp.addPart("photo", new ByteArrayBody(data, fileName));

				String response = conn.getResponseByPost(
						UrlManager.getUrl("/APP/profile_photo_input.asp"),mp);	
				JSONHandler jHandler = new JSONHandler(response, parsemode);
				List<ResponseModel> _rList = jHandler.getResponseModelList();
				
				// Only the first parsed model is used. An empty list or any exception returns
				// null, which onPostExecute reports as a failure.
				if (_rList.size()>0) return _rList.get(0);
			}catch(Exception ex){
				ex.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(ResponseModel rm) {
			// The dialog is dismissed before every outcome is reported, including the null case.
			if(p_dialog!=null&&p_dialog.isShowing()) p_dialog.dismiss();
			if(rm==null){
				Utils.showToast(ProfileActivity.this,getString(R.string.msg_fail));
				return;
			}
			if(!Utils.checkNull(rm.get_errmsg()).equals("")){
				Utils.showToast(ProfileActivity.this, rm.get_errmsg());
			}else{
				if(Utils.checkNull(rm.get_result()).equals("Y")){
					Utils.showToast(ProfileActivity.this,getString(R.string.msg_ok));
					// A successful upload reloads the own profile, which updates the stored info
					// and redraws the photo and count.
					getMyInfoFromUrl();
				}else{
					Utils.showToast(ProfileActivity.this,getString(R.string.msg_fail));
				}
			}			
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so p_dialog is set before onPostExecute
			// checks it.
			p_dialog = DialogManager.getInstance().getProgressDialog(ProfileActivity.this, getString(R.string.msg_loading));
			p_dialog.show();
		}
	}
	
    @Override
    protected void onDestroy() {	
        super.onDestroy();
        // Fields are cleared so late callbacks see null. The zzim handler checks for that, but the
        // other handlers do not.
        user = null;
        mbtn = null;
		if(posttask!=null){
			// Only the last request is cancelled. Earlier PostResultTask instances keep running.
			posttask.cancel(true);
			posttask = null;
		}
		// Removes the temp copies made for cropping.
		FilePathManager.deleteTempDirFiles();
		Utils.unbindDrawables(findViewById(R.id._ly_profile));
		System.gc();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The flag is true only while this screen is in the foreground and is reset in onPause.
        NotifyManager.isOn=true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        NotifyManager.isOn=false;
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

	/**
	 * No action is taken when an interstitial ad arrives.
	 */
	@Override
	public void onReceiveInterstitialAd(CaulyInterstitialAd ad, boolean isChargeableAd) {
		
	}


	/**
	 * Failures to load an interstitial ad are ignored.
	 */
	@Override
	public void onFailedToReceiveInterstitialAd(CaulyInterstitialAd ad, int errorCode, String errorMsg) {
		
	}


	/**
	 * Closing an interstitial ad triggers nothing.
	 */
	@Override
	public void onClosedInterstitialAd(CaulyInterstitialAd ad) {
		
	}


	/**
	 * Leaving the app through an interstitial ad triggers nothing.
	 */
	@Override
	public void onLeaveInterstitialAd(CaulyInterstitialAd ad) {
		
	}
	
}
