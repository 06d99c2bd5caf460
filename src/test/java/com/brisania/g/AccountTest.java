/*
 * Robolectric tests of joining, logging in and app start against the in-process StubServer. They
 * check both the screens and the users the server stores. Each test drives real activities by
 * typing into fields and clicking controls, then waits with until or nextStarted because requests
 * finish off the main thread. AppTest resets StubServer.state before each test, so seeded users
 * such as minji with password 1234 start fresh every time.
 */
package com.brisania.g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.brisania.g.act.JoinActivity;
import com.brisania.g.act.LoginActivity;
import com.brisania.g.act.MyChatActivity;
import com.brisania.g.data.DataManager;
import com.brisania.g.data.FilePathManager;
import com.brisania.g.setting.PrefManager;

import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;
import stubserver.StubServer;

public class AccountTest extends AppTest {

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Waits for the next message dialog (not a progress dialog), closes it and returns its text. */
	private static String dialogText() {
		// A one-slot array lets the lambda hand the dialog out. Progress dialogs shown while a
		// request runs are skipped, and the isShowing check keeps an already dismissed dialog from
		// being returned again by a later call.
		AlertDialog[] d = new AlertDialog[1];
		until(() -> (d[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && !(d[0] instanceof ProgressDialog)
				&& d[0].isShowing());
		d[0].dismiss();
		return shadowOf(d[0]).getMessage().toString();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		// performClick returns false when the view has no click listener, so a control that is not
		// wired fails the test here.
		assertTrue(a.findViewById(id).performClick());
	}

	private static JoinActivity joinScreen() {
		FilePathManager.createInitDir(); // as the launcher does
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		return tap(main, R.id.ly_join, JoinActivity.class);
	}

	@Test
	public void newerServerVersionAsksForUpdate() {
		// A server version above the app's own makes the launch screen show the update message and
		// start no other screen.
		StubServer.state.version = "1.1";
		SingleBook intro = Robolectric.buildActivity(SingleBook.class).setup().get();
		assertEquals(app().getString(R.string.msg_version), dialogText());
		assertNull(shadowOf(intro).getNextStartedActivity());
	}

	@Test
	public void accessLogAtMostHourly() {
		login("minji", "1234");
		State.User minji = StubServer.state.user("minji");
		// Zero marks that no access has been logged since this point.
		minji.lastAccess = 0;
		nextStarted(Robolectric.buildActivity(SingleBook.class).setup().get());
		assertTrue(minji.lastAccess > 0);

		minji.lastAccess = 0;
		// A second launch right away is still within the hour, so nothing is logged.
		nextStarted(Robolectric.buildActivity(SingleBook.class).setup().get());
		assertEquals(0, minji.lastAccess);

		// Moves the last logged time back by 61 minutes (3,660,000 ms), just past one hour, so the
		// third launch logs again.
		PrefManager.getInstance().setPref(app(), "lastJogin", System.currentTimeMillis() - 61 * 60 * 1000L);
		nextStarted(Robolectric.buildActivity(SingleBook.class).setup().get());
		assertTrue(minji.lastAccess > 0);
	}

	@Test
	public void joinWithPhotoLogsInAndOpensMainList() throws IOException {
		JoinActivity join = joinScreen();
		type(join, R.id.et_Id, "hana");
		click(join, R.id.btn_IdCheck);
		assertEquals(app().getString(R.string.msg_id_check_ok), dialogText());
		type(join, R.id.et_nick, "하나");
		click(join, R.id.btn_nickNameCheck);
		assertEquals(app().getString(R.string.msg_nick_check_ok), dialogText());
		// The terms link opens a message dialog holding the terms text, and that dialog must be
		// closed before the next step.
		click(join, R.id.tv_terms1);
		assertTrue(dialogText().startsWith("제1조 (목적)\n"));
		click(join, R.id.btn_agreement);
		type(join, R.id.et_pass, "pass1");
		type(join, R.id.et_pass_check, "pass1");
		// The female button becomes sex "2" on the server, as the asserts below check.
		join.findViewById(R.id.rb_female).performClick();

		// A camera shot (the newest gallery image) starts the square crop, and stays in the gallery;
		// with no shot in the gallery the screen asks for a picture.
		click(join, R.id.btn_pic);
		// The dialog has its own btn_pic control, which chooses the camera; it shares its id with
		// the screen's button.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_pic).performClick();
		Gallery.fill(0);
		shadowOf(join).receiveResult(shadowOf(join).getNextStartedActivity(), Activity.RESULT_OK, null);
		assertEquals("Please select image", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(join).getNextStartedActivity());
		click(join, R.id.btn_pic);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_pic).performClick();
		// Keeps the camera intent so its result can be delivered after the gallery holds one
		// picture.
		Intent camera = shadowOf(join).getNextStartedActivity();
		Gallery.fill(1);
		shadowOf(join).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals("com.android.camera.action.CROP", shadowOf(join).getNextStartedActivity().getAction());
		assertTrue(Gallery.pictures.get(1L).exists());
		// A picture from the album instead, then the square crop.
		click(join, R.id.btn_pic);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_album).performClick();
		Intent crop = pickOldestOfThree(join, shadowOf(join).getNextStartedActivity());
		// The crop answer carries a 300×300 bitmap in the data extra, and that bitmap is the photo
		// uploaded on join.
		Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		shadowOf(join).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

		click(join, R.id.btn_join);
		assertEquals(SingleBookMain.class.getName(), nextStarted(join).getComponent().getClassName());
		assertTrue(join.isFinishing());
		State.User hana = StubServer.state.user("hana");
		assertEquals("하나", hana.nickname);
		assertEquals("pass1", hana.password);
		assertEquals("2", hana.sex);
		// The uploaded photo is found through the photoIdx stored on the new user.
		assertTrue(StubServer.state.photos.get(hana.photoIdx).jpeg.length > 0);
		assertTrue(SingleBookApplication.isJoin && SingleBookApplication.isLogin);
		assertEquals("hana", DataManager.getMyInfo().get_id());
	}

	@Test
	public void facebookJoinTakesTheGender() {
		FilePathManager.createInitDir();
		Intent facebook = new Intent().putExtra("id", "10001").putExtra("email", "hana@mail.example").putExtra("gender", "female");
		JoinActivity join = Robolectric.buildActivity(JoinActivity.class, facebook).setup().get();
		// A gender extra of "female" selects the female radio button as soon as the screen is
		// created.
		assertTrue(((RadioButton) join.findViewById(R.id.rb_female)).isChecked());
	}

	@Test
	public void joinRefusesEmptyFieldsAndTakenNames() {
		JoinActivity join = joinScreen();
		// Checks run in order: the id first, then the password, each with its own dialog.
		click(join, R.id.btn_join);
		assertEquals(app().getString(R.string.msg_id_plz), dialogText());
		type(join, R.id.et_Id, "hana");
		type(join, R.id.et_nick, "하나");
		click(join, R.id.btn_join);
		assertEquals(app().getString(R.string.msg_input_password), dialogText());

		type(join, R.id.et_Id, "minji");
		click(join, R.id.btn_IdCheck);
		// The reset server state already holds minji and its nickname, so both checks fail.
		assertEquals(app().getString(R.string.msg_id_check_fail), dialogText());
		type(join, R.id.et_nick, "민지");
		click(join, R.id.btn_nickNameCheck);
		assertEquals(app().getString(R.string.msg_nick_check_fail), dialogText());

		// The id is free when checked but taken by someone else before the join is sent.
		type(join, R.id.et_Id, "hana");
		click(join, R.id.btn_IdCheck);
		dialogText();
		type(join, R.id.et_nick, "하나");
		click(join, R.id.btn_nickNameCheck);
		dialogText();
		click(join, R.id.btn_agreement);
		type(join, R.id.et_pass, "pass1");
		type(join, R.id.et_pass_check, "pass1");
		type(join, R.id.et_nick, "민지"); // changed after its check
		click(join, R.id.btn_join);
		// Changing the nickname after its check cancels that check, so the join asks for a new
		// check.
		assertEquals(app().getString(R.string.msg_nick_dup_check), dialogText());
		type(join, R.id.et_nick, "하나");
		// Another user takes the id on the server after the id check has passed, so only the
		// server's answer to the join can refuse it.
		State.User other = new State.User();
		other.id = "hana";
		other.nickname = "다른하나";
		StubServer.state.users.put("hana", other);
		// Clears earlier toasts so the wait below sees only the join's answer.
		ShadowToast.reset();
		click(join, R.id.btn_join);
		until(() -> ShadowToast.getLatestToast() != null);
		assertEquals("이미 사용중인 아이디입니다.", ShadowToast.getTextOfLatestToast());
		// The server keeps the other user unchanged and the join screen stays open.
		assertEquals("다른하나", StubServer.state.user("hana").nickname);
		assertFalse(join.isFinishing());
	}

	@Test
	public void loginStoresMyInfoPointsAndItems() {
		// Points and item 2 are set on the server before login, so the login answer has to carry
		// them into DataManager and the preferences.
		State.User minji = StubServer.state.user("minji");
		minji.point = 250;
		StubServer.state.openItem(minji, 2);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		LoginActivity login = tap(main, R.id.ly_login, LoginActivity.class);
		type(login, R.id.etId, "minji");
		type(login, R.id.etPw, "1234");
		click(login, R.id.btn_login);
		assertEquals(SingleBookMain.class.getName(), nextStarted(login).getComponent().getClassName());
		assertEquals("민지", DataManager.getMyInfo().get_nickname());
		assertEquals(250, DataManager.getMyInfo().get_tpoint());
		// Item 2 appears on the device as the Item.CHAT_ONEDAY flag.
		assertTrue(PrefManager.getInstance().getPrefBoolean(app(), "Item.CHAT_ONEDAY", false));
		assertFalse(PrefManager.getInstance().getPrefBoolean(app(), "Item.PHOTO_ONEDAY", false));
		assertTrue(SingleBookApplication.isLogin);
		assertTrue(minji.loggedIn);
	}

	@Test
	public void wrongPasswordShowsFailure() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.etId, "minji");
		type(login, R.id.etPw, "9999");
		click(login, R.id.btn_login);
		// The failure toast only appears after the request returns, so the test waits for it.
		until(() -> ShadowToast.getLatestToast() != null);
		assertEquals(app().getString(R.string.msg_login_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertFalse(SingleBookApplication.isLogin);
	}

	@Test
	public void protectedMenuGatesByJoinAndLogin() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Before any join, the protected menu sends the user to MainActivity.
		click(home, R.id.menu_03);
		assertEquals(MainActivity.class.getName(), nextStarted(home).getComponent().getClassName());

		login("minji", "1234");
		// Joined but logged out: the menu opens the login screen with the last id already filled
		// in.
		PrefManager.getInstance().logOut(app());
		LoginActivity login = tap(home, R.id.menu_03, LoginActivity.class);
		assertEquals("minji", ((EditText) login.findViewById(R.id.etId)).getText().toString());

		login("minji", "1234");
		click(home, R.id.menu_03);
		assertEquals(MyChatActivity.class.getName(), nextStarted(home).getComponent().getClassName());
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		home.dispatchKeyEvent(back);
		assertEquals(app().getString(R.string.msg_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());

		// Moving the clock 2001 ms, just past the two-second window, makes the next press count as
		// a first press again, so it only shows the toast once more.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001));
		home.dispatchKeyEvent(back);
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(home.isFinishing());

		// A press within two seconds of the previous one finishes the screen and kills the
		// process.
		home.dispatchKeyEvent(back);
		assertTrue(home.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
