/*
 * Sends a form POST off the UI thread and returns the first model parsed from the reply.
 * onPreExecute shows a loading dialog when a Context was given. onPostExecute and onCancelled both
 * cancel that dialog and clear the reference, so it closes whether the task finishes or is
 * cancelled.
 */
package com.brisania.g.handler;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.brisania.g.R;
import com.brisania.g.http.HttpConnection;
import com.brisania.g.model.ResponseModel;
import com.brisania.g.ui.DialogManager;
import com.brisania.g.util.Utils;

import java.util.List;

/**
 * params[0] is the URL, params[1] the form body and optional params[2] the parse mode (default ONLY_RESULT).
 * Returns the first parsed model or null.
 */
public class PostResultTask extends AsyncTask<String, Integer, ResponseModel> {
	/**
	 * An instance field, so a mode taken from params[2] lasts for this task only; an AsyncTask can
	 * be executed once.
	 */
	private int parsemode = JSONHandler.ParseMode.ONLY_RESULT;
	
	private Context context;
	private Dialog p_dialog;
	
	public PostResultTask(){
		
	}
	
	public PostResultTask(Context context){
		this.context = context;
	}
	@Override
	protected ResponseModel doInBackground(String... params) {
		// With fewer than two params there is no URL or no body, so nothing is sent and null is
		// returned.
		if(params.length < 2){
			return null;
		}else{
		
			if(params.length > 2){
				if(!Utils.checkNull(params[2]).equals("")){
					// params[2] carries the parse mode as decimal text. A blank value keeps
					// ONLY_RESULT.
					parsemode = Integer.valueOf(params[2]);
				}		
			}
			
			try{
				HttpConnection conn = new HttpConnection();
				String response = conn.getResponseByPost(params[0], params[1]);
				
				JSONHandler jHandler = new JSONHandler(response, parsemode);
				List<ResponseModel> _rList = jHandler.getResponseModelList();
				if(_rList.size() > 0){
					return _rList.get(0);				
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			return null;			
		}
	}	
	
	@Override
	protected void onPostExecute(ResponseModel rm) {
		if(p_dialog != null){
			if(p_dialog.isShowing()){
				p_dialog.cancel();
			}
			// Clearing the reference lets a later onCancelled see no dialog and do nothing.
			p_dialog = null;
		}
	}
	
	@Override
	protected void onPreExecute() {
		if(context != null){
			p_dialog = DialogManager.getInstance().getProgressDialog(context, context.getString(R.string.msg_loading));
			p_dialog.show();
		}	
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		if(p_dialog != null){
			if(p_dialog.isShowing()){
				p_dialog.cancel();
			}
			p_dialog = null;
		}
	}
	
}
