/*
 * Drives the profile photo and album screens under Robolectric against the shared stub server
 * state, and checks both what the screens show and what the server records. Each test seeds State
 * directly, logs in, builds a ProfileActivity for a user id, taps the profile photo, and then
 * builds whichever activity that tap started by hand. Robolectric only records started activities
 * and does not run them. Screens fill from server answers rather than at once, so waits go through
 * until. The expected costs are measured against a starting balance of 100 points, which applies
 * unless a test sets another.
 */
package com.brisania.g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brisania.g.act.PhotoActivity;
import com.brisania.g.act.PhotoComment;
import com.brisania.g.act.PointBuyGGPActivity;
import com.brisania.g.act.ProfileActivity;
import com.brisania.g.bean.User;
import com.brisania.g.data.DataManager;
import com.brisania.g.data.FilePathManager;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;
import stubserver.StubServer;

public class PhotoTest extends AppTest {

	/**
	 * The single server state that every test here reads and changes; whatever is put into it
	 * before login is what the app loads.
	 */
	private final State s = StubServer.state;

	/**
	 * Builds and starts ProfileActivity for the given id; the "user" extra is a User carrying
	 * nothing but that id.
	 */
	private static ProfileActivity profile(String id) {
		User u = new User();
		u.set_id(id);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("user", u);
		return Robolectric.buildActivity(ProfileActivity.class, i).setup().get();
	}

	/** Taps the profile photo (once the profile is drawn) and returns the activity it started for a result, if any. */
	private static IntentForResult tapPhoto(ProfileActivity p) {
		until(() -> p.findViewById(R.id.ly_alim_num).getVisibility() == View.VISIBLE);
		p.findViewById(R.id.imgv_photo).performClick();
		// Gives null when the tap started nothing for a result, as when another user's album first
		// shows a paying prompt; reading the entry also removes it, so a later call sees the next
		// one.
		return shadowOf(p).getNextStartedActivityForResult();
	}

	/** Opens the album that the profile's photo tap started and waits for its rows. */
	private static ListView album(Intent started) {
		// Fails early if the photo tap led somewhere other than the album, such as the top-up
		// screen.
		assertEquals(PhotoActivity.class.getName(), started.getComponent().getClassName());
		PhotoActivity a = Robolectric.buildActivity(PhotoActivity.class, started).setup().get();
		ListView lv = a.findViewById(R.id.lv_main);
		// The rows come from the server answer, so the list has no children until it arrives.
		until(() -> lv.getChildCount() > 0);
		return lv;
	}

	@Test
	public void uploadFromEmptyPhoto() throws Exception {
		// Dropping the user's photo entry and zeroing photoIdx makes the upload start from a
		// profile with no photo on the server.
		s.photos.remove(s.user("minji").photoIdx);
		s.user("minji").photoIdx = 0;
		login("minji", "1234");
		FilePathManager.createInitDir();
		ProfileActivity p = profile("minji");
		ImageView photo = p.findViewById(R.id.imgv_photo);
		until(() -> photo.getDrawable() != null);
		// Kept so the end of the test can prove, by reference, that the uploaded photo replaced
		// it.
		Drawable placeholder = photo.getDrawable();
		photo.performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_pic).performClick();
		Gallery.fill(1);
		// Camera path first: an OK camera result with no data must still lead to a crop request,
		// and the shot must stay in the gallery.
		shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivity(), Activity.RESULT_OK, null);
		assertEquals("com.android.camera.action.CROP", shadowOf(p).getNextStartedActivity().getAction());
		assertTrue(Gallery.pictures.get(1L).exists()); // the camera's shot stays in the gallery
		// Second pass takes the album path; the crop started here is the one answered below, while
		// the camera's crop is left unanswered.
		photo.performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_album).performClick();
		Intent pick = shadowOf(p).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Intent crop = pickOldestOfThree(p, pick);
		// The crop answers with its bitmap in the "data" extra, here a 300×300 solid blue image,
		// and that image is what gets uploaded.
		Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.BLUE);
		shadowOf(p).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

		TextView count = p.findViewById(R.id.tv_alim_num);
		// tv_alim_num reading "1" shows one photo on the server; the checks after it confirm the
		// toast, the stored photo and that my cached info points at the new photo's URL.
		until(() -> "1".equals(count.getText().toString()));
		assertEquals(p.getString(R.string.msg_ok), ShadowToast.getTextOfLatestToast());
		assertEquals(1, s.photosOf(s.user("minji")).size());
		assertEquals(s.photoUrl(s.user("minji").photoIdx), DataManager.getMyInfo().get_photo());
		// Only a different drawable object shows the new photo was loaded into the view.
		until(() -> photo.getDrawable() != placeholder);
	}

	@Test
	public void browseAlbumPaysThePhotoItem() {
		// 300 points cover the album's 200-point item and leave 100, as checked below.
		s.user("minji").point = 300;
		login("minji", "1234");
		ProfileActivity p = profile("junho");
		// Another user's album does not open straight away: the tap first shows a prompt, and the
		// album is started only once it is accepted.
		assertEquals(null, tapPhoto(p));
		ok();
		ListView lv = album(shadowOf(p).getNextStartedActivityForResult().intent);
		assertEquals(1, lv.getAdapter().getCount());
		// The row's nickname text begins with the owner's nick followed by a slash.
		assertTrue(((TextView) lv.getChildAt(0).findViewById(R.id.tv_nick)).getText().toString().startsWith("준호/"));
		ImageView picture = lv.getChildAt(0).findViewById(R.id.photo);
		until(() -> picture.getDrawable() != null);
		// 300 − 200 = 100: item 3 costs 200 points, and the purchase is also recorded as billed
		// under Item.PHOTO_ONEDAY.
		assertEquals(100, s.user("minji").point);
		assertTrue(s.hasItem(s.user("minji"), 3));
		assertTrue(com.brisania.g.billing.BillManager.isBilled("Item.PHOTO_ONEDAY"));
	}

	@Test
	public void setProfilePhotoAndDeleteFromMyAlbum() {
		// Remembered so the test can check that deleting the new profile photo falls back to this
		// one.
		int old = s.user("minji").photoIdx;
		// A second photo for the same user, so the album shows two rows, and row 0 is treated as
		// the new one.
		State.Photo added = addPhoto("minji");
		login("minji", "1234");
		ListView lv = album(tapPhoto(profile("minji")).intent);
		assertEquals(2, lv.getAdapter().getCount());
		lv.getChildAt(0).findViewById(R.id.icon_pro_pic).performClick();
		ok();
		// The row's frame gets a background once it is marked as the profile photo, and the server
		// is checked only after that.
		until(() -> lv.getChildAt(0).findViewById(R.id.ly_photo).getBackground() != null);
		assertEquals(added.idx, s.user("minji").photoIdx);
		assertEquals(lv.getContext().getString(R.string.msg_ok), ShadowToast.getTextOfLatestToast());

		lv.getChildAt(0).findViewById(R.id.icon_delete).performClick();
		ok();
		until(() -> lv.getAdapter().getCount() == 1);
		assertFalse(s.photos.containsKey(added.idx));
		// Deleting the current profile photo moves the profile back to the previous one.
		assertEquals(old, s.user("minji").photoIdx);
		// The album reports RESULT_OK to the profile that started it.
		assertEquals(Activity.RESULT_OK, shadowOf((Activity) lv.getContext()).getResultCode());
	}

	@Test
	public void wallpaperAndSaveSpendPoints() {
		// Owning item 3 already lets the album open with no prompt and no 200-point charge, so the
		// balance is still 100 here.
		s.openItem(s.user("minji"), 3);
		login("minji", "1234");
		ListView lv = album(tapPhoto(profile("junho")).intent);
		View row = lv.getChildAt(0);
		ImageView picture = row.findViewById(R.id.photo);
		until(() -> picture.getDrawable() != null);

		row.findViewById(R.id.icon_pic).performClick();
		ok();
		// Setting the wallpaper costs 10 points (100 → 90) and ends with a plain "Success!" toast;
		// the shadow WallpaperManager keeps the bitmap it was given.
		until(() -> "Success!".equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(shadowOf(WallpaperManager.getInstance(lv.getContext())).getBitmap(WallpaperManager.FLAG_SYSTEM));
		assertEquals(90, s.user("minji").point);

		row.findViewById(R.id.icon_save).performClick();
		ok();
		// Saving costs another 10 points (90 → 80), writes exactly one file to the download
		// directory, updates the cached info and posts one notification.
		until(() -> s.user("minji").point == 80);
		assertEquals(1, new File(FilePathManager.getDownloadDir()).listFiles().length);
		assertEquals(80, DataManager.getMyInfo().get_tpoint());
		NotificationManager nm = (NotificationManager) lv.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		until(() -> shadowOf(nm).size() == 1);
	}

	@Test
	public void commentsReadPostDeleteAndCountInAlbum() {
		// Seeds a comment by the other user directly into server state on the profile photo, so
		// the album's count reads 1.
		comment("junho", s.user("minji").photoIdx, "예뻐요");
		login("minji", "1234");
		ListView lv = album(tapPhoto(profile("minji")).intent);
		PhotoActivity album = (PhotoActivity) lv.getContext();
		assertEquals("1", ((TextView) lv.getChildAt(0).findViewById(R.id.tv_msg_cnt)).getText().toString());
		lv.getChildAt(0).findViewById(R.id.icon_msg).performClick();
		IntentForResult open = shadowOf(album).getNextStartedActivityForResult();
		PhotoComment pc = Robolectric.buildActivity(PhotoComment.class, open.intent).setup().get();
		ListView list = pc.findViewById(R.id.lv_main);
		until(() -> list.getChildCount() == 1);
		assertEquals("예뻐요", ((TextView) list.getChildAt(0).findViewById(R.id.tv_comment)).getText().toString());
		// A comment the viewer did not write has no delete button, even on the viewer's own photo.
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.btn_del).getVisibility());

		post(pc, "안녕하세요");
		post(pc, "반가워요");
		until(() -> list.getAdapter().getCount() == 3);
		// Row 1 is the first posted comment because rows run oldest first; the server list goes
		// from [예뻐요, 안녕하세요, 반가워요] to [예뻐요, 반가워요].
		list.getChildAt(1).findViewById(R.id.btn_del).performClick();
		ok();
		until(() -> list.getAdapter().getCount() == 2);
		assertEquals("반가워요", s.comments.get(1).comment);
		assertEquals(2, s.comments.size());

		pc.findViewById(R.id.btn_prev).performClick();
		// Robolectric does not deliver the comment screen's result on its own, so it is handed to
		// the album here, and the count then refreshes to 2.
		shadowOf(album).receiveResult(open.intent, shadowOf(pc).getResultCode(), shadowOf(pc).getResultIntent());
		until(() -> "2".equals(((TextView) lv.getChildAt(0).findViewById(R.id.tv_msg_cnt)).getText().toString()));
	}

	@Test
	public void commentPagesAreAskedForOnce() throws Exception {
		// 60 comments make three pages of 20 on the server.
		for (int i = 0; i < 60; i++) comment("junho", s.user("minji").photoIdx, "댓글 " + i);
		login("minji", "1234");
		ListView lv = album(tapPhoto(profile("minji")).intent);
		lv.getChildAt(0).findViewById(R.id.icon_msg).performClick();
		Intent open = shadowOf((PhotoActivity) lv.getContext()).getNextStartedActivityForResult().intent;
		ListView list = Robolectric.buildActivity(PhotoComment.class, open).setup().get().findViewById(R.id.lv_main);
		until(() -> list.getAdapter().getCount() == 20);
		// Reaching the end of the list twice must fetch the next page only once: 20 + 20 = 40
		// rows, not 60.
		assertEquals(40, lastRowTwice(list));
	}

	@Test
	public void reportPhoto() {
		s.openItem(s.user("minji"), 3);
		login("minji", "1234");
		ListView lv = album(tapPhoto(profile("junho")).intent);
		lv.getChildAt(0).findViewById(R.id.icon_report).performClick();
		// Picks the third reason; the server must record the code at the same index of
		// report_item_code.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		until(() -> s.reports.size() == 1);
		State.Report r = s.reports.get(0);
		assertEquals("minji>junho:40", r.from + ">" + r.to + ":" + r.ctype);
		assertEquals(lv.getResources().getStringArray(R.array.report_item_code)[2], r.reason);
		until(() -> lv.getContext().getString(R.string.msg_ok).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void emptyCommentIsNotPosted() {
		login("minji", "1234");
		// Opened without going through the album, with only the "user" and "pidx" extras.
		PhotoComment pc = Robolectric.buildActivity(PhotoComment.class, new Intent()
				.putExtra("user", DataManager.getMyInfo()).putExtra("pidx", s.user("minji").photoIdx)).setup().get();
		((EditText) pc.findViewById(R.id.comment)).setText("   ");
		// Text made only of spaces counts as empty: a dialog asks for input and nothing reaches
		// the server.
		pc.findViewById(R.id.btn_ok).performClick();
		assertEquals(pc.getString(R.string.msg_input_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(s.comments.isEmpty());
	}

	@Test
	public void tooFewPointsForTheAlbumOpensTopUp() {
		login("minji", "1234");
		ProfileActivity p = profile("junho");
		// The default 100 points fall short of the 200-point album item, so accepting the prompt
		// opens the top-up screen instead.
		tapPhoto(p);
		ok();
		Intent next = shadowOf(p).getNextStartedActivityForResult().intent;
		assertEquals(PointBuyGGPActivity.class.getName(), next.getComponent().getClassName());
		// usepoint carries the item's full price of 200, not the 100-point shortfall.
		assertEquals(200, next.getIntExtra("usepoint", 0));
		assertEquals(100, s.user("minji").point);
		assertFalse(s.hasItem(s.user("minji"), 3));
	}

	private static void post(PhotoComment pc, String text) {
		// Counts the server's comments first, so the wait ends exactly when this post has been
		// stored.
		int before = StubServer.state.comments.size();
		((EditText) pc.findViewById(R.id.comment)).setText(text);
		pc.findViewById(R.id.btn_ok).performClick();
		until(() -> StubServer.state.comments.size() == before + 1);
	}

	/**
	 * Adds a photo directly to server state with a fresh index, reusing the jpeg of the owner's
	 * current photo; if the owner's photoIdx has no entry, get gives null and .jpeg throws.
	 */
	private State.Photo addPhoto(String owner) {
		State.Photo p = new State.Photo();
		p.idx = s.nextIdx();
		p.owner = owner;
		p.regdate = State.now();
		p.jpeg = s.photos.get(s.user(owner).photoIdx).jpeg;
		s.photos.put(p.idx, p);
		return p;
	}

	/**
	 * Adds a comment directly to server state, bypassing the app, so tests can seed comments.
	 */
	private void comment(String id, int pidx, String text) {
		State.Comment c = new State.Comment();
		c.idx = s.nextIdx();
		c.pidx = pidx;
		c.id = id;
		c.comment = text;
		c.regdate = State.now();
		s.comments.add(c);
	}
}
