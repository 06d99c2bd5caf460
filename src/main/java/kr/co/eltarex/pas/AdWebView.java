/*
 * Activity that shows the app list page for a CP code in a WebView and turns special link schemes
 * into download requests. onCreate registers this activity as the PASManager listener, reads the
 * cpcode extra and builds the list URL before the view exists, because createWebView starts
 * loading that URL at once. WebBrowserClient routes each link by its prefix. The PASListener
 * callbacks reload the list, show result toasts or close the activity.
 */
package kr.co.eltarex.pas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import kr.co.eltarex.lib.EarlyUtils;

/**
 * Web App List 광고 위젯의 내부적인 로직과 이벤트 처리를 담당한다
 */
public class AdWebView extends Activity implements PASListener {

	private WebView webview;
	private String gourl;
	private WebBrowserClient browserClient;
	private String cpcode;
	private ProgressBar loadingIcon;
	
	/**
	 * 초기 생성자
	 * PASManager 에 리스너 등록한다
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity for the PASManager callbacks below, ahead of any pas: or pasall:
		// link that can start a download.
		PASManager.getInstance().setPASListener(this);
		cpcode = getIntent().getStringExtra("cpcode");
		// Must come before setContentView, since createWebView passes gourl to the client straight
		// away.
		gourl = PASManager.getInstance().getPasAppListUrl(getApplicationContext(), cpcode);
		setContentView(createWebView(this));
	}
	
	private ViewGroup createWebView(Context context){
		FrameLayout root = new FrameLayout(context);
		
		FrameLayout.LayoutParams rootparam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		root.setLayoutParams(rootparam);
		
		webview = new WebView(context);
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		param.gravity=Gravity.CENTER;
		
		root.addView(webview, param);
		
		FrameLayout.LayoutParams param1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		param1.gravity=Gravity.CENTER;
		loadingIcon = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
		root.addView(loadingIcon, param1);
		
		browserClient = new WebBrowserClient();
		// Calling the client directly starts the first load: a plain list URL falls to the else
		// branch, which shows the spinner and calls loadUrl. loadingIcon is created above, so it
		// already exists at this point.
		browserClient.shouldOverrideUrlLoading(webview, gourl);
		webview.setWebViewClient(browserClient);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setBuiltInZoomControls(true);
		webview.setHorizontalScrollBarEnabled(false);
		webview.setVerticalScrollBarEnabled(false);
		return root;
	}
	
	private void showToast(String msg) {
		Toast.makeText(
				  getApplicationContext(), 
				  msg,
				  Toast.LENGTH_LONG).show();
	}
	
	/* (non-Javadoc)
	 * @see kr.co.eltarex.pas.PASListener#onEaredTotalPoints(int)
	 */
	@Override
	public void onEaredTotalPoints(int points) {
		if (loadingIcon != null) {
			loadingIcon.setVisibility(View.INVISIBLE);
		}
		// Hides the spinner and closes the activity once the total reward is reported.
		finish();
	}

	/* (non-Javadoc)
	 * @see kr.co.eltarex.pas.PASListener#onEarnedPoints(int)
	 */
	@Override
	public void onEarnedPoints(int points) {
		// Reloads the list page after a single reward, through the same path as the first load.
		browserClient.shouldOverrideUrlLoading(webview, gourl);
	}

	/* (non-Javadoc)
	 * @see kr.co.eltarex.pas.PASListener#onResult(java.lang.String)
	 */
	@Override
	public void onResult(String result) {
		// equals is called on result, so it must not be null. P0000 and P9102 each get their own
		// message, and every other code gets the generic failure message.
		if (result.equals("P0000")) {
			showToast("성공적으로 다운로드 요청하였습니다.");
		}
		else if (result.equals("P9102")) {
			showToast("이미 다운로드 받으셨습니다.");
		}
		else{
			showToast("연동오류 또는 지원하지 않는 폰입니다.");
		}
	}

	/* (non-Javadoc)
	 * @see kr.co.eltarex.pas.PASListener#onTotalResult(java.lang.String)
	 */
	@Override
	public void onTotalResult(String result) {
		// Same code-to-message mapping as onResult, used for the result of a download-all request.
		if (result.equals("P0000")) {
			showToast("성공적으로 다운로드 요청하였습니다.");
		}
		else if (result.equals("P9102")) {
			showToast("이미 다운로드 받으셨습니다.");
		}
		else{
			showToast("연동오류 또는 지원하지 않는 폰입니다.");
		}
	}
	
	/**
	 * 웹 페이지를 불러올때 호출되는 메소드 오버라이드
	 */
	private class WebBrowserClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("pas:")) {
				// For example, pas:123 gives the pid 123. replace removes every occurrence of the
				// prefix, not only the leading one.
				String pid = url.replace("pas:", "");
				PASManager.getInstance().pasDownload(getApplicationContext(), pid, EarlyUtils.getDeviceId(getApplicationContext()), cpcode);
				loadingIcon.setVisibility(View.VISIBLE);
			}
			else if (url.startsWith("pasall:")) {
				// Everything after the prefix is passed on unchanged to pasDownloadAll as a single
				// string.
				String pids = url.replace("pasall:", "");
				PASManager.getInstance().pasDownloadAll(getApplicationContext(), pids, EarlyUtils.getDeviceId(getApplicationContext()), cpcode);
				loadingIcon.setVisibility(View.VISIBLE);
			}
			// 마켓 URL로 호출할 경우 
			else if (url.startsWith("market://")) {
				// Market links are handed to another app through ACTION_VIEW rather than loaded in
				// the WebView.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));  
		        startActivity(intent);
			}
			// 일반적인 웹페이지를 호출할 경우 로딩이미지 보이게 설정
			else {
				if (loadingIcon != null) {
					loadingIcon.setVisibility(View.VISIBLE);
				}
				view.loadUrl(url);
			}

		    // Returning true for every URL stops the WebView from navigating by itself; only the
		    // explicit loadUrl above loads a page.
		    return true;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			// Hides the spinner when any page finishes, the first list page included.
			if (loadingIcon != null) {
				loadingIcon.setVisibility(View.INVISIBLE);
			}
		}
	}
}
