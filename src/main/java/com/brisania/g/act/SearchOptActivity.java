/*
 * Edits the user-search filters, which live in public static strings that SearchActivity reads
 * when it builds its query URL. Each spinner writes its field as soon as an item is picked, so
 * changes persist for the process even if the user leaves with the back button. The age listeners
 * reject a lower age above the upper age, and the reverse. Done and search require a login and
 * return RESULT_OK with SEARCH_ACTION set to true.
 */
package com.brisania.g.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.google.analytics.tracking.android.EasyTracker;
import com.brisania.g.R;
import com.brisania.g.controller.CommandManager;
import com.brisania.g.controller.NotifyManager;
import com.brisania.g.ui.DialogManager;
import com.brisania.g.util.Utils;

import java.util.ArrayList;

public class SearchOptActivity extends Activity {
	/**
	 * These statics hold the current filters and their defaults, and SearchActivity reads them
	 * directly.
	 */
	public static String S_SEX = "0";
	public static String S_AREA = "1";
	public static String S_AGE_FROM = "19";
	public static String S_AGE_TO = "99";
	public static String SEARCH_ACTION = "search";
	private static String[] RANGE_VALUE = {"1","2","3","4"};
	/**
	 * For sex the spinner position equals the stored value.
	 */
	private static String[] SEX_VALUE = {"0","1","2"};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.search_option);

		Button btn_search = (Button)findViewById(R.id.btn_search);
		Button btn_done = (Button)findViewById(R.id.btn_done);
		Button btn_prev = (Button)findViewById(R.id.btn_prev);
		
		Spinner spinn_range = (Spinner)findViewById(R.id.spinn_range);
		Spinner spinn_sex = (Spinner)findViewById(R.id.spinn_sex);
		Spinner spinn_age_from = (Spinner)findViewById(R.id.spinn_age_from);
		Spinner spinn_age_to = (Spinner)findViewById(R.id.spinn_age_to);
		
		// S_AREA "3" selects position 2.
		spinn_range.setSelection(Integer.valueOf(S_AREA)-1);
		spinn_sex.setSelection(Integer.valueOf(S_SEX));
		ArrayList<String> ageValue = new ArrayList<String>();
		// Ages 19 to 99 inclusive, 81 entries, so position = age - 19.
		for ( int i=19 ; i<100 ; i++ ){
			ageValue.add(String.valueOf(i));
		}
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ageValue);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinn_age_from.setAdapter(adapter);
		// Looks up the stored string: "19" is position 0 and "99" is position 80.
		spinn_age_from.setSelection(adapter.getPosition( S_AGE_FROM ));
		// Both age spinners share one adapter and list the same values.
		spinn_age_to.setAdapter(adapter);
		spinn_age_to.setSelection(adapter.getPosition( S_AGE_TO ));
		
		spinn_range.setOnItemSelectedListener(mAreaSelectedListener);
		spinn_sex.setOnItemSelectedListener(mSexSelectedListener);
		spinn_age_from.setOnItemSelectedListener(mAgeFromSelectedListener);
		spinn_age_to.setOnItemSelectedListener(mAgeToSelectedListener);
		btn_prev.setOnClickListener(mClickListener);
		btn_done.setOnClickListener(mClickListener);
		btn_search.setOnClickListener(mClickListener);
	}
	
	AdapterView.OnItemSelectedListener mAreaSelectedListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        	S_AREA = RANGE_VALUE[position];
        }
        public void onNothingSelected(AdapterView<?> parent) {}
    };
    
    AdapterView.OnItemSelectedListener mSexSelectedListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        	S_SEX = SEX_VALUE[position];
        }

        public void onNothingSelected(AdapterView<?> parent) {}
    };
    
    AdapterView.OnItemSelectedListener mAgeFromSelectedListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        	String itemVal = parent.getItemAtPosition(position).toString();
        	// With the upper age at 30, picking 35 as the lower age shows the error and leaves
        	// S_AGE_FROM unchanged. Equal ages are accepted.
        	if ( Integer.valueOf(S_AGE_TO) < Integer.valueOf(itemVal) ){
        		DialogManager.getInstance().getOkDialog(SearchOptActivity.this , String.format(getString(R.string.msg_sel_age_err2), S_AGE_TO)).show();
        	}else{
        		S_AGE_FROM = parent.getItemAtPosition(position).toString();
        	}
        }

        public void onNothingSelected(AdapterView<?> parent) {}
    };
    
    AdapterView.OnItemSelectedListener mAgeToSelectedListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        	String itemVal = parent.getItemAtPosition(position).toString();
        	// Mirror of the lower-age check: an upper age below S_AGE_FROM is not stored.
        	if ( Integer.valueOf(S_AGE_FROM) > Integer.valueOf(itemVal) ){
        		DialogManager.getInstance().getOkDialog(SearchOptActivity.this , String.format(getString(R.string.msg_sel_age_err1), S_AGE_FROM)).show();
        	}else{
        		S_AGE_TO = parent.getItemAtPosition(position).toString();
        	}
        }

        public void onNothingSelected(AdapterView<?> parent) {}
    };
	
	View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch( v.getId() ){
				case R.id.btn_prev :
					finish();
				break;
				case R.id.btn_done :
				// Done and search both end in doSearch.
				case R.id.btn_search :
					doSearch();
				break;
			}
		}
	};
	
	private void doSearch(){
		// Without a login the screen stays open and no result is set.
		if ( CommandManager.getInstance().checkLogin( SearchOptActivity.this ) ){
			Intent i = new Intent();
			// SearchActivity reloads its list only when this extra is true.
			i.putExtra(SEARCH_ACTION, true);
			setResult(RESULT_OK, i);
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
	  super.onDestroy();
      // Runs after super.onDestroy on this screen's root layout.
      Utils.unbindDrawables(findViewById(R.id._ly_search_option));
      System.gc();
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        // Marks the screen as in the foreground, and onPause clears it.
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
}
