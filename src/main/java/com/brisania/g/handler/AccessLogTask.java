/*
 * Background task that POSTs the string in params[0] to the intro_v2 endpoint, parses the reply in
 * LOGIN mode and returns its first ResponseModel. Any exception, including a missing params[0], is
 * logged and yields null, as does an empty parse result.
 */
package com.brisania.g.handler;

import android.os.AsyncTask;

import com.brisania.g.data.UrlManager;
import com.brisania.g.http.HttpConnection;
import com.brisania.g.model.ResponseModel;
import kr.co.milavia.sdk.util.ALog;

import java.util.List;

public class AccessLogTask extends AsyncTask<String, Integer, ResponseModel> {
	@Override
	protected ResponseModel doInBackground(String... params) {
		try {
			HttpConnection conn = new HttpConnection();
			String response = conn.getResponseByPost(UrlManager.getUrl("/APP/intro_v2.asp"), params[0]);
			
			JSONHandler jHandler = new JSONHandler(response, JSONHandler.ParseMode.LOGIN);
			List<ResponseModel> _rList = jHandler.getResponseModelList();
			if(_rList.size() > 0) {
				return _rList.get(0);
			}
		} catch (Exception e) {
			ALog.d("AccessLogTask doInBackground"+e.toString());
			e.printStackTrace();
		}
		return null;
	}
}
