/*
 * Polls the server for push messages newer than a stored index, stores each one in the local
 * database and raises notifications for it. The constructor reads the index from preferences.
 * doInBackground fetches and parses the list and strips the leading status row. onPostExecute runs
 * on the UI thread: it saves each message, broadcasts it while notifications are on, and writes
 * back the index of the last model. If anything in the background step throws, the result is an
 * empty list, so nothing is stored and the saved index stays as it was.
 */
package com.brisania.g.handler;

import android.os.AsyncTask;

import com.brisania.g.bean.MMessage;
import com.brisania.g.bean.User;
import com.brisania.g.controller.NotifyManager;
import com.brisania.g.data.DataManager;
import com.brisania.g.data.MData;
import com.brisania.g.data.UrlManager;
import com.brisania.g.http.HttpConnection;
import com.brisania.g.model.ResponseModel;
import com.brisania.g.setting.PrefManager;
import com.brisania.g.util.DateUtil;
import com.brisania.g.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class MsgGetTask extends AsyncTask<String, Boolean, List<ResponseModel>>{
	/**
	 * Set in doInBackground and read in onPostExecute as the receiver of every stored message, so
	 * the background step must run first.
	 */
	private User myInfo;
	private int last_idx = 0;
	
	public MsgGetTask(){
		// Defaults to 0 when no index has been saved, so the first poll sends idx=0.
		last_idx = PrefManager.getInstance().getPrefInt(MData.getMainContext(), "lastMsgIdx", 0);
	}
	
	@Override
	protected List<ResponseModel> doInBackground(String... params) {
		HttpConnection conn = new HttpConnection();
		
		try{
			myInfo = DataManager.getMyInfo();
			
			String response = conn.getResponse(UrlManager.getUrl("/APP/msg_list.asp")+"?id="+Utils.checkNull(myInfo.get_id())+"&idx="+last_idx);
			
			JSONHandler jHandler = new JSONHandler(response, JSONHandler.ParseMode.GET_PUSH_MSG);	
			List<ResponseModel> responseModelList = jHandler.getResponseModelList();
			
			// The first parsed model is a status row. Only when its result is "Y" is it removed
			// and the rest returned as messages. For example, three parsed models with status "Y"
			// give two messages.
			if(responseModelList.size() > 0){
				ResponseModel rm = responseModelList.get(0);
				if(Utils.checkNull(rm.get_result()).equals("Y")){
					responseModelList.remove(0);
					return responseModelList;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return new ArrayList<ResponseModel>(0);
	}
	
	@Override
	protected void onPostExecute(List<ResponseModel> result) {
		if(result != null && result.size() > 0){
			User user = null;
			ResponseModel rm = null;
			for(int i=0;i<result.size();i++){
				rm = result.get(i);
				user = DataManager.convertToUser(rm);
				
				// A model whose converted user has a blank id is skipped, but rm still moves on,
				// so the index saved after the loop covers skipped models too.
				if(!Utils.checkNull(user.get_id()).equals("")){
					MMessage msg = new MMessage();				
					msg.setSender_id(user.get_id());
					msg.setReceive_id(myInfo.get_id());
					msg.setMessage(rm.get_msg());
					msg.setMtype("0");
					// Registration and send dates are the same local timestamp taken at storage
					// time, not a time sent by the server.
					msg.setRegdate(DateUtil.getToDate());
					msg.setSenddate(msg.getRegdate());
					
					DataManager.insertMsgToDB(msg, user);
					
					if(NotifyManager.isOn){
						//notify 방송
						NotifyManager.broadCastMsg(user.get_id(), user.get_nickname(), user.get_sex(), user.get_photo(), rm.get_msg());
					}				
				}			
			}
			
			//마지막 인덱스를 업그레이드
			PrefManager.getInstance().setPref(MData.getMainContext(), "lastMsgIdx", rm.get_idx());
				
			// Only the sender and text of the last model in the batch drive the popup or
			// status-bar notice, not one notice per message.
			if(NotifyManager.isOn){
				if(user != null && rm != null){
					if(!NotifyManager.isOn){
						//채팅창이 아니면 메인에 팝업창을 보여줌
						NotifyManager.showMsgPop(user.get_id(), user.get_nickname(), user.get_sex(), user.get_photo(), rm.get_msg());
						NotifyManager.playNotiAlim();
					}else{
						if(!NotifyManager.isChatOn){
							//채팅창 활성화 안되어 있으면
							NotifyManager.setMsgNotification(user.get_id(), user.get_nickname(), rm.get_msg(), true);
						}else{
							// When the open chat is with this same sender, no status-bar
							// notification is posted.
							if(!Utils.checkNull(NotifyManager.chatUser).equals(user.get_id())){
								//열려있는 채팅창이 아니면 Notify창 활성화
								NotifyManager.setMsgNotification(user.get_id(), user.get_nickname(), rm.get_msg(), true);
							}
						}
					}
				}		
			}
		}
		
	}

}
