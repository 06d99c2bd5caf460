/*
 * Exercises the free-app offer library and an ad report manager against the stub server.
 * PASManager is a singleton that outlives tests, so @Before clears its listener and sets the
 * device's line number, which the offers use. Offer pages are not rendered by Robolectric: link()
 * fetches the page from the web view's last loaded URL, and tap() calls the web view client
 * directly. Point changes are checked both on the server and in DataManager's cached own info.
 */
package com.brisania.g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.brisania.g.act.AlimActivity;
import com.brisania.g.act.WebViewActivity;
import com.brisania.g.data.DataManager;
import com.rentanix.adlib.AdlibConfig;
import com.rentanix.adlib.report.ReportManager;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.co.eltarex.pas.APP;
import kr.co.eltarex.pas.AdListener;
import kr.co.eltarex.pas.AdView;
import kr.co.eltarex.pas.AdWebView;
import kr.co.eltarex.pas.PASManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class PasTest extends AppTest {

	/**
	 * Put into the shadow TelephonyManager as the line number; the offer list URL and the access
	 * log must carry it.
	 */
	static final String PHONE = "01012345678";
	final PASManager pas = PASManager.getInstance();

	@Before
	public void device() {
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setLine1Number(PHONE);
		// Clears any listener an earlier test left on the shared manager.
		pas.setPASListener(null);
	}

	/** The page the web view shows, and the first link of the given scheme on it. */
	static String link(WebView web, String scheme) throws Exception {
		// Robolectric's web view loads nothing, so the page is fetched again from the URL the web
		// view last loaded.
		try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
			// The scheme is followed by a colon, so "pas" matches href="pas:P001" but not
			// "pasall:…". The result is the first match, or null when none is found.
			Matcher m = Pattern.compile("href=\"(" + scheme + ":[^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			return m.find() ? m.group(1) : null;
		}
	}

	static void tap(WebView web, String url) {
		// Simulates tapping a link by handing its URL to the web view client's
		// shouldOverrideUrlLoading.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
	}

	static int serverPoint(String id) {
		return StubServer.state.user(id).point;
	}

	/** The latest alert dialog once it is showing and is not a task's spinner. */
	static AlertDialog dialog() {
		// ProgressDialog is itself an AlertDialog, so it is excluded explicitly; the dialog must
		// also be showing.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof AlertDialog
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Logs minji in and opens the free-app offer list from the point screen's button. */
	static WebViewActivity offerList() {
		return tap(PointsTest.pointScreen(), R.id.btn_pointfree_pas, WebViewActivity.class);
	}

	@Test
	public void offerListDownloadsEarnPoints() throws Exception {
		WebViewActivity list = offerList();
		WebView web = list.findViewById(R.id.webView);
		assertEquals("http://applog.example/APP/pas_list.asp?phone=" + PHONE + "&cpcode=singlebook", shadowOf(web).getLastLoadedUrl());
		tap(web, "mailto:help@applog.example"); // a mail link with a recipient only
		// The mail link starts a chooser whose wrapped intent is ACTION_SEND.
		assertEquals(Intent.ACTION_SEND, nextStarted(list).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());

		tap(web, link(web, "pas")); // P001, 100 points
		// The 100-point offer must bring the server balance to 200.
		until(() -> serverPoint("minji") == 200);
		assertEquals("성공적으로 다운로드 요청하였습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals(200, DataManager.getMyInfo().get_tpoint());
		assertEquals("singlebook", StubServer.state.downloads.get(0).cpcode);

		// The page is read again after the download, so the "pasall" link lists the offers that
		// remain.
		String all = link(web, "pasall"); // the page, reloaded, offers P002|P003 (200 points)
		assertEquals("pasall:P002|P003", all);
		tap(web, all);
		// Taking all the remaining offers finishes the list screen and adds their 200 points, for
		// a balance of 400.
		until(list::isFinishing);
		assertEquals(400, serverPoint("minji"));
		assertEquals(400, DataManager.getMyInfo().get_tpoint());
		// Three downloads in total: the single offer and the two taken together.
		assertEquals(3, StubServer.state.downloads.size());
	}

	@Test
	public void adWebViewTakesCpcodeFromManifest() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		pas.showPasAppListWeview(home, null); // no cpcode given: the manifest's
		AdWebView ad = Robolectric.buildActivity(AdWebView.class, nextStarted(home)).setup().get();
		// The ad screen's web view is the first child of the first child of the content view.
		WebView web = (WebView) ((ViewGroup) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("&cpcode=singlebook"));
		tap(web, link(web, "pas"));
		until(() -> "성공적으로 다운로드 요청하였습니다.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("singlebook", StubServer.state.downloads.get(0).cpcode);
		tap(web, link(web, "pasall"));
		until(ad::isFinishing);
		assertEquals(3, StubServer.state.downloads.size());
	}

	@Test
	public void failedDownloadAddsNoPoints() throws Exception {
		WebView web = offerList().findViewById(R.id.webView);
		String p001 = link(web, "pas");
		tap(web, p001);
		until(() -> serverPoint("minji") == 200);

		// Downloading an offer a second time is refused with its own toast.
		tap(web, p001); // the same offer again: P9102
		until(() -> "이미 다운로드 받으셨습니다.".equals(ShadowToast.getTextOfLatestToast()));
		// a device with neither number nor id: P9003
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setLine1Number(null);
		tap(web, "pas:P002");
		until(() -> "연동오류 또는 지원하지 않는 폰입니다.".equals(ShadowToast.getTextOfLatestToast()));
		// Pending main-thread work is run before checking that neither failure changed the points
		// or the download count.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(200, serverPoint("minji"));
		assertEquals(200, DataManager.getMyInfo().get_tpoint());
		assertEquals(1, StubServer.state.downloads.size());
	}

	@Test
	public void offerDataAndViews() throws Exception {
		Activity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Three offers are available before any is downloaded.
		assertEquals(3, pas.pasCount(a));
		pas.loadAppList(a, "singlebook");
		until(() -> pas.getAppList() != null && pas.getAppList().size() == 3);
		assertEquals("가계부", pas.getAppList().get(1).getApp_name());
		// The second offer's name and its 150-point reward come from the loaded list.
		assertEquals(150, pas.getAppList().get(1).getReward());

		pas.loadRandomApp(a, "singlebook");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(pas.getRandomApp()); // only with T store installed
		PackageInfo tstore = new PackageInfo();
		tstore.packageName = "com.skt.skaf.A000Z00040";
		// The random offer needs this package installed, so the test installs it and loads again.
		shadowOf(a.getPackageManager()).installPackage(tstore);
		pas.loadRandomApp(a, "singlebook");
		until(() -> pas.getRandomApp() != null);
		APP app = pas.getRandomApp();
		assertEquals("퍼즐 게임 앱이 무료로 다운로드됩니다.", texts(pas.getPasView(app, a)).get(0));
		assertEquals("퍼즐 게임 앱이 무료로 다운로드됩니다.", texts(pas.getPasBannerView(a)).get(0));

		AdView banner = new AdView(a, "singlebook"); // the next offer in turn
		// A one-element array lets the listener's callback record the thread it ran on.
		Thread[] loadedOn = new Thread[1];
		banner.setAdListener(new AdListener() {
			public void onAdClicked() {}
			public void onAdLoadSucceeded() { loadedOn[0] = Thread.currentThread(); }
			public void onAdNotFound() {}
		});
		until(() -> banner.getChildCount() > 0 && loadedOn[0] != null);
		// The load callback must run on the main thread.
		assertSame(Looper.getMainLooper().getThread(), loadedOn[0]);
		assertEquals("가계부 앱이 무료로 다운로드됩니다.", texts(banner).get(0));
		long t = SystemClock.uptimeMillis();
		banner.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals("가계부 앱을 다운로드 요청하였습니다.", ShadowToast.getTextOfLatestToast());
		until(() -> StubServer.state.downloads.size() == 1);
		assertEquals("P002", StubServer.state.downloads.get(0).pid);
		// After one download only two offers remain.
		assertEquals(2, pas.pasCount(a));
	}

	/**
	 * Collects texts depth-first, each view before its children and children in order; a view that
	 * is neither text nor group adds nothing.
	 */
	static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		if (v instanceof TextView) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		}
		return out;
	}

	@Test
	public void consentStoresAccessLog() {
		Activity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
		String[] registered = new String[1];
		// The register listener captures the value the manager reports once consent is stored.
		pas.setResiterListener(r -> registered[0] = r);
		assertFalse(pas.isAgree(a));
		pas.showDialogForAgree(a);
		// Declining leaves consent unset.
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(pas.isAgree(a));
		pas.showAccessLogDialog(a);
		// Accepting the access-log dialog sets consent, reports "Y" and stores one log with the
		// phone number and the package name.
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(pas.isAgree(a));
		until(() -> registered[0] != null);
		assertEquals("Y", registered[0]);
		assertEquals(1, StubServer.state.accessLogs.size());
		assertEquals(PHONE, StubServer.state.accessLogs.get(0).get("phone"));
		assertEquals(a.getPackageName(), StubServer.state.accessLogs.get(0).get("package"));
	}

	@Test
	public void offerDialogsDownload() {
		Activity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
		pas.showPasAPPForRandom(a, "dev1", "singlebook", "무료 앱 받기");
		AlertDialog one = dialog();
		assertTrue(texts(one.getWindow().getDecorView()).contains("어플명:퍼즐 게임\n가 격:무료"));
		// The single-offer dialog shows the app name and price text, and accepting it downloads
		// that one offer.
		one.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> StubServer.state.downloads.size() == 1);

		pas.showPasAPPsForAgree(a, "dev1", "singlebook");
		AlertDialog agree = dialog();
		// Accepting the consent dialog downloads the other two offers and also writes the access
		// log.
		agree.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> StubServer.state.downloads.size() == 3 && StubServer.state.accessLogs.size() == 1);
		assertTrue(pas.isAgree(a));

		pas.showPasAllAPPsForAllInstall(a, "dev1", "singlebook", "모두 설치");
		// Every offer is now taken, so only the progress spinner appears, and no dialog follows it
		// once it closes.
		AlertDialog spinner = ShadowAlertDialog.getLatestAlertDialog();
		until(() -> !spinner.isShowing());
		assertSame(spinner, ShadowAlertDialog.getLatestAlertDialog()); // no offer left: no dialog
	}

	@Test
	public void adReportPostsToUrl() {
		Robolectric.buildActivity(AlimActivity.class).setup(); // an ad screen sets the Adlib key
		// The manager is set up with the application before its static URL and report calls are
		// used.
		ReportManager.getInstance(RuntimeEnvironment.getApplication());
		ReportManager.setUrl("http://applog.example/adlib/report");
		ReportManager.report("imp", AdlibConfig.Type.BANNER, "a1");
		ReportManager.report("clk", AdlibConfig.Type.INTERSTITIAL, "a2");
		until(() -> StubServer.state.adReports.size() == 2);
		Set<String> got = new HashSet<String>(); // type code and ad id; the two posts may land in either order
		for (Map<String, String> r : StubServer.state.adReports) {
			// Each post must carry the key that the ad screen set.
			assertEquals("YOUR_ADLIB_KEY", r.get("key"));
			got.add(r.get("type") + "/" + r.get("aid"));
		}
		// Banner reports are sent with type code "1" and interstitial reports with "4".
		assertEquals(new HashSet<String>(Arrays.asList("1/a1", "4/a2")), got);
	}
}
