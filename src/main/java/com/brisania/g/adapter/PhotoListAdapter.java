/*
 * Shows one member's photos as a list and runs the actions offered on each photo. The constructor
 * builds a query URL and starts PhotoTask, which fetches and parses the list off the UI thread,
 * drops a leading status record, and appends the rest to photoList. getView binds every row to the
 * same user plus that row's ResponseModel, and wires each button to one shared click listener that
 * dispatches on view id. Each action opens a confirmation dialog, then a network task whose reply
 * updates photoList or profileIndex and refreshes the list. The save and wallpaper actions spend
 * points: they proceed only when CommandManager.checkPoint passes, deduct locally, then report the
 * use to the server.
 */
package com.brisania.g.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brisania.g.R;
import com.brisania.g.act.PhotoComment;
import com.brisania.g.bean.User;
import com.brisania.g.billing.BillManager;
import com.brisania.g.controller.CommandManager;
import com.brisania.g.controller.NotifyManager;
import com.brisania.g.data.DataManager;
import com.brisania.g.data.FilePathManager;
import com.brisania.g.data.MData;
import com.brisania.g.data.UrlManager;
import com.brisania.g.handler.JSONHandler;
import com.brisania.g.handler.PointUseTask;
import com.brisania.g.handler.PostResultTask;
import com.brisania.g.handler.ResultTask;
import com.brisania.g.http.HttpConnection;
import com.brisania.g.model.ResponseModel;
import com.brisania.g.ui.DialogManager;
import com.brisania.g.util.ImageDownloader;
import com.brisania.g.util.Utils;

import java.io.File;
import java.util.ArrayList;

public class PhotoListAdapter extends BaseAdapter {

	/**
	 * Hosting Activity, used for inflation, dialogs, toasts, setResult and startActivityForResult.
	 */
	private Activity context;
	private LayoutInflater mInflater;
	private ArrayList<ResponseModel> photoList;
	private ImageDownloader imageDownloader;
	/**
	 * Viewer's own record; comparing its id with user's id switches rows between owner mode and
	 * visitor mode.
	 */
	private User myInfo;
	/**
	 * Owner of every photo in the list; the avatar and nickname line come from it, not from the
	 * row model.
	 */
	private User user;
	/**
	 * Progress dialog for PhotoTask only; the per-action tasks declare their own p_dialog.
	 */
	private Dialog p_dialog;
	/**
	 * idx of the photo marked as profile; it stays 0 until the status record or a successful
	 * setProfilePhoto supplies one.
	 */
	private int profileIndex=0;

	/**
	 * The fetch starts here, so getCount returns 0 and nothing is drawn until PhotoTask finishes.
	 */
	public PhotoListAdapter(Activity _context,User user_) {
		this.context = _context;
		myInfo = DataManager.getMyInfo();
		photoList = new ArrayList<ResponseModel>();
		this.mInflater = LayoutInflater.from(this.context);
		imageDownloader = new ImageDownloader();

		user = user_;
		String url = UrlManager.getUrl("/APP/profile_photo_list.asp");
		url += "?id=" + myInfo.get_id() + "&s_id=" + user.get_id();
		// When a visitor views someone else's photos without the Item.PHOTO_ONEDAY bill, the
		// request also carries PIDS[9] and an empty ptid.
		if(!BillManager.isBilled("Item.PHOTO_ONEDAY")&&!myInfo.get_id().equals(user.get_id())){
			url += "&pid=" + BillManager.PIDS[9] + "&ptid=";
		}		
		new PhotoTask().execute(url);
	}
	
	@Override
	public int getCount() {
		return photoList.size();
	}

	@Override
	public Object getItem(int position) {
		return photoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids shift after removeItem deletes a row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// View-holder pattern: lookups run only on a fresh inflate, and recycled rows reuse the
		// tagged holder.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.photo_row, null);
			holder = new ViewHolder();

			holder.imgv_photo = (ImageView) convertView.findViewById(R.id.imgv_photo);
			holder.photo = (ImageView) convertView.findViewById(R.id.photo);
			holder.ly_photo = (LinearLayout) convertView.findViewById(R.id.ly_photo);
			// tv_comment_cnt and tv_msg_cnt both look up R.id.tv_msg_cnt, so they refer to the
			// same TextView.
			holder.tv_comment_cnt =  (TextView) convertView.findViewById(R.id.tv_msg_cnt);
			holder.tv_nick = (TextView) convertView.findViewById(R.id.tv_nick);
			holder.tv_regdate = (TextView) convertView.findViewById(R.id.tv_regdate);

			holder.icon_msg = (Button) convertView.findViewById(R.id.icon_msg);
			holder.tv_msg_cnt = (TextView) convertView.findViewById(R.id.tv_msg_cnt);
			holder.icon_pic = (Button) convertView.findViewById(R.id.icon_pic);
			holder.icon_pro_pic  = (Button) convertView.findViewById(R.id.icon_pro_pic);
			holder.icon_save = (Button) convertView.findViewById(R.id.icon_save);
			holder.icon_report = (Button) convertView.findViewById(R.id.icon_report);
			holder.icon_delete = (Button) convertView.findViewById(R.id.icon_delete);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ResponseModel rm = photoList.get(position);

		// If user or rm is null, the row is returned with whatever the last binding left in it.
		if(user!=null && rm!=null){
			// An empty photo URL falls back to a gendered drawable, and a sex value of "1" picks
			// img_big_he.
			if (!Utils.checkNull(user.get_photo()).equals("")) {
				imageDownloader.download(user.get_photo(), holder.imgv_photo);
			} else {
				if (user.get_sex().equals("1")) {
					holder.imgv_photo.setImageResource(R.drawable.img_big_he);
				} else {
					holder.imgv_photo.setImageResource(R.drawable.img_big_her);
				}
			}
			holder.tv_nick.setText(user.get_nickname() + "/" + user.get_sexName() + "/" + user.get_age() );
			holder.tv_regdate.setText(rm.get_regdate());
			holder.tv_comment_cnt.setText(String.valueOf(rm.get_comment_cnt()));

			// The save and wallpaper buttons carry the photo ImageView as their tag, so the
			// handler later reads the bitmap already shown on screen.
			if (!Utils.checkNull(rm.get_photo()).equals("")) {
				imageDownloader.download(rm.get_photo(), holder.photo);
				holder.icon_save.setOnClickListener(mClickListener);
				holder.icon_save.setTag(holder.photo);
				holder.icon_pic.setOnClickListener(mClickListener);
				holder.icon_pic.setTag(holder.photo);
			}

			// Owner mode: report is hidden, delete and set-profile are shown, and their tags hold
			// the server idx rather than the list position.
			if(Utils.checkNull(myInfo.get_id()).equals(user.get_id())) {   //사진 주인일때 삭제, 프로필지정 가능
				holder.icon_pro_pic.setVisibility(View.VISIBLE);
				holder.icon_pro_pic.setOnClickListener(mClickListener);
				holder.icon_pro_pic.setTag(rm.get_idx());
				holder.icon_report.setVisibility(View.GONE);
				holder.icon_delete.setVisibility(View.VISIBLE);
				holder.icon_delete.setOnClickListener(mClickListener);
				holder.icon_delete.setTag(rm.get_idx());
				// Highlights the current profile photo: with profileIndex 17, only the row whose
				// idx is 17 gets the border colour. Every other row's background is cleared,
				// because recycled rows may still carry the colour.
				if(profileIndex==rm.get_idx()){
					holder.ly_photo.setBackgroundColor(Color.parseColor(context.getString(R.color.profile_photo_border)));
				}else{
					holder.ly_photo.setBackgroundDrawable(null);
				}

			}else{
				holder.icon_report.setVisibility(View.VISIBLE);
				holder.icon_report.setOnClickListener(mClickListener);
				holder.icon_delete.setVisibility(View.GONE);
				holder.icon_pro_pic.setVisibility(View.GONE);
				holder.ly_photo.setBackgroundDrawable(null);
			}

			// Comment icon and photo tags hold the list position, which startPhotoComment uses to
			// index photoList.
			holder.icon_msg.setOnClickListener(mClickListener);
			holder.icon_msg.setTag(position);
			holder.photo.setOnClickListener(mClickListener);
			holder.photo.setTag(position);
		}

		return convertView;
	}

	/**
	 * Opens PhotoComment with request code 2, passing user, row position, photo idx and URL;
	 * updateCommentCnt takes the same position form.
	 */
	private void startPhotoComment(int position){
		ResponseModel rm = photoList.get(position);
		Intent i = new Intent(MData.getMainContext(), PhotoComment.class);
		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("user", this.user);
		i.putExtra("position", position);
		i.putExtra("pidx", rm.get_idx());
		i.putExtra("photo", rm.get_photo());
		context.startActivityForResult(i,2);
	}

	/**
	 * Marks the hosting Activity's result as RESULT_OK after a delete or a profile change has
	 * succeeded on the server.
	 */
	private void sendResult(){
		context.setResult(Activity.RESULT_OK, new Intent());
	}

	/**
	 * position must be a current index into photoList, otherwise get throws
	 * IndexOutOfBoundsException.
	 */
	public void updateCommentCnt(int position,int comment_cnt){
		photoList.get(position).set_comment_cnt(comment_cnt);
		this.notifyDataSetChanged();
	}

	/**
	 * Linear search by server idx that removes only the first match; an unknown idx leaves the
	 * list unchanged.
	 */
	private void removeItem(int delIndex){
		for (int i = 0; i<photoList.size();i++){
			if(photoList.get(i).get_idx()==delIndex){
				photoList.remove(i);
				break;
			}
		}
	}

	/**
	 * Sends a GET with the viewer id and p_idx. The row is removed locally only when the reply's
	 * result is "Y", so a failed delete leaves the list as it was.
	 */
	private void delPhoto(final int delIndex){
		String url = UrlManager.getUrl("/APP/my_photo_delete.asp");
		url += "?id=" + myInfo.get_id() + "&p_idx=" + delIndex;
		new ResultTask(){ 
			private Dialog p_dialog;

			@Override
			protected void onPreExecute(){ 
				p_dialog = DialogManager.getInstance().getProgressDialog(context,context.getString(R.string.msg_loading));
				p_dialog.show();
			}

			@Override 
			protected void onPostExecute(ResponseModel rm) {
				if (p_dialog != null && p_dialog.isShowing()) {
					p_dialog.dismiss();
				} 
				if(Utils.checkNull(rm.get_result()).equals("Y")){
					sendResult();
					removeItem(delIndex);
					notifyDataSetChanged();
				}else{
					Utils.showToast(context, context.getString(R.string.msg_fail));
				}
			}
		}.execute(url);
	}

	/**
	 * On a "Y" reply profileIndex moves to index, and notifyDataSetChanged redraws the border on
	 * the new row.
	 */
	private void setProfilePhoto(final int index){
		String url = UrlManager.getUrl("/APP/my_photo_set_profile.asp");
		url += "?id=" + myInfo.get_id() + "&p_idx=" + index;
		new ResultTask(){ 
			private Dialog p_dialog;

			@Override
			protected void onPreExecute(){ 
				p_dialog = DialogManager.getInstance().getProgressDialog(context,context.getString(R.string.msg_loading));
				p_dialog.show();
			}

			@Override 
			protected void onPostExecute(ResponseModel rm) {
				if (p_dialog != null && p_dialog.isShowing()) {
					p_dialog.dismiss();
				} 
				if(Utils.checkNull(rm.get_result()).equals("Y")){
					Utils.showToast(context, context.getString(R.string.msg_ok));
					sendResult();
					profileIndex = index;
					notifyDataSetChanged();
				}else{
					Utils.showToast(context, context.getString(R.string.msg_fail));
				}
			}
		}.execute(url);
	}

	/**
	 * which indexes report_item_code, so that array must line up with report_item shown in
	 * showReportMenu. The report is POSTed as form data naming the viewer, the reported user, the
	 * reason code and ctype 40.
	 */
	private void reportMenuOnClick(int which){
		String[] item_codes = context.getResources().getStringArray(R.array.report_item_code);
		String data = "id=" + myInfo.get_id() + "&r_id=" + user.get_id() + "&reason="+item_codes[which] + "&ctype=40";
		String url = UrlManager.getUrl("/APP/profile_report.asp");
		new PostResultTask() {
			private Dialog p_dialog;

			@Override
			protected void onPreExecute() {
				p_dialog  = DialogManager.getInstance().getProgressDialog(context,context.getString(R.string.msg_loading));
				p_dialog.show();
			}
			@Override
			protected void onPostExecute(ResponseModel rm) { 
				if (p_dialog != null && p_dialog.isShowing()) { p_dialog.dismiss();  } 
				if (Utils.checkNull(rm.get_result()).equals("Y")) { 
					Utils.showToast(context, context.getString(R.string.msg_ok));
				}else{
					Utils.showToast(context, context.getString(R.string.msg_fail));
				}
			 }
		 }.execute(url,data);
	}

	/**
	 * Spends POINTS[5] to set the displayed photo as the device wallpaper; the cast requires the
	 * ImageView to hold a BitmapDrawable.
	 */
	private void setWallpaer(ImageView v){
		if(CommandManager.getInstance().checkPoint(context, BillManager.POINTS[5])){
			if(v!=null){
				WallpaperManager manager = WallpaperManager.getInstance(context);
				BitmapDrawable drawable = ((BitmapDrawable)(v).getDrawable());
				try {
					manager.setBitmap(drawable.getBitmap());		
					// Deducts locally only when the balance is non-negative: with 100 points and a
					// cost of 30, 70 is stored. This happens before the server confirms the use.
					if(myInfo.get_tpoint() >= 0) {
						myInfo.set_tpoint(myInfo.get_tpoint()-BillManager.POINTS[5]);
						DataManager.updateMyInfo(myInfo);
					}
					String data= "id=" + myInfo.get_id() + "&pid=" + BillManager.PIDS[5] + "&ptid=";
					new PointUseTask(context){
						@Override
						protected void onPostExecute(ResponseModel rm) {
							super.onPostExecute(rm);
							Toast.makeText(PhotoListAdapter.this.context, "Success!", Toast.LENGTH_SHORT).show();
						}
					}.execute(data);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, "Fail!", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Saves the rendered ImageView through its drawing cache rather than re-downloading, and
	 * spends POINTS[4] only if the file exists afterwards.
	 */
	private void downloadPhoto(ImageView v){	
		if(CommandManager.getInstance().checkPoint(context, BillManager.POINTS[4])){
			if(v!=null){
				v.setDrawingCacheEnabled(true);
				Bitmap bitmap = v.getDrawingCache();
				// File name is the sanitised nickname followed by the current millisecond time,
				// e.g. "kim" gives kim1700000000000.jpg in the download directory.
				final String filePath = (FilePathManager.getDownloadDir() + "/"+toFileNameComponent(user.get_nickname())+System.currentTimeMillis()) + ".jpg";
				Utils.saveBitmapToFileFath(bitmap, filePath);
				File file = new File(filePath);

				if(file.exists()){
					if(myInfo.get_tpoint() >= 0) {
						myInfo.set_tpoint(myInfo.get_tpoint()-BillManager.POINTS[4]);
						DataManager.updateMyInfo(myInfo);
					}
					String data= "id=" + myInfo.get_id() + "&pid=" + BillManager.PIDS[4] + "&ptid=";
					new PointUseTask(context){
						@Override
						protected void onPostExecute(ResponseModel rm) {
							super.onPostExecute(rm);
							// After the server reply, broadcasts ACTION_MEDIA_MOUNTED for external
							// storage so the new file can be indexed, then posts a download
							// notification for filePath.
							PhotoListAdapter.this.context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,Uri.parse("file://"+ Environment.getExternalStorageDirectory())));
							NotifyManager.setDownloadNotification(filePath);
						}
					}.execute(data);
				}else{
					Utils.showToast(MData.getMainContext(),"Fail!");
				}
			}
		}
	}

	/**
	 * String.valueOf turns a null nickname into "null", and both slash kinds become underscores:
	 * "a/b\c" gives "a_b_c".
	 */
	private static String toFileNameComponent(String name){
		return String.valueOf(name).replaceAll("[\\\\/]", "_");
	}

	private void showWallpaperDialog(final ImageView v){
		String checkMsg = context.getString(R.string.msg_check_set_wallpaper);
		// Appends the point cost to the confirmation text so the user sees the price before
		// setWallpaer runs.
		String pointMsg = String.format(context.getString(R.string.msg_point_use_check),String.valueOf(BillManager.POINTS[5]));
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(checkMsg+"\n"+pointMsg);
		builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				setWallpaer(v);
			}
		});
		builder.setNegativeButton(R.string.btn_cancel, null);
		builder.create().show();
	}

	private void showSaveDialog(final ImageView v){
		String checkMsg = context.getString(R.string.msg_check_photo_save);
		// Same pattern as the wallpaper dialog, but quoting POINTS[4], the cost downloadPhoto
		// deducts.
		String pointMsg = String.format(context.getString(R.string.msg_point_use_check),String.valueOf(BillManager.POINTS[4]));
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(checkMsg+"\n"+pointMsg);
		builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				downloadPhoto(v);
			}
		});
		builder.setNegativeButton(R.string.btn_cancel, null);
		builder.create().show();
	}
	
	private void showDelPhotoDialog(final int delIndex){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(context.getString(R.string.msg_check_delete));
		builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				delPhoto(delIndex);
			}
		});
		builder.setNegativeButton(R.string.btn_cancel, null);
		builder.create().show();
	}

	private void showSetProfileDialog(final int index){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(context.getString(R.string.btn_set_profile));
		builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				setProfilePhoto(index);
			}
		});
		builder.setNegativeButton(R.string.btn_cancel, null);
		builder.create().show();
	}

	/**
	 * Choice 0 is ignored, so the first entry of report_item never sends a report.
	 */
	private void showReportMenu(){
		String[] items = context.getResources().getStringArray(R.array.report_item);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	if(which>0){
			    	reportMenuOnClick(which);
		    	}
		    }
		});
		builder.setNegativeButton(R.string.btn_cancel, null);
		builder.create().show();
	}

	/**
	 * Shared handler for every row. Tag types differ by id: icon_msg and photo hold a position,
	 * icon_pro_pic and icon_delete hold a photo idx, icon_pic and icon_save hold the ImageView.
	 */
	View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.icon_msg:
				startPhotoComment((Integer)v.getTag());
				break;
			case R.id.photo:
				startPhotoComment((Integer)v.getTag());
				break;
			case R.id.icon_pro_pic:
				showSetProfileDialog((Integer)v.getTag());
				break;
			case R.id.icon_pic:
				showWallpaperDialog((ImageView)v.getTag());
				break;
			case R.id.icon_save:
				showSaveDialog((ImageView)v.getTag());
				break;
			case R.id.icon_report:
				showReportMenu();
				break;
			case R.id.icon_delete:
				showDelPhotoDialog((Integer)v.getTag());
				break;
			default:
				break;
			}
		}
	};

	private class PhotoTask extends AsyncTask<String, Boolean, ArrayList<ResponseModel>> {

		private ArrayList<ResponseModel> rList = new ArrayList<ResponseModel>();

		@Override
		protected void onPreExecute() {
			p_dialog = DialogManager.getInstance().getProgressDialog(context,context.getString(R.string.msg_loading));
			p_dialog.show();
		}

		@Override
		protected ArrayList<ResponseModel> doInBackground(String... params) {
			ResponseModel rm;
			HttpConnection conn = new HttpConnection();
			String response = conn.getResponse(params[0]);
			JSONHandler jHandler = new JSONHandler(response,JSONHandler.ParseMode.USER_PHOTO);
			rList = jHandler.getResponseModelList();
			if(rList.size()>0){
				rm = rList.get(0);
				if(!Utils.checkNull(rm.get_errmsg()).equals("")){
					Utils.showToast(context, rm.get_errmsg());
				}else{
					if(Utils.checkNull(rm.get_result()).equals("Y")){
						// A positive idx in the header names the current profile photo.
						if(rm.get_idx()>0){
							profileIndex = rm.get_idx();
						}
						// A positive photo_oneday count copies the header's point balance into
						// myInfo and passes the record to BillManager.setItems.
						if(rm.get_photo_oneday()>0){   //구매한 상태
							((User)myInfo).set_tpoint(rm.get_point());
							BillManager.setItems(rm);
						}
						rList.remove(0);
						return rList;
					}
				}
			}
			return rList;
		}

		@Override
		protected void onPostExecute(ArrayList<ResponseModel> result) {
			// Appends rather than replaces, so results add to whatever photoList already holds.
			if (p_dialog != null && p_dialog.isShowing()) { p_dialog.dismiss();  } 
			if(result!=null && result.size()>0){
				photoList.addAll(result);
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Caches a row's child views so that getView skips findViewById on recycled rows.
	 */
	public class ViewHolder {
		ImageView imgv_photo;
		TextView tv_nick;
		TextView tv_regdate;
		TextView tv_comment_cnt;
		ImageView photo;
		LinearLayout ly_photo;

		Button icon_msg;
		TextView tv_msg_cnt;
		Button icon_pic;
		Button icon_pro_pic;
		Button icon_save;
		Button icon_report;
		Button icon_delete;
	}
}
