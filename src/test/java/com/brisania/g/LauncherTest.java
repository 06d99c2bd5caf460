package com.brisania.g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LauncherTest extends AppTest {

	@Test
	public void launcherReachesHome() {
		SingleBook intro = Robolectric.buildActivity(SingleBook.class).setup().get();
		Intent next = nextStarted(intro);
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(intro.isFinishing());
	}

	@Test
	public void closeExtraFinishes() {
		Intent close = new Intent(Intent.ACTION_MAIN).putExtra("close", true);
		SingleBook intro = Robolectric.buildActivity(SingleBook.class, close).setup().get();
		assertTrue(intro.isFinishing());
	}
}
