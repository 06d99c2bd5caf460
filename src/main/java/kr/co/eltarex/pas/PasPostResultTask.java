/*
 * Runs an HTTP POST through HttpConnection off the main thread and returns the response text, or
 * null when no parameters are given or an exception occurs. doInBackground uses param[0] and
 * param[1]. When built with a Context, onPreExecute shows a spinner dialog that onPostExecute
 * dismisses.
 */
package kr.co.eltarex.pas;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.brisania.g.http.HttpConnection;

public class PasPostResultTask extends AsyncTask<String, Integer, String> {
	private Context context;
	private ProgressDialog p_dialog;
	/**
	 * With no context, neither a dialog nor a dismiss ever happens.
	 */
	public PasPostResultTask(){
		
	}
	public PasPostResultTask(Context context){
		this.context = context;
	}

	@Override
	protected String doInBackground(String... param) {
		String result = null;
		if (param.length != 0) {
			try {
				HttpConnection connection = new HttpConnection();
				result = connection.getResponseByPost(param[0], param[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	protected void onPostExecute(String result) {
		if (context != null && p_dialog != null) {
			if(p_dialog.isShowing()) {
				p_dialog.dismiss();
			}
		}
	}

	@Override
	protected void onPreExecute() {
		if (context != null) {
			p_dialog = new ProgressDialog(context);
			p_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			p_dialog.setMessage("Loading....");
			p_dialog.show();
		}
	}
}
