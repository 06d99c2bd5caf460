/*
 * Builds the dialogs that activities show: plain notices, a network-error notice that closes the
 * screen, a picture chooser, spinners, and confirmation prompts whose OK button opens another
 * screen. createDialog maps each DIALOG_* id to a dialog. Most of its prompts quote a point price
 * from BillManager.POINTS and, on OK, call CommandManager.checkPoint before lowering the stored
 * balance, running PointUseTask and opening the paid screen. The static obj field carries the
 * per-dialog argument, so callers set it before the dialog is created or clicked. Every method
 * returns the dialog without showing it, leaving show() to the caller.
 */
package com.brisania.g.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.brisania.g.R;
import com.brisania.g.act.ChatActivity;
import com.brisania.g.act.MyZzimActivity;
import com.brisania.g.act.PhotoActivity;
import com.brisania.g.act.ProfileActivity;
import com.brisania.g.act.UserMapActivity;
import com.brisania.g.bean.User;
import com.brisania.g.billing.BillManager;
import com.brisania.g.controller.CommandManager;
import com.brisania.g.data.DataManager;
import com.brisania.g.data.MData;
import com.brisania.g.data.MarketType;
import com.brisania.g.handler.PointUseTask;
import com.brisania.g.model.ResponseModel;
import com.brisania.g.util.Utils;

/**
 * Holds no state besides the shared instance and the static obj slot; each getter builds a new
 * dialog per call.
 */
public class DialogManager {
	private static volatile DialogManager mDialogManager;

	/**
	 * Creates the shared instance on the first call and returns that same instance on every later
	 * call.
	 */
	public static DialogManager getInstance() {
		if (mDialogManager == null) {
			mDialogManager = new DialogManager();
		}
		return mDialogManager;
	}

	/**
	 * Not cancelable, so the back key does not close it; only the OK button, which just dismisses,
	 * does.
	 */
	public Dialog getOkDialog(Context ctx, String messageTxt) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setMessage(messageTxt).setCancelable(false)
				.setPositiveButton(ctx.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		return builder.create();
	}

	/**
	 * Same shape as getOkDialog, but OK finishes act before dismissing, so the user leaves the
	 * screen that hit the network error.
	 */
	public Dialog getCheckNetworkDialog(final Activity act) {
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setMessage(act.getString(R.string.msg_net_error)).setCancelable(false)
				.setPositiveButton(act.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						act.finish();
						dialog.dismiss();
					}
				});
		return builder.create();
	}


	/**
	 * Spinner style with no cancel policy set here, so the caller decides how and when it is shown
	 * and dismissed.
	 */
	public ProgressDialog getProgressDialog(Context ctx, String progressDialogMessage) {
		ProgressDialog progressDialog = new ProgressDialog(ctx);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(progressDialogMessage);

		return progressDialog;
	}

	/**
	 * Ids accepted by createDialog; any other value matches no case, and createDialog returns
	 * null.
	 */
	public static final int DIALOG_ZZIMME = 0;
	public static final int DIALOG_VIEWME = 1;
	public static final int DIALOG_MYCHAT = 2;
	public static final int DIALOG_PHOTOVIEW = 3;
	public static final int DIALOG_LOCATION = 4;
	public static final int DIALOG_VERSION_CHECK = 5;
	public static final int DIALOG_SHOWMSG_AND_FINISH = 6;
	public static final int DIALOG_NET_ERROR = 7;
	/**
	 * Argument slot read by createDialog: a String user id for DIALOG_MYCHAT, a User for
	 * DIALOG_PHOTOVIEW and DIALOG_LOCATION, and a String message for DIALOG_SHOWMSG_AND_FINISH.
	 * Each case casts it, so it must hold the matching type.
	 */
	public static Object obj;

	/**
	 * Inflates select_pic_dialog and places it inside an AlertDialog whose Cancel button has a
	 * null listener, which AlertDialog treats as a plain dismiss.
	 */
	public Dialog getPicSelectDialog(final Context ctx) {
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.select_pic_dialog, null);
		Button btn_pic = (Button) layout.findViewById(R.id.btn_pic);
		Button btn_album = (Button) layout.findViewById(R.id.btn_album);
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setCancelable(false).setNegativeButton(R.string.btn_cancel, null);
		builder.setView(layout);
		// The dialog is created before the button listeners are attached so the inner classes can
		// capture it as a final local and dismiss it.
		final Dialog dialog = builder.create();
		btn_pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btn_album.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * OK asks CommandManager for the Intent mapped to ui_code and starts it from act; Cancel only
	 * closes. msg must not be null because toString() is called on it.
	 */
	public Dialog getStartActivityDialog(final Activity act, final String ui_code, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setMessage(msg.toString());
		builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent i = CommandManager.getInstance().getUIIntent(ui_code);
				act.startActivity(i);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.btn_cancel, null);
		return builder.create();
	}

	public Dialog getFreepointsDialog(final Activity act) {
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setTitle(R.string.app_name);
		builder.setIcon(R.drawable.icon);
		builder.setMessage(R.string.btn_pointfree);
		builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Same flow as getStartActivityDialog with a fixed ui code, plus an openFreePoint
				// extra set to true for the opened screen to read.
				Intent i = CommandManager.getInstance().getUIIntent("19");
				i.putExtra("openFreePoint", true);
				act.startActivity(i);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.btn_cancel, null);
		return builder.create();
	}

	/**
	 * Each of the five point cases builds its message from a per-feature text, a newline, and the
	 * oneday price format filled with the formatted value of POINTS at that feature's index: 6
	 * zzimme, 7 viewme, 8 chat, 9 photo, 10 location.
	 */
	public Dialog createDialog(final Activity act, int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ZZIMME:
			// zzimmeMsg, zzimmePrice and builder live in switch scope, not in a block, so no later
			// case may declare those names again.
			String zzimmeMsg = act.getString(R.string.msg_check_point_zzimme);
			String zzimmePrice = String.format(act.getString(R.string.msg_point_use_check_oneday),
					Utils.getNumberFormat(String.valueOf(BillManager.POINTS[6])));
			AlertDialog.Builder builder = new AlertDialog.Builder(act);
			builder.setMessage(zzimmeMsg + "\n" + zzimmePrice);
			builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Nothing further happens on this click unless checkPoint returns true for the
					// POINTS[6] price.
					if (CommandManager.getInstance().checkPoint(act, BillManager.POINTS[6])) {// 充足或不足

						User user = DataManager.getMyInfo();
						// The stored balance is lowered before PointUseTask runs; for example, a
						// balance of 500 and a price of 100 leave 400. A negative balance skips
						// the update, but the task still runs.
						if (user.get_tpoint() >= 0) {
							DataManager.updatePoint(user.get_tpoint() - BillManager.POINTS[6]);
						}

						// Query-style body: the current user's id, the PIDS entry at the same
						// index as the price, and an empty ptid.
						String data = "id=" + DataManager.getMyInfo().get_id() + "&pid=" + BillManager.PIDS[6] + "&ptid=";
						new PointUseTask(act) {
							@Override
							protected void onPostExecute(ResponseModel rm) {
								super.onPostExecute(rm);
								Intent i = new Intent(MData.getMainContext(), MyZzimActivity.class);
								i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								i.putExtra("menu", 1);
								act.startActivity(i);
							}
						}.execute(new String[]{data});
					}
				}
			});
			builder.setNegativeButton(R.string.btn_cancel, null);
			dialog = builder.create();
			break;
		// Same flow as DIALOG_ZZIMME, using index 7 and menu 2, so MyZzimActivity opens on its
		// other menu. The braces keep these names local to the case.
		case DIALOG_VIEWME: {
			String viewmeMsg = act.getString(R.string.msg_check_point_viewme);
			String viewmePrice = String.format(act.getString(R.string.msg_point_use_check_oneday),
					Utils.getNumberFormat(String.valueOf(BillManager.POINTS[7])));
			AlertDialog.Builder viewmeBuilder = new AlertDialog.Builder(act);
			viewmeBuilder.setMessage(viewmeMsg + "\n" + viewmePrice);
			viewmeBuilder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (CommandManager.getInstance().checkPoint(act, BillManager.POINTS[7])) {// 充足或不足

						User user = DataManager.getMyInfo();
						if (user.get_tpoint() >= 0) {
							DataManager.updatePoint(user.get_tpoint() - BillManager.POINTS[7]);
						}

						String data = "id=" + DataManager.getMyInfo().get_id() + "&pid=" + BillManager.PIDS[7] + "&ptid=";
						new PointUseTask(act) {
							@Override
							protected void onPostExecute(ResponseModel rm) {
								super.onPostExecute(rm);
								Intent i = new Intent(MData.getMainContext(), MyZzimActivity.class);
								i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								i.putExtra("menu", 2);
								act.startActivity(i);
							}
						}.execute(new String[]{data});
					}
				}
			});
			viewmeBuilder.setNegativeButton(R.string.btn_cancel, null);
			dialog = viewmeBuilder.create();
		}
		break;
		// Index 8; after the task completes, ChatActivity is started for a result, with obj passed
		// as the id extra when it is set.
		case DIALOG_MYCHAT: {
			String chatMsg = act.getString(R.string.msg_check_point_chat);
			String chatPrice = String.format(act.getString(R.string.msg_point_use_check_oneday),
					Utils.getNumberFormat(String.valueOf(BillManager.POINTS[8])));
			AlertDialog.Builder chatBuilder = new AlertDialog.Builder(act);
			chatBuilder.setMessage(chatMsg + "\n" + chatPrice);
			chatBuilder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (CommandManager.getInstance().checkPoint(act, BillManager.POINTS[8])) {// 充足或不足

						User user = DataManager.getMyInfo();
						if (user.get_tpoint() >= 0) {
							DataManager.updatePoint(user.get_tpoint() - BillManager.POINTS[8]);
						}

						String data = "id=" + DataManager.getMyInfo().get_id() + "&pid=" + BillManager.PIDS[8] + "&ptid=";
						new PointUseTask(act) {
							@Override
							protected void onPostExecute(ResponseModel rm) {
								super.onPostExecute(rm);
								Intent i = new Intent(MData.getMainContext(), ChatActivity.class);
								i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								// obj is read when the task completes, not when the dialog was
								// built, so a value assigned in between decides which id is sent.
								if (DialogManager.obj != null) {
									i.putExtra("id", (String) DialogManager.obj);
								}
								act.startActivityForResult(i, 0);
							}
						}.execute(new String[]{data});
					}
				}
			});
			chatBuilder.setNegativeButton(R.string.btn_cancel, null);
			dialog = chatBuilder.create();
		}
		break;
		// Index 9. Unlike the other paid cases, once checkPoint passes, this case lowers no
		// balance, runs no PointUseTask and opens PhotoActivity right away with obj as the user.
		case DIALOG_PHOTOVIEW: {
			String photoMsg = act.getString(R.string.msg_check_point_photo);
			String photoPrice = String.format(act.getString(R.string.msg_point_use_check_oneday),
					Utils.getNumberFormat(String.valueOf(BillManager.POINTS[9])));
			AlertDialog.Builder photoBuilder = new AlertDialog.Builder(act);
			photoBuilder.setMessage(photoMsg + "\n" + photoPrice);
			photoBuilder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (CommandManager.getInstance().checkPoint(act, BillManager.POINTS[9])) {// 充足或不足
						Intent i = new Intent(MData.getMainContext(), PhotoActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						if (DialogManager.obj != null) {
							i.putExtra("user", (User) DialogManager.obj);
						}
						// Request code PHOTO_VIEW here, and 0 for chat, are the codes the calling
						// activity receives in onActivityResult.
						act.startActivityForResult(i, ProfileActivity.PHOTO_VIEW);
					}
				}
			});
			photoBuilder.setNegativeButton(R.string.btn_cancel, null);
			dialog = photoBuilder.create();
		}
		break;
		// Index 10; after the task completes, UserMapActivity opens with obj as the user extra
		// when it is set.
		case DIALOG_LOCATION: {
			String locationMsg = act.getString(R.string.msg_check_point_location);
			String locationPrice = String.format(act.getString(R.string.msg_point_use_check_oneday),
					Utils.getNumberFormat(String.valueOf(BillManager.POINTS[10])));
			AlertDialog.Builder locationBuilder = new AlertDialog.Builder(act);
			locationBuilder.setMessage(locationMsg + "\n" + locationPrice);
			locationBuilder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (CommandManager.getInstance().checkPoint(act, BillManager.POINTS[10])) {// 充足或不足

						User user = DataManager.getMyInfo();
						if (user.get_tpoint() >= 0) {
							DataManager.updatePoint(user.get_tpoint() - BillManager.POINTS[10]);
						}

						String data = "id=" + DataManager.getMyInfo().get_id() + "&pid=" + BillManager.PIDS[10] + "&ptid=";
						new PointUseTask(act) {
							@Override
							protected void onPostExecute(ResponseModel rm) {
								super.onPostExecute(rm);
								Intent i = new Intent(MData.getMainContext(), UserMapActivity.class);
								i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								if (DialogManager.obj != null) {
									i.putExtra("user", (User) DialogManager.obj);
								}
								act.startActivity(i);
							}
						}.execute(new String[]{data});
					}
				}
			});
			locationBuilder.setNegativeButton(R.string.btn_cancel, null);
			dialog = locationBuilder.create();
		}
		break;
		// Not cancelable: OK opens the store page for act's own package through MarketType and
		// leaves act running, while Cancel dismisses and finishes act.
		case DIALOG_VERSION_CHECK:
			String version = act.getString(R.string.msg_version);
			AlertDialog.Builder versionBuilder = new AlertDialog.Builder(act);
			versionBuilder.setTitle(R.string.app_name);
			versionBuilder.setMessage(version + "");
			versionBuilder.setCancelable(false);
			versionBuilder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					MarketType.goGoogleMarketApp(act, act.getPackageName());
				}
			});
			versionBuilder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					act.finish();
				}
			});
			dialog = versionBuilder.create();
			break;
		case DIALOG_SHOWMSG_AND_FINISH: {
			// The cast happens at creation time, so obj must be set before createDialog is called;
			// appending "" shows a null message as the text null instead of throwing.
			String msg = (String) obj;
			AlertDialog.Builder msgBuilder = new AlertDialog.Builder(act);
			msgBuilder.setMessage(msg + "");
			// OK finishes act without calling dismiss, since AlertDialog's buttons close the
			// dialog themselves.
			msgBuilder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					act.finish();
				}
			});
			dialog = msgBuilder.create();
		}
		break;
		// Unlike getCheckNetworkDialog, this dialog is cancelable and leaves the activity running
		// after OK.
		case DIALOG_NET_ERROR: {
			AlertDialog.Builder netErrorBuilder = new AlertDialog.Builder(act);
			netErrorBuilder.setMessage(R.string.msg_net_error);
			netErrorBuilder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog = netErrorBuilder.create();
		}
		break;
		}
		// Null when id matched none of the cases above.
		return dialog;
	}
}
