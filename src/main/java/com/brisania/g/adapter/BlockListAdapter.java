/*
 * Shows blocked users page by page from a server URL and lets each one be unblocked. The
 * constructor builds the base URL with a page size and requests page 1, and getView asks for the
 * next page when the last row is drawn, guarded by isEnd and isLoading. UserListTask parses the
 * response with JSONHandler: the first model is a header carrying the end flag and count, and the
 * rest are users. The unblock button confirms in a dialog, sends a delete request and, on a "Y"
 * result, removes the user from the list.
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
import com.brisania.g.http.HttpConnection;
import com.brisania.g.model.ResponseModel;
import com.brisania.g.ui.DialogManager;
import com.brisania.g.util.ImageDownloader;
import com.brisania.g.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class BlockListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<User> userList;
	private String urlWithParam;
	private static int PAGE_SIZE = 50;
	private int page_no;
	boolean isEnd;
	// True while a page request is running, so the last row asks for the next page only once.
	private boolean isLoading;
	private ImageDownloader imageDownloader;

	private LayoutInflater mInflater;

	public class ViewHolder {
		ImageView imgv_photo;
		TextView tv_nick;
		Button btn_block_del;
	}

	public BlockListAdapter(Context _context, String url) {
		context = _context;
		// The separator depends on whether the URL already has a query: "list.asp" becomes
		// "list.asp?page_size=50" and "list.asp?a=1" becomes "list.asp?a=1&page_size=50", so
		// page_no can always be appended with "&".
		urlWithParam = url.contains("?") ? url + "&" : url + "?";
		urlWithParam += "page_size=" + PAGE_SIZE;
		userList = new ArrayList<User>();
		mInflater = LayoutInflater.from(context);
		imageDownloader = new ImageDownloader();
		isEnd = false;
		page_no = 1;
		getUserList();
	}
	
	private void getUserList() {
		// Set before the task starts so repeated getView calls on the last row don't request the
		// same page twice.
		isLoading = true;
		new UserListTask().execute(urlWithParam +"&page_no=" + page_no);
	}

	public int getCount() {
		return userList.size();
	}

	public Object getItem(int position) {
		return userList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Example: with 50 rows loaded, drawing position 49 raises page_no to 2 and requests that
		// page; once the server flags the end, no further pages are requested.
		if(!isEnd && !isLoading) {
			if(position >= getCount() -1) {
				page_no++;
				getUserList();
			}
		}

		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.block_row, null);

			holder = new ViewHolder();
			holder.imgv_photo = (ImageView) convertView.findViewById(R.id.imgv_photo);
			holder.tv_nick = (TextView) convertView.findViewById(R.id.tv_nick);
			holder.btn_block_del = (Button) convertView.findViewById(R.id.btn_block_del);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		User user = (User) getItem(position);
		if (user != null) {
			// A photo URL is downloaded into the view; without one, a placeholder is picked by sex
			// code, "1" giving one image and any other value the other, so get_sex must not be
			// null here.
			if (!Utils.checkNull(user.get_photo()).equals("")) {
				imageDownloader.download(user.get_photo(), holder.imgv_photo);
			} else {
				if (user.get_sex().equals("1")) {
					holder.imgv_photo
							.setImageResource(R.drawable.img_big_he);
				} else {
					holder.imgv_photo
							.setImageResource(R.drawable.img_big_her);
				}
			}

			holder.tv_nick.setText(user.get_nickname() + "/"
					+ user.get_sexName() + "/" + user.get_age());

			// One shared listener serves every row, and the tag carries the row's User so the
			// click knows whom to unblock.
			holder.btn_block_del.setTag(user);
			holder.btn_block_del.setOnClickListener(mClickListener);
		}
		return convertView;
	}

	View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_block_del:
				final User user = (User) v.getTag();
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage(String.format(context.getString(R.string.msg_check_block_del), user.get_nickname()));
				builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								blockDel(user);
							}
						});
				builder.setNegativeButton(R.string.btn_cancel, null);
				builder.create().show();
				break;
			}
		}
	};

	private void blockDel(final User user) {
		String url = UrlManager.getUrl("/APP/profile_block_delete.asp");
		// The request carries the current user's id as id and the blocked user's id as b_id.
		url = url + "?id="+DataManager.getMyInfo().get_id()+"&b_id="+user.get_id();
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				return new HttpConnection().getResponse(params[0]);
			}

			@Override
			protected void onPostExecute(String response) {
				JSONHandler jHandler = new JSONHandler(response, JSONHandler.ParseMode.ONLY_RESULT);
				List<ResponseModel> rList = jHandler.getResponseModelList();
				// An empty reply list does nothing, and a non-empty error message takes precedence
				// over the result flag.
				if (rList.size() > 0) {
					ResponseModel rm = rList.get(0);
					if(!Utils.checkNull(rm.get_errmsg()).equals("")) {
						DialogManager.getInstance().getOkDialog(context, rm.get_errmsg()).show();
					} else {
						if(Utils.checkNull(rm.get_result()).equals("Y")) {
							Utils.showToast(context, context.getString(R.string.msg_ok));
							// The button tag holds the same User object that sits in userList, so
							// remove finds and drops that row.
							userList.remove(user);
							BlockListAdapter.this.notifyDataSetChanged();
						} else {
							DialogManager.getInstance().getOkDialog(context, context.getString(R.string.msg_fail)).show();
						}
					}
				}
			}
		}.execute(url);
	}
	
	/**
	 * Loads one page of blocked users from the given URL.
	 */
	private class UserListTask extends AsyncTask<String, Boolean, List<User>> {
		private Dialog p_dialog;

		@Override
		protected List<User> doInBackground(String... params) {
			HttpConnection conn = new HttpConnection();
			String response = conn.getResponse(params[0]);
			JSONHandler jHandler = new JSONHandler(response, JSONHandler.ParseMode.USER_LIST);
			List<ResponseModel> rList = jHandler.getResponseModelList();
			if(rList.size() > 0) {
				ResponseModel rm = rList.get(0);
				// isEnd is written here on the worker thread and read by getView on the UI thread;
				// once set, it stays true for this adapter.
				if(Utils.checkNull(rm.get_end_yn()).equals("Y")) {
					isEnd = true;
				}
				if(rm.get_list_count() > 0) {
					// Drops the header model so only user entries are converted; a count of zero,
					// or no models at all, yields an empty list.
					rList.remove(0);
					List<User> list = new ArrayList<User>();
					for(ResponseModel _rm : rList) {
						list.add(DataManager.convertToUser(_rm));
					}
					return list;
				}
			}
			return new ArrayList<User>(0);
		}

		@Override
		protected void onProgressUpdate(Boolean... values) {
		}

		@Override
		protected void onPostExecute(List<User> result) {
			if (p_dialog != null) {
				p_dialog.cancel();
			}
			// Cleared on the UI thread before the rows are appended, so the next last-row draw can
			// fetch the following page; an empty page still triggers a refresh.
			isLoading = false;
			for(User user: result){
					userList.add(user);
			}
			BlockListAdapter.this.notifyDataSetChanged();
		}

		@Override
		protected void onPreExecute() {
			p_dialog = DialogManager.getInstance().getProgressDialog(context, context.getString(R.string.msg_loading));
			p_dialog.show();
		}
	}
}
