/*
 * Fetches alim entries for the current user after a saved index, stores them in the local database
 * and advances the saved index. The index is read from preferences when the task is built and sent
 * as last_idx. It is rewritten on the main thread in onPostExecute once the rows are inserted. A
 * progress dialog is shown only when a Context is given.
 */
package com.brisania.g.handler;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.brisania.g.R;
import com.brisania.g.bean.Alim;
import com.brisania.g.data.DBManager;
import com.brisania.g.data.DataManager;
import com.brisania.g.data.MData;
import com.brisania.g.data.UrlManager;
import com.brisania.g.http.HttpConnection;
import com.brisania.g.model.ResponseModel;
import com.brisania.g.setting.PrefManager;
import com.brisania.g.ui.DialogManager;
import com.brisania.g.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class AlimTask extends AsyncTask<String, Boolean, List<ResponseModel>> {
	private Dialog p_dialog;
	private Context context;
	private int last_idx = 0;

	public AlimTask() {
		last_idx = PrefManager.getInstance().getPrefInt(MData.getMainContext(), "lastAlimIdx", 0);
	}
	
	public AlimTask(Context ctx) {
		last_idx = PrefManager.getInstance().getPrefInt(MData.getMainContext(), "lastAlimIdx", 0);
		this.context = ctx;
	}
	
	@Override
	protected List<ResponseModel> doInBackground(String... params) {
		HttpConnection conn = new HttpConnection();
		String response = conn.getResponse(UrlManager.getUrl("/APP/user_alim.asp") + "?id=" + DataManager.getMyInfo().get_id() + "&last_idx=" + last_idx);
		JSONHandler jHandler = new JSONHandler(response, JSONHandler.ParseMode.ALIM_LIST);
		List<ResponseModel> responseModelList =  jHandler.getResponseModelList();

		ResponseModel rm;
		if(responseModelList.size() > 0) {
			rm = responseModelList.get(0);
			// Index 0 is the header entry from JSONHandler; only when its result is "Y" is it
			// removed, so the returned list holds items alone. Any other header, or an empty
			// parse, yields an empty list and nothing is stored.
			if(Utils.checkNull(rm.get_result()).equals("Y")) {
				responseModelList.remove(0);
				return responseModelList;
			}
		}
		return new ArrayList<ResponseModel>(0);
	}
	
	@Override
	protected void onPostExecute(List<ResponseModel> result) {
		if(p_dialog != null && p_dialog.isShowing())
			p_dialog.dismiss();
		
		if(result != null && result.size() > 0) {
			ResponseModel rm;
			Alim a;
			DBManager dm = new DBManager();
			
			for(int i = 0; i < result.size(); i++) {
				a = new Alim();
				rm = result.get(i);
				a.set_idx(rm.get_idx());
				a.set_msg(rm.get_msg());
				a.set_ui_code(rm.get_ui_code());
				a.set_regdate(rm.get_regdate());

				dm.insertAlim(a);
			}
			dm.close();
			
			// Stores the idx of the last item in server order. Example: items with idx 10, 11 and
			// 12 make lastAlimIdx 12, which the next task sends as last_idx.
			PrefManager.getInstance().setPref(MData.getMainContext(), "lastAlimIdx", result.get(result.size() - 1).get_idx());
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
