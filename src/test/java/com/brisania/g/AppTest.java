/*
 * Shared base of the Robolectric tests. It starts StubServer once per class, resets its state
 * before every test, and provides helpers that drive screens and wait for work done off the main
 * thread. until is the core: nextStarted, tap, login and lastRowTwice all poll through it while
 * the main looper drains. Gallery is a content provider registered under the MediaStore authority,
 * so screens that query or delete pictures see only the files that fill wrote.
 */
package com.brisania.g;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brisania.g.act.LoginActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** Base of the tests: the server replacement runs in-process, fresh for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	@Before
	public void resetServer() {
		// Runs before each test, so users, messages and points changed by one test never reach the
		// next.
		StubServer.state.reset();
	}

	/** Runs the main looper until the condition holds (background tasks call the real server). */
	public static void until(BooleanSupplier condition) {
		// Fails after 15 seconds. Each round drains the main looper, then sleeps 20 ms so
		// background threads can deliver their answers.
		long end = System.nanoTime() + 15_000_000_000L;
		while (!condition.getAsBoolean()) {
			if (System.nanoTime() > end) fail("condition not reached");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the next activity that the given one starts. */
	public static Intent nextStarted(Activity a) {
		Intent[] next = new Intent[1];
		// Takes the intent off the shadow's queue, so a second call waits for a later start rather
		// than returning the same one.
		until(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	public static <T extends Activity> T open(Class<T> cls, Intent i) {
		return Robolectric.buildActivity(cls, i).setup().visible().get();
	}

	/** Taps a control of a screen and opens the screen it starts. */
	public static <T extends Activity> T tap(Activity from, int control, Class<T> cls) {
		assertTrue(from.findViewById(control).performClick());
		Intent next = nextStarted(from);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return open(cls, next);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Presses OK on the dialog on top. */
	public static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles the looper so the button's handler has run before the caller checks anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in through the login screen, as a member does (the screen finishes on success; the main list it starts is dropped). */
	public static LoginActivity login(String id, String password) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.etId)).setText(id);
		((EditText) a.findViewById(R.id.etPw)).setText(password);
		// Calls the button handler directly, passing null for the view.
		a.loginProc(null);
		until(a::isFinishing);
		// Clears the queue so that later nextStarted calls do not pick up the main list started by
		// the login.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return a;
	}

	/** Asks a paged list for its last row twice before the next page is in, as layout passes do; returns the row count once the answers are in. */
	public static int lastRowTwice(ListView lv) throws InterruptedException {
		int n = lv.getAdapter().getCount();
		// The second request for the last row comes before the page asked for by the first request
		// has arrived.
		lv.getAdapter().getView(n - 1, null, lv);
		lv.getAdapter().getView(n - 1, null, lv);
		until(() -> lv.getAdapter().getCount() > n);
		// Gives a second page request, if one was sent, half a second to arrive before the count
		// is read.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		return lv.getAdapter().getCount();
	}

	/** The phone's gallery as MediaStore lists it: pictures by row id, the newest last. */
	public static class Gallery extends ContentProvider {
		/**
		 * A TreeMap keeps rows in ascending id order, so the highest id, the newest picture, comes
		 * last.
		 */
		static final TreeMap<Long, File> pictures = new TreeMap<Long, File>();

		/** Puts n pictures in the gallery, each file holding its row id as its one byte. */
		static void fill(int n) throws IOException {
			pictures.clear();
			for (long id = 1; id <= n; id++) {
				File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot" + id + ".jpg");
				Files.write(f.toPath(), new byte[] { (byte) id });
				pictures.put(id, f);
			}
			// Registers the provider under MediaStore.AUTHORITY on every fill, so MediaStore URIs
			// reach it.
			Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] columns, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(columns);
			for (Map.Entry<Long, File> e : pictures.entrySet()) {
				// The collection URI lists every picture; an item URI lists only the picture whose
				// id ends it. Each row holds the path, then the id, whatever the column names are,
				// padded with nulls or cut to the requested width. With three columns, for
				// example, the third is null.
				if (u.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) || ContentUris.parseId(u) == e.getKey())
					c.addRow(Arrays.copyOf(new Object[] { e.getValue().getPath(), e.getKey() }, columns.length));
			}
			return c;
		}
		/** Deletes the row that the selection "_id=<id>" names. */
		public int delete(Uri u, String s, String[] a) {
			// For "_id=3" the text after '=' parses to 3. Returns 1 when that row existed and 0
			// otherwise.
			return pictures.remove(Long.parseLong(s.substring(s.indexOf('=') + 1))) == null ? 0 : 1;
		}
		public String getType(Uri u) { return "image/jpeg"; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Answers a screen's album pick with the oldest of three gallery pictures: the crop it starts works on a copy of that picture, and the gallery keeps all three. */
	public static Intent pickOldestOfThree(Activity a, Intent pick) throws IOException {
		Gallery.fill(3);
		// Answers the pick with the item URI for id 1, the oldest picture.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1)));
		Intent crop = nextStarted(a);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop file's single byte is 1, which shows it came from picture 1.
		assertArrayEquals(new byte[] { 1 }, Files.readAllBytes(new File(crop.getData().getPath()).toPath()));
		assertEquals(3, Gallery.pictures.size());
		for (File f : Gallery.pictures.values()) assertTrue(f.exists());
		return crop;
	}
}
