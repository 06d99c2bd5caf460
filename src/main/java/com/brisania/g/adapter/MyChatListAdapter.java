/*
 * Lists the current user's chat partners, one row per conversation, and in delete mode lets the
 * user remove a whole conversation. The constructor creates the list and starts UserListTask,
 * which loads the rows from DBManager.getChatList in the background and appends them on the UI
 * thread. getView queries DBManager again for each row to fetch a message for that partner and the
 * unread count. A delete button, shown only when the mode is MODE_DEL, carries its row position as
 * a tag; mClickListener reads that tag, asks for confirmation and then calls delMsg.
 */
package com.brisania.g.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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

public class MyChatListAdapter extends BaseAdapter {
	private ArrayList<MMessage> list;
	private LayoutInflater mInflater;
	private Context context;
	private ImageDownloader imageDownloader;
	
	/**
	 * Set once by the constructor; only MODE_DEL shows the delete buttons, and every other value
	 * hides them.
	 */
	private int MODE = 0;
	private static final int MODE_DEL = 1;
	
	private User myInfo = DataManager.getMyInfo();
	
	View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the position stored by getView, so it refers to the list as it was when
			// the row was last bound.
			final int position = (Integer) v.getTag();
			
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(context.getString(R.string.msg_check_delete));
			builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					delMsg(position);
				}

			});
			builder.setNegativeButton(R.string.btn_cancel, null);
			builder.create().show();

		}
	};
	
	/**
	 * Removes the row from the list at once while DelTask deletes the stored data in the
	 * background; the view refresh waits until DelTask's onPostExecute.
	 */
	private void delMsg(int position) {
		MMessage msg = list.get(position);
		
		new DelTask().execute(msg);
		
		list.remove(position);
	}

	public MyChatListAdapter(Context _context, int mode) {
		this.MODE = mode;
		this.context = _context;
		this.mInflater = LayoutInflater.from(this.context);
		this.imageDownloader = new ImageDownloader();
		getUserList();
	}

	private void getUserList() {
		list = new ArrayList<MMessage>();

		new UserListTask().execute();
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

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.mychat_row, null);
			holder = new ViewHolder();
			holder.imgv_photo = (ImageView) convertView
					.findViewById(R.id.imgv_photo);
			holder.tv_nick = (TextView) convertView.findViewById(R.id.tv_nick);
			holder.tv_msg = (TextView) convertView.findViewById(R.id.tv_msg);
			holder.tv_msg_me = (TextView) convertView.findViewById(R.id.tv_msg_me);
			holder.tv_regdate = (TextView) convertView
					.findViewById(R.id.tv_regdate);
			holder.btn_del = (Button) convertView.findViewById(R.id.btn_del);
			
			holder.tv_alim_num = (TextView) convertView.findViewById(R.id.tv_alim_num);
			holder.ly_alim_num = (LinearLayout) convertView
					.findViewById(R.id.ly_alim_num);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MMessage msg = (MMessage) getItem(position);

		// These queries run each time a row is bound, on the thread that calls getView, with the
		// row's sender id as the partner key.
		DBManager dm = new DBManager();
		MMessage tm = dm.getMessageWithId(myInfo.get_id(), msg.getSender_id());
		int ur_alim_cnt = dm.getUnReadMessageCountWithFriend(msg.getSender_id());
		dm.close();

		// When no message is found for this partner, the row is returned without binding any of
		// its views.
		if (tm != null) {
			if (!Utils.checkNull(msg.getPhoto()).equals("")) {
				imageDownloader.download(msg.getPhoto(), holder.imgv_photo);
			}else {
				if (msg.getSex().equals("1")) {
					holder.imgv_photo.setImageResource(R.drawable.img_big_he);
				}else{
					holder.imgv_photo.setImageResource(R.drawable.img_big_her);
				}
			}
			
			// Counts above 99 are capped, so 150 unread shows "99"; zero hides the badge with
			// INVISIBLE, which keeps its space in the layout.
			if (ur_alim_cnt > 0) {
				holder.ly_alim_num.setVisibility(View.VISIBLE);
				if (ur_alim_cnt > 99) {
					holder.tv_alim_num.setText("99");
				}else{
					holder.tv_alim_num.setText(String.valueOf(ur_alim_cnt));
				}
			}else{
				holder.ly_alim_num.setVisibility(View.INVISIBLE);
			}
			
			// Shown as sender, sex name and age joined by slashes.
			holder.tv_nick.setText(new StringBuilder().append(msg.getSender())
					.append("/").append(User.get_sexName(msg.getSex())).append("/")
					.append(msg.getAge()).toString());
			
			// A message sent by me goes in tv_msg_me, where a lone emoticon uses the 90 by 90
			// small image. Otherwise it goes in tv_msg, which uses the full-size image from
			// getEmoticon.
			if (Utils.checkNull(tm.getSender_id()).equals(myInfo.get_id())) {
				if (EmoticonListAdapter.isEqualEmoticon(context, Utils.checkNull(tm.getMessage()))) {
					holder.tv_msg_me.setText(EmoticonListAdapter.getEmoticonSmall(context, Utils.checkNull(tm.getMessage())));
					holder.tv_msg_me.setBackgroundDrawable(null);
				} else {
					holder.tv_msg_me.setText(EmoticonListAdapter.getEmoticonAll(context, Utils.checkNull(tm.getMessage())));
					holder.tv_msg_me.setBackgroundResource(R.drawable.msg_me);
				}
				
				holder.tv_msg.setVisibility(View.GONE);
				holder.tv_msg_me.setVisibility(View.VISIBLE);
			}else{
				if (EmoticonListAdapter.isEqualEmoticon(context, Utils.checkNull(tm.getMessage()))) {
					holder.tv_msg.setText(EmoticonListAdapter.getEmoticon(context, Utils.checkNull(tm.getMessage())));
					holder.tv_msg.setBackgroundDrawable(null);
				} else {
					holder.tv_msg.setText(EmoticonListAdapter.getEmoticonAll(context, Utils.checkNull(tm.getMessage())));
					holder.tv_msg.setBackgroundResource(R.drawable.msg_you);
				}
				
				holder.tv_msg.setVisibility(View.VISIBLE);
				holder.tv_msg_me.setVisibility(View.GONE);
			}
			
			holder.tv_regdate.setText(Utils.checkNull(tm.getRegdate()));

			// The tag and listener are set on every bind in delete mode because a recycled row
			// still carries the position it was last bound to.
			if (MODE == MODE_DEL) {
				holder.btn_del.setVisibility(View.VISIBLE);
				holder.btn_del.setOnClickListener(mClickListener);
				holder.btn_del.setTag(position);
			} else {
				holder.btn_del.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	public class ViewHolder {
		ImageView imgv_photo;
		TextView tv_nick, tv_msg, tv_regdate, tv_msg_me;
		Button btn_del;

		TextView tv_alim_num;
		LinearLayout ly_alim_num;
	}

	private class UserListTask extends AsyncTask<String, Boolean, List<MMessage>> {
		private Dialog p_dialog;

		@Override
		protected List<MMessage> doInBackground(String... params) {
			List<MMessage> list = new ArrayList<MMessage>();

			DBManager dm = new DBManager();
			list = dm.getChatList();
			dm.close();

			return list;
		}

		@Override
		protected void onPostExecute(List<MMessage> result) {
			if (p_dialog != null)
				p_dialog.cancel();

			if (result != null) {
				list.addAll(result);
				notifyDataSetChanged();
			}
		}

		@Override
		protected void onPreExecute() {
			p_dialog = DialogManager.getInstance().getProgressDialog(
					context,	
					context.getString(R.string.msg_loading));
			p_dialog.show();
		}
	}
	
	private class DelTask extends AsyncTask<MMessage, Boolean, Void> {
		private Dialog p_dialog;

		@Override
		protected Void doInBackground(MMessage... params) {
			// Deletes both the messages and the chat-user entry for my id and the sender id; a
			// null message skips the deletion, but onPostExecute still refreshes.
			if (params[0] != null) {
				DBManager dm = new DBManager();
				dm.deleteMsgAll(myInfo.get_id(), params[0].getSender_id());
				dm.deleteChatUser(myInfo.get_id(), params[0].getSender_id());
				dm.close();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (p_dialog != null)
				p_dialog.cancel();

			notifyDataSetChanged();
		}

		@Override
		protected void onPreExecute() {
			p_dialog = DialogManager.getInstance().getProgressDialog(
					context,
					context.getString(R.string.msg_loading));
			p_dialog.show();
		}
	}

}
