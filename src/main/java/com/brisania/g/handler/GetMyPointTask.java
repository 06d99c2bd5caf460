/*
 * Fetches the current user's point balance from the profile_point endpoint on a background thread
 * and raises the locally cached balance when the server reports more. The result is the server's
 * point value. It is 0 when the reply has an error message, a result other than "Y" or no entry,
 * or when an exception occurs, so 0 covers both failure and a real balance of zero. The optional
 * Context only controls the progress dialog, and onPostExecute does nothing with the result.
 */
package com.brisania.g.handler;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.brisania.g.R;
import com.brisania.g.bean.User;
import com.brisania.g.data.DataManager;
import com.brisania.g.data.UrlManager;
import com.brisania.g.http.HttpConnection;
import com.brisania.g.model.ResponseModel;
import com.brisania.g.ui.DialogManager;
import com.brisania.g.util.Utils;

import java.util.List;

public class GetMyPointTask extends AsyncTask<Void, Integer, Integer> {
	private Dialog p_dialog;
	private Context context;
	
	private User myInfo;
	
	public GetMyPointTask() {}
	
	public GetMyPointTask(Context ctx) {
		this.context = ctx;
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		try {
			myInfo = DataManager.getMyInfo();
			String url = UrlManager.getUrl("/APP/profile_point.asp") + "?id=" + myInfo.get_id();
			
			HttpConnection conn = new HttpConnection();
			String response = conn.getResponse(url);
			JSONHandler jHandler = new JSONHandler(response, JSONHandler.ParseMode.USER_POINT);
			List<ResponseModel> _rList = jHandler.getResponseModelList();
			
			if(_rList.size() > 0) {
				ResponseModel rm = _rList.get(0);
				if(!Utils.checkNull(rm.get_errmsg()).equals("")) {
					return 0;
				} else {
					if(Utils.checkNull(rm.get_result()).equals("Y")) {					
						// Only raises the cache: server 150 with local 120 calls updatePoint(150);
						// server 100 with local 120 leaves the cache alone, though 100 is still
						// returned.
						if(rm.get_point() > myInfo.get_tpoint())
							DataManager.updatePoint(rm.get_point());
						return rm.get_point();
					} else {
						return 0;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		if(context != null) {
			if(p_dialog != null && p_dialog.isShowing())
				p_dialog.dismiss();
		}
	}
	
	@Override
	protected void onPreExecute() {
		if(context != null) {
			p_dialog = DialogManager.getInstance().getProgressDialog(context, context.getString(R.string.msg_loading));
			p_dialog.show();
		}
	}
}
