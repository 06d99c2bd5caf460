/*
 * Checks the launch screen, SingleBook. On start it hands a push registration service an intent,
 * and the registration id that service receives is stored in preferences. It then starts
 * HomeActivity and finishes, while a "close" extra makes it finish at once.
 */
package com.brisania.g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.brisania.g.setting.PrefManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LauncherTest extends AppTest {

	@Test
	public void launcherRegistersPushAndReachesHome() {
		Application app = RuntimeEnvironment.getApplication();
		SingleBook intro = Robolectric.buildActivity(SingleBook.class).setup().get();
		// Robolectric only records started services, so the registration intent is taken from the
		// shadow and the service is created and started by hand on the next line.
		Intent registration = shadowOf(app).getNextStartedService();
		Robolectric.buildService(GCMIntentService.class, registration).create().startCommand(0, 1);
		// An empty string is the default when no id is stored yet, so a non-empty value means the
		// service has saved it.
		until(() -> !PrefManager.getInstance().getPrefString(app, "C2DM.regId", "").isEmpty());
		// The stored id must be the one the registration intent carried as its "registration_id"
		// extra.
		assertEquals(registration.getStringExtra("registration_id"), PrefManager.getInstance().getPrefString(app, "C2DM.regId", ""));
		assertEquals(HomeActivity.class.getName(), nextStarted(intro).getComponent().getClassName());
		assertTrue(intro.isFinishing());
	}

	@Test
	public void closeExtraFinishes() {
		Intent close = new Intent(Intent.ACTION_MAIN).putExtra("close", true);
		SingleBook intro = Robolectric.buildActivity(SingleBook.class, close).setup().get();
		assertTrue(intro.isFinishing());
	}
}
