/*
 * Checks member list screens against the stub server. Tests seed follows, visits, blocks and items
 * directly in StubServer.state through member(), log in, and open lists from Home's menu buttons.
 * They then compare rendered rows with strings built by row(). SearchOptActivity keeps its options
 * in static fields, which outlive a test, so they are reset before each one. rows() first waits
 * for the list's progress dialog to close, so it must be called after the list's load has begun.
 */
package com.brisania.g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brisania.g.act.MyZzimActivity;
import com.brisania.g.act.SearchActivity;
import com.brisania.g.act.SearchOptActivity;
import com.brisania.g.act.SettingActivity;
import com.brisania.g.act.UserBlockActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import stubserver.State;

/** User lists: main list, search, the three MyZzim lists with Home's badges, blocks. */
public class MembersTest extends AppTest {

	/**
	 * The static search options would otherwise carry a previous test's choices; this restores sex
	 * "0", area "1" and ages 19 to 99.
	 */
	@Before
	public void defaultSearchOptions() {
		SearchOptActivity.S_SEX = "0";
		SearchOptActivity.S_AREA = "1";
		SearchOptActivity.S_AGE_FROM = "19";
		SearchOptActivity.S_AGE_TO = "99";
	}

	/**
	 * Returns the server's live record, so changing it before login seeds data and reading it
	 * afterwards shows what the app changed.
	 */
	static State.User member(String id) {
		return StubServer.state.user(id);
	}

	/** The rows' "nick/sex/age" texts once the list's page has loaded (its progress dialog closed). */
	static List<String> rows(ListView lv, int count) {
		// Relies on the latest dialog being the list's progress dialog, which closes when the page
		// has loaded.
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(count, lv.getAdapter().getCount());
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			// Each row is built fresh from the adapter with no recycled view, and its tv_nick text
			// holds the combined "nick/sex/age" text.
			View row = lv.getAdapter().getView(i, null, lv);
			texts.add(((TextView) row.findViewById(R.id.tv_nick)).getText().toString());
		}
		return texts;
	}

	/** A row's text for a seed member: "nick/sex/age". */
	static String row(String id) {
		State.User u = member(id);
		// Sex "1" renders as "남" and any other value as "여". For example, nickname "준호" with sex
		// "1" gives "준호/남/" followed by State.age of the birth date.
		return u.nickname + "/" + (u.sex.equals("1") ? "남" : "여") + "/" + State.age(u.birth);
	}

	/** Picks range and sex on the filter screen (SearchOptActivity) and hands its answer back. */
	static void options(SearchActivity search, int range, int sex) {
		search.findViewById(R.id.btn_search_option).performClick();
		Intent optIntent = nextStarted(search);
		// The option screen is started by the button and opened from its recorded intent.
		SearchOptActivity opt = open(SearchOptActivity.class, optIntent);
		((Spinner) opt.findViewById(R.id.spinn_range)).setSelection(range);
		((Spinner) opt.findViewById(R.id.spinn_sex)).setSelection(sex);
		// Spinner selections reach their listeners through the main looper, so it is idled before
		// "done" reads the choices.
		shadowOf(Looper.getMainLooper()).idle();
		opt.findViewById(R.id.btn_done).performClick();
		assertTrue(opt.isFinishing());
		// The option screen's result is handed back by hand, which makes the search screen reload
		// with the new filters.
		shadowOf(search).receiveResult(optIntent, Activity.RESULT_OK, shadowOf(opt).getResultIntent());
	}

	@Test
	public void searchByKeywordAndFilters() {
		login("minji", "1234");
		SearchActivity search = tap(open(HomeActivity.class, null), R.id.menu_02, SearchActivity.class);
		ListView lv = search.findViewById(R.id.lv_main);
		assertEquals(0, rows(lv, 0).size()); // nobody within 5 km of minji

		options(search, 3, 2); // anywhere, women
		assertEquals(Arrays.asList(row("seoyeon")), rows(lv, 1));
		((EditText) search.findViewById(R.id.keyword)).setText("준");
		// The keyword stays in the search field, so this search combines it with the new range and
		// sex.
		options(search, 3, 0); // anywhere, everyone, with the keyword
		assertEquals(Arrays.asList(row("junho")), rows(lv, 1));
	}

	@Test
	public void myZzimListsWithTheirItems() {
		// Seeds one member in each list: the logged-in member follows one, is followed by another,
		// and was visited by one. Items 0 and 1 are opened so the second and third lists can be
		// entered.
		member("minji").zzims.add("junho");
		member("seoyeon").zzims.add("minji");
		member("junho").visitors.put("minji", 1L);
		member("minji").visitors.put("junho", 1L);
		StubServer.state.openItem(member("minji"), 0);
		StubServer.state.openItem(member("minji"), 1);
		login("minji", "1234");
		HomeActivity home = open(HomeActivity.class, null);

		// Menu 04, 05 and 06 all open MyZzimActivity: the members followed, those following, and
		// the visitors.
		MyZzimActivity mine = tap(home, R.id.menu_04, MyZzimActivity.class);
		assertEquals(Arrays.asList(row("junho")), rows(mine.findViewById(R.id.lv_main), 1));
		assertEquals(mine.getString(R.string.title_myzzim), text(mine, R.id.tv_title));
		MyZzimActivity zzimMe = tap(home, R.id.menu_05, MyZzimActivity.class);
		assertEquals(Arrays.asList(row("seoyeon")), rows(zzimMe.findViewById(R.id.lv_main), 1));
		MyZzimActivity viewMe = tap(home, R.id.menu_06, MyZzimActivity.class);
		assertEquals(Arrays.asList(row("junho")), rows(viewMe.findViewById(R.id.lv_main), 1));
	}

	@Test
	public void withoutItemsHomeShowsCountsAndOffersTheItems() {
		member("seoyeon").zzims.add("minji");
		member("junho").zzims.add("minji");
		member("minji").visitors.put("junho", 1L);
		login("minji", "1234");
		HomeActivity home = open(HomeActivity.class, null);
		// Home's badges fill after loading: one visitor and two members following.
		until(() -> text(home, R.id.tv_alim_viewme).equals("1"));
		assertEquals("2", text(home, R.id.tv_alim_zzimme));

		home.findViewById(R.id.menu_05).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith(home.getString(R.string.msg_check_point_zzimme)));
		home.findViewById(R.id.menu_06).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith(home.getString(R.string.msg_check_point_viewme)));
		// Neither menu click may start a screen while only the point prompt is shown.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void blockedMembersAreLeftOutOfLists() {
		// The blocked member is seeded into every list (main, followers, visitors) so that each
		// list has to leave them out.
		member("minji").blocks.add("seoyeon");
		member("seoyeon").zzims.add("minji");
		member("minji").visitors.put("seoyeon", 1L);
		StubServer.state.openItem(member("minji"), 0);
		StubServer.state.openItem(member("minji"), 1);
		login("minji", "1234");
		HomeActivity home = open(HomeActivity.class, null);
		SingleBookMain main = tap(home, R.id.menu_01, SingleBookMain.class);
		assertEquals(Arrays.asList(row("junho")), rows(main.findViewById(R.id.lv_main), 1));
		MyZzimActivity zzimMe = tap(home, R.id.menu_05, MyZzimActivity.class);
		assertEquals(0, rows(zzimMe.findViewById(R.id.lv_main), 0).size());
		MyZzimActivity viewMe = tap(home, R.id.menu_06, MyZzimActivity.class);
		assertEquals(0, rows(viewMe.findViewById(R.id.lv_main), 0).size());
	}

	@Test
	public void pagedListsAskForEachPageOnce() throws Exception {
		// Adds 150 extra members, all followed by the logged-in member, so the list spans three
		// pages of 50.
		for (int i = 0; i < 150; i++) {
			State.User u = new State.User();
			u.id = "member" + i;
			u.nickname = "회원" + i;
			u.birth = "19950101";
			StubServer.state.users.put(u.id, u);
			member("minji").zzims.add(u.id);
		}
		login("minji", "1234");
		ListView zzims = tap(open(HomeActivity.class, null), R.id.menu_04, MyZzimActivity.class).findViewById(R.id.lv_main);
		// The first page holds 50 rows; the expected 100 after the repeated last-row request means
		// only one more page was added.
		until(() -> zzims.getAdapter().getCount() == 50);
		assertEquals(100, lastRowTwice(zzims));

		// Blocks all the followed members, so the block list pages through the same 150.
		member("minji").blocks.addAll(member("minji").zzims);
		ListView blocked = open(UserBlockActivity.class, null).findViewById(R.id.lv_main);
		until(() -> blocked.getAdapter().getCount() == 50);
		assertEquals(100, lastRowTwice(blocked));
	}

	@Test
	public void settingsBlockListRowUnblocks() {
		member("minji").blocks.add("seoyeon");
		login("minji", "1234");
		SettingActivity setting = tap(open(HomeActivity.class, null), R.id.menu_09, SettingActivity.class);
		UserBlockActivity blocked = tap(setting, R.id.setting_manblock, UserBlockActivity.class);
		ListView lv = blocked.findViewById(R.id.lv_main);
		assertEquals(Arrays.asList(row("seoyeon")), rows(lv, 1));

		// The unblock button sits in a row view built from the adapter, and the positive button
		// confirms the dialog it opens.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.btn_block_del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> blocked.getString(R.string.msg_ok).equals(ShadowToast.getTextOfLatestToast()));
		// The row is dropped from the list as well as from the server's block set.
		assertEquals(0, lv.getAdapter().getCount());
		assertTrue(member("minji").blocks.isEmpty());
	}
}
