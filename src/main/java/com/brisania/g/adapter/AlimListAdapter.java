/*
 * Lists stored notifications from the local database, loading them once in the background when the
 * adapter is built. ListTask reads the rows through DBManager while a progress dialog shows, then
 * appends them on the UI thread and refreshes the list; until then getCount is zero. Each row gets
 * an icon by its numeric code and a new marker unless the item is marked viewed. It also shows
 * either a checkbox or an arrow, depending on the delete mode fixed at construction.
 */
package com.brisania.g.adapter;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisania.g.R;
import com.brisania.g.bean.Alim;
import com.brisania.g.data.DBManager;
import com.brisania.g.ui.DialogManager;
import com.brisania.g.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class AlimListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Alim> list;

	private LayoutInflater mInflater;
	private boolean delMode = false;

	/**
	 * delMode is set only here, so switching between delete and browse rows needs a new adapter.
	 */
	public AlimListAdapter(Context _context, boolean _delMode) {
		delMode = _delMode;
		context = _context;
		list = new ArrayList<Alim>();
		mInflater = LayoutInflater.from(context);

		getAlimList();
	}
	
	private void getAlimList() {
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
	 * Items added before ListTask finishes stay first, because the loaded rows are appended after
	 * them.
	 */
	public void addItem(Alim alim) {
		list.add(alim);
		this.notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Rows are inflated once and their child views cached in a ViewHolder tag, so recycled
		// rows skip the findViewById lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.alim_row, null);

			holder = new ViewHolder();
			holder.tv_msg = (TextView) convertView.findViewById(R.id.tv_msg);
			holder.imgv_photo = (ImageView) convertView.findViewById(R.id.imgv_photo);
			holder.imgv_new = (ImageView) convertView.findViewById(R.id.imgv_new);
			holder.cb = (CheckBox) convertView.findViewById(R.id.checkbox);
			holder.imgv_arrow = (ImageView) convertView.findViewById(R.id.imgv_arrow);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Alim alim = (Alim) getItem(position);

		if (alim != null) {
			setIcon(alim.get_ui_code(), holder.imgv_photo);
			holder.tv_msg.setText(alim.get_msg());
			// Only a view flag of "Y" hides the new marker and every other value shows it; both
			// branches set visibility because a recycled row keeps its previous state.
			if(Utils.checkNull(alim.get_view_flag()).equals("Y")) {
				holder.imgv_new.setVisibility(View.GONE);
			} else {
				holder.imgv_new.setVisibility(View.VISIBLE);
			}

			if (delMode) {
				holder.cb.setVisibility(android.view.View.VISIBLE);
				holder.imgv_arrow.setVisibility(View.GONE);
			} else {
				holder.cb.setVisibility(android.view.View.GONE);
				holder.imgv_arrow.setVisibility(android.view.View.VISIBLE);
			}
		}
		
		return convertView;
	}
	
	private void setIcon(String ui_code, ImageView imgv) {
		// ui_code must be a decimal integer, since null or non-numeric text makes parseInt throw
		// NumberFormatException. Codes 16 and 17 share the member icon, and any unlisted code,
		// such as 20, gets the generic icon.
		int code = Integer.parseInt(ui_code);
		switch (code){
		case 14 :			//쪽지
			imgv.setImageResource(R.drawable.icon_msg);
			break;
		case 16 :			//회원
			imgv.setImageResource(R.drawable.icon_member);
			break;
		case 17 :			//회원
			imgv.setImageResource(R.drawable.icon_member);
			break;
		case 19 :			//포인트
			imgv.setImageResource(R.drawable.icon_point);
			break;
		default : 			//기타
			imgv.setImageResource(R.drawable.icon_etc);
			break;
		}
	}

	public class ViewHolder {
		TextView tv_msg;
		ImageView imgv_photo;
		ImageView imgv_new;
		ImageView imgv_arrow;
		CheckBox cb;
	}
	
	private class ListTask extends AsyncTask<String, Boolean, List<Alim>> {
		private Dialog p_dialog;

		@Override
		protected List<Alim> doInBackground(String... params) {
			List<Alim> list = new ArrayList<Alim>();

			DBManager dm = new DBManager();
			ArrayList<Alim> _list = dm.getAlimList();
			dm.close();		
			return _list;
		}

		@Override
		protected void onPostExecute(List<Alim> result) {
			if (p_dialog != null) {
				p_dialog.cancel();
			}
			
			// A null result leaves the list unchanged; otherwise the rows are appended, not
			// swapped in.
			if(result != null) {
				AlimListAdapter.this.list.addAll(result);
				AlimListAdapter.this.notifyDataSetChanged();
			}
		}

		@Override
		protected void onPreExecute() {
			p_dialog = DialogManager.getInstance().getProgressDialog(
					context, context.getString(R.string.msg_loading));
			p_dialog.show();
		}
	}
}
