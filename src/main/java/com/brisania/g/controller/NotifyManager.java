/*
 * Brings incoming chat messages, push messages and finished downloads to the user's attention in
 * one of three ways: as an in-app broadcast, as a PopMsg screen launched at once through a
 * one-shot PendingIntent, or as a status-bar Notification. The public static flags are shared
 * state that other classes set; here isOn picks how a tapped push is routed, and
 * CommandManager.checkNetwork also reads it. Sound and vibration follow the isAlim, isSound and
 * isVibration preferences, each defaulting to true. playNotiAlim plays them at once, while
 * notiAlim attaches them to a notification.
 */
package com.brisania.g.controller;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.brisania.g.R;
import com.brisania.g.SingleBook;
import com.brisania.g.act.ChatActivity;
import com.brisania.g.act.MyChatActivity;
import com.brisania.g.billing.BillManager;
import com.brisania.g.data.MData;
import com.brisania.g.setting.PrefManager;
import com.brisania.g.ui.PopMsg;

import java.io.File;

public class NotifyManager {
	/**
	 * Increased after every notify, so each notification gets a new id and is added next to
	 * earlier ones rather than replacing them. The message and push notifications also use it as
	 * the PendingIntent request code. It starts again at 1 in each process.
	 */
	private static int NOTIFICATION_ID = 1;
	
	public static boolean isOn = false;
	public static boolean isChatOn = false;
	public static boolean isPopOn = false;
	public static String chatUser = "";
	
	public static boolean isMain = false;
	
	public static void init() {
		
	}

	/**
	 * 수신 메시지를 브로드캐스트로 전달
	 */
	public static void broadCastMsg(final String id, final String nickname, final String sex, final String photo, final String msg) {
		// setPackage limits delivery of the broadcast to receivers inside this app's own package.
		Intent intent = new Intent(MData.ACTION_MSG_POP);
		intent.putExtra("id", id);
		intent.putExtra("nickname", nickname);
		intent.putExtra("sex", sex);
		intent.putExtra("photo", photo);
		intent.putExtra("msg", msg);
		intent.setPackage(MData.getMainContext().getPackageName());
		MData.getMainContext().sendBroadcast(intent);
	}

	/**
	 * 메시지 수신 팝업 처리
	 */
public static void showMsgPop(final String id, final String nickname, final String sex, final String photo, final String msg) {
	// The popup gets the sender fields as extras and is launched at once by sending a one-shot
	// PendingIntent; REORDER_TO_FRONT brings an existing PopMsg forward, and a cancelled
	// PendingIntent is only logged.
	Intent i = new Intent(MData.getMainContext(), PopMsg.class);
	i.putExtra("id", id);
	i.putExtra("nickname", nickname);
	i.putExtra("sex", sex);
	i.putExtra("photo", photo);
	i.putExtra("msg", msg);
	i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	
	PendingIntent pi = PendingIntent.getActivity(MData.getMainContext(), 0, i, PendingIntent.FLAG_ONE_SHOT);

    // Perform the operation associated with our pendingIntent
    try {
        pi.send();
    } 
    catch (PendingIntent.CanceledException e) {
		e.printStackTrace();
    }	
}

public static void showMsgPop(final String idx, final String msg) {
	Intent i = new Intent(MData.getMainContext(), PopMsg.class);
	i.putExtra("idx", idx);
	i.putExtra("msg", msg);
	// The "noti" mode, with idx instead of sender fields, and the "net" mode below are the extras
	// that tell PopMsg which popup to show.
	i.putExtra("mode", "noti");
	i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	
	PendingIntent pi = PendingIntent.getActivity(MData.getMainContext(), 0, i, PendingIntent.FLAG_ONE_SHOT);

    // Perform the operation associated with our pendingIntent
    try {
        pi.send();
    } 
    catch (PendingIntent.CanceledException e) {
		e.printStackTrace();
    }	
}

public static void showNeedToConnection() {
	Intent i = new Intent(MData.getMainContext(), PopMsg.class);
	i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	i.putExtra("mode", "net");
	
	PendingIntent pi = PendingIntent.getActivity(MData.getMainContext(), 0, i, PendingIntent.FLAG_ONE_SHOT);

    // Perform the operation associated with our pendingIntent
    try {
        pi.send();
    } 
    catch (PendingIntent.CanceledException e) {
		e.printStackTrace();
    }
}

	// 알림음, 진동 처리
	public static void playNotiAlim() {
		// isAlim is a master switch: when it is off, neither sound nor vibration happens, whatever
		// the other two preferences say.
		if (PrefManager.getInstance().getPrefBoolean(MData.getMainContext(), "isAlim", true)) {
			// 알림음 설정했을때
			if (PrefManager.getInstance().getPrefBoolean(MData.getMainContext(), "isSound", true)) {
				Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				Ringtone r = RingtoneManager.getRingtone(MData.getMainContext(), notification);
				r.play();
			}
	
			// 진동 설정했을 때
			if (PrefManager.getInstance().getPrefBoolean(MData.getMainContext(), "isVibration", true)) {
				// 진동..
				Vibrator vibe = (Vibrator) MData.getMainContext().getSystemService(Service.VIBRATOR_SERVICE);
				// Vibrates once for 500 ms.
				vibe.vibrate(500);
			}
		}
	}
	
	public static void setMsgNotification(String id, String nickname, String msg, final boolean isAlarm) {
		NotificationManager notiMgr = (NotificationManager) MData.getMainContext().getSystemService(Service.NOTIFICATION_SERVICE);
		
		// 노티 띄워주기
		Notification noti = new Notification(R.drawable.icon, "[" + MData.getMainContext().getString(R.string.app_name) + "]" + nickname + ":" + msg, System.currentTimeMillis() / 60000);
		
		
		// Sound and vibration are added only when the caller asks for them; the notification is
		// always posted.
		if (isAlarm) { // 알림음, 진동
			noti = notiAlim(noti);
		}
		
		noti.flags |= Notification.FLAG_AUTO_CANCEL;
		// Overwrites the time given to the constructor with the current time in milliseconds, and
		// sets the icon again.
		noti.when = System.currentTimeMillis();
		noti.icon = R.drawable.icon;

		// 클릭하면 값을 전달하자
		Intent intent;
		// A tap opens ChatActivity when BillManager reports "Item.CHAT_ONEDAY" as billed and
		// MyChatActivity otherwise; both receive the sender id.
		if(BillManager.isBilled("Item.CHAT_ONEDAY")) {
			intent = new Intent(MData.getMainContext(), ChatActivity.class);
		} else {
			intent = new Intent(MData.getMainContext(), MyChatActivity.class);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("id", id);
		PendingIntent pi = PendingIntent.getActivity(MData.getMainContext(), NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);
		
		noti.setLatestEventInfo(MData.getMainContext(), MData.getMainContext().getString(R.string.app_name), nickname + ":"+ msg, pi);
		// Post-increment uses the current id and then advances it; for example, the first
		// notification gets 1 and the next gets 2.
		notiMgr.notify(NOTIFICATION_ID++, noti);
	}
	
	public static void setPushNotification(String ui_code, String msg, final boolean isAlarm) {
		NotificationManager notiMgr = (NotificationManager) MData.getMainContext().getSystemService(Service.NOTIFICATION_SERVICE);
		
		// 노티 띄워주기
		Notification noti = new Notification(R.drawable.icon, "[" + MData.getMainContext().getString(R.string.app_name) + "]" + msg,
				System.currentTimeMillis() / 60000);
		
		
		if (isAlarm) { // 알림음, 진동
			noti = notiAlim(noti);
		}
		
		noti.flags |= Notification.FLAG_AUTO_CANCEL;
		noti.when = System.currentTimeMillis();
		noti.icon = R.drawable.icon;

		// 클릭하면 값을 전달하자
		Intent intent;
		// When isOn is true, the tap goes straight to the screen for ui_code. Otherwise SingleBook
		// starts with ui_code as an extra for it to route from.
		if(isOn) {
			intent = CommandManager.getInstance().getUIIntent(ui_code);
		} else {
			intent = new Intent(MData.getMainContext(), SingleBook.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("ui_code", ui_code);
		}

		// Unlike the message notification, this PendingIntent is not one-shot.
		PendingIntent pi = PendingIntent.getActivity(MData.getMainContext(), NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		noti.setLatestEventInfo(MData.getMainContext(), MData.getMainContext().getString(R.string.app_name), msg, pi);
		notiMgr.notify(NOTIFICATION_ID++, noti);
	}
	
	public static void setDownloadNotification(String filePath) {

		NotificationManager notiMgr = (NotificationManager) MData.getMainContext().getSystemService(Service.NOTIFICATION_SERVICE);

		// 노티 띄워주기
		Notification noti = new Notification(R.drawable.icon, MData.getMainContext().getString(R.string.app_name) + " Download Success!!",
				System.currentTimeMillis() / 60000);
		
		// The download notification always gets the alert settings, since there is no isAlarm
		// parameter here.
		noti = notiAlim(noti);

		noti.flags |= Notification.FLAG_AUTO_CANCEL;
		noti.when = System.currentTimeMillis();
		noti.icon = R.drawable.icon;

		File path = new File(filePath);

		Intent shareIntent = new Intent(Intent.ACTION_VIEW);
		shareIntent.setDataAndType(Uri.fromFile(path), "image/*");
		PendingIntent pi = PendingIntent.getActivity(MData.getMainContext(), 0, shareIntent, 0);

		noti.setLatestEventInfo(MData.getMainContext(), MData.getMainContext().getString(R.string.app_name) + " Download Success!!", "See sdcard download Directory", pi);
		notiMgr.notify(NOTIFICATION_ID++, noti);
	}

	/**
	 * Changes and returns the same Notification and follows the same preference order as
	 * playNotiAlim, but attaches the sound and vibration instead of playing them.
	 */
	private static Notification notiAlim(Notification noti) {
		if (PrefManager.getInstance().getPrefBoolean(MData.getMainContext(), "isAlim", true)) {
			// 알림음 설정했을때
			if (PrefManager.getInstance().getPrefBoolean(MData.getMainContext(), "isSound", true)) {
				noti.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			}

			// 진동 설정했을 때
			if (PrefManager.getInstance().getPrefBoolean(MData.getMainContext(), "isVibration", true)) {
				// In Android's pattern form, this waits 500 ms and then vibrates for 500 ms.
				noti.vibrate = new long[] { 500, 500 };
			}
		}

		return noti;
	}
}
