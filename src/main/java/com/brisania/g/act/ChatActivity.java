/*
 * Runs a one-to-one chat screen between the logged-in user and one partner, identified either by a
 * User parcel or by an id whose profile is fetched first. Outgoing text is shown in the list at
 * once, sent to the server by ChatTask, and written to the local database only after the server
 * answers "Y". Incoming messages arrive as ACTION_MSG_POP broadcasts and are shown only when they
 * come from the current partner. Block, unblock and report requests all report back through
 * mhandler. The static NotifyManager flags are kept in step with the activity lifecycle while the
 * screen is open.
 */
package com.brisania.g.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.brisania.g.R;
import com.brisania.g.SingleBookApplication;
import com.brisania.g.adapter.ChatListAdapter;
import com.brisania.g.adapter.EmoticonListAdapter;
import com.brisania.g.bean.MMessage;
import com.brisania.g.bean.User;
import com.brisania.g.controller.NotifyManager;
import com.brisania.g.data.DBManager;
import com.brisania.g.data.DataManager;
import com.brisania.g.data.MData;
import com.brisania.g.data.UrlManager;
import com.brisania.g.handler.JSONHandler;
import com.brisania.g.http.HttpConnection;
import com.brisania.g.model.ResponseModel;
import com.brisania.g.ui.DialogManager;
import com.brisania.g.util.DateUtil;
import kr.co.milavia.sdk.util.ALog;
import com.brisania.g.util.Utils;
import com.brisania.g.widget.ChatEditText;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

public class ChatActivity extends Activity {
	private ChatListAdapter adapter;
	private ChatEditText et_msg;
	private TextView tv_title;
	private ListView lv;
    private Button[] mbtn;

	/**
	 * Set to HANDLE_BLOCK or HANDLE_BLOCK_DEL just before a block or unblock request, and read by
	 * mhandler on success to decide which block state to store.
	 */
	private int HANDLER_MODE;

	private static final int HANDLE_BLOCK = 4;
	private static final int HANDLE_BLOCK_DEL = 5;

	private Dialog p_dialog;
	
	private GridView emo_gridv;	
	private User myInfo;
	private User user;
	/**
	 * Counts messages the server accepted and that were saved by insertMsgToDB; finish() returns
	 * RESULT_OK to the caller when it is above zero on the id path.
	 */
	private int chatCnt = 0;
	/**
	 * True only when the screen was opened with a User parcel rather than an id; it decides both
	 * the result set in finish() and where goBack() leads.
	 */
	private boolean isFromProfile = false;
	/**
	 * Set as soon as the block button is pressed, whether or not the request then succeeds, so
	 * finish() returns the updated user on the profile path.
	 */
	private boolean isChangeProfile = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat);
		
		// The receiver is registered before the login check, so onDestroy can always unregister
		// it, including on the redirect-to-login path.
		IntentFilter popupFilter = new IntentFilter(MData.ACTION_MSG_POP);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// On API 33 and later the receiver is registered as not exported, so broadcasts from
			// other apps do not reach it.
			registerReceiver(popupReceiver, popupFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(popupReceiver, popupFilter);
		}
		
		myInfo = DataManager.getMyInfo();
		
		if (SingleBookApplication.isLogin) {
			Bundle bundle = this.getIntent().getExtras();
			user = (User)bundle.getParcelable("user");
			String id = bundle.getString("id");
			tv_title = (TextView)findViewById(R.id.tv_title);
			lv = (ListView) findViewById(R.id.lv_main);

			// The order here fixes the array indices used elsewhere: mbtn[3] is the block button
			// that drawBlockButton relabels and mbtn[5] is the profile button.
			Integer[] mbtn_index = { R.id.btn_prev, R.id.btn_ok, R.id.btn_gift, R.id.btn_block, R.id.btn_report, R.id.btn_profile };
			mbtn = new Button[mbtn_index.length];
			for(int i=0;i<mbtn_index.length;i++){
				mbtn[i] = (Button)findViewById(mbtn_index[i]);
				mbtn[i].setOnClickListener(mClickListener);
			}
			
			ImageButton imgbtn_emoticon = (ImageButton)findViewById(R.id.imgbtn_emoticon);
			imgbtn_emoticon.setOnClickListener(mClickListener); 
			
			// With a non-empty id, the partner is loaded from the server and user stays as
			// whatever the intent held until ProfileTask finishes; otherwise the User parcel is
			// required and the screen closes with an error if it is missing.
			if (!Utils.checkNull(id).equals("")) {
				String url = UrlManager.getUrl("/APP/profile_view.asp") + "?id=" + myInfo.get_id() + "&s_id=" + id;
				NotifyManager.chatUser = id;
				new ProfileTask().execute(url);
			} else {
				if(user == null){
					Utils.showToast(this, getString(R.string.msg_error));
					this.finish();
					return;
				}
				NotifyManager.chatUser = user.get_id();
				
				isFromProfile = true;
				tv_title.setText(user.get_nickname());
				// The profile button is hidden when the chat was opened from a profile.
				mbtn[5].setVisibility(View.INVISIBLE);
				drawBlockButton();
				getContent();			
			}
			
			et_msg = (ChatEditText)findViewById(R.id.msg);
			et_msg.setImeOptions(EditorInfo.IME_ACTION_SEND);
			et_msg.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if(actionId == EditorInfo.IME_ACTION_SEND){
						postMsg();
					}
					// Returning false lets the editor's default handling continue after the send.
					return false;
				}
			});
			
			emo_gridv = (GridView) findViewById(R.id.gridv);
			emo_gridv.setAdapter(new EmoticonListAdapter(this));
			emo_gridv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					if(et_msg != null){
						// The clicked grid position indexes R.array.emoticon, so the grid adapter
						// and that array must list emoticons in the same order.
						et_msg.append(EmoticonListAdapter.getEmoticonAll(ChatActivity.this,getResources().getStringArray(R.array.emoticon)[position]));
					}
				}
			});
		}else{
			// When not logged in, the user is sent to the login screen and this activity closes
			// without building any chat views.
			Intent i = new Intent(MData.getMainContext(), LoginActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(i);
			finish();
		}
	}
	
	View.OnClickListener mClickListener = new View.OnClickListener(){
		public void onClick(View v){
			switch (v.getId()) {
			case R.id.btn_prev: {
				goBack();
				break;
			}
			case R.id.imgbtn_emoticon: {
				if(emo_gridv != null){
					if(emo_gridv.getVisibility() == View.INVISIBLE){
						emo_gridv.setVisibility(View.VISIBLE);
						emo_gridv.bringToFront();
					}else{
						emo_gridv.setVisibility(View.INVISIBLE);
					}
				}
				break;
			}
			case R.id.btn_ok:
				postMsg();
				break;
			case R.id.btn_profile: {
				Intent i = new Intent(MData.getMainContext(), ProfileActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				i.putExtra("user", user);
				startActivity(i);
				break;
			}
			// The current block count picks the action: a count above zero means the partner is
			// blocked, so the request removes the block; otherwise it adds one.
			case R.id.btn_block: {
				isChangeProfile = true;
				
				if (user.get_block_cnt() > 0) {
					HANDLER_MODE = HANDLE_BLOCK_DEL;
					blockDel();
				}else{
					HANDLER_MODE = HANDLE_BLOCK;
					block();
				}
				break;
			}
			case R.id.btn_report:
				showReportMenu();
				break;
			default:
				break;
			}
		}
	};


	private void getContent() {
		adapter = new ChatListAdapter(this, user);
		lv.setAdapter(adapter);
	}
	
	/**
	 * Messages are dropped when no adapter exists yet, which is the case on the id path until
	 * ProfileTask's setValue calls getContent.
	 */
	private void addMsgToAdapter(MMessage msg) {
		if (adapter != null)
			adapter.addItem(msg);
	}

	/**
	 * The message is added to the list before it is sent, so it appears right away even if the
	 * send later fails; the database insert waits for the server's answer in ChatTask.
	 */
	private void postMsg(){
		if(emo_gridv != null && emo_gridv.getVisibility() == View.VISIBLE) 
			emo_gridv.setVisibility(View.INVISIBLE);
		
		// Sending is refused while the partner is blocked, and also when the trimmed text is
		// empty, for example input made only of spaces.
		if (user.get_block_cnt() > 0) {
			Utils.showToast(this, getString(R.string.msg_blocked_user));
		}else if (et_msg.getText().toString().trim().length() == 0) {
			Utils.showToast(this, getString(R.string.msg_input_msg));
		}else{
			MMessage msg = new MMessage();
			msg.setSender_id(myInfo.get_id());
			msg.setReceive_id(user.get_id());
			msg.setMessage(et_msg.getText().toString().trim());
			msg.setMtype("0");
			msg.setRegdate(DateUtil.getToDate());
			msg.setSenddate(msg.getRegdate());
			
			addMsgToAdapter(msg);
			
			
			// The text field is cleared only after its trimmed value has been copied into msg.
			et_msg.setText("");
			new ChatTask().execute(msg);
		}
	}
	
	/**
	 * Asks for confirmation first; the request is posted only when the user presses OK, and its
	 * result comes back through mhandler.
	 */
	private void block() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);		
		builder.setMessage(String.format(getString(R.string.msg_check_block), user.get_nickname()));

		builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				p_dialog = DialogManager.getInstance().getProgressDialog(ChatActivity.this, getString(R.string.msg_loading));
				p_dialog.show();
				
				HttpConnection conn = new HttpConnection(mhandler);
				
				String data = "id=" + myInfo.get_id() + "&b_id=" + user.get_id();
				conn.post(UrlManager.getUrl("/APP/profile_block.asp"), data);
			}
		});
		builder.setNegativeButton(R.string.btn_cancel, null);
		builder.create().show();
	}

	/**
	 * Unlike block(), removing a block posts at once without a confirmation dialog.
	 */
	private void blockDel() {
		p_dialog = DialogManager.getInstance().getProgressDialog(ChatActivity.this, getString(R.string.msg_loading));
		p_dialog.show();
		
		HttpConnection conn = new HttpConnection(mhandler);
		
		String data = "id=" + myInfo.get_id() + "&b_id=" + user.get_id();
		conn.post(UrlManager.getUrl("/APP/profile_block_delete.asp"), data);
	}

	private void showReportMenu() {
		String items[] = getResources().getStringArray(R.array.report_item);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		DialogInterface.OnClickListener itemListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int position) {
				// the first item is not a report reason
				if(position > 0)
					reportMenuOnClick(position);
			}
		};
		builder.setItems(items, itemListener);
		builder.setNegativeButton(R.string.btn_cancel, null);
		builder.create().show();
	}

	private void reportMenuOnClick(int position) {
		// report_item_code must line up with report_item, since the same list position picks the
		// reason code sent to the server.
		String[] item_codes = getResources().getStringArray(R.array.report_item_code);
		
        p_dialog = DialogManager.getInstance().getProgressDialog(ChatActivity.this, getString(R.string.msg_loading));
        p_dialog.show();

        HttpConnection conn = new HttpConnection(mhandler);
        
		String data = "id=" + myInfo.get_id() + "&r_id=" + user.get_id() + "&reason=" + item_codes[position] + "&ctype=20";
        conn.post(UrlManager.getUrl("/APP/profile_report.asp"), data);
	}

	/**
	 * Only a positive block count from the server changes local state: it is stored as 1 and the
	 * button is relabelled, while a zero leaves the block count that convertToUser put on the
	 * user.
	 */
	private void setValue(ResponseModel rm) {
		tv_title.setText(rm.get_nickname());
		if (rm.get_block_cnt() > 0) {
			user.set_block_cnt(1);
			drawBlockButton();
		}
		getContent();
	}
	
	private void drawBlockButton() {
		if (user.get_block_cnt() > 0)
			mbtn[3].setText(R.string.btn_block_del);
		else
			mbtn[3].setText(R.string.btn_block);
	}

	/**
	 * The partner's regdate is set to this message's date before both are stored, and chatCnt is
	 * raised so finish() can report the change.
	 */
	private void insertMsgToDB(MMessage msg) {
		user.set_regdate(msg.getRegdate());
		DataManager.insertMsgToDB(msg, user);
		chatCnt ++;
	}
	
	/**
	 * et_msg is still null when onCreate took the login redirect; the exception from that case is
	 * caught here and only printed.
	 */
	private void down_keyboard(EditText et) {
		try {
			InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			mgr.hideSoftInputFromWindow(et.getWindowToken(),0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void finish() {
		if (isFromProfile) {
			if (isChangeProfile) {
				Intent i = new Intent();
				i.putExtra("user", user);
				setResult(RESULT_OK, i);
			}
		}else{
			if (chatCnt > 0) {
				setResult(RESULT_OK, new Intent());
			}
		}
		super.finish();
	}
	
	/**
	 * Opened from a chat list by id, back returns to MyChatActivity, reusing it if it is already
	 * on top; opened from a profile, it just closes.
	 */
	private void goBack() {
		if (!isFromProfile) {
			Intent i = new Intent(MData.getMainContext(), MyChatActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(i);
			this.finish();
		}else{
			this.finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		goBack();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		down_keyboard(et_msg);
		NotifyManager.chatUser = "";
		NotifyManager.isChatOn = false;
		unregisterReceiver(popupReceiver);
		Utils.unbindDrawables(findViewById(R.id._ly_chat));
		System.gc();
	}

	@Override
	protected void onResume() {
		// isOn follows each resume and pause, while isChatOn stays true until onDestroy clears it.
		super.onResume();
		NotifyManager.isOn = true;
		NotifyManager.isChatOn = true;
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
	
	/**
	 * Shared by the block, unblock and report requests: it closes the progress dialog, then reads
	 * the first parsed response, where a non-empty error message takes priority over the result
	 * flag.
	 */
	public Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpConnection.ERROR:
				if(p_dialog != null && p_dialog.isShowing())
					p_dialog.dismiss();
				Utils.showToast(ChatActivity.this, getString(R.string.msg_net_error));
				break;
			case HttpConnection.SUCCEED:
				if(p_dialog != null && p_dialog.isShowing())
					p_dialog.dismiss();
				JSONHandler jHandler = new JSONHandler((String)msg.obj, JSONHandler.ParseMode.ONLY_RESULT);
				ArrayList<ResponseModel> responseModelList = jHandler.getResponseModelList();
				if (responseModelList.size() > 0) {
					ResponseModel rm = responseModelList.get(0);
					if (!Utils.checkNull(rm.get_errmsg()).equals("")) {
						Utils.showToast(ChatActivity.this, rm.get_errmsg());
					}else{
						if (Utils.checkNull(rm.get_result()).equals("Y")) {
							Utils.showToast(ChatActivity.this, getString(R.string.msg_ok));
							// For a report request no block state is applied here, because only
							// the two block modes change anything.
							if (HANDLER_MODE == HANDLE_BLOCK) {
								user.set_block_cnt(1);
								drawBlockButton();
							}else if(HANDLER_MODE == HANDLE_BLOCK_DEL){
								user.set_block_cnt(0);
								drawBlockButton();
							}
						}else{
							Utils.showToast(ChatActivity.this, getString(R.string.msg_fail));
						}
					}
				}
				break;
			}
		}
	};
	
	/**
	 * Only broadcasts whose id matches the current partner are shown; a match is also marked as
	 * viewed in the database, and messages from anyone else are ignored here.
	 */
	public BroadcastReceiver popupReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(MData.ACTION_MSG_POP)) {
				
				Bundle bundle = intent.getExtras();
				String id = bundle.getString("id");
				String strMsg = bundle.getString("msg");
				
				if (user != null && Utils.checkNull(id).equals(user.get_id())) {
					// The incoming message is built with the partner as sender and this user as
					// receiver, the reverse of postMsg.
					MMessage msg = new MMessage();
					msg.setSender_id(Utils.checkNull(user.get_id()));
					msg.setReceive_id(myInfo.get_id());
					msg.setMessage(strMsg);
					msg.setMtype("0");
					msg.setRegdate(DateUtil.getToDate());
					msg.setSenddate(msg.getRegdate());
					addMsgToAdapter(msg);

					try {
						DBManager dm = new DBManager();
						dm.updateViewFlag(myInfo.get_id(), Utils.checkNull(user.get_id()));
						dm.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
	
	/**
	 * Loads the partner profile for the id path: onPreExecute shows a progress dialog,
	 * doInBackground fetches and parses the profile off the UI thread, and onPostExecute builds
	 * the user and the chat list.
	 */
	private class ProfileTask extends AsyncTask<String, Boolean, ResponseModel>{
		@Override
		protected ResponseModel doInBackground(String... params) {
			HttpConnection conn = new HttpConnection();
			String response = conn.getResponse(params[0]);
			JSONHandler jHandler = new JSONHandler(response, JSONHandler.ParseMode.USER_PROFILE);
			List<ResponseModel> rList = jHandler.getResponseModelList();
			if(rList.size() > 0){
				ResponseModel rm = rList.get(0);
				if(!Utils.checkNull(rm.get_errmsg()).equals("")){
					final String errmsg = rm.get_errmsg();
					// doInBackground does not run on the UI thread, so the error dialog is posted
					// to it.
					runOnUiThread(new Runnable() {
						public void run() {
							DialogManager.getInstance().getOkDialog(ChatActivity.this, errmsg).show();
						}
					});
				}else{
					// A response is passed on only when it has no error message and its result is
					// "Y"; every other case yields null.
					if(Utils.checkNull(rm.get_result()).equals("Y"))
						return rm;
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(ResponseModel result) {
			if(p_dialog != null && p_dialog.isShowing())
				p_dialog.cancel();
			if(result != null){
				user = DataManager.convertToUser(result);
				setValue(result);
			} else if (user == null) {
				Utils.showToast(ChatActivity.this, getString(R.string.msg_error));
				finish();
			}
		}
		
		@Override
		protected void onPreExecute(){
			p_dialog = DialogManager.getInstance().getProgressDialog(ChatActivity.this, getString(R.string.msg_loading));
			p_dialog.show();
		}
	}
	
	/**
	 * Sends one message as a UTF-8 multipart form; the message is kept in a field so onPostExecute
	 * can store it after a successful reply.
	 */
	private class ChatTask extends AsyncTask<MMessage, Integer, String>{
		private MMessage msg;
		@Override
		protected String doInBackground(MMessage... params) {
			msg = params[0];
			
			// A null message skips the request and returns an empty response, while an exception
			// returns null, which onPostExecute shows as a failure.
			String response = "";
			if (msg != null) {
				try {
					HttpConnection conn = new HttpConnection();
					MultipartEntity mp = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));
					mp.addPart("id", new StringBody(Utils.checkNull(myInfo.get_id())));
					mp.addPart("uid", new StringBody(user.get_id()));
					mp.addPart("msg", new StringBody(msg.getMessage(), "text/plain", Charset.forName("UTF-8")));
					response = conn.getResponseByPost(UrlManager.getUrl("/APP/msg_send.asp"), mp);

				} catch (Exception e) {
					ALog.d(e.toString());
					e.printStackTrace();
					return null;
				}
			}
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			if (response != null) {
				JSONHandler jHandler = new JSONHandler(response, JSONHandler.ParseMode.ONLY_RESULT);
				ArrayList<ResponseModel> responseModelList = jHandler.getResponseModelList();
				if (responseModelList.size() > 0) {
					ResponseModel rm = responseModelList.get(0);
					if (!Utils.checkNull(rm.get_errmsg()).equals("")) {
						Utils.showToast(ChatActivity.this, rm.get_errmsg());
					}else{
						// Only a "Y" result stores the message in the database; on failure it
						// stays visible in the list but is not saved.
						if (Utils.checkNull(rm.get_result()).equals("Y")) {
							insertMsgToDB(msg);
						}else{
							Utils.showToast(ChatActivity.this, getString(R.string.msg_fail));
						}
					}
				}
			} else {
				Utils.showToast(ChatActivity.this, getString(R.string.msg_fail));
			}
		}
	}
}
