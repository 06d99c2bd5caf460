/*
 * Drives profile screens against the stub server. Each test logs in, then reaches a
 * ProfileActivity through Home and the main list (profile) or through Home's own-profile button.
 * It clicks the buttons and dialogs, then checks both what the screen shows and what
 * StubServer.state recorded. The server state is read and changed through MembersTest.member, so
 * seeding must happen before login. Results of child screens are handed back with receiveResult,
 * because Robolectric does not deliver them itself.
 */
package com.brisania.g;

import static com.brisania.g.MembersTest.member;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.brisania.g.act.ChatActivity;
import com.brisania.g.act.ModifyActivity;
import com.brisania.g.act.ProfileActivity;
import com.brisania.g.act.UserMapActivity;
import com.brisania.g.bean.User;
import com.brisania.g.data.DataManager;
import com.brisania.g.data.MData;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import stubserver.State;

/** Profile actions: view, propose, save, block, report, my own profile and its edit, the map. */
public class MembersProfileTest extends AppTest {

	/** Opens the main list from Home and a member's profile by tapping the member's row. */
	static ProfileActivity profile(String nick) {
		// Home's menu_01 button leads to the main member list, SingleBookMain.
		SingleBookMain main = tap(open(HomeActivity.class, null), R.id.menu_01, SingleBookMain.class);
		ListView lv = main.findViewById(R.id.lv_main);
		// The list is filled after an answer comes back, so the test waits for both rows rather
		// than reading the adapter at once.
		until(() -> lv.getAdapter().getCount() == 2);
		// Row order is not relied on. If row 0's nickname matches, row 0 is clicked; otherwise row
		// 1 is, so "서연" in row 1 gives row = 1.
		int row = ((User) lv.getAdapter().getItem(0)).get_nickname().equals(nick) ? 0 : 1;
		shadowOf(lv).performItemClick(row);
		// The row click only records a started intent, which is opened here as the profile screen.
		ProfileActivity p = open(ProfileActivity.class, nextStarted(main));
		// The nickname view is filled only after the profile data arrives, so matching it shows
		// the screen is loaded.
		until(() -> text(p, R.id.tv_nickname).equals(nick));
		return p;
	}

	/**
	 * Waits until the latest toast text equals the given string resource, resolved through MData's
	 * main context.
	 */
	static void toast(int msg) {
		until(() -> MData.getMainContext().getString(msg).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void viewingAProfileRecordsAView() {
		login("minji", "1234");
		ProfileActivity p = profile("서연");
		// One view by the logged-in member makes the visitor counter read "1".
		assertEquals("1", text(p, R.id.tv_visitor));
		assertTrue(text(p, R.id.tv_location).startsWith("서울 마포구("));
		// The view is recorded on the viewed member's side, keyed by the viewer's id.
		assertTrue(member("seoyeon").visitors.containsKey("minji"));
	}

	@Test
	public void proposeAndSaveToggle() {
		login("minji", "1234");
		ProfileActivity p = profile("서연");
		p.findViewById(R.id.btn_propose).performClick();
		ok();
		toast(R.string.msg_ok);
		// The first stored proposal must name the viewed member as its target.
		assertEquals("seoyeon", StubServer.state.proposals.get(0).to);

		Button zzim = p.findViewById(R.id.btn_zzim);
		// Adding to the zzim list goes through a confirmation step, hence ok() before waiting for
		// the label to change.
		zzim.performClick();
		ok();
		until(() -> zzim.getText().toString().equals(p.getString(R.string.btn_zzim_del)));
		assertTrue(member("minji").zzims.contains("seoyeon"));
		// Removing needs no confirmation: there is no ok() here, and the label turns back on its
		// own.
		zzim.performClick();
		until(() -> zzim.getText().toString().equals(p.getString(R.string.btn_zzim)));
		assertFalse(member("minji").zzims.contains("seoyeon"));
	}

	@Test
	public void blockAndUnblockFromProfileAndChat() {
		StubServer.state.openItem(member("minji"), 2);
		login("minji", "1234");
		ProfileActivity p = profile("준호");
		p.findViewById(R.id.btn_more).performClick();
		// Item 0 of the "more" menu blocks the member when they are not blocked yet.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ok();
		toast(R.string.msg_ok);
		assertTrue(member("minji").blocks.contains("junho"));
		p.findViewById(R.id.btn_more).performClick();
		// Once the member is blocked, the same first menu item offers unblocking instead.
		assertEquals(p.getString(R.string.btn_block_del), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0]);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Unblocking has no confirmation step; closing the progress dialog marks the server's
		// answer.
		until(() -> !ShadowDialog.getLatestDialog().isShowing()); // the unblock's answer arrived
		assertTrue(member("minji").blocks.isEmpty());

		// The chat's block button must start in the "block" state, because the member was
		// unblocked just before.
		ChatActivity chat = tap(p, R.id.btn_paper, ChatActivity.class);
		Button block = chat.findViewById(R.id.btn_block);
		assertEquals(chat.getString(R.string.btn_block), block.getText().toString());
		block.performClick();
		ok();
		until(() -> block.getText().toString().equals(chat.getString(R.string.btn_block_del)));
		assertTrue(member("minji").blocks.contains("junho"));
		block.performClick();
		until(() -> block.getText().toString().equals(chat.getString(R.string.btn_block)));
		assertTrue(member("minji").blocks.isEmpty());
	}

	@Test
	public void reportAMember() {
		login("minji", "1234");
		ProfileActivity p = profile("준호");
		p.findViewById(R.id.btn_more).performClick();
		// Item 1 of the "more" menu opens a second list of reasons, and its item 2 is picked.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		toast(R.string.msg_ok);
		State.Report r = StubServer.state.reports.get(0);
		// The report must record the reporter, the reported member, reason 2 from that second
		// list, and the ctype value 10.
		assertEquals("minji junho 2 10", r.from + " " + r.to + " " + r.reason + " " + r.ctype);
	}

	@Test
	public void myProfileAndItsEdit() {
		login("minji", "1234");
		// Home's menu_07 opens the logged-in member's own profile.
		ProfileActivity p = tap(open(HomeActivity.class, null), R.id.menu_07, ProfileActivity.class);
		assertEquals("민지", text(p, R.id.tv_nickname));
		p.findViewById(R.id.btn_modify_profile).performClick();
		Intent modifyIntent = nextStarted(p);
		ModifyActivity m = open(ModifyActivity.class, modifyIntent);
		EditText nick = m.findViewById(R.id.et_nick);
		until(() -> nick.getText().toString().equals("민지"));

		nick.setText("민지짱");
		// Saving needs a successful nickname check first, so the check is run and its success
		// message awaited.
		m.findViewById(R.id.btn_nickNameCheck).performClick();
		until(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.equals(m.getString(R.string.msg_nick_check_ok)));
		m.findViewById(R.id.btn_join).performClick();
		// The edit screen finishes once the save is accepted.
		until(m::isFinishing);
		assertEquals("민지짱", member("minji").nickname);

		// The edit screen's result intent is passed back to the profile by hand, which makes it
		// show the new nickname.
		shadowOf(p).receiveResult(modifyIntent, android.app.Activity.RESULT_OK, shadowOf(m).getResultIntent());
		until(() -> text(p, R.id.tv_nickname).equals("민지짱"));
		// The locally cached own info must carry the new nickname as well as the server.
		assertEquals("민지짱", DataManager.getMyInfo().get_nickname());
	}

	@Test
	public void emptyOrUncheckedNicknameIsRefusedOnModify() {
		login("minji", "1234");
		// Opened with no intent; the nickname field is filled from the logged-in member's data.
		ModifyActivity m = open(ModifyActivity.class, null);
		EditText nick = m.findViewById(R.id.et_nick);
		until(() -> nick.getText().toString().equals("민지"));
		// A single space is refused like an empty nickname, and the screen stays open.
		nick.setText(" ");
		m.findViewById(R.id.btn_join).performClick();
		assertEquals(m.getString(R.string.msg_nick_plz),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(m.isFinishing());

		nick.setText("민지짱");
		m.findViewById(R.id.btn_nickNameCheck).performClick();
		until(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.equals(m.getString(R.string.msg_nick_check_ok)));
		// The check was passed for "민지짱". Changing the text afterwards makes the save ask for a
		// new check, so nothing reaches the server.
		nick.setText("서연"); // changed after the check
		m.findViewById(R.id.btn_join).performClick();
		assertEquals(m.getString(R.string.msg_nick_dup_check),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(m.isFinishing());
		assertEquals("민지", member("minji").nickname);
	}

	@Test
	public void memberOnTheMapThroughTheLocationItem() {
		login("minji", "1234");
		ProfileActivity p = profile("서연");
		// The first tap on the location row asks to spend points before opening the map.
		p.findViewById(R.id.ly_location).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith(p.getString(R.string.msg_check_point_location)));
		ok();
		UserMapActivity map = open(UserMapActivity.class, nextStarted(p));
		assertTrue(StubServer.state.hasItem(member("minji"), 4));
		// Opening the map item costs the member 50 points from the join balance, and item 4 is
		// recorded as held.
		assertEquals(State.JOIN_POINT - 50, member("minji").point);

		MapView mv = map.findViewById(R.id.mapview);
		GeoPoint pin = ((ItemizedOverlay<?>) mv.getOverlays().get(0)).getItem(0).getPoint();
		// The expected values use float arithmetic, so they carry the same rounding as a float
		// coordinate scaled by 1E6.
		assertEquals((int) (37.5563f * 1E6f), pin.getLatitudeE6());
		assertEquals((int) (126.9220f * 1E6f), pin.getLongitudeE6());
		// The map's first child view is the balloon, anchored at the same point as the pin.
		MapView.LayoutParams balloon = (MapView.LayoutParams) mv.getChildAt(0).getLayoutParams();
		assertEquals(pin, balloon.point);
		assertEquals("서연", text(map, R.id.tv_nickname));

		p.findViewById(R.id.ly_location).performClick(); // the item now opens the map at once
		assertEquals(UserMapActivity.class.getName(), nextStarted(p).getComponent().getClassName());
	}
}
