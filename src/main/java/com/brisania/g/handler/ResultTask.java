package com.brisania.g.handler;

import android.os.AsyncTask;

import com.brisania.g.http.HttpConnection;
import com.brisania.g.model.ResponseModel;
import com.brisania.g.util.Utils;

import java.util.List;

/**
 * GETs arg0[0] and parses it with optional mode arg0[1] (default 1). Returns the first model, or
 * null when there is no URL, nothing parsed or a failure.
 */
public class ResultTask extends AsyncTask<String, Integer, ResponseModel> {
	private int parsemode = 1;
	
	@Override
	protected ResponseModel doInBackground(String... arg0) {
		if(arg0.length == 0){
			return null;
		}else{
		
			if(arg0.length > 1){
				if(!Utils.checkNull(arg0[1]).equals("")){
					parsemode = Integer.valueOf(arg0[1]);
				}		
			}
			
			try{
				HttpConnection conn = new HttpConnection();
				String response = conn.getResponse(arg0[0]);
				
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
