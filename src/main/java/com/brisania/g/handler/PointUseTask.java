/*
 * Spends points on the server and brings the local point total and item state in line with the
 * reply. doInBackground posts the form body and keeps only the first parsed model. onPostExecute
 * ignores a null model or any result other than "Y".
 */
package com.brisania.g.handler;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.brisania.g.bean.User;
import com.brisania.g.billing.BillManager;
import com.brisania.g.data.DataManager;
import com.brisania.g.data.UrlManager;
import com.brisania.g.http.HttpConnection;
import com.brisania.g.model.ResponseModel;
import com.brisania.g.util.Utils;

import java.util.List;

/**
 * Posts params[0] to point_use.asp with parse mode POINT_USE and, on a "Y" result, applies points and items
 * on the UI thread.
 */
public class PointUseTask extends AsyncTask<String, Integer, ResponseModel> {
	
	private Dialog p_dialog;
	/**
	 * Stored by the constructor, but neither this class's hooks nor its dialog field use it.
	 */
	private Context context;
	
	public PointUseTask(final Context context){
		this.context = context;
	}
	@Override
	protected void onPreExecute() {
				
	}	
	
	@Override
	protected ResponseModel doInBackground(String... params) {
		try{
			HttpConnection conn = new HttpConnection();
			String response = conn.getResponseByPost(UrlManager.getUrl("/APP/point_use.asp"), params[0]);
			JSONHandler jHandler = new JSONHandler(response, JSONHandler.ParseMode.POINT_USE);
			
			List<ResponseModel> _rList = jHandler.getResponseModelList();
			if(_rList.size() > 0){
				return _rList.get(0);				
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}	
	
	@Override
	protected void onPostExecute(ResponseModel rm) {
		if(rm != null){
			String result = Utils.checkNull(rm.get_result());
			if(result.equals("Y")){
				//충전된 포인트가 있으면 진행
				User myInfo = DataManager.getMyInfo();
				// The local total is only ever raised. If the server reports 120 and tpoint is
				// 100, it becomes 120. If the server reports 80, the stored 100 stays.
				if(rm.get_point() > myInfo.get_tpoint()){
					DataManager.updatePoint(rm.get_point());
				}
				
				//Item세팅
				BillManager.setItems(rm);							
			}
		}		
	}
}
