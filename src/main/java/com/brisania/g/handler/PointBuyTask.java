package com.brisania.g.handler;

import android.os.AsyncTask;

import com.brisania.g.data.UrlManager;
import com.brisania.g.http.HttpConnection;
import com.brisania.g.model.ResponseModel;

import java.util.List;

/**
 * Posts params[0] as form data to point_buy.asp with parse mode POINT_BUY. Returns the first parsed model,
 * or null when empty or failing.
 */
public class PointBuyTask extends AsyncTask<String, Integer, ResponseModel> {
	
	
	@Override
	protected ResponseModel doInBackground(String... params) {
		try{
			HttpConnection conn = new HttpConnection();
			String response = conn.getResponseByPost(UrlManager.getUrl("/APP/point_buy.asp"), params[0]);
			JSONHandler jHandler = new JSONHandler(response, JSONHandler.ParseMode.POINT_BUY);
			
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
