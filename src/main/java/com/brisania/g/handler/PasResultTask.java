/*
 * Fetches one URL on a background thread and hands back the raw response text, with no parsing.
 * When a Context is supplied, onPreExecute shows a loading dialog and onPostExecute dismisses it
 * if it is still showing. Without a Context neither step touches a dialog.
 */
package com.brisania.g.handler;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.brisania.g.R;
import com.brisania.g.http.HttpConnection;
import com.brisania.g.ui.DialogManager;

/**
 * GETs the URL in urls[0] and returns the raw body, or null on failure. A loading dialog shows
 * only when built with a Context.
 */
public class PasResultTask extends AsyncTask<String, Integer, String> {
	
	private Context context;
	private Dialog p_dialog;
	
	public PasResultTask(){
		
	}
	
	/**
	 * Supplying a Context is what turns on the loading dialog.
	 */
	public PasResultTask(Context ctx){
		this.context = ctx;
	}
	
	@Override
	protected String doInBackground(String... urls) {
		// With no URL the task makes no request and yields null, so the caller sees the same
		// result as a failed fetch.
		if(urls.length == 0){
			return null;
		}else{
		
			String response = null;
			HttpConnection conn = null;
			try{
				conn = new HttpConnection();
				response = conn.getResponse(urls[0]);
									
			}catch(Exception e){
				e.printStackTrace();
			}
			return response;			
		}
	}	
	
	@Override
	protected void onPostExecute(String result) {
		if(context != null){
			if(p_dialog != null){
				if(p_dialog.isShowing()){
					p_dialog.dismiss();
				}
			}		
		}
	}
	
	@Override
	protected void onPreExecute() {
		if(context != null){
			p_dialog = DialogManager.getInstance().getProgressDialog(context, context.getString(R.string.msg_loading));
			p_dialog.show();
		}	
	}
	
}
