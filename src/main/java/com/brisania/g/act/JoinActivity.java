/*
 * Runs the sign-up screen, gathering an id, nickname, password, birth date, sex, agreement and an
 * optional profile photo, and posting them as one multipart request. The id and nickname must
 * first pass separate server duplicate checks. Both checks share one Handler, and handlerMode
 * tells it which flag to set. Joining is allowed only while the fields still hold the exact values
 * those checks approved. The photo arrives from a download, the gallery or the camera, is cropped
 * to a square, and is saved as a temp jpg whose path is kept in uploadFileName. A successful join
 * records the id and hands off to CommandManager to log in.
 */
package com.brisania.g.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.brisania.g.R;
import com.brisania.g.controller.CommandManager;
import com.brisania.g.controller.NotifyManager;
import com.brisania.g.data.CarrierType;
import com.brisania.g.data.DataManager;
import com.brisania.g.data.FilePathManager;
import com.brisania.g.data.MData;
import com.brisania.g.data.MarketType;
import com.brisania.g.data.UrlManager;
import com.brisania.g.handler.JSONHandler;
import com.brisania.g.handler.ResultTask;
import com.brisania.g.http.HttpConnection;
import com.brisania.g.model.ResponseModel;
import com.brisania.g.setting.PrefManager;
import com.brisania.g.ui.DialogManager;
import com.brisania.g.util.FlushedInputStream;
import com.brisania.g.util.Kisa;
import com.brisania.g.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class JoinActivity extends Activity {
	
	/**
	 * Values for handlerMode. They only tell the shared handler which check a reply belongs to;
	 * they are never sent to the server.
	 */
	private static final int HANDLER_CHEKID		= 1;
	private static final int HANDLER_CHEKNICK	= 2;
	
	/**
	 * Set by checkId or checkNick just before each request. The handler reads it when the reply
	 * arrives, so a reply is read by whichever check was started last.
	 */
	private int handlerMode;
	
	private EditText et_Id, et_nick, et_pass, et_pass_check, et_age;
	private Button btn_agreement;
	private RadioGroup rg_sex;
	private RadioButton selected_sex;
	private Dialog p_dialog;
	
	private ImageView iv_pic;
	private Button btn_pic;
	/**
	 * Path of the jpg sent as the "photo" part. When it is null, or the file is gone by then, the
	 * join request has no photo.
	 */
	private String uploadFileName;
	
	/**
	 * Set true only by an "N" reply in the handler, and reset to false whenever a new check
	 * starts, so a failed or pending check never counts as passed.
	 */
	private boolean ischeck_id = false;
	private boolean ischeck_nick = false;
	// The id and nickname that the last checks asked about; joining needs the fields to still hold them.
	private String checked_id, checked_nick;
	/**
	 * Toggled by setAgreement from both the checkbox button and the popup's OK button, so pressing
	 * OK after the box is already ticked unticks it.
	 */
	private boolean isagreement = false;
	
	private static final int PICK_FROM_CAMERA = 1;
	private static final int PICK_FROM_ALBUM = 2;
	private static final int CROP_FROM_CAMERA = 3;
	
	/**
	 * Uri of the temp tmp_ copy being cropped. The crop writes to it and the crop result deletes
	 * it.
	 */
	private Uri mImageCaptureUri;
	/**
	 * Birth date in yyyyMMdd form as sent in the "birth" part. age_selecter fills it at startup,
	 * so it is never empty when joining.
	 */
	private String tmp_birth = "";
	
	/**
	 * Set when the screen was opened with profile extras. check_join then skips every password
	 * check.
	 */
	private boolean fromFacebook = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.join);
		
		et_Id = (EditText)findViewById(R.id.et_Id);
		et_nick = (EditText)findViewById(R.id.et_nick);
		et_pass = (EditText)findViewById(R.id.et_pass);
		
		// Limits the password field to 20 characters. check_join separately requires at least 4.
		InputFilter[] filterArray = new InputFilter[1];
		filterArray[0] = new InputFilter.LengthFilter(20);
		et_pass.setFilters(filterArray);
		
		et_pass_check = (EditText)findViewById(R.id.et_pass_check);
		
		rg_sex = (RadioGroup)findViewById(R.id.rg_sex);
		et_age = (EditText)findViewById(R.id.et_age);
		
		btn_agreement = (Button)findViewById(R.id.btn_agreement);
		Button btn_IdCheck = (Button)findViewById(R.id.btn_IdCheck);
		Button btn_nickNameCheck = (Button)findViewById(R.id.btn_nickNameCheck);
		iv_pic = (ImageView)findViewById(R.id.iv_pic);
		btn_pic = (Button)findViewById(R.id.btn_pic);
		Button btn_join = (Button)findViewById(R.id.btn_join);
		Button btn_done = (Button)findViewById(R.id.btn_done);
		
		btn_IdCheck.setOnClickListener(mClickListener);
		btn_nickNameCheck.setOnClickListener(mClickListener);
		btn_agreement.setOnClickListener(mClickListener);
		btn_join.setOnClickListener(mClickListener);
		btn_done.setOnClickListener(mClickListener);
		btn_pic.setOnClickListener(mClickListener);
		iv_pic.setOnClickListener(mClickListener);
		
		TextView tv_terms1 = (TextView)findViewById(R.id.tv_terms1);
		TextView tv_terms2 = (TextView)findViewById(R.id.tv_terms2);
		TextView tv_terms3 = (TextView)findViewById(R.id.tv_terms3);
		
		tv_terms1.setOnClickListener(mClickListener);
		tv_terms2.setOnClickListener(mClickListener);
		tv_terms3.setOnClickListener(mClickListener);
		
		// The birth field takes no typing or focus. It changes only through the DatePickerDialog
		// that setBirthday attaches as its click listener.
		et_age.setFocusable(false);
		et_age.setInputType(InputType.TYPE_NULL);
		
		// Must run before setFacebookInfo, which may overwrite the default date with the supplied
		// birthday.
		age_selecter();
		
		// The location consent popup appears only for that one market type. On other markets the
		// user ticks the box by hand.
		if (MData.MARKERT_TYPE.equals(MarketType.OLLEH_MARKET)) {
			showAgreePopup();
		}
		
		// An "id" extra marks a launch with social profile data. That id is used only to fetch the
		// picture; the "email" extra fills the id field.
		if (getIntent().getStringExtra("id") != null) {
			setFacebookInfo();
		}
	}
	
	/**
	 * Pre-fills the form from intent extras. A birthday that fails to parse keeps the default
	 * date, and any gender other than "female" leaves the radio group as the layout set it.
	 */
	private void setFacebookInfo() {
		fromFacebook = true;
		
		et_Id.setText(Utils.checkNull(getIntent().getStringExtra("email")));
		// Spaces are stripped from the name, so "Hong Gil Dong" becomes "HongGilDong". The user
		// must still run the nickname check.
		et_nick.setText(Utils.checkNull(getIntent().getStringExtra("name")).replaceAll(" ", ""));
		
		if (getIntent().getStringExtra("birth") != null) {
			try {
				// The extra is read as month/day/year, so "03/05/1990" becomes a Calendar for 5
				// March 1990 and then tmp_birth "19900305".
				SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
				Date birth = formatter.parse(getIntent().getStringExtra("birth"));
				java.util.Calendar cal = java.util.Calendar.getInstance();
				cal.setTime(birth);
				
				setBirthday(cal);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		// Sex is taken from the checked radio button's tag in joinProc, so checking rb_female here
		// is what carries the gender into the request.
		if (Utils.checkNull(getIntent().getStringExtra("gender")).equals("female")) {
			selected_sex = (RadioButton)findViewById(R.id.rb_female);
			selected_sex.setChecked(true);
		}
		
		downloadFacebookPicture(getIntent().getStringExtra("id"));
	}
	
	/**
	 * Fetches the large profile picture off the main thread. onPostExecute then saves it under a
	 * timestamped name in the temp dir, sets uploadFileName to that path and shows it. Any network
	 * or decode error is only printed, and the result is then null.
	 */
	private synchronized void downloadFacebookPicture(String id) {
		AsyncTask<String, Void, Bitmap> task = new AsyncTask<String, Void, Bitmap>() {
			@Override
			public Bitmap doInBackground(String... params) {
				Bitmap fbAvatarBitmap = null;
				try {
					// The id is inserted into the URL path as given, without encoding.
					URL fbAvatarUrl = new URL("http://graph.facebook.com/" + params[0] + "/picture?type=large");
					InputStream ins = fbAvatarUrl.openStream();
					fbAvatarBitmap = BitmapFactory.decodeStream(new FlushedInputStream(ins));
					ins.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return fbAvatarBitmap;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				// The file name is the current time in milliseconds. This keeps it apart from the
				// tmp_ crop copies, which onDestroy clears along with it.
				String tmp_imgName = String.valueOf(System.currentTimeMillis());
				uploadFileName = FilePathManager.getTempDir() + "/" + tmp_imgName + ".jpg";
				
				Utils.saveBitmapToFileFath(result, uploadFileName);
				iv_pic.setImageBitmap(result);
			} // end on post execute
		};
		
		task.execute(id);
	}
	
	/**
	 * One listener serves every button. The photo button and the image share a case, and so do the
	 * two join buttons.
	 */
	View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			
				case R.id.btn_IdCheck:
					// A blank or whitespace-only id shows a prompt instead of a request. The
					// trimmed text is what gets checked and remembered as checked_id.
					if (et_Id.getText().toString().trim().equals("") == true) {
						DialogManager.getInstance().getOkDialog(JoinActivity.this,  getString(R.string.msg_id_plz)).show();
					} else {
						checkId(et_Id.getText().toString().trim());
					}
					break;
				case R.id.btn_nickNameCheck:
					if (et_nick.getText().toString().trim().equals("") == true) {
						DialogManager.getInstance().getOkDialog(JoinActivity.this,  getString(R.string.msg_nick_plz)).show();
					} else {
						checkNick(et_nick.getText().toString().trim());
					}
					break;
					
				case R.id.iv_pic:
				case R.id.btn_pic:
					getPicSelectDialog().show();
					break;
					
				case R.id.btn_agreement:
					setAgreement();
					break;
					
				case R.id.tv_terms1:
					openTerms("1");
					break;
				case R.id.tv_terms2:
					openTerms("2");
					break;
				case R.id.tv_terms3:
					openTerms("3");
					break;
					
				case R.id.btn_join:
				case R.id.btn_done:
					joinProc();
					break;
			}
		}
	};
	
	/**
	 * The OK button calls setAgreement, so it ticks the agreement box without the user touching
	 * it. Cancel leaves the box as it is.
	 */
	private void showAgreePopup() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("해당 애플리케이션 사용 시 GPS 및 개인위치정보를 수집 하여야 합니다. 동의 하시겠습니까?");
		builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				setAgreement();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.btn_cancel, null);
		builder.create().show();
	}
	
	/**
	 * Hides the keyboard, validates with check_join, then builds the multipart body and hands it
	 * to JoinTask. The progress dialog shown here is dismissed in JoinTask.onPostExecute. If
	 * building the body throws, the exception is only printed.
	 */
	private void joinProc() {
		down_keyboard(et_Id); // 키보드 내림
		
		if (check_join()) {
			// The checked button's tag supplies the "sex" value. The form gives no way to submit
			// without one checked.
			selected_sex = (RadioButton)findViewById(rg_sex.getCheckedRadioButtonId());
			
			p_dialog = DialogManager.getInstance().getProgressDialog(JoinActivity.this, getString(R.string.msg_loading));
			p_dialog.show();
			
			try {
				// UTF-8 is given so that the nickname and address parts, which carry non-ASCII
				// text, are encoded correctly.
				MultipartEntity mp = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8") );
				// The id, password and phone number go through Kisa.encrypt, the same call checkId
				// uses for the id. The nickname and address are sent as plain UTF-8 text.
				mp.addPart("id", 				new StringBody(Kisa.encrypt(et_Id.getText().toString().trim())));
				mp.addPart("password", 			new StringBody(Kisa.encrypt(et_pass.getText().toString().trim())));
				mp.addPart("phone_no", 			new StringBody(Kisa.encrypt(Utils.getPhoneNumber(MData.getMainContext()))));
				// Both fields are trimmed here, as they are in check_join, so the values sent
				// match the values that were checked.
				mp.addPart("nickname", 			new StringBody(et_nick.getText().toString().trim(), "text/plain", Charset.forName("UTF-8")));
				mp.addPart("sex", 				new StringBody(selected_sex.getTag().toString()));
				mp.addPart("birth", 			new StringBody(tmp_birth));
				mp.addPart("country_code", 		new StringBody(Utils.getCountryCode(getApplicationContext())));
				mp.addPart("addr", 				new StringBody(DataManager.getAddress(), "text/plain", Charset.forName("UTF-8")));
				mp.addPart("latitude", 			new StringBody(String.valueOf(DataManager.getLatitude())));
				mp.addPart("longitude", 		new StringBody(String.valueOf(DataManager.getLongitude())));
				mp.addPart("carrier", 			new StringBody(CarrierType.getCodeValue(Utils.getCarrier(getApplicationContext()))));
				mp.addPart("push_id", 			new StringBody(PrefManager.getInstance().getPrefString(MData.getMainContext(), "C2DM.regId", "")));
				mp.addPart("device_type", 		new StringBody("a"));
				mp.addPart("market_type", 		new StringBody(MarketType.getMaretCode(MData.MARKERT_TYPE)));
				mp.addPart("ptid", 				new StringBody(""));
				
				// The photo is optional. The path may point at the downloaded profile picture or
				// at the cropped picture, whichever was saved last.
				if (uploadFileName != null) {
					File file = new File(uploadFileName);
					if (file.exists()) {
						mp.addPart("photo", new FileBody(file, "image/jpeg"));
					}
				}
				
				// The network call runs in JoinTask's background thread. This method returns at
				// once.
				new JoinTask().execute(mp);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	
	/**
	 * Flips both the flag and the checkbox drawable together, so the two stay in step.
	 */
	private void setAgreement() {
		if (isagreement) {
			isagreement = false;
			btn_agreement.setBackgroundResource(R.drawable.checkbox);
		} else {
			isagreement = true;
			btn_agreement.setBackgroundResource(R.drawable.check);
		}
	}
	
	/**
	 * Records the id being checked, so check_join can see whether the field was edited after
	 * approval.
	 */
	private void checkId(String _id) {
		handlerMode = HANDLER_CHEKID;
		// Cleared before sending, so a failed or pending check never keeps an earlier approval.
		ischeck_id = false;
		checked_id = _id;
		
		p_dialog = DialogManager.getInstance().getProgressDialog(JoinActivity.this, getString(R.string.msg_loading));
		p_dialog.show();
		
		// This connection replies through the shared handler with ERROR or SUCCEED.
		HttpConnection conn = new HttpConnection(handler);
		String data = "id=" + Kisa.encrypt(_id); 
		conn.post(UrlManager.getUrl("/APP/check_id_v2.asp"), data);
	}
	
	/**
	 * Works like checkId but sends the nickname URL-encoded in UTF-8 instead of encrypted.
	 * checked_nick keeps the raw text, which is what check_join compares against.
	 */
	private void checkNick(String _nick) {
		handlerMode = HANDLER_CHEKNICK;
		ischeck_nick = false;
		checked_nick = _nick;
		
		p_dialog = DialogManager.getInstance().getProgressDialog(JoinActivity.this, getString(R.string.msg_loading));
		p_dialog.show();
		
		HttpConnection conn = new HttpConnection(handler);
		
		// If encoding throws, the raw nickname is sent unchanged.
		try {
			_nick = URLEncoder.encode(_nick, "UTF-8"); 
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String data = "nickname=" + _nick; 
		conn.post(UrlManager.getUrl("/APP/check_nick.asp"), data);
	}
	
	/**
	 * Checks the fields in a fixed order and shows the first failing message. The order is: id,
	 * nickname, the four password checks (skipped for profile sign-ups), agreement, then each
	 * duplicate check. Example: "kim" passes the id check, the user edits it to "kim2", and
	 * joining then reports msg_id_dup_check because checked_id is still "kim".
	 */
	private boolean check_join() {
		if (et_Id.getText().toString().trim().equals("") == true) {
			DialogManager.getInstance().getOkDialog(this, getString(R.string.msg_id_plz)).show();
			return false;
		} else if (et_nick.getText().toString().trim().equals("") == true) {
			DialogManager.getInstance().getOkDialog(this, getString(R.string.msg_nick_plz)).show();
			return false;
			
		} else if (et_pass.getText().toString().trim().equals("") == true && !fromFacebook) {
			DialogManager.getInstance().getOkDialog(this, getString(R.string.msg_input_password)).show();
			return false;
			
		} else if (et_pass_check.getText().toString().trim().equals("") == true && !fromFacebook) {
			DialogManager.getInstance().getOkDialog(this, getString(R.string.msg_input_password_check)).show();
			return false;
			
		} else if (et_pass.getText().toString().length() < 4 && !fromFacebook) {
			DialogManager.getInstance().getOkDialog(this, getString(R.string.msg_no_pass_length)).show();
			return false;
			
		} else if (et_pass.getText().toString().equals(et_pass_check.getText().toString()) != true && !fromFacebook) {
			DialogManager.getInstance().getOkDialog(this, getString(R.string.msg_no_match_pass)).show();
			return false;
			
		} else if (isagreement != true) {
			DialogManager.getInstance().getOkDialog(this, getString(R.string.msg_agreement_plz)).show();
			return false;
			
		} else if (ischeck_id != true || !et_Id.getText().toString().trim().equals(checked_id)) {
			DialogManager.getInstance().getOkDialog(this, getString(R.string.msg_id_dup_check)).show();
			return false;
			
		} else if (ischeck_nick != true || !et_nick.getText().toString().trim().equals(checked_nick)) {
			DialogManager.getInstance().getOkDialog(this, getString(R.string.msg_nick_dup_check)).show();
			return false;
			
		} else {
			return true;
		}
	}
	
	/**
	 * One handler serves both duplicate checks. handlerMode, set just before each request,
	 * decides which flag a reply updates. ERROR shows the network error, and SUCCEED carries the
	 * JSON reply text.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			JSONHandler jHandler;
			ArrayList<ResponseModel> responseModelList;
			ResponseModel rm;
			
			// Both cases dismiss the progress dialog that checkId or checkNick showed. A reply
			// with an empty model list shows nothing more.
			switch (msg.what) {
				case HttpConnection.ERROR: {
					if (p_dialog.isShowing()) { p_dialog.dismiss(); }
					
					DialogManager.getInstance().getOkDialog(JoinActivity.this, getString(R.string.msg_net_error)).show();
					break;
				}
					
				case HttpConnection.SUCCEED: {
					if (p_dialog.isShowing()) { p_dialog.dismiss(); }
					
					jHandler = new JSONHandler( (String) msg.obj , JSONHandler.ParseMode.ONLY_RESULT);
					responseModelList = jHandler.getResponseModelList();
					
					// Only the first model is read, in ONLY_RESULT mode.
					if (responseModelList.size() > 0) {
						rm = responseModelList.get(0);
						
						// A non-empty error message is shown as is and takes precedence. No flag
						// changes, so the check stays failed.
						if (Utils.checkNull(rm.get_errmsg()).equals("") != true) { // 에러처리
							DialogManager.getInstance().getOkDialog(JoinActivity.this, rm.get_errmsg()).show();
							
						} else {
							
							// "N" : 중복 없음
							if (Utils.checkNull(rm.get_result()).equals("N")) {
								if (handlerMode == HANDLER_CHEKNICK) {
									ischeck_nick = true;
									
									DialogManager.getInstance().getOkDialog(JoinActivity.this, getString(R.string.msg_nick_check_ok)).show();
									
								} else if (handlerMode == HANDLER_CHEKID) {
									ischeck_id = true;
									
									DialogManager.getInstance().getOkDialog(JoinActivity.this, getString(R.string.msg_id_check_ok)).show();
								}
							} else {
								if (handlerMode == HANDLER_CHEKNICK) {
									DialogManager.getInstance().getOkDialog(JoinActivity.this, getString(R.string.msg_nick_check_fail)).show();
									
								} else if (handlerMode == HANDLER_CHEKID) {
									DialogManager.getInstance().getOkDialog(JoinActivity.this, getString(R.string.msg_id_check_fail)).show();
								}
							}
						}
					}
					break;
				}
			}
		}
	};
	
	/**
	 * Posts the join body off the main thread and returns the first parsed model, or null on any
	 * exception or an empty reply. onPostExecute shows the outcome.
	 */
	private class JoinTask extends AsyncTask<MultipartEntity, Integer, ResponseModel> {
		
		@Override
		protected ResponseModel doInBackground(MultipartEntity... params) {
			
			try {
				HttpConnection conn = new HttpConnection();
				// This HttpConnection has no handler. getResponseByPost is called synchronously
				// inside doInBackground.
				String response = conn.getResponseByPost(UrlManager.getUrl("/APP/user_join_v2.asp"), params[0]);
				
				JSONHandler jHandler = new JSONHandler(response, JSONHandler.ParseMode.ONLY_RESULT);
				List<ResponseModel> _rList = jHandler.getResponseModelList();
				
				// An empty list falls through to null, which onPostExecute reports as
				// msg_join_fail.
				if (_rList.size() > 0) {
					return _rList.get(0);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(ResponseModel rm) {
			if (p_dialog.isShowing()) { p_dialog.dismiss(); }
			
			// Here "N" means the join failed, the reverse of its meaning in the duplicate checks.
			// Both null and "N" fall to msg_join_fail.
			if (rm != null && !Utils.checkNull(rm.get_result()).equals("N")) {
				
				if (Utils.checkNull(rm.get_errmsg()).equals("") != true) {
					Utils.showToast(JoinActivity.this, rm.get_errmsg());
				} else {
					// Stores the untrimmed id text, while loginProc below gets the trimmed id.
					PrefManager.getInstance().setIsJoin(MData.getMainContext(), et_Id.getText().toString());
					
					p_dialog = DialogManager.getInstance().getProgressDialog(JoinActivity.this, getString(R.string.msg_loading));
					p_dialog.show();
					
					// A new progress dialog is created and passed to loginProc, which takes over
					// the login with it.
					CommandManager.getInstance().loginProc(JoinActivity.this, 
								et_Id.getText().toString().trim(), 
								et_pass.getText().toString().trim(),
								p_dialog);
				}
				
			} else {
				Utils.showToast(JoinActivity.this, getString(R.string.msg_join_fail));
			}
		}
		
	}
	
	/*
	 *********************************************************************
	 * 사진 선택 다이얼로그 	
	 *
	**********************************************************************
	*/
	private Dialog getPicSelectDialog() {
		// The cancel button and the two layout buttons are the only ways out, since the dialog is
		// not cancelable. Each layout button dismisses it before starting its activity.
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.select_pic_dialog, null);
		
		Button btn_pic = (Button)layout.findViewById(R.id.btn_pic);
		Button btn_album = (Button)layout.findViewById(R.id.btn_album);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(JoinActivity.this);
		builder.setCancelable(false).setNegativeButton(R.string.btn_cancel, null);
		builder.setView(layout);
		final Dialog dialog = builder.create();
		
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
	
	/**
	 * 앨범에서 이미지 가져오기
	 */
	private void doTakeAlbumAction() {
		// 앨범 호출
		Intent intent = new Intent(Intent.ACTION_PICK);
		// The result comes back in onActivityResult as PICK_FROM_ALBUM with the chosen image's
		// Uri.
		intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
		startActivityForResult(intent, PICK_FROM_ALBUM);
	}

	/**
	 * 카메라에서 이미지 촬영
	 */
	private void doTakePhotoAction() {
		// The capture intent gets no output Uri. The camera branch of onActivityResult therefore
		// looks the photo up in the media store.
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(intent, PICK_FROM_CAMERA);
			
		} catch (ActivityNotFoundException e) {
			String errorMessage = "Your device doesn't support capturing images!";
			Toast.makeText(JoinActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Only builds a fresh tmp_ Uri in the temp dir. The file is created by whoever writes to it.
	 */
	private Uri saveCropFile() {
		String fileName = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
		return Uri.fromFile(new File(FilePathManager.getTempDir(), fileName));
	}
	
	/*
	 * 자판 버튼 내리기
	 * (보조)
	**********************************************************************
	*/
	private void down_keyboard(EditText et) {
		// Uses the given field's window token. Any view in the window would hide the keyboard the
		// same way.
		InputMethodManager mgr = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}
	
	/*
	 * 나이 선택기
	**********************************************************************
	*/
	private void age_selecter() {
		/*
		 * 오늘 날짜 구하기
		 */
		Calendar	calDateTime = Calendar.getInstance();
		// The default birth date is 24 years before today. Example: on 5 March 2030 it is 5 March
		// 2006, so tmp_birth is "20060305".
		calDateTime.add(Calendar.YEAR, -24); // 현재 날 에서 24년전 이 기본설정
		
		setBirthday(calDateTime);
	}
	
	/**
	 * Shows the date in the field, sets tmp_birth and installs the picker listener. The picker
	 * opens on calDateTime, and each pick writes into that same Calendar, so the next opening
	 * starts from the last choice.
	 */
	private void setBirthday(final Calendar calDateTime) {
		final String yyyy = add_0(String.valueOf(calDateTime.get(Calendar.YEAR)));
		final String mm = add_0(String.valueOf(calDateTime.get(Calendar.MONTH) + 1));
		final String dd = add_0(String.valueOf(calDateTime.get(Calendar.DAY_OF_MONTH)));

		// The yearMonthDay resource is given year, month and day strings that are already
		// zero-padded.
		String tmp_userdate = String.format(getString(R.string.yearMonthDay), yyyy, mm, dd);
		// Example: a Calendar at 5 March 1990 gives "1990" + "03" + "05" = "19900305". The month
		// gets +1 because Calendar months start at 0.
		tmp_birth = yyyy + mm + dd;
		
		et_age.setText(tmp_userdate);
		et_age.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener also pads the month and day, so tmp_birth keeps its 8-digit form.
				// Picking 2001, month index 0, day 9 gives "20010109".
				DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						calDateTime.set(Calendar.YEAR, year);
						calDateTime.set(Calendar.MONTH, monthOfYear);
						calDateTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						
						final String yyyy = String.valueOf(year);
						final String mm = add_0(String.valueOf(monthOfYear + 1));
						final String dd = add_0(String.valueOf(dayOfMonth));
						
						String date_selected = String.format(getString(R.string.yearMonthDay), yyyy, mm, dd);
						et_age.setText(date_selected);
						tmp_birth = yyyy + String.format("%02d", monthOfYear + 1) + String.format("%02d", dayOfMonth);
					}
				};
				// The picker receives the 0-based month straight from the Calendar, which is the
				// form DatePickerDialog expects.
				new DatePickerDialog(JoinActivity.this, dateSetListener, calDateTime.get(Calendar.YEAR), calDateTime.get(Calendar.MONTH),calDateTime.get(Calendar.DAY_OF_MONTH)).show();
			}
		});

		
	}
	
	/*
	 * 1 -> 01
	 * 2 -> 02 
	 * 보조
	**********************************************************************
	*/
	private String add_0(String value) {
		// Pads only single-character strings: "3" becomes "03", while "12" and "1990" stay as they
		// are.
		if (value.length()==1) {
			value = "0" + value;
		}
		
		return value;
	}

	/*
	 *********************************************************************
	 * 사진 리스너		
	 *
	**********************************************************************
	*/
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled camera, album or crop leaves all state untouched, including any photo
		// already chosen.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		
		switch (requestCode) {
			// 카메라일 경우
			case PICK_FROM_CAMERA:
				// The camera case falls out of the switch into the media-store lookup below. Every
				// other case returns inside the switch.
				break;
				
			// 앨범에서 선택한 경우
			case PICK_FROM_ALBUM:
				// The picked image is copied into a new tmp_ file in the temp dir, and that copy is cropped.
				mImageCaptureUri = data.getData();
				
				// Copies the picked image to a new tmp_ file and crops that copy. The crop writes
				// back into the copy, never into the gallery file.
				File original_file = Utils.getImageFile(JoinActivity.this, mImageCaptureUri);
				mImageCaptureUri = saveCropFile();
				
				File cpoy_file = new File(mImageCaptureUri.getPath());
				Utils.copyFile(original_file, cpoy_file);
				performCrop();
				return;
			case CROP_FROM_CAMERA:
			{
				/**
				 * 크롭이 된 이후의 이미지를 넘겨 받습니다.
				 * 이미지뷰에 이미지를 보여준다거나 부가적인 작업
				 * 이후에 임시 파일을 삭제합니다.
				 */
				if (mImageCaptureUri != null) {
					// Reads the cropped bitmap from the "data" extra, which exists because
					// performCrop asks for return-data. It is shown, saved to a new timestamped
					// jpg for upload, and the tmp_ copy is then deleted.
					Bitmap photo = (Bitmap) data.getExtras().getParcelable("data");

					String tmp_imgName = String.valueOf(System.currentTimeMillis());
					
					iv_pic.setImageBitmap(photo);

					uploadFileName = FilePathManager.getTempDir() + "/" + tmp_imgName + ".jpg";
					Utils.saveBitmapToFileFath(photo, uploadFileName);
					
					// mImageCaptureUri stays set after this delete, and a later crop replaces it
					// with a new Uri.
					File f = new File(mImageCaptureUri.getPath());
					if (f.exists()) {
						f.delete();
					}
				}
				return;
			}
			default:
				return;
		}
			
		// 갤러리의 마지막 이미지를 임시 파일로 복사한 뒤 크롭
		Uri uriImages = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		// Queries the external images table and takes the last row as the photo just taken. Only
		// the DATA column, a file path, is read.
		String[] IMAGE_PROJECTION = new String[] {
				MediaStore.Images.ImageColumns.DATA,
				MediaStore.Images.ImageColumns._ID,
		};
		File fromFile = null;
		
		try {
			// With no cursor or no rows, fromFile stays null. The FileInputStream below then
			// throws, which lands in the catch and shows "Please select image".
			Cursor cursorImages = getContentResolver().query(uriImages, IMAGE_PROJECTION, null, null, null);
			if (cursorImages != null) {
				if (cursorImages.moveToLast()) {
					fromFile = new File(cursorImages.getString(0));
				}
				cursorImages.close();
			}

			// A fresh tmp_ Uri is made for every pick, so crops never overwrite one another.
			mImageCaptureUri = saveCropFile();
			
			// 사본 파일 생성
			FileInputStream inputStream = new FileInputStream(fromFile);
			// Copies the whole file channel to channel, then closes the channels and the streams.
			// An exception partway through skips these closes and goes to the catch.
			FileOutputStream outputStream = new FileOutputStream(new File(mImageCaptureUri.getPath()));
			
			FileChannel fcin =  inputStream.getChannel();
			FileChannel fcout = outputStream.getChannel();
			
			long size = fcin.size();
			fcin.transferTo(0, size, fcout);
			
			fcout.close();
			fcin.close();
			
			outputStream.close();
			inputStream.close();
			
		} catch (Exception e) {
			e.printStackTrace();
			Utils.showToast(this, "Please select image");
			return;
		}

		// Reached only after a successful copy. The catch above returns first.
		performCrop();
	}

	/**
	 * Asks a crop activity for a 1:1 crop scaled to 300 by 300, written to mImageCaptureUri and
	 * also returned inline. The result comes back as CROP_FROM_CAMERA.
	 */
	private void performCrop(){
		try {
			Intent cropIntent = new Intent("com.android.camera.action.CROP");
			
			cropIntent.setDataAndType(mImageCaptureUri, "image/*");
			cropIntent.putExtra("crop", "true");
				
			cropIntent.putExtra("scale", true);
			cropIntent.putExtra("aspectX", 1);
			cropIntent.putExtra("aspectY", 1);     
			
			// The 300 by 300 size is what keeps the inline bitmap small enough to return through
			// the intent extras.
			cropIntent.putExtra("outputX", 300);
			cropIntent.putExtra("outputY", 300);  
					
			cropIntent.putExtra("output", mImageCaptureUri);
			// CROP_FROM_CAMERA reads only this inline bitmap, not the output file.
			cropIntent.putExtra("return-data", true);
			
			startActivityForResult(cropIntent, CROP_FROM_CAMERA);
		
		}
		catch(ActivityNotFoundException anfe) {

			String errorMessage = "Your device doesn't support the crop action!";
			Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * Fetches one terms text and shows it in a dialog. A null result only dismisses the progress
	 * dialog; a result other than "Y" shows msg_error.
	 */
	private void openTerms(final String type) {
		p_dialog = DialogManager.getInstance().getProgressDialog(JoinActivity.this, getString(R.string.msg_loading));
		p_dialog.show();
		
		// type is "1", "2" or "3" from the three terms links, and the device language picks the
		// text.
		String url = UrlManager.getUrl("/APP/terms.asp") + "?type=" + type + "&lang=" + Utils.getLanguage(this);
		
		new ResultTask() {
			@Override
			protected void onPostExecute(ResponseModel result) {
				if (p_dialog.isShowing()) {
					p_dialog.dismiss();
				}
				
				if (result != null) {
					// Here "Y" means success. The type is passed on so showTermsDialog can pick
					// the title.
					if (Utils.checkNull(result.get_result()).equals("Y")) {
						showTermsDialog(type, result.get_msg());
					} else {
						Utils.showToast(MData.getMainContext(), getString(R.string.msg_error));
					}
				}
			}
		}.execute(url, String.valueOf(JSONHandler.ParseMode.TERMS));
	}
	
	private void showTermsDialog(String type, String msg) {
		// The server separates lines with "|", so "a|b" becomes two lines. Any type other than "2"
		// or "3" gets the general agreement title.
		String s = msg.replace("|", "\n");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(JoinActivity.this);
		if (type.equals("2")) {
			builder.setTitle(R.string.agreement2);
		} else if (type.equals("3")) {
			builder.setTitle(R.string.agreement3);
		} else {
			builder.setTitle(R.string.agreement);
		}
		builder.setMessage(s);
		builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Clears the temp dir, which also removes the saved profile jpgs and any leftover tmp_
		// crop copies.
		FilePathManager.deleteTempDirFiles();
		
		Utils.unbindDrawables(findViewById(R.id._ly_join));
	    System.gc();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The flag is true only between onResume and onPause, so NotifyManager can tell whether
		// this screen is in the foreground.
		NotifyManager.isOn = true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		NotifyManager.isOn = false;
	}
	
	@Override
	protected void onStart() {
		// Analytics tracking starts here and stops in onStop, marking the visible span of the
		// screen.
		EasyTracker.getInstance(this).activityStart(this);
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		EasyTracker.getInstance(this).activityStop(this);
		super.onStop();
	}
	
}
