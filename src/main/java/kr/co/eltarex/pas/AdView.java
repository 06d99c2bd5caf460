package kr.co.eltarex.pas;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import kr.co.eltarex.lib.EarlyUtils;

/**
 * AdView 광고 위젯의 내부적인 로직과 이벤트 처리를 담당한다
 */
public class AdView extends RelativeLayout {
	private String cpcode;					// cp 코드
	private APP app;						// app 정보 객체
	private Context context;				// context
	private LoadAdThread thread;			// thread 객체
	final Handler updateHandler = new Handler();	// 핸들러
	private AdListener adListener;			// 광고 리스너
	
	public AdView(Context context) {
		super(context);
		this.context = context;
		setBackgroundColor(Color.WHITE);
		initialize();
	}
	
	/**
	 * xml 에 추가를 위한 초기 생성자
	 * @param context
	 * @param attrs
	 */
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// With null attrs, no background is set and no ad is loaded.
		if (attrs != null) {
			int count = attrs.getAttributeCount();
			for (int i = 0; i < count; i++) {
				String attrName = attrs.getAttributeName(i);
				if (attrName.equals(Const.PAS_CPCODE_NAME)) {
					// A resource reference gives a nonzero id that is resolved to its string. A
					// literal attribute gives 0 and is used as written.
					int resid = attrs.getAttributeResourceValue(i, 0);
					if (resid != 0) {
						try {
							cpcode = context.getString(resid);
						} 
						catch (Exception e) {
							// 리소스를 찾지 못하면 속성 값을 그대로 사용한다
							cpcode = attrs.getAttributeValue(i);
						}
					}
					else {
						cpcode = attrs.getAttributeValue( i );
					}
				}
			}
			setBackgroundColor(Color.WHITE);
			initialize();
		}
	}
	
	/**
	 * 프로그램적으로 광고 위젯을 사용하는 경우
	 * @param context	context
	 * @param cpcode	등록한 CP 코드
	 */
	public AdView(Context context, String cpcode) {
        super(context);
        this.context = context;
        this.cpcode = cpcode;
        setBackgroundColor(Color.WHITE);
        initialize();
    }

	/**
	 * 내부 로직 처리를 위한 초기화 메소드
	 */
    private void initialize() {
    	loadAd();
    }

    /**
     * 지정한 CP 에서 광고를 다시 불러온다.
     */
    private void loadAd() {
    	// The old banner and app are cleared first, so a touch during reload cannot act on the
    	// previous app.
    	removeAllViews();
    	app = null;
    	PASManager.getInstance().loadRandomApp(context, cpcode);
    	// Each call starts a new poller and overwrites the field. The older thread keeps running
    	// until its own exit checks stop it.
    	thread = new LoadAdThread();
    	thread.start();
    }

    /**
     * 앱 정보를 등록하고
     * 뷰를 추가한다
     */
    private void showAd() {
		if (app != null) {
			View view = PASManager.getInstance().getPasBannerView(context);
			view.setOnTouchListener(onTouchListener);
			addView(view);
		}
    }
    
    /**
     * 뷰가 백그라운드로 갈 경우 쓰레드를 닫는다
     */
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Hiding the window stops the poller through its isrun flag, which it checks on each loop
		// pass.
		if (visibility != View.VISIBLE) {
			if (thread != null) {
				thread.isrun = false;
			}
			thread = null;
		}
	}

	/**
	 * 광고 로드 완료 리스너 등록
	 * @param adListener	AdListener 클래스를 implements 한 객체
	 */
	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * Ad 정보를 가져오는 쓰레드
	 */
	private class LoadAdThread extends Thread {
		public boolean isrun = false;
		private long startTime;			// 시작 시간
		
		// 생성자
		public LoadAdThread() { 
			isrun = true;
			startTime = System.currentTimeMillis();
		}
		
		public void run() {
			while(isrun) {
				// 랜덤으로 보여줄 App 정보가 담겨있는지 확인 아니면 3초 체크하고 스레드를 종료시킨다
				long now = System.currentTimeMillis();
				app = PASManager.getInstance().getRandomApp();
				if (app != null) {
					// The view work and the listener callback are posted to the handler, so both run
					// on the main thread.
					updateHandler.post(showAdRunnable);
					isrun = false;
					thread = null;
				}
				if (now - startTime > Const.AD_LOAD_TIME) {
					if(adListener != null) {
						updateHandler.post(new Runnable() {
							public void run() {
								adListener.onAdNotFound();
							}
						});
					}
					isrun = false;
					thread = null;
				}
			}
		}
	}
	
	/**
	 * 핸들러로 처리하기 위한 Runnable 객체 
	 */
	final Runnable showAdRunnable = new Runnable() {
        public void run() {
            showAd();
            if(adListener != null) {
                adListener.onAdLoadSucceeded();
            }
        }
    };
 
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			try {
				// Only ACTION_DOWN triggers a download. A new ad is then loaded, so each banner is
				// acted on once.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (app != null) {
						Toast.makeText(context, app.getApp_name() + " 앱을 다운로드 요청하였습니다.", Toast.LENGTH_SHORT).show();
						PASManager.getInstance().pasDownload(context, app.getPid(), EarlyUtils.getDeviceId(context), cpcode); 
						if(adListener != null) {
							adListener.onAdClicked();
						}
						loadAd();
					}
				}
			} 
			catch(Throwable t) {
				t.printStackTrace();
			}
			// Whether the touch is consumed is left to AdView's own onTouchEvent.
			return onTouchEvent(event);
		}
	};
 
	/**
	 * CP 코드를 설정할 경우
	 * @param cpcode	등록한 CP 코드
	 */
	public void setCpcode(String cpcode) {
		// This does not reload the ad. The new code is used at the next loadAd, which runs after a
		// click.
		this.cpcode = cpcode;
	}

}
