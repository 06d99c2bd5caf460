/*
 * Shows the stored notification items (Alim rows) in a list that has two modes, switched by the
 * delete button. In normal mode, tapping a row opens the screen chosen by the row's ui_code and
 * marks the row as read. In delete mode, the list allows multiple choice and shows a select-all
 * checkbox and a bottom bar whose button confirms and deletes the checked rows. The delMode flag
 * tells the click handlers which mode is active. getList and getDelList each set that flag, build
 * a new AlimListAdapter and change the visibility of the controls. Lifecycle callbacks set
 * NotifyManager.isOn and report activity start and stop to the analytics tracker.
 */
package com.brisania.g.act;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.rentanix.adlib.AdlibActivity;
import com.brisania.g.HomeActivity;
import com.brisania.g.R;
import com.brisania.g.SingleBook;
import com.brisania.g.SingleBookMain;
import com.brisania.g.adapter.AlimListAdapter;
import com.brisania.g.bean.Alim;
import com.brisania.g.billing.BillManager;
import com.brisania.g.controller.NotifyManager;
import com.brisania.g.data.DBManager;
import com.brisania.g.data.DataManager;
import com.brisania.g.data.MData;
import com.brisania.g.ui.DialogManager;
import com.brisania.g.util.Utils;
import com.brisania.g.widget.CheckableLayout;

public class AlimActivity extends AdlibActivity implements AdapterView.OnItemClickListener {
	
	private AlimListAdapter adapter;
	private ListView lv_main;
	private Button btn_del;
	
	/**
	 * Kept in step with the row checks: onItemClick updates it after row taps, and clicking it
	 * checks or clears every row.
	 */
	private CheckBox cb;	// 전체선택
	
	private LinearLayout ly_bottom;
	private CheckableLayout ly_checkbox_all;
	/**
	 * False means rows navigate when tapped; true means rows are checked for deletion. Only
	 * getList and getDelList change it.
	 */
	private boolean delMode = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAdlibKey("YOUR_ADLIB_KEY");
		setContentView(R.layout.alim);
		
		Button btn_home = (Button) findViewById(R.id.btn_home);
		btn_home.setOnClickListener(mClickListener);
		
		lv_main = (ListView) findViewById(R.id.lv_main);
		btn_del = (Button) findViewById(R.id.btn_del);
		btn_del.setOnClickListener(mClickListener);
		
		ly_bottom = (LinearLayout) findViewById(R.id.ly_bottom);
		ly_checkbox_all = (CheckableLayout) findViewById(R.id.ly_checkbox_all);
		cb = (CheckBox) findViewById(R.id.checkbox);
		cb.setOnClickListener(mClickListener);
		Button btn_del_all = (Button) findViewById(R.id.btn_delall);
		btn_del_all.setOnClickListener(mClickListener);
		
		// Opens in normal mode, which also hides the bottom bar and the select-all layout and
		// registers the item click listener.
		getList();
		setAdsContainer(R.id.ads);
	}
	
	/**
	 * Nothing is deleted until the positive button is pressed. Cancel leaves the current checks
	 * and delete mode as they are.
	 */
	private void checkDel() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.msg_check_delete));	// 선택하신 항목이 삭제 됩니다.
		builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				delete();
			}
		});
		builder.setNegativeButton(R.string.btn_cancel, null);
		builder.create().show();
	}
	
	private void delete() {
		// Entries can stay in this array with a false value after a row is unchecked, so each
		// value is tested. Example: check rows 0 and 3, then uncheck row 0; the keys are {0,3} and
		// the values are {false,true}, so only row 3 is deleted.
		SparseBooleanArray check = lv_main.getCheckedItemPositions();
		if(adapter != null && check.size() > 0) {
			for(int i=0;i<check.size();i++) {
				if(check.valueAt(i)) {
					Alim alim = (Alim) adapter.getItem(check.keyAt(i));
					if(alim != null) {
						// A separate DBManager is opened and closed for each deleted row.
						DBManager dm = new DBManager();
						dm.deleteAlim(alim.get_idx());
						dm.close();
					}
				}
			}
		}
		
		// Runs even when nothing was checked, so every confirmed delete returns to normal mode
		// with a new adapter.
		getList();
	}
	
	private void getDelList() {
		// 삭제 모드설정
		delMode = true;
		// Multiple choice makes the ListView track the checked positions that delete() and
		// getCheckedCount read.
		lv_main.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		adapter = new AlimListAdapter(this, delMode);
		lv_main.setAdapter(adapter);
		lv_main.setItemsCanFocus(false);
		lv_main.setCacheColorHint(Color.parseColor("#00000000"));
		
		ly_bottom.setVisibility(View.VISIBLE);
		ly_checkbox_all.setVisibility(View.VISIBLE);
		// The select-all box starts unchecked each time delete mode is entered.
		cb.setChecked(false);
		// btn_del now switches delete mode off instead of on.
		btn_del.setText(R.string.btn_done);	// 완료
	}
	
	private void getList() {
		delMode = false;
		
		ly_bottom.setVisibility(View.GONE);
		ly_checkbox_all.setVisibility(View.GONE);
		adapter = new AlimListAdapter(this, delMode);
		lv_main.setAdapter(adapter);
		lv_main.setOnItemClickListener(this);
		btn_del.setText(R.string.btn_delete);	// 삭제
	}
	
	private void goHome() {
		// A non-null parent means this activity is hosted inside another one, so finishing it is
		// enough. Otherwise Home is started with CLEAR_TOP and SINGLE_TOP, which brings an
		// existing Home instance forward instead of stacking a new copy.
		if(getParent() != null) {
			finish();
		} else {
			Intent i = new Intent(MData.getMainContext(), HomeActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(i);
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back takes the same route as the home button.
		goHome();
	};
	
	View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_home:
				goHome();
				break;
			case R.id.btn_del: 
				// Acts as a toggle. Delete mode is entered only when the list has rows, so an
				// empty list stays in normal mode.
				if(delMode) {
					getList();
				} else {
					if(adapter != null && adapter.getCount() > 0) {
						getDelList();
					}
				}
				
				break;
			case R.id.checkbox:
				// By the time the click listener runs, the CheckBox has already toggled.
				// Unchecking it clears all row choices; checking it marks every position from 0 to
				// count-1.
				if(!cb.isChecked()) {
					lv_main.clearChoices();
				} else {
					for(int i=0;i<adapter.getCount();i++) {
						lv_main.setItemChecked(i, true);
					}	
				}
				// Redraws the rows so their checkboxes show the new choice state.
				if(adapter != null) adapter.notifyDataSetChanged();
				break;
			case R.id.btn_delall:
				checkDel();
				break;
			}
		}
	};
	
	@Override
    protected void onDestroy() {
		super.onDestroy();
		// Releases the drawables under the root layout when the screen is destroyed, then asks the
		// VM to collect garbage.
		Utils.unbindDrawables(findViewById(R.id._ly_alim));
		System.gc();
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// isOn is true only while this screen is in the foreground, between onResume and onPause.
		NotifyManager.isOn = true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		NotifyManager.isOn = false;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		return DialogManager.getInstance().createDialog(this, id);
	}
	
	/**
	 * Codes outside 10–20 do nothing. Codes 10 and 11 finish this activity after starting the
	 * target; codes 12–20 leave it on the back stack. Codes 15–17 open MyZzimActivity with "menu"
	 * set to 0, 1 or 2. Example: "17" with the VIEWME item billed starts MyZzimActivity with menu
	 * 2.
	 */
	private void goToUI(String ui_code) {
		switch(Integer.parseInt(ui_code)) {
			case 10:// 싱글다이어리 가기
				Intent in10 = new Intent(MData.getMainContext(), SingleBook.class);
			    in10.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(in10);
				finish();
				break;
			case 11:// 홈 가기
				Intent in11 = new Intent(MData.getMainContext(), HomeActivity.class);
				in11.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(in11);
				finish();
				break;
			case 12:// 친구 만나기 가기
				Intent in12 = new Intent(MData.getMainContext(), SingleBookMain.class);
				in12.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(in12);
				break;
			case 13:// 주변사람 가기
				Intent in13 = new Intent(MData.getMainContext(), SearchActivity.class);
				in13.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(in13);
				break;
			case 14:// 쪽지 가기
				Intent in14 = new Intent(MData.getMainContext(), MyChatActivity.class);
				in14.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(in14);
				break;
			case 15:// 찜한 사람 가기
				Intent in15 = new Intent(MData.getMainContext(), MyZzimActivity.class);
				in15.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				in15.putExtra("menu",0);
				startActivity(in15);
				break;
			case 16:// 찜한 사람 가기
				// Without the purchased item, the DialogManager dialog DIALOG_ZZIMME is shown instead
				// (DIALOG_VIEWME for code 17).
				if( BillManager.isBilled("Item.ZZIMME_ONEDAY") ) {
					Intent in16 = new Intent(MData.getMainContext(), MyZzimActivity.class);
					in16.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					in16.putExtra("menu", 1);
					startActivity(in16);
				}
				else {
					DialogManager.getInstance().createDialog(this, DialogManager.DIALOG_ZZIMME).show();
				}
				break;
			case 17:// 나를 찜한 사람 가기
				if( BillManager.isBilled("Item.VIEWME_ONEDAY") ) {
					Intent in17 = new Intent(MData.getMainContext(), MyZzimActivity.class);
					in17.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					in17.putExtra("menu", 2);
					startActivity(in17);
				}
				else {
					DialogManager.getInstance().createDialog(this, DialogManager.DIALOG_VIEWME).show();
				}
				break;
			case 18://프로필 가기
				Intent in18 = new Intent(MData.getMainContext(), ProfileActivity.class);
				in18.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// The profile screen receives the current user's info and the origin "home".
				in18.putExtra("user", DataManager.getMyInfo());
				in18.putExtra("from", "home");
				startActivity(in18);
				break;
			case 19://포인트 가기
				Intent in19 = new Intent(MData.getMainContext(), PointActivity.class);
				in19.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(in19);
				break;
			case 20://설정 가기
				Intent in20 = new Intent(MData.getMainContext(), SettingActivity.class);
				in20.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(in20);
				break;
		}
	}
	
	/** Checked 갯수 반환 */
	private int getCheckedCount(SparseBooleanArray arr) {
		int cnt = 0;
		for(int i=0; i<arr.size(); i++) {
			 if(arr.valueAt(i)) {
				 cnt++;
			 }
		}
		return cnt;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(delMode) {
			// If this row's checkbox reads checked, select-all is cleared. Otherwise select-all is
			// set only when the checked count equals the row count. Example: with 5 rows, a count
			// of 5 checks it and a count of 4 clears it.
			CheckBox rowCheckBox = (CheckBox) view.findViewById(R.id.checkbox);
			SparseBooleanArray check = lv_main.getCheckedItemPositions();
			int checked_cnt = getCheckedCount(check);
			
			if(rowCheckBox.isChecked()) {
				cb.setChecked(false);
			} else {
				if(adapter.getCount() == checked_cnt) {
					cb.setChecked(true);
				} else {
					cb.setChecked(false);
				}	
			}
			
		} else {
			// Navigation happens first, then the row is marked read in the database and in memory,
			// so the list redraws without reloading. This runs even for codes 10 and 11, which
			// finish the activity.
			Alim alim = (Alim) parent.getItemAtPosition(position);
			goToUI(alim.get_ui_code());
			DBManager dm = new DBManager();
			dm.updateAlimToRead(alim.get_idx());
			dm.close();
			
			alim.set_view_flag("Y");
			adapter.notifyDataSetChanged();
		}
	}
	
	// GA 를 위한 코드삽입
	@Override
	protected void onStart() {
	 // activityStart in onStart and activityStop in onStop bound the tracked visit to the visible
	 // period.
	 EasyTracker.getInstance(this).activityStart(this);
		 super.onStart();
	}
		 
	@Override
	protected void onStop() {
		EasyTracker.getInstance(this).activityStop(this);
		super.onStop();
	}
}
