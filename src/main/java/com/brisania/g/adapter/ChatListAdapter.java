/*
 * Backs a chat screen's list with the message history between the current user and one partner.
 * The constructor starts ListTask, which reads the conversation from DBManager on a background
 * thread and appends it to the shared list on the UI thread, so the list stays empty until that
 * task finishes. getView binds each message to a reusable chat_row. It picks the partner side or
 * the own side by sender id, and turns emoticon codes into images through EmoticonListAdapter's
 * static helpers.
 */
package com.brisania.g.adapter;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisania.g.R;
import com.brisania.g.bean.MMessage;
import com.brisania.g.bean.User;
import com.brisania.g.data.DBManager;
import com.brisania.g.data.DataManager;
import com.brisania.g.ui.DialogManager;
import com.brisania.g.util.ImageDownloader;
import com.brisania.g.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ChatListAdapter extends BaseAdapter {
	private ArrayList<MMessage> list;
	private LayoutInflater mInflater;
	private Context context;
	private ImageDownloader imageDownloader;
	private User user;
	
	/**
	 * Read once when the adapter is built; its id is the first key passed to the history query in
	 * ListTask.
	 */
	private User myInfo = DataManager.getMyInfo();

	public ChatListAdapter(Context _context, User user) {
		this.context = _context;
		this.user = user;
		list = new ArrayList<MMessage>();
		this.mInflater = LayoutInflater.from(this.context);
		this.imageDownloader = new ImageDownloader();
		getMessageList();
	}
	
	private void getMessageList() {
		new ListTask().execute();
	}
	
	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Appends to the end and refreshes; if this runs before ListTask completes, the loaded history
	 * is appended after this message.
	 */
	public void addItem(MMessage msg) {
		list.add(msg);
		notifyDataSetChanged();
	}

	/**
	 * Holder fields are looked up once per inflated row and then reused, so each branch below sets
	 * the visibility of both ly_you and ly_me, since a recycled row may still show the other side.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.chat_row, null);
			holder = new ViewHolder();
			holder.ly_me = (LinearLayout) convertView
					.findViewById(R.id.ly_me);
			holder.ly_you = (LinearLayout) convertView
					.findViewById(R.id.ly_you);
			holder.imgv_photo = (ImageView) convertView
					.findViewById(R.id.imgv_photo);
			holder.tv_msg = (TextView) convertView.findViewById(R.id.tv_msg);
			holder.tv_regdate = (TextView) convertView
					.findViewById(R.id.tv_regdate);
			
			
			holder.tv_msg_me = (TextView) convertView.findViewById(R.id.tv_msg_me);
			holder.tv_regdate_me = (TextView) convertView
					.findViewById(R.id.tv_regdate_me);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MMessage msg = (MMessage) getItem(position);

		if (msg != null) {

			// Every row gets the partner's photo, or a placeholder when the checked photo value is
			// empty, chosen by the sex value "1" versus anything else.
			if (!Utils.checkNull(user.get_photo()).equals("")) {
				imageDownloader.download(user.get_photo(), holder.imgv_photo);
			}else {
				if (Utils.checkNull(user.get_sex()).equals("1")) {
					holder.imgv_photo.setImageResource(R.drawable.img_big_he);
				}else{
					holder.imgv_photo.setImageResource(R.drawable.img_big_her);
				}
			}
			
			if (msg.getSender_id().equals(Utils.checkNull(user.get_id()))) {
				/* 센더가 상대방일 경우 */
				holder.ly_you.setVisibility(View.VISIBLE);
				holder.ly_me.setVisibility(View.GONE);
				
				// A message that equals one emoticon code exactly is shown as a lone image with no
				// bubble background; any other text keeps the bubble and has the codes inside it
				// replaced inline.
				if (EmoticonListAdapter.isEqualEmoticon(context, Utils.checkNull(msg.getMessage()))) {
					holder.tv_msg.setText(EmoticonListAdapter.getEmoticon(context, Utils.checkNull(msg.getMessage())));
					holder.tv_msg.setBackgroundDrawable(null);
				} else {
					holder.tv_msg.setText(EmoticonListAdapter.getEmoticonAll(context, Utils.checkNull(msg.getMessage())));
					holder.tv_msg.setBackgroundResource(R.drawable.msg_you);
				}
				
				holder.tv_regdate.setText(msg.getRegdate());
			} else {
				holder.ly_you.setVisibility(View.GONE);
				holder.ly_me.setVisibility(View.VISIBLE);
				
				if (EmoticonListAdapter.isEqualEmoticon(context, Utils.checkNull(msg.getMessage()))) {
					holder.tv_msg_me.setText(EmoticonListAdapter.getEmoticon(context, Utils.checkNull(msg.getMessage())));
					holder.tv_msg_me.setBackgroundDrawable(null);
				} else {
					holder.tv_msg_me.setText(EmoticonListAdapter.getEmoticonAll(context, Utils.checkNull(msg.getMessage())));
					holder.tv_msg_me.setBackgroundResource(R.drawable.msg_me);
				}
				
				holder.tv_regdate_me.setText(msg.getRegdate());
			}
		}

		return convertView;
	}

	
	public class ViewHolder {
		LinearLayout ly_me, ly_you;
		ImageView imgv_photo;
		TextView tv_msg, tv_regdate;
		
		TextView tv_msg_me, tv_regdate_me;
	}
	
	private class ListTask extends AsyncTask<String, Boolean, List<MMessage>> {
		private Dialog p_dialog;

		/**
		 * Runs off the UI thread; the DBManager is closed before returning, so each load opens and
		 * releases its own instance.
		 */
		@Override
		protected List<MMessage> doInBackground(String... params) {
			List<MMessage> list = new ArrayList<MMessage>();

			DBManager dm = new DBManager();
			list = dm.getMessageList(myInfo.get_id(), user.get_id());
			dm.close();

			return list;
		}

		@Override
		protected void onPostExecute(List<MMessage> result) {
			if (p_dialog != null)
				p_dialog.cancel();

			// The adapter's list is only changed here, on the UI thread; a null result leaves it
			// as it is and skips the refresh.
			if (result != null) {
				list.addAll(result);
				notifyDataSetChanged();
			}
		}

		@Override
		protected void onPreExecute() {
			p_dialog = DialogManager.getInstance()
					.getProgressDialog(
							context,
							context.getString(R.string.msg_loading));
			p_dialog.show();
		}

	}

}
