/*
 * Popup screen showing a network-error notice, a notice text, or an incoming chat message with the
 * sender's photo and nickname. show() fills the same views for every request, from onCreate and
 * again from onNewIntent, and leaves a chat Intent in target only in chat mode. OK starts that
 * chat, or first offers the one-day chat item when it has not been bought. The reconnection
 * receiver closes the popup in "net" mode, and onResume and onPause keep NotifyManager.isPopOn in
 * step.
 */
package com.brisania.g.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.brisania.g.R;
import com.brisania.g.act.ChatActivity;
import com.brisania.g.adapter.EmoticonListAdapter;
import com.brisania.g.billing.BillManager;
import com.brisania.g.controller.NotifyManager;
import com.brisania.g.data.MData;
import com.brisania.g.util.ImageDownloader;
import com.brisania.g.util.Utils;

/**
 * Popup started by NotifyManager, in one of three modes chosen by extra "mode":
 * "net" (a connection is needed; closes by itself when the network is back), "noti" (the text of
 * a notice; its "idx" is not a screen code, so OK only closes) or none (a chat message from "id";
 * OK opens the chat, or without the chat item offers it).
 * Started with REORDER_TO_FRONT, so a running popup gets the next request in onNewIntent.
 */
public class PopMsg extends Activity {
	/**
	 * Current mode: "" for a chat message, and never null once show() has run.
	 */
	private String mode;
	/**
	 * Chat screen to open on OK; null in "net" and "noti" mode.
	 */
	private Intent target;

	private ImageView imgv_photo;
	private TextView tv_nick, tv_msg;
	private Button btn_cancel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pop_msg);

		imgv_photo = (ImageView) findViewById(R.id.imgv_photo);
		tv_nick = (TextView) findViewById(R.id.tv_nick);
		tv_msg = (TextView) findViewById(R.id.tv_msg);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(mClickListener);
		Button btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(mClickListener);

		// show() runs before registerReceiver, so mode is already set when the receiver first
		// reads it.
		show(getIntent());

		registerReceiver(reConnectReceiver, new IntentFilter(MData.ACTION_RE_CONNECTION));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		show(intent);
	}

	private void show(Intent intent) {
		mode = Utils.checkNull(intent.getStringExtra("mode"));
		String msg = intent.getStringExtra("msg");
		boolean chat = mode.equals("");
		// The photo, nickname and Cancel button appear only for a chat. Visibility is set both
		// ways because a reused popup may switch modes.
		imgv_photo.setVisibility(chat ? View.VISIBLE : View.GONE);
		tv_nick.setVisibility(chat ? View.VISIBLE : View.GONE);
		btn_cancel.setVisibility(chat ? View.VISIBLE : View.GONE);
		// Cleared first so that a chat target from an earlier request does not carry over into a
		// "net" or "noti" popup.
		target = null;

		if (mode.equals("net")) {
			tv_msg.setText(R.string.msg_net_error);
		} else if (mode.equals("noti")) {
			tv_msg.setText(Utils.checkNull(msg));
		} else {
			String photo = intent.getStringExtra("photo");
			// A photo URL takes priority. Without one, a placeholder is chosen: the "he" image for
			// sex "1", and the "her" image for anything else, including a missing value.
			if (!Utils.checkNull(photo).equals("")) {
				new ImageDownloader().download(photo, imgv_photo);
			} else if ("1".equals(intent.getStringExtra("sex"))) {
				imgv_photo.setImageResource(R.drawable.img_big_he);
			} else {
				imgv_photo.setImageResource(R.drawable.img_big_her);
			}
			tv_nick.setText(Utils.checkNull(intent.getStringExtra("nickname")));
			tv_msg.setText(EmoticonListAdapter.getEmoticonAll(this, Utils.checkNull(msg)));
			target = new Intent(MData.getMainContext(), ChatActivity.class);
			target.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			target.putExtra("id", intent.getStringExtra("id"));
		}
	}

	View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v.getId() == R.id.btn_ok && target != null && !BillManager.isBilled("Item.CHAT_ONEDAY")) {
				// The chat needs its one-day item: offer it (dialog 2) as a chat list row does.
				DialogManager.obj = target.getStringExtra("id");
				// The partner id was placed in the static DialogManager.obj just before this
				// dialog is built; that is how the id reaches it.
				Dialog d = DialogManager.getInstance().createDialog(PopMsg.this, DialogManager.DIALOG_MYCHAT);
				// The popup stays open behind the dialog and closes whenever the dialog is
				// dismissed, whatever was chosen in it.
				d.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						finish();
					}
				});
				d.show();
				return;
			}
			if (v.getId() == R.id.btn_ok && target != null) {
				startActivity(target);
			}
			// Cancel, OK in "net" or "noti" mode, and OK after starting the chat all close the
			// popup.
			finish();
		}
	};

	/** The network is back (NetworkBroadcastReceiver): the "net" popup has done its job. */
	private BroadcastReceiver reConnectReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mode.equals("net")) {
				finish();
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		NotifyManager.isPopOn = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		NotifyManager.isPopOn = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(reConnectReceiver);
	}

	@Override
	protected void onStart() {
		EasyTracker.getInstance(this).activityStart(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		EasyTracker.getInstance(this).activityStop(this);
		super.onStop();
	}
}
