/*
 * Loads users from a paged web endpoint and shows them as rows of photo, nickname/sex/age and
 * distance. The constructor builds the base URL and starts the first page fetch. Each fetch runs
 * in a UserListTask that parses the response on a background thread, then appends the users to
 * userList and refreshes the list on the UI thread. getView asks for the next page once the last
 * row is drawn, provided no fetch is running and isEnd is not yet set. The owner should call
 * destroyTask to stop a running fetch.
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
import android.widget.TextView;

import com.brisania.g.R;
import com.brisania.g.bean.User;
import com.brisania.g.data.DataManager;
import com.brisania.g.handler.JSONHandler;
import com.brisania.g.http.HttpConnection;
import com.brisania.g.model.ResponseModel;
import com.brisania.g.ui.DialogManager;
import com.brisania.g.util.ImageDownloader;
import com.brisania.g.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class UserListAdapter extends BaseAdapter {

    /**
     * Number of users asked for per page; it is sent as the page_size query parameter.
     */
    private static int            PAGE_SIZE         = 50;

    private Context               context;
    private UserListTask          userListTask;
    private ArrayList<User>       userList;
    private LayoutInflater        mInflater;
    private ImageDownloader       imageDownloader;
    private String                urlWithParam;
    private int                   page_no;
    /**
     * Set once a response's paging entry reports "Y" for its end flag; after that getView stops
     * requesting pages.
     */
    boolean                       isEnd;

    public UserListAdapter(Context _context, String url) {
        context = _context;

        // Picks the separator so page_size joins any existing query, e.g. "a?x=1" becomes
        // "a?x=1&page_size=50" and "a" becomes "a?page_size=50". That way getUserList can always
        // append "&page_no=N".
        urlWithParam = (url.contains("?") == true) ? url + "&" : url + "?";
        urlWithParam += "page_size=" + PAGE_SIZE;
        userList = new ArrayList<User>();
        mInflater = LayoutInflater.from(context);
        imageDownloader = new ImageDownloader();
        isEnd = false;
        page_no = 1;

        // Starting the first fetch here leaves userListTask non-null before getView ever reads its
        // status.
        getUserList();
    }

    private void getUserList() {
        // A new task is needed for every page because an AsyncTask instance can be executed only
        // once.
        userListTask = new UserListTask();
        userListTask.execute(urlWithParam + "&page_no=" + page_no);
    }

    @Override
    public int getCount() {
        return userList.size();
    }

    @Override
    public Object getItem(int position) {
        return userList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Request the next page once the last row is displayed
        if (isEnd == false && position >= (getCount() - 1) && userListTask.getStatus() == AsyncTask.Status.FINISHED) {
            // Requiring FINISHED means redrawing the last row while a fetch runs does not request
            // the same page again.
            page_no++;
            getUserList();
        }

        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.user_row, null);
            holder = new ViewHolder();
            holder.imgv_photo = (ImageView) convertView.findViewById(R.id.imgv_photo);
            holder.tv_nick = (TextView) convertView.findViewById(R.id.tv_nick);
            holder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        User user = (User) getItem(position);
        if (user != null) {

            // A non-empty photo URL is downloaded into the row; otherwise a placeholder is chosen
            // by sex, where "1" picks img_big_he and any other value picks img_big_her.
            if (Utils.checkNull(user.get_photo()).equals("") == false) {
                imageDownloader.download(user.get_photo(), holder.imgv_photo);
            } else {
                if (user.get_sex().equals("1")) {
                    holder.imgv_photo.setImageResource(R.drawable.img_big_he);
                } else {
                    holder.imgv_photo.setImageResource(R.drawable.img_big_her);
                }
            }

            holder.tv_nick.setText(user.get_nickname() + "/" + user.get_sexName() + "/" + user.get_age());
            if (Utils.checkNull(user.get_distance()).equals("") == false) {
                holder.tv_distance.setText(user.get_distance() + " km");
            } else {
                holder.tv_distance.setText("");
            }
        }

        return convertView;
    }

    /**
     * Only one page task runs at a time, and it is the one held here.
     */
    public void destroyTask() {
        if (userListTask != null) {
            userListTask.cancel(true);
        }
    }

    private class UserListTask extends AsyncTask<String, Boolean, List<User>> {

        private Dialog p_dialog;

        @Override
        protected List<User> doInBackground(String... params) {

            HttpConnection conn = new HttpConnection();
            String response = conn.getResponse(params[0]);
            JSONHandler jHandler = new JSONHandler(response, JSONHandler.ParseMode.USER_LIST);
            List<ResponseModel> rList = jHandler.getResponseModelList();
            // If the parsed list is empty, an empty result is returned and nothing is appended.
            if (rList.size() > 0) {

                // The first entry carries paging info rather than a user
                ResponseModel rm = rList.get(0);
                if (Utils.checkNull(rm.get_end_yn()).equals("Y")) {
                    isEnd = true;
                }

                // The paging entry is dropped only when it reports users, so the remaining entries
                // are converted one to one into User objects.
                if (rm.get_list_count() > 0) {
                    rList.remove(0);

                    ArrayList<User> list = new ArrayList<User>();
                    for (ResponseModel _rm : rList) {
                        list.add(DataManager.convertToUser(_rm));
                    }

                    return list;
                }
            }

            return new ArrayList<User>(0);
        }

        @Override
        protected void onPostExecute(List<User> result) {
            // The progress dialog opened in onPreExecute is closed once this page's results
            // arrive.
            if (p_dialog != null) {
                p_dialog.cancel();
            }

            for (User user : result) {
                userList.add(user);
            }

            // New users are appended after the existing ones, and the refresh makes the view
            // redraw, which can trigger the next page check.
            notifyDataSetChanged();
        }

        @Override
        protected void onCancelled() {
            // After cancel, onPostExecute does not run, so no users from this fetch are added.
            if (p_dialog != null) {
                p_dialog.cancel();
            }
        }

        @Override
        protected void onPreExecute() {
            // A loading dialog is shown for every page fetch, including the ones that scrolling
            // starts.
            p_dialog = DialogManager.getInstance().getProgressDialog(context, context.getString(R.string.msg_loading));
            p_dialog.show();
        }

        @Override
        protected void onProgressUpdate(Boolean... values) {

        }
    }

    /**
     * Holds a row's views, stored with setTag, so recycled rows skip the findViewById lookups.
     */
    public class ViewHolder {
        ImageView imgv_photo;
        TextView  tv_nick, tv_distance;
    }
}
