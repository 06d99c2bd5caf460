/*
 * Loads a server's photo comments page by page into a list adapter, and lets the current user
 * delete their own comments after a confirmation dialog. The constructor builds the base URL with
 * a fixed page size and starts the first fetch. getView asks for the next page once the last row
 * is drawn, guarded by isLoading and isEnd. UserListTask fetches and parses each page off the UI
 * thread, drops the leading paging entry and appends the rest. A delete that succeeds removes the
 * row at its stored position.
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
import android.widget.TextView;

import com.brisania.g.R;
import com.brisania.g.bean.User;
import com.brisania.g.data.DataManager;
import com.brisania.g.data.UrlManager;
import com.brisania.g.handler.JSONHandler;
import com.brisania.g.handler.ResultTask;
import com.brisania.g.http.HttpConnection;
import com.brisania.g.model.ResponseModel;
import com.brisania.g.ui.DialogManager;
import com.brisania.g.util.ImageDownloader;
import com.brisania.g.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class PCommentListAdapter extends BaseAdapter {

	private int page_no;
	private String urlWithParam;
	private Context context;
	private LayoutInflater mInflater;
	private ImageDownloader imageDownloader;
	private ArrayList<ResponseModel> list;
	private static int PAGE_SIZE  = 20;
	boolean isEnd;
	// True while a page request is running, so the last row asks for the next page only once.
	private boolean isLoading;
	private Dialog p_dialog;

	private User myInfo = DataManager.getMyInfo();
	
	public PCommentListAdapter(Context _context, String url) {
		context = _context;
		// Adds "&" when the URL already has a query and "?" otherwise, so "a?b=1" becomes
		// "a?b=1&page_size=20" and "a" becomes "a?page_size=20".
		urlWithParam = url.contains("?")?url+"&":url+"?";
		urlWithParam = urlWithParam+"page_size="+PAGE_SIZE;

		list = new ArrayList<ResponseModel>();
		mInflater = LayoutInflater.from(context);
		imageDownloader = new ImageDownloader();
		isEnd = false;
		page_no = 1;
		getList();
	}
	
	private void getList() {
		isLoading = true;
		// The query always holds page_size, so page_no is joined with "&". Page 2, for example,
		// ends in "page_size=20&page_no=2".
		new UserListTask().execute(urlWithParam+"&page_no="+page_no);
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

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Fires only when the last loaded row is drawn. isLoading stops repeated draws of that row
		// from queuing duplicate requests, and isEnd stops requests after the server reports the
		// final page.
		if (!isEnd && !isLoading && position >= (getCount()-1)) {
			page_no++;
			getList();
		}

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.photo_comment_row, null);

			holder = new ViewHolder();
			
			holder.imgv_photo = (ImageView) convertView.findViewById(R.id.imgv_photo);
			holder.tv_nick = (TextView) convertView.findViewById(R.id.tv_nick);
			holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
			holder.btn_del = (Button) convertView.findViewById(R.id.btn_del);

			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		ResponseModel rm = (ResponseModel) getItem(position);
		
		if (rm != null) {
			// A non-empty photo URL is downloaded into the row. Without one, a placeholder is
			// chosen by sex, where "1" gives img_big_he and anything else gives img_big_her.
			if (!Utils.checkNull(rm.get_photo()).equals("")) {
				imageDownloader.download(rm.get_photo(), holder.imgv_photo);
			} else if (rm.get_sex().equals("1")) {
				holder.imgv_photo.setImageResource(R.drawable.img_big_he);
			} else {
				holder.imgv_photo.setImageResource(R.drawable.img_big_her);
			}

			holder.tv_nick.setText(rm.get_nickname()+" "+rm.get_regdate());
			holder.tv_comment.setText(rm.get_comment());
			
			// Deletion is offered only for comments whose id matches the logged-in user's id. The
			// row position goes in the button tag, where the click listener reads it back as an
			// index into list.
			if (rm.get_id().equals(myInfo.get_id())) {
				holder.btn_del.setVisibility(View.VISIBLE);
				holder.btn_del.setTag(position);
				holder.btn_del.setOnClickListener(mClickListener);
			} else {
				// recycled rows must not keep the delete button of another row
				holder.btn_del.setVisibility(View.GONE);
			}
		}

		return convertView;
	}
	
	public class ViewHolder {
		ImageView imgv_photo;
		TextView tv_nick;		
		TextView tv_comment;
		Button btn_del;
	}
	
	View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The tag holds the row position set in getView. That position is captured here and
			// later passed to delComment as the index to remove.
			final int position = (int) v.getTag();
			final ResponseModel rm = list.get(position);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			
			builder.setMessage(context.getString(R.string.msg_check_delete));
			builder.setPositiveButton(R.string.btn_ok, 
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					delComment(rm, position);
				}
			});

			builder.setNegativeButton(R.string.btn_cancel, null);
			
			builder.create().show();
		}
	};
	
	/**
	 * Sends the user id and the comment's idx to the delete endpoint. A non-empty errmsg is shown
	 * as is; otherwise only a result of "Y" removes the row and refreshes the list, and any other
	 * result shows a generic failure dialog.
	 */
	private void delComment(ResponseModel _rm, final int position) {
		p_dialog = DialogManager.getInstance().getProgressDialog(context, context.getString(R.string.msg_loading));
		p_dialog.show();
		
		String url = UrlManager.getUrl("/APP/photo_comment_delete.asp")
				+"?id="+myInfo.get_id()+"&idx="+_rm.get_idx();
		
		new ResultTask() {
			@Override
			protected void onPostExecute(ResponseModel rm) {
				if (p_dialog != null && p_dialog.isShowing()) {
					p_dialog.cancel();
				}
				
				if (rm != null) {
					if (!Utils.checkNull(rm.get_errmsg()).equals("")) {
						DialogManager.getInstance().getOkDialog(context, rm.get_errmsg()).show();
					} else {
						if (Utils.checkNull(rm.get_result()).equals("Y")) {
							Utils.showToast(context, context.getString(R.string.msg_ok));
							list.remove(position);
							notifyDataSetChanged();
						} else {
							DialogManager.getInstance().getOkDialog(context, context.getString(R.string.msg_fail)).show();
						}
					}
				}
			}
		}.execute(url);
	}

	private class UserListTask extends AsyncTask<String, Boolean, List<ResponseModel>> {
		private Dialog p_dialog;

		@Override
		protected List<ResponseModel> doInBackground(String... params) {
			HttpConnection conn = new HttpConnection();
			String response = conn.getResponse(params[0]);
			JSONHandler jHandler = new JSONHandler(response, JSONHandler.ParseMode.USER_PHOTO_COMMENT);
			List<ResponseModel> list = jHandler.getResponseModelList();
			// the first entry carries the paging info, not a comment
			if (list.size() > 0) {
				ResponseModel rm = list.get(0);
				if (Utils.checkNull(rm.get_end_yn()).equals("Y")) {
					isEnd = true;
				}
				// A list_count of 0 means the page has no comments, so the empty list below is
				// returned even though the paging entry was parsed.
				if (rm.get_list_count() > 0) {
					list.remove(0);
					return list;
				}
			}
			// Returning an empty list rather than null lets onPostExecute call addAll without a
			// check.
			return new ArrayList<ResponseModel>(0);
		}

		@Override
		protected void onPreExecute() {
			// Every page request, including the first one from the constructor, shows its own
			// progress dialog until onPostExecute runs.
			p_dialog = DialogManager.getInstance().getProgressDialog(context, context.getString(R.string.msg_loading));
			p_dialog.show();
		}

		@Override
		protected void onPostExecute(List<ResponseModel> result) {

			if (p_dialog != null && p_dialog.isShowing()) {
				p_dialog.cancel();
			}
			// Clearing the flag before the rows are appended lets the next draw of the new last
			// row request the following page.
			isLoading = false;

			list.addAll(result);
			notifyDataSetChanged();
		}

		@Override
		protected void onProgressUpdate(Boolean... values) {
		}
	}
}
