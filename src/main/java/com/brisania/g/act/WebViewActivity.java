/*
 * Hosts a WebView that opens the URL passed in the launching intent and routes custom link
 * schemes. "pas:" and "pasall:" links start downloads through PASManager, while tel, mailto and
 * market links are handed to other apps. The activity registers itself as the PASManager listener,
 * so point callbacks add the points to the stored user total and report them to the server with
 * PasResultTask. It then either closes the activity or reloads the start page. Result callbacks
 * only show a toast chosen by the result code, and onStart/onStop report the activity to
 * EasyTracker.
 */
package com.brisania.g.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.analytics.tracking.android.EasyTracker;
import com.brisania.g.R;
import com.brisania.g.bean.User;
import com.brisania.g.data.DataManager;
import com.brisania.g.data.UrlManager;
import com.brisania.g.handler.PasResultTask;
import kr.co.milavia.sdk.util.ALog;
import com.brisania.g.util.Utils;

import kr.co.eltarex.lib.EarlyUtils;
import kr.co.eltarex.pas.PASListener;
import kr.co.eltarex.pas.PASManager;

public class WebViewActivity extends Activity implements PASListener{
	private WebView browser;
	private WebBrowserClient browserClient;
	private String cpcode;
	private String gourl;
	private ProgressBar loadingIcon;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);

		Intent intent = getIntent();
		// Both extras are kept in fields: gourl is reloaded after single-download points arrive,
		// and cpcode is sent with every download request.
		gourl = intent.getStringExtra("url");
		cpcode = intent.getStringExtra("cpcode");

		PASManager.getInstance().setPASListener(this);
		loadingIcon = (ProgressBar)findViewById(R.id.progress);

		browser = (WebView)findViewById(R.id.webView);
		browserClient = new WebBrowserClient();
		// The start URL goes through the same routing as clicked links, so a plain URL loads in
		// the view with the spinner shown, and a pas-scheme URL starts a download instead.
		browserClient.shouldOverrideUrlLoading(browser, gourl);
		browser.setWebViewClient(browserClient);
		browser.getSettings().setJavaScriptEnabled(true);
		browser.getSettings().setBuiltInZoomControls(true);

		browser.setWebChromeClient(new WebChromeClient() {
			// JavaScript alerts become a native dialog that can't be dismissed by back or outside
			// taps, so the page stays blocked until OK calls confirm; returning true tells the
			// WebView the alert is handled.
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				new AlertDialog.Builder(WebViewActivity.this)
				.setTitle(R.string.app_name)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				})
				.setCancelable(false)
				.create()
				.show();
				return true;
			};
		});
	}

	private class WebBrowserClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The prefix is matched on the raw URL and replace strips every "pas:" occurrence, so
			// "pas:123" yields the id "123"; "pasall:" doesn't match here because its fourth
			// character is not a colon.
			if(url.startsWith("pas:")) {
				String pid = url.replace("pas:","");
				PASManager.getInstance().pasDownload(getApplicationContext(), pid, EarlyUtils.getDeviceId(getApplicationContext()), cpcode);
				loadingIcon.setVisibility(View.VISIBLE);
			} else if(url.startsWith("pasall:")) {
				// Everything after the prefix is passed unchanged as a single string of ids.
				String pids = url.replace("pasall:","");
				PASManager.getInstance().pasDownloadAll(getApplicationContext(), pids, EarlyUtils.getDeviceId(getApplicationContext()), cpcode);
				loadingIcon.setVisibility(View.VISIBLE);
			}  else if(url.startsWith("tel:")) {
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
			}
			else if(url.startsWith("mailto:")) {
				Intent msg = new Intent(Intent.ACTION_SEND);
				msg.setType("text/plain");
				MailTo mail = MailTo.parse(url);
				msg.putExtra(Intent.EXTRA_TEXT, mail.getBody());
				msg.putExtra(Intent.EXTRA_SUBJECT, mail.getSubject());
				startActivity(Intent.createChooser(msg, "chooser title"));
			} else if(url.startsWith("market:")) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} else {
				// Any other URL is loaded by hand into the same view, which is why the method can
				// return true in every case and the WebView never navigates on its own.
				loadingIcon.setVisibility(View.VISIBLE);
				view.loadUrl(url);
			}
			ALog.d("url ="+url);	
			return true;
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			loadingIcon.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onEaredTotalPoints(int point) {
		if(point>0) {
			User me = DataManager.getMyInfo();
			DataManager.updatePoint(me.get_tpoint()+point);

			String purl = UrlManager.getUrl("/APP/PASEarnedPoints.asp");
			purl = purl+"?partner_if_key="+DataManager.getMyInfo().get_id()+"&save_point="+point;

			new PasResultTask() {
				@Override
				protected void onPostExecute(String result) {
					loadingIcon.setVisibility(View.INVISIBLE);
					finish();
					super.onPostExecute(result);
				}
			}.execute(purl);
		} else {
			loadingIcon.setVisibility(View.INVISIBLE);
			finish();
		}
	}

	@Override
	public void onEarnedPoints(int point) {
		if(point>0) {
			User me = DataManager.getMyInfo();
			DataManager.updatePoint(me.get_tpoint()+point);

			String purl = UrlManager.getUrl("/APP/PASEarnedPoints.asp");
			purl = purl+"?partner_if_key="+DataManager.getMyInfo().get_id()+"&save_point="+point;

			new PasResultTask() {
				@Override
				protected void onPostExecute(String result) {
					// After reporting, the start page is routed again instead of finishing the
					// activity.
					browserClient.shouldOverrideUrlLoading(browser, gourl);
					super.onPostExecute(result);
				}
			}.execute(purl);
		} else {
			browserClient.shouldOverrideUrlLoading(browser, gourl);
		}
	}

	@Override
	public void onResult(String resultValue) {
		// Shows one of three toasts: one for P0000, one for P9102, and one for every other code;
		// resultValue must not be null because equals is called on it.
		if(resultValue.equals("P0000")){
			Utils.showToast(getApplicationContext(), "성공적으로 다운로드 요청하였습니다.");
		} else if(resultValue.equals("P9102")){
			Utils.showToast(getApplicationContext(), "이미 다운로드 받으셨습니다.");
		} else{
			Utils.showToast(getApplicationContext(), "연동오류 또는 지원하지 않는 폰입니다.");
		}
	}

	@Override
	public void onTotalResult(String resultValue) {
		if(resultValue.equals("P0000")){
			Utils.showToast(getApplicationContext(), "성공적으로 다운로드 요청하였습니다.");
		} else if(resultValue.equals("P9102")){
			Utils.showToast(getApplicationContext(), "이미 다운로드 받으셨습니다.");
		} else{
			Utils.showToast(getApplicationContext(), "연동오류 또는 지원하지 않는 폰입니다.");
		}
	}
	
	@Override
	protected void onStart() {
		EasyTracker.getInstance(this).activityStart(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		EasyTracker.getInstance(this).activityStop(this);
		super.onStop();
	}
}
