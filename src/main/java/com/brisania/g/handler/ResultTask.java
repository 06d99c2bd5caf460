package com.brisania.g.handler;

import android.os.AsyncTask;

import com.brisania.g.http.HttpConnection;
import com.brisania.g.model.ResponseModel;
import com.brisania.g.util.Utils;

import java.util.List;

/**
 * GETs params[0] and parses it with optional mode params[1] (default ONLY_RESULT). Returns the first model, or
 * null when there is no URL, nothing parsed or a failure.
 */
public class ResultTask extends AsyncTask<String, Integer, ResponseModel> {
	private int parsemode = JSONHandler.ParseMode.ONLY_RESULT;
	
	@Override
	protected ResponseModel doInBackground(String... params) {
		if(params.length == 0){
			return null;
		}else{
		
			if(params.length > 1){
				if(!Utils.checkNull(params[1]).equals("")){
					parsemode = Integer.valueOf(params[1]);
				}		
			}
			
			try{
				HttpConnection conn = new HttpConnection();
				String response = conn.getResponse(params[0]);
				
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
	
}
