/*
 * Covers the points economy end to end: reading the balance, buying items with points, topping up
 * through the billing helper, coupons, offer walls and the notice list. The static helpers here
 * are also used by SettingsTest. home() logs the fixture user in and builds HomeActivity, and
 * toast() runs the main looper before reading the latest toast. Item prices follow from the
 * asserted balances: item 1 costs 50 and item 0 costs 100, starting from a default balance of 100.
 */
package com.brisania.g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.brisania.g.act.AlimActivity;
import com.brisania.g.act.CouponActivity;
import com.brisania.g.act.MyZzimActivity;
import com.brisania.g.act.PointActivity;
import com.brisania.g.act.PointBuyGGPActivity;
import com.brisania.g.bean.Alim;
import com.brisania.g.billing.BillManager;
import com.brisania.g.billing.play.util.IabHelper;
import com.brisania.g.data.DataManager;
import com.tnkfactory.ad.TnkSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;
import stubserver.StubServer;

public class PointsTest extends AppTest {

	static State.User minji() {
		return StubServer.state.user("minji");
	}

	/** Logs minji in and opens Home, as the app does after login. */
	static HomeActivity home() {
		login("minji", "1234");
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	/** Home menu_08 → PointActivity, its balance loaded. */
	static PointActivity pointScreen() {
		PointActivity p = tap(home(), R.id.menu_08, PointActivity.class);
		// The balance reads "0" until the server answer arrives, so any other text means it has
		// loaded; a user whose real balance is 0 would never end this wait.
		until(() -> !"0".equals(text(p, R.id.tv_point)));
		return p;
	}

	static boolean toast(String text) {
		// Toasts posted to the main looper appear only after it runs, so pending tasks are run
		// before the latest toast is read.
		shadowOf(Looper.getMainLooper()).idle();
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pointScreenShowsBalanceAndBuysItems() {
		// Owning item 2 makes item_chat start checked; item 1, bought below, belongs to
		// item_visited.
		StubServer.state.openItem(minji(), 2);
		PointActivity p = pointScreen();
		assertEquals("100", text(p, R.id.tv_point));
		CheckedTextView chat = p.findViewById(R.id.item_chat), visited = p.findViewById(R.id.item_visited);
		assertTrue(chat.isChecked());
		assertFalse(visited.isChecked());

		visited.performClick();
		ok();
		// 100 − 50 = 50: item 1 costs 50, is billed as Item.VIEWME_ONEDAY and checks its box once
		// the server answers.
		until(() -> "50".equals(text(p, R.id.tv_point)) && visited.isChecked());
		assertEquals(50, minji().point);
		assertTrue(StubServer.state.hasItem(minji(), 1));
		assertTrue(BillManager.isBilled("Item.VIEWME_ONEDAY"));
	}

	@Test
	public void paidDialogsBuyTheirItemAndOpenTheirScreen() {
		// 150 points pay for item 0 (100) and then item 1 (50), which ends at 0.
		minji().point = 150;
		StubServer.state.user("junho").zzims.add("minji");
		minji().visitors.put("junho", 1L);
		HomeActivity home = home();
		// Both badges read 1 once home has loaded the seeded zzim and visit, and the menus are
		// tapped only after that.
		until(() -> "1".equals(text(home, R.id.tv_alim_zzimme)) && "1".equals(text(home, R.id.tv_alim_viewme)));
		home.findViewById(R.id.menu_05).performClick();
		ok();
		Intent next = nextStarted(home);
		assertEquals(MyZzimActivity.class.getName(), next.getComponent().getClassName());
		// The "menu" extra tells MyZzimActivity which list to show: 1 after buying item 0, and 2
		// after buying item 1 below.
		assertEquals(1, next.getIntExtra("menu", -1));
		assertTrue(StubServer.state.hasItem(minji(), 0));

		home.findViewById(R.id.menu_06).performClick();
		ok();
		next = nextStarted(home);
		assertEquals(MyZzimActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("menu", -1));
		assertEquals(0, minji().point);
		assertTrue(StubServer.state.hasItem(minji(), 1));
		assertTrue(BillManager.isBilled("Item.VIEWME_ONEDAY"));
	}

	@Test
	public void topUpFailsUnpaidAndCreditsWhenPaid() {
		// 30 points are 70 short of item 0's 100, so the tap leads to the top-up screen, whose
		// text names both numbers.
		minji().point = 30;
		StubServer.state.user("junho").zzims.add("minji");
		HomeActivity home = home();
		until(() -> "1".equals(text(home, R.id.tv_alim_zzimme)));
		home.findViewById(R.id.menu_05).performClick();
		ok();
		Intent next = nextStarted(home);
		assertEquals(PointBuyGGPActivity.class.getName(), next.getComponent().getClassName());
		PointBuyGGPActivity buy = Robolectric.buildActivity(PointBuyGGPActivity.class, next).setup().get();
		assertEquals(buy.getString(R.string.msg_point_info, "30", "70"), text(buy, R.id.tv_point_info));

		buy.findViewById(R.id.btn_p01).performClick();
		ok();
		// With testPaid false, the billing helper answers billing unavailable and nothing is
		// credited.
		assertEquals("purchasing failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(30, minji().point);
		assertTrue(StubServer.state.credits.isEmpty());

		// testPaid is static, so it is reset in finally to keep later tests on the unpaid path.
		IabHelper.testPaid = true;
		try {
			buy.findViewById(R.id.btn_p01).performClick();
			ok();
			until(buy::isFinishing);
		} finally {
			IabHelper.testPaid = false;
		}
		// 30 + 300 = 330: btn_p01 credits 300 points, and the cached info agrees with the server.
		assertEquals(330, minji().point);
		assertEquals(330, DataManager.getMyInfo().get_tpoint());
	}

	@Test
	public void couponCreditsOnce() {
		// The balance starts at 100, and the coupon is worth 300.
		CouponActivity c = tap(pointScreen(), R.id.btn_coupon, CouponActivity.class);
		((EditText) c.findViewById(R.id.coupon_edit)).setText("WELCOME1");
		c.findViewById(R.id.btn_coupon).performClick();
		until(c::isFinishing);
		assertTrue(toast(c.getString(R.string.msg_coupon_success)));
		assertEquals(400, minji().point);
		assertEquals(400, DataManager.getMyInfo().get_tpoint());

		// A second screen sending the same code must be refused by the server and leave the
		// balance at 400.
		CouponActivity again = Robolectric.buildActivity(CouponActivity.class).setup().get();
		((EditText) again.findViewById(R.id.coupon_edit)).setText("WELCOME1");
		again.findViewById(R.id.btn_coupon).performClick();
		until(() -> toast("이미 사용한 쿠폰입니다."));
		assertEquals(400, minji().point);
	}

	@Test
	public void couponOfWrongLengthIsNotSent() {
		login("minji", "1234");
		CouponActivity c = Robolectric.buildActivity(CouponActivity.class).setup().get();
		((EditText) c.findViewById(R.id.coupon_edit)).setText("WELCOME");
		c.findViewById(R.id.btn_coupon).performClick();
		assertTrue(toast(c.getString(R.string.msg_coupon_len_check)));
		assertFalse(c.isFinishing());
		assertTrue(StubServer.state.credits.isEmpty());
	}

	@Test
	public void offerWallsGetTheUserId() {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// Set before the point screen is built; with a "kr" SIM, the tnk offer-wall button is
		// expected to be visible.
		shadowOf(tm).setSimCountryIso("kr");
		PointActivity p = pointScreen();
		p.findViewById(R.id.btn_pointfree).performClick();
		// Both offer walls get the login id: the first through the "user_id" extra, and tnk
		// through TnkSession.
		assertEquals("minji", nextStarted(p).getStringExtra("user_id"));

		View tnk = p.findViewById(R.id.btn_pointfree_tnk);
		assertEquals(View.VISIBLE, tnk.getVisibility());
		tnk.performClick();
		assertEquals("minji", TnkSession.userName);
	}

	@Test
	public void noticesAreFetchedListedOpenedAndDeleted() {
		State s = StubServer.state;
		// Two notices are seeded, a 10-point coupon credit and a zzim notice with ui code "16";
		// the one left after deletion has ui code "19".
		s.credit(minji(), "coupon:X", 10);
		s.alim(minji(), s.user("junho"), "16", "준호님이 회원님을 찜했습니다.");
		login("minji", "1234");
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = c.get();
		// The unread count arrives in the background, and the badge is read only after home has
		// been paused and resumed.
		until(() -> DataManager.getUnReadAlimCount() == 2);
		c.pause().resume();
		assertEquals("2", text(home, R.id.tv_alim_num2));

		AlimActivity alim = tap(home, R.id.ly_alim, AlimActivity.class);
		ListView lv = alim.findViewById(R.id.lv_main);
		until(() -> lv.getAdapter().getCount() == 2);
		// Row 0, the zzim notice, shows a dialog about the zzim-me item, and row 1 opens the point
		// screen; after both taps no notice is unread.
		lv.performItemClick(null, 0, 0);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(offer).getMessage().toString().startsWith(alim.getString(R.string.msg_check_point_zzimme)));
		lv.performItemClick(null, 1, 1);
		assertEquals(PointActivity.class.getName(), nextStarted(alim).getComponent().getClassName());
		assertEquals(0, DataManager.getUnReadAlimCount());

		alim.findViewById(R.id.btn_del).performClick();
		until(() -> lv.getAdapter().getCount() == 2);
		// populateItems creates real row views so row 0 can be clicked as a view; after btn_delall
		// is confirmed, only the credit notice ("19") is left.
		shadowOf(lv).populateItems();
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		alim.findViewById(R.id.btn_delall).performClick();
		ok();
		until(() -> lv.getAdapter().getCount() == 1);
		assertEquals("19", ((Alim) lv.getAdapter().getItem(0)).get_ui_code());
	}
}
