/*
 * Checks the settings screen reached from home's menu_09: toggles that are stored locally and sent
 * to the server, the store link, password change, logout and leaving. It reuses home(), minji()
 * and toast() from PointsTest, so each test starts logged in as the fixture user with password
 * 1234.
 */
package com.brisania.g;

import static com.brisania.g.PointsTest.home;
import static com.brisania.g.PointsTest.minji;
import static com.brisania.g.PointsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckedTextView;
import android.widget.EditText;

import com.brisania.g.act.SettingActivity;
import com.brisania.g.data.DataManager;
import com.brisania.g.setting.PrefManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

public class SettingsTest extends AppTest {

	static SettingActivity settings() {
		return tap(home(), R.id.menu_09, SettingActivity.class);
	}

	static boolean pref(String key) {
		// Read with a default of true, so false can only come from a value the screen stored.
		return PrefManager.getInstance().getPrefBoolean(RuntimeEnvironment.getApplication(), key, true);
	}

	static void changePassword(SettingActivity s, String now, String next) {
		s.findViewById(R.id.setting_changepass).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.et_pass_now)).setText(now);
		((EditText) d.findViewById(R.id.et_pass_new)).setText(next);
		// Both fields of the latest dialog are filled before confirming; the outcome arrives later
		// as a toast.
		ok();
	}

	@Test
	public void togglesAreStoredAndSentAndRateOpensTheStore() {
		SettingActivity s = settings();
		CheckedTextView alim = s.findViewById(R.id.setting_alim), sound = s.findViewById(R.id.setting_sound);
		alim.performClick();
		// Turning alerts off stores false, disables the sound option and sends alim "0" to the
		// server.
		assertFalse(pref("isAlim"));
		assertFalse(sound.isEnabled());
		until(() -> "0".equals(minji().alim));

		s.findViewById(R.id.setting_lbs).performClick();
		assertFalse(pref("isLbs"));
		until(() -> "0".equals(minji().lbs));

		alim.performClick();
		// Turning alerts back on re-enables sound, still checked; after sound and vibration are
		// switched off, the server's alim value reads "1".
		assertTrue(sound.isChecked());
		sound.performClick();
		s.findViewById(R.id.setting_vib).performClick();
		assertFalse(pref("isSound"));
		assertFalse(pref("isVibration"));
		until(() -> "1".equals(minji().alim));

		s.findViewById(R.id.setting_rating).performClick();
		Intent store = nextStarted(s);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=" + s.getPackageName(), store.getDataString());
	}

	@Test
	public void passwordChanges() {
		SettingActivity s = settings();
		changePassword(s, "1234", "5678");
		until(() -> toast(s.getString(R.string.msg_modify)));
		assertEquals("5678", minji().password);
	}

	@Test
	public void passwordChangeWithWrongOldPasswordIsRefused() {
		SettingActivity s = settings();
		changePassword(s, "9999", "5678");
		until(() -> toast("현재 비밀번호가 일치하지 않습니다."));
		// A wrong current password is refused with a toast and leaves 1234 on the server.
		assertEquals("1234", minji().password);
	}

	@Test
	public void logoutRestartsTheLauncher() {
		SettingActivity s = settings();
		s.findViewById(R.id.setting_logout).performClick();
		assertEquals(SingleBook.class.getName(), nextStarted(s).getComponent().getClassName());
		Context app = RuntimeEnvironment.getApplication();
		// Logout clears both login flags but keeps isJoin, so the launcher started here sees a
		// joined member who is logged out.
		assertFalse(SingleBookApplication.isLogin);
		assertFalse(PrefManager.getInstance().isLogin(app));
		assertTrue(PrefManager.getInstance().isJoin(app));
		assertTrue(s.isFinishing());
	}

	@Test
	public void leavingRemovesTheMemberAndLocalData() {
		SettingActivity s = settings();
		s.findViewById(R.id.setting_memout).performClick();
		ok();
		until(s::isFinishing);
		assertTrue(toast(s.getString(R.string.msg_mem_out_ok)));
		assertEquals(SingleBook.class.getName(), nextStarted(s).getComponent().getClassName());
		// Leaving deletes the account on the server and clears the join flag and the cached info.
		assertFalse(StubServer.state.users.containsKey("minji"));
		assertFalse(SingleBookApplication.isJoin);
		assertFalse(PrefManager.getInstance().isJoin(RuntimeEnvironment.getApplication()));
		assertFalse(DataManager.isExistMyInfo());
	}
}
