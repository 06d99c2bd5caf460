package kr.co.eltarex.pas;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import com.brisania.g.http.HttpConnection;
import kr.co.eltarex.lib.EarlyUtils;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PASManager {

	private static final String URL_APP_LOG = "http://applog.example/APP/intro_v3.asp";
	public static final String URL_PAS_RANDOM_APP_V2 = "http://applog.example/APP/pas_random_xml.asp";
	public static final String URL_PAS_DOWN_V2 = "http://applog.example/APP/pas_down.asp";
	public static final String URL_PAS_LIST_V2 = "http://applog.example/APP/pas_list_xml.asp";
	public static final String URL_PAS_COUNT = "http://applog.example/APP/pas_count_xml.asp?phone=%1$s";
	public static final String URL_PAS_DOWN_ALL_V2 = "http://applog.example/APP/pas_down_all.asp";
	public static final String URL_GAD_LIST = "http://applog.example/APP/gad_list_xml.asp";
	private static final String URL_PAS_APP_LIST = "http://applog.example/APP/pas_list.asp?phone=%1$s&cpcode=%2$s";
	
		
	
	private String registrationId = "";
	private APP randomApp;
	private PasPostResultTask pas_downall_task;
	private static PASListener listener;
	private static PASListener adWebViewlistener;
	private RegisterListener rListener;
	private static volatile PASManager mPasManager;
	private ArrayList<APP> list;
	private PasPostResultTask pas_show_agree_task;
	private PasPostResultTask pas_app_list_task;
	private PasPostResultTask pas_all_list_task;
	
	public static PASManager getInstance() {
		if (mPasManager == null) {
			synchronized (PASManager.class) {
				if (mPasManager == null) {
					mPasManager = new PASManager();
				}
			}
		}

		return mPasManager;
	}
	private String getCpcode(Context context)
	{
		String cpcode = null;
		
		if (context != null)
		{

			ComponentName activity = new ComponentName(context.getPackageName(), "kr.co.eltarex.pas.AdWebView");

			try
			{
				ActivityInfo actinfo = context.getPackageManager().getActivityInfo(activity, PackageManager.GET_META_DATA);

				if (actinfo != null)
				{
					Bundle data = actinfo.metaData;
					if (data != null){
						cpcode = data.getString("cpcode");
					}

				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return cpcode;
	}
	public String getPasAppListUrl(Context context,String cpcode)
	{
		
		return String.format(URL_PAS_APP_LIST,EarlyUtils.getPhoneNumber(context),cpcode);
	}
	
	public ArrayList<APP> getAppList()
	{
		return list;
				
	}
	public APP getRandomApp()
	{
		return randomApp;
	}
	public boolean isAgree(Context context)
	{
		SharedPreferences setting_info = context.getSharedPreferences("setting_info",Context.MODE_PRIVATE);
		String agree = setting_info.getString("isAgree", "N");
		return agree.equals("Y");
	}
	public void loadAppList(final Context context, String cpcode)
	{
		String phone = EarlyUtils.getPhoneNumber(context);
		
			if(phone != null)
			{
				String data = "phone=" + phone + "&cpcode="+cpcode;
				

				if (pas_app_list_task == null)
				{
					pas_app_list_task = new PasPostResultTask(context)
					{

						protected void onPostExecute(String result)
						{
							super.onPostExecute(result);
							try
							{
								list = new ArrayList<APP>();
								list = parseAPP(result);
		
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
							finally
							{
								pas_app_list_task = null;
							}
						}
					};
					pas_app_list_task.execute(URL_PAS_LIST_V2, data);
				}
			}
		
	}
	public void loadRandomApp(final Context context, String cpcode){
		randomApp = null;
		
		
		
		
		boolean isTstore = EarlyUtils.isInstalledTsore(context);

		
		if(isTstore)
		{
			
			String phone = EarlyUtils.getPhoneNumber(context);
			
			
			
			if(phone != null)
			{
				String data = "phone=" + phone + "&cpcode="+cpcode;
				
				new PasPostResultTask() {
					protected void onPostExecute(String result)
					{
						super.onPostExecute(result);
						try
						{
							ArrayList<APP> list = parseAPP(result);
							if (list != null && list.size() > 0)
							{
								randomApp = list.get(0);
								
							}
						
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}.execute(URL_PAS_RANDOM_APP_V2, data);
				
			}
			
		}
	}
	public void loadRandomAppToView(final Context context, final ViewGroup parentView, String cpcode){
		randomApp = null;
		
		
		
		
		boolean isTstore = EarlyUtils.isInstalledTsore(context);

		
		if(isTstore)
		{
			
			String phone = EarlyUtils.getPhoneNumber(context);
			
			
			
			if(phone != null)
			{
				String data = "phone=" + phone + "&cpcode="+cpcode;
				
				new PasPostResultTask() {
					protected void onPostExecute(String result)
					{
						super.onPostExecute(result);
						try
						{
							ArrayList<APP> list = parseAPP(result);
							if (list != null && list.size() > 0)
							{
								randomApp = list.get(0);
								
								if(parentView != null){
									parentView.removeAllViews();
									parentView.setBackgroundColor(Color.WHITE);
									parentView.addView(getPasView(randomApp, context));
								}
							}
						
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}.execute(URL_PAS_RANDOM_APP_V2, data);
				
			}
			
		}
	}
	
	public ArrayList<APP> parseAPP(String result) throws IOException,
			XmlPullParserException
	{
		ArrayList<APP> list = new ArrayList<APP>();

		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();

		parser.setInput(new StringReader(result));

		int eventType = parser.getEventType();
		APP app = null;
		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			switch (eventType)
			{
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();

					if (name.equals("app"))
					{
						app = new APP();
					}
					if (app != null)
					{
						if (name.equals("idx"))
						{
							app.setIdx(Integer.parseInt(parser.nextText()));
						}
						else if (name.equals("app_name"))
						{
							app.setApp_name(parser.nextText());
						}
						else if (name.equals("pid"))
						{
							app.setPid(parser.nextText());
						}
						else if (name.equals("icon_filename"))
						{
							app.setIcon_filename(parser.nextText());
							app.setIcon(EarlyUtils.getDrawableFromUrl(app.getIcon_filename()));
						}
						else if (name.equals("reward"))
						{
							app.setReward(Integer.parseInt(parser.nextText()));
						}

					}
					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					if (name.equals("app"))
					{
						list.add(app);
					}
					break;
			}
			eventType = parser.next();
		}

		return list;
	}
	
	public int pasCount(Context context)
	{
		
		String phone = EarlyUtils.getPhoneNumber(context);
		
		
		int count = 0;

		if(phone != null)
		{
			String url = String.format(URL_PAS_COUNT,phone);

			HttpConnection conn = new HttpConnection();
			String response = conn.getResponse(url);
			try
			{
				count = Integer.valueOf(EarlyUtils.getTagText("total_count", response));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		return count;
	}
	
	public void pasDownload(Context context,String pid,String uid,final String cpcode)
	{
		
		String data = "";
		try
		{
			data = String.format("phone=%1$s&pid=%2$s&uid=%3$s&pname=%4$s&cpcode=%5$s", 
					EarlyUtils.getPhoneNumber(context), 
					pid, 
					URLEncoder.encode(uid,"UTF-8"), 
					URLEncoder.encode(context.getPackageName(),"UTF-8"),
					cpcode);
		}
		catch (UnsupportedEncodingException e1)
		{
			e1.printStackTrace();
		}
		new PasPostResultTask()
		{

			protected void onPostExecute(String result)
			{
				super.onPostExecute(result);
				try
				{
					int total_reward = Integer.parseInt(EarlyUtils.getTagText("total_reward",result));
					if(PASManager.listener != null)
					{
						PASManager.listener.onResult(EarlyUtils.getTagText("result",result));
						PASManager.listener.onEarnedPoints(total_reward);
					}
					if(PASManager.adWebViewlistener != null)
					{
						PASManager.adWebViewlistener.onResult(EarlyUtils.getTagText("result",result));
						PASManager.adWebViewlistener.onEarnedPoints(total_reward);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}.execute(URL_PAS_DOWN_V2,data);
		
	}
	public void pasDownloadAll(Context context,String pids,String uid,String cpcode)
	{
		
		String data = "";
		try
		{
			data = String.format("phone=%1$s&pids=%2$s&uid=%3$s&pname=%4$s&cpcode=%5$s", 
					EarlyUtils.getPhoneNumber(context), 
					URLEncoder.encode(pids,"UTF-8"), 
					URLEncoder.encode(uid,"UTF-8"), 
					URLEncoder.encode(context.getPackageName(),"UTF-8"),cpcode);
		}
		catch (UnsupportedEncodingException e1)
		{
			e1.printStackTrace();
		}
		if(pas_downall_task == null){
			pas_downall_task = new PasPostResultTask()
			{
	
				protected void onPostExecute(String result)
				{
					super.onPostExecute(result);
					try
					{
						int total_reward = Integer.parseInt(EarlyUtils.getTagText("total_reward",result));
						if(PASManager.listener != null)
						{
							PASManager.listener.onTotalResult(EarlyUtils.getTagText("result",result));
							PASManager.listener.onEaredTotalPoints(total_reward);
						}
						if(PASManager.adWebViewlistener != null)
						{
							PASManager.adWebViewlistener.onTotalResult(EarlyUtils.getTagText("result",result));
							PASManager.adWebViewlistener.onEaredTotalPoints(total_reward);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					finally
					{
						pas_downall_task = null;
					}
				}
			};
			pas_downall_task.execute(URL_PAS_DOWN_ALL_V2,data);
		}
	}
	public void pasDownloadAll(Context context,String[] pidarr,String uid,String cpcode)
	{
		try
		{
			String pids = "";
			for(int i=0;i<pidarr.length;i++){
				if(i == pidarr.length-1){
					pids += pidarr[i];
				}else{
					pids += pidarr[i] + "|";
				}
				
			}
			pasDownloadAll(context, pids, uid,cpcode);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	public void setPASListener(PASListener listener)
	{
		PASManager.listener = listener;
	}
	public void setAdWebViewListener(PASListener listener)
	{
		PASManager.adWebViewlistener = listener;
	}
	public void setResiterListener(RegisterListener listener)
	{
		rListener = listener;
	}
	public void setRegistrationId(String regId){
		registrationId = regId;
	}
	public void showAccessLogDialog(final Context context)
	{

		String message = "1.어플리케이션 업데이트\n2.신규 컨텐츠 업로드\n3.최신 뉴스\n4.이벤트 정보&당첨자\n알림을 받는데 동의하시겠습니까?\n동의하시면 최신 정보 및 유익한 정보를 알려 드립니다";

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(EarlyUtils.getApplicationName(context)).setMessage(message).setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				storeAccessLog(context);
			}
		}).setNegativeButton(android.R.string.cancel, null);
		builder.create().show();
	}
	public void showPasAllAPPs(final  ArrayList<APP> list,final Context context,final String uid,final String cpcode,final String message)
	{
		showPasAllAPPs(list,context, uid, cpcode, message, "확인",true);
	}
	public void showPasAllAPPs(final  ArrayList<APP> list,final Context context,final String uid,final String cpcode,final String message,String buttonMessage,final boolean isLoggingAgree)
	{
		LinearLayout view = new LinearLayout(context);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		view.setLayoutParams(param);
		view.setPadding(5, 10, 5, 5);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setBackgroundColor(Color.WHITE);

		TextView tv_title = new TextView(context);
		tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		tv_title.setTextColor(Color.BLACK);
		
		
		tv_title.setText(message);
		tv_title.setGravity(Gravity.CENTER);
		view.addView(tv_title);
		
		LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		param1.setMargins(0, 10, 0, 0);
		param1.gravity=Gravity.CENTER;
		TextView app_title = new TextView(context);
		app_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		app_title.setTextColor(Color.LTGRAY);
		app_title.setText("설치될 어플");
		app_title.setGravity(Gravity.CENTER);
		app_title.setLayoutParams(param1);
		
		view.addView(app_title);
		
		LinearLayout app_view = new LinearLayout(context);
		LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		param2.setMargins(0, 20, 0, 20);
		app_view.setGravity(Gravity.CENTER);
		
		app_view.setLayoutParams(param2);
		app_view.setPadding(10, 20, 10, 20);
		
		
		RoundRectShape rect = new RoundRectShape(
				new float[] { 10, 10, 10, 10, 10, 10, 10, 10 }, null, null);
		ShapeDrawable bg = new ShapeDrawable(rect);
		Paint paint = bg.getPaint();
		paint.setStyle(Style.FILL);
		paint.setColor(Color.GRAY);
		paint.setAlpha(50);
		
		app_view.setBackgroundDrawable(bg);
		
		for(final APP app:list){
			ImageView icon = new ImageView(context);
			icon.setImageDrawable(app.getIcon());
			LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(72, 72);
			param3.setMargins(0, 0, 5, 0);
			icon.setLayoutParams(param3);
			
			app_view.addView(icon);
			
			
		}
		view.addView(app_view);
		
		TextView tv_msg = new TextView(context);
		tv_msg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

		String info = "-휴대기기로 바로설치 또는 설치 URL이 전송되어 집니다.\n-Wi-Fi가 아닌 경우, 가입하신 요금제에 따라 ‘별도의 데이터 요금이 부과’ 될 수 있습니다.\n-휴대기기에 따라 일부 설치 되지 않을 수도 있습니다.\n-다운 받으신 상품은 T store 구매내역에서 확인이 가능합니다";
		tv_msg.setText(info);
		view.addView(tv_msg);

		TextView tv_bottom = new TextView(context);
		tv_bottom.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		tv_bottom.setText("Ads by Incross");
		LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		param3.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		tv_bottom.setLayoutParams(param3);
		view.addView(tv_bottom);
		
		

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		
		builder.setView(view).setTitle(EarlyUtils.getApplicationName(context)).setCancelable(true).setPositiveButton(buttonMessage, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				if(isLoggingAgree){
					storeAccessLog(context);
				}
				
				String pids = "";
				for(APP app:list){
					pids = pids + app.getPid() + "|";
				}
				pids = pids.substring(0,pids.length()-1);
				
				pasDownloadAll(context, pids, uid, cpcode);
				
			}
		});

		builder.create().show();
	}	
	public void showPasAllAPPs(final Context context,final String uid,final String cpcode,final String msg)
	{
		showPasAllAPPs(context, uid, cpcode, msg, "확인",true);
	}
	public void showPasAllAPPsForAllInstall(final Context context,final String uid,final String cpcode,final String msg)
	{
		showPasAllAPPs(context, uid, cpcode, msg, "설치",false);
	}
	public void showPasAllAPPs(final Context context,final String uid,final String cpcode,final String msg,final String buttonMessge,final boolean isLoggingAgree)
	{
		String phone = EarlyUtils.getPhoneNumber(context);
		if(phone != null)
		{
			String data = "phone=" + phone;
			
				if (pas_all_list_task == null)
				{
					pas_all_list_task = new PasPostResultTask(context)
					{

						protected void onPostExecute(String result)
						{
							super.onPostExecute(result);
							try
							{
								ArrayList<APP> list = parseAPP(result);
								if (list != null && list.size() > 0)
								{
									showPasAllAPPs(list,context,uid,cpcode,msg, buttonMessge, isLoggingAgree);
								}
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
							finally
							{
								pas_all_list_task = null;
							}
						}
					};
					pas_all_list_task.execute(URL_PAS_LIST_V2, data);
				}
			
		}
	}
	public void showPasAllAPPsForAlbum(final Context context,final String uid,final String cpcode)
	{
		String phone = EarlyUtils.getPhoneNumber(context);
		if(phone != null)
		{
			String data = "phone=" + phone;
			

				if (pas_show_agree_task == null)
				{
					pas_show_agree_task = new PasPostResultTask(context)
					{

						protected void onPostExecute(String result)
						{
							super.onPostExecute(result);
							try
							{
								ArrayList<APP> list = parseAPP(result);
								if (list != null && list.size() > 0)
								{
									showPasAllAPPs(list,context,uid,cpcode,"무료 어플리케이션을 설치하시면 추가로 사진을 보실 수 있습니다.");
								}
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
							finally
							{
								pas_show_agree_task = null;
							}
						}
					};
					pas_show_agree_task.execute(URL_PAS_LIST_V2, data);
				}
			
		}
	}
	public void showPasAllAPPsForMovie(final Context context,final String uid,final String cpcode)
	{
		String phone = EarlyUtils.getPhoneNumber(context);
		if(phone != null)
		{
			String data = "phone=" + phone;
			

				if (pas_show_agree_task == null)
				{
					pas_show_agree_task = new PasPostResultTask(context)
					{

						protected void onPostExecute(String result)
						{
							super.onPostExecute(result);
							try
							{
								ArrayList<APP> list = parseAPP(result);
								if (list != null && list.size() > 0)
								{
									showPasAllAPPs(list,context,uid,cpcode,"무료 어플리케이션을 설치하시면 연속해서 동영상을 보실 수 있습니다.");
								}
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
							finally
							{
								pas_show_agree_task = null;
							}
						}
					};
					pas_show_agree_task.execute(URL_PAS_LIST_V2, data);
				}
			
		}
	}
	public void showPasAPPForAlbum(final Context context,final String uid,final String packagename,final String cpcode)
	{
		String phone = EarlyUtils.getPhoneNumber(context);
		if(phone != null)
		{
			String data = "phone=" + phone;
			
			new PasPostResultTask(context)
				{
	
					protected void onPostExecute(String response)
					{
						super.onPostExecute(response);
						try
						{
							ArrayList<APP> list = parseAPP(response);
							if (list != null && list.size() > 0)
							{
								
								APP app = list.get(0);
								if(app != null)
								{
									showPasAPP(app, context, "무료 어플리케이션을 설치하시면 추가로 사진을 보실 수 있습니다.",false,uid,packagename,cpcode);
								}
															
								
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}.execute(URL_PAS_RANDOM_APP_V2, data);
		}
	}
	public void showPasAPPForMovie(final Context context,final String uid,final String cpcode)
	{
		String phone = EarlyUtils.getPhoneNumber(context);
		if(phone != null)
		{
			String data = "phone=" + phone;
			
			new PasPostResultTask(context)
				{
	
					protected void onPostExecute(String response)
					{
						super.onPostExecute(response);
						try
						{
							ArrayList<APP> list = parseAPP(response);
							if (list != null && list.size() > 0)
							{
								
								APP app = list.get(0);
								if(app != null)
								{
									showPasAPP(app, context, "무료 어플리케이션을 설치하시면 연속해서 동영상을 보실 수 있습니다.",false,uid,context.getPackageName(),cpcode);
								}
															
								
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}.execute(URL_PAS_RANDOM_APP_V2, data);
		}
	}
	public void showPasAPPForRandom(final Context context,final String uid,final String cpcode,final String msg)
	{
		String phone = EarlyUtils.getPhoneNumber(context);
		if(phone != null)
		{
			String data = "phone=" + phone;
			
			new PasPostResultTask(context)
				{
	
					protected void onPostExecute(String response)
					{
						super.onPostExecute(response);
						try
						{
							ArrayList<APP> list = parseAPP(response);
							if (list != null && list.size() > 0)
							{
								
								APP app = list.get(0);
								if(app != null)
								{
									showPasAPP(app, context, msg,false,uid,context.getPackageName(),cpcode);
								}
								
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}.execute(URL_PAS_RANDOM_APP_V2, data);
		}
	}
	public void showPasAPP(final APP app,final Context context,final String msg,boolean cancelable,final String uid,final String packagename,final String cpcode)
	{
		
		LinearLayout view = new LinearLayout(context);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		view.setLayoutParams(param);
		view.setPadding(5, 10, 5, 5);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setBackgroundColor(Color.WHITE);

		TextView tv_title = new TextView(context);
		tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tv_title.setTextColor(Color.BLACK);
		tv_title.setText(msg);

		view.addView(tv_title);
		
		LinearLayout app_view = new LinearLayout(context);
		LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		param1.setMargins(0, 20, 0, 20);
		app_view.setGravity(Gravity.CENTER_VERTICAL);
		
		app_view.setLayoutParams(param1);
		app_view.setPadding(10, 20, 10, 20);
		
		
		RoundRectShape rect = new RoundRectShape(
				new float[] { 10, 10, 10, 10, 10, 10, 10, 10 }, null, null);
		ShapeDrawable bg = new ShapeDrawable(rect);
		Paint paint = bg.getPaint();
		paint.setStyle(Style.FILL);
		paint.setColor(Color.GRAY);
		paint.setAlpha(50);
		
		app_view.setBackgroundDrawable(bg);
		
		ImageView icon = new ImageView(context);
		icon.setImageDrawable(app.getIcon());
		LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(72, 72);
		param2.setMargins(0, 0, 5, 0);
		icon.setLayoutParams(param2);
		
		TextView app_title = new TextView(context);
		app_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		app_title.setTextColor(Color.BLACK);
		
		app_title.setText("어플명:" + app.getApp_name()+"\n가 격:무료");
		
		app_view.addView(icon);
		app_view.addView(app_title);
		
		
		view.addView(app_view);
		
		
		TextView tv_msg = new TextView(context);
		tv_msg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

		String info = "-휴대기기로 바로설치 또는 설치 URL이 전송되어 집니다.\n-Wi-Fi가 아닌 경우, 가입하신 요금제에 따라 ‘별도의 데이터 요금이 부과’ 될 수 있습니다.\n-휴대기기에 따라 일부 설치 되지 않을 수도 있습니다.\n-다운 받으신 상품은 T store 구매내역에서 확인이 가능합니다";
		tv_msg.setText(info);
		view.addView(tv_msg);

		TextView tv_bottom = new TextView(context);
		tv_bottom.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		tv_bottom.setText("Ads by Incross");
		LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		param3.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		tv_bottom.setLayoutParams(param3);
		view.addView(tv_bottom);
		
		

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		
		builder.setView(view).setTitle(EarlyUtils.getApplicationName(context)).setCancelable(cancelable).setPositiveButton("다운로드", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
			
				pasDownload(context, app.getPid(), uid,cpcode);
				
			}
		});

		builder.create().show();
	}
	public void showPasAppListWeview(Context context, String cpcode){
		Intent i = new Intent(context,AdWebView.class);
		
		i.putExtra("cpcode", cpcode != null ? cpcode : getCpcode(context));
		context.startActivity(i);
		
	}
	public void showPasAPPsForAgree(final  ArrayList<APP> list,final Context context,final String uid,final String cpcode)
	{
		LinearLayout view = new LinearLayout(context);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		view.setLayoutParams(param);
		view.setPadding(5, 10, 5, 5);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setBackgroundColor(Color.WHITE);

		TextView tv_title = new TextView(context);
		tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		tv_title.setTextColor(Color.BLACK);
		
		
		String message = "알림에 동의하시면 \n1.어플리케이션 업데이트\n2.신규 컨텐츠 알림\n3.이벤트 정보 & 당첨자 정보를 알림이를 통해 수신할 수 있으며 또한 T스토어 무료어플이 무료로 설치됩니다.\n알림 수신 및 설치에 동의하시겠습니까?";
		tv_title.setText(message);
		tv_title.setGravity(Gravity.CENTER);
		view.addView(tv_title);
		
		LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		param1.setMargins(0, 10, 0, 0);
		param1.gravity=Gravity.CENTER;
		TextView app_title = new TextView(context);
		app_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		app_title.setTextColor(Color.LTGRAY);
		app_title.setText("설치될 어플");
		app_title.setGravity(Gravity.CENTER);
		app_title.setLayoutParams(param1);
		
		view.addView(app_title);
		
		LinearLayout app_view = new LinearLayout(context);
		LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		param2.setMargins(0, 20, 0, 20);
		app_view.setGravity(Gravity.CENTER);
		
		app_view.setLayoutParams(param2);
		app_view.setPadding(10, 20, 10, 20);
		
		
		RoundRectShape rect = new RoundRectShape(
				new float[] { 10, 10, 10, 10, 10, 10, 10, 10 }, null, null);
		ShapeDrawable bg = new ShapeDrawable(rect);
		Paint paint = bg.getPaint();
		paint.setStyle(Style.FILL);
		paint.setColor(Color.GRAY);
		paint.setAlpha(50);
		
		app_view.setBackgroundDrawable(bg);
		
		for(final APP app:list){
			ImageView icon = new ImageView(context);
			icon.setImageDrawable(app.getIcon());
			LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(72, 72);
			param3.setMargins(0, 0, 5, 0);
			icon.setLayoutParams(param3);
			
			app_view.addView(icon);
			
			
		}
		view.addView(app_view);
		
		TextView tv_msg = new TextView(context);
		tv_msg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

		String info = "-휴대기기로 바로설치 또는 설치 URL이 전송되어 집니다.\n" +
				"-Wi-Fi가 아닌 경우, 가입하신 요금제에 따라 ‘별도의 데이터 요금이 부과’ 될 수 있습니다.\n" +
				"-휴대기기에 따라 일부 설치 되지 않을 수도 있습니다.\n" +
				"-다운 받으신 상품은 T store 구매내역에서 확인이 가능합니다";
				
		tv_msg.setText(info);
		view.addView(tv_msg);

		TextView tv_bottom = new TextView(context);
		tv_bottom.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		tv_bottom.setText("Ads by Incross");
		LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		param3.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		tv_bottom.setLayoutParams(param3);
		view.addView(tv_bottom);
		
		

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		
		builder.setView(view).setTitle(EarlyUtils.getApplicationName(context)).setCancelable(false).setPositiveButton("동의", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				storeAccessLog(context);
				
				String pids = "";
				for(APP app:list){
					pids = pids + app.getPid() + "|";
				}
				pids = pids.substring(0,pids.length()-1);
				
				pasDownloadAll(context, pids, uid,cpcode);
				
			}
		}).setNegativeButton("취소", null);

		builder.create().show();
	}
	public void showDialogForAgree(final Context context)
	{
		String message = "1.어플리케이션 업데이트\n2.신규 컨텐츠 업로드\n3.최신 뉴스\n4.이벤트 정보&당첨자\n알림을 받는데 동의하시겠습니까?\n동의하시면 최신 정보 및 유익한 정보를 알려 드립니다";
		if(!EarlyUtils.getCountryCode(context).equals("KR"))
		{
			message = "If we have any additional information, we will notify you by e-mail or push.\n\nAdditional information is as follows:Events, upgrades and other useful information.\n\nDo you agree to receive information?";
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(EarlyUtils.getApplicationName(context))
			.setMessage(message)
			.setCancelable(false)
			.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,int which)
								{
									storeAccessLog(context);
									
								}
							}).setNegativeButton(android.R.string.cancel, null);
		builder.create().show();
	}
	public void showPasAPPsForAgree(final  Context context,final String uid,final String cpcode)
	{
		String phone = EarlyUtils.getPhoneNumber(context);
		if(phone != null)
		{			
			String data = "phone=" + phone;
			

				if (pas_show_agree_task == null)
				{
					pas_show_agree_task = new PasPostResultTask(context)
					{

						protected void onPostExecute(String result)
						{
							super.onPostExecute(result);
							try
							{
								ArrayList<APP> list = parseAPP(result);
								if (list != null && list.size() > 0)
								{
									showPasAPPsForAgree(list,context,uid,cpcode);
									pas_show_agree_task = null;
								}
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
							finally
							{
								pas_show_agree_task = null;
							}
						}
					};
					pas_show_agree_task.execute(URL_PAS_LIST_V2, data);
				}
			
		}
	}

	
	public View getPasView(final APP app,final Context context){
		LinearLayout view = new LinearLayout(context);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(param);
		view.setPadding(2, 2, 2, 2);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setBackgroundColor(Color.WHITE);

		RoundRectShape rect = new RoundRectShape(
				new float[] { 3, 3, 3, 3, 3, 3, 3, 3 }, null, null);
		ShapeDrawable bg = new ShapeDrawable(rect);
		Paint paint = bg.getPaint();
		paint.setStyle(Style.FILL_AND_STROKE);
		paint.setColor(Color.LTGRAY);
		paint.setAlpha(50);
		
		view.setBackgroundDrawable(bg);
		
		
		LinearLayout app_view = new LinearLayout(context);
		LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		param1.setMargins(0, 3, 0, 3);
		app_view.setGravity(Gravity.CENTER_VERTICAL);
		
		app_view.setLayoutParams(param1);
		app_view.setPadding(3, 5, 3, 5);
		
		ImageView icon = new ImageView(context);
		icon.setImageDrawable(app.getIcon());
		LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(50, 50);
		param2.setMargins(0, 0, 5, 0);
		icon.setLayoutParams(param2);
		
		TextView app_title = new TextView(context);
		app_title.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,1));
		
		app_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
		app_title.setTextColor(Color.DKGRAY);
		
		app_title.setText(app.getApp_name()+" 앱이 무료로 다운로드됩니다.");
		
		ImageView money_add = new ImageView(context);
		money_add.setImageResource(android.R.drawable.star_big_on);
		LinearLayout.LayoutParams param4 = new LinearLayout.LayoutParams(50, 50);
		param4.setMargins(0, 0, 5, 0);
		money_add.setLayoutParams(param4);
		
		app_view.addView(icon);
		app_view.addView(app_title);
		app_view.addView(money_add);
		
		
		view.addView(app_view);
		
		
		TextView tv_msg = new TextView(context);
		tv_msg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 7);

		String info = "-휴대기기로 바로설치 또는 설치 URL이 전송되어 집니다.\n" +
				"-Wi-Fi가 아닌 경우, 가입하신 요금제에 따라 ‘별도의 데이터 요금이 부과’ 될 수 있습니다.\n" +
				"-휴대기기에 따라 일부 설치 되지 않을 수도 있습니다.\n" +
				"-다운 받으신 상품은 T store 구매내역에서 확인이 가능합니다";
		tv_msg.setText(info);
		view.addView(tv_msg);

		TextView tv_bottom = new TextView(context);
		tv_bottom.setTextSize(TypedValue.COMPLEX_UNIT_SP, 7);
		tv_bottom.setText("Ads by Incross");
		LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		param3.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		tv_bottom.setLayoutParams(param3);
		view.addView(tv_bottom);
		
		return view;
	}
	public View getPasBannerView(final Context context){
		if(randomApp != null){
			return getPasBannerView(randomApp,context);
		}else{
			return null;
		}
		
		
	}
	public View getPasBannerView(final APP app,final Context context){
		LinearLayout view = new LinearLayout(context);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(param);
		view.setPadding(2, 2, 2, 2);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setBackgroundColor(Color.WHITE);

		RoundRectShape rect = new RoundRectShape(
				new float[] { 3, 3, 3, 3, 3, 3, 3, 3 }, null, null);
		ShapeDrawable bg = new ShapeDrawable(rect);
		Paint paint = bg.getPaint();
		paint.setStyle(Style.FILL_AND_STROKE);
		paint.setColor(Color.LTGRAY);
		paint.setAlpha(50);
		
		view.setBackgroundDrawable(bg);
		
		
		LinearLayout app_view = new LinearLayout(context);
		LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		param1.setMargins(0, 3, 0, 3);
		app_view.setGravity(Gravity.CENTER_VERTICAL);
		
		app_view.setLayoutParams(param1);
		app_view.setPadding(3, 5, 3, 5);
		
		ImageView icon = new ImageView(context);
		icon.setImageDrawable(app.getIcon());
		LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(50, 50);
		param2.setMargins(0, 0, 5, 0);
		icon.setLayoutParams(param2);
		
		TextView app_title = new TextView(context);
		app_title.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,1));
		
		app_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
		app_title.setTextColor(Color.DKGRAY);
		
		app_title.setText(app.getApp_name()+" 앱이 무료로 다운로드됩니다.");
		
		ImageView money_add = new ImageView(context);
		money_add.setImageResource(android.R.drawable.star_big_on);
		LinearLayout.LayoutParams param4 = new LinearLayout.LayoutParams(50, 50);
		param4.setMargins(0, 0, 5, 0);
		money_add.setLayoutParams(param4);
		
		app_view.addView(icon);
		app_view.addView(app_title);
		app_view.addView(money_add);
		
		
		view.addView(app_view);
		
		
		TextView tv_msg = new TextView(context);
		tv_msg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 7);

		String info = "-휴대기기로 바로설치 또는 설치 URL이 전송되어 집니다.-Wi-Fi가 아닌 경우, 가입하신 요금제에 따라 ‘별도의 데이터 요금이 부과’ 될 수 있습니다.-휴대기기에 따라 일부 설치 되지 않을 수도 있습니다.-다운 받으신 상품은 T store 구매내역에서 확인이 가능합니다";
		tv_msg.setText(info);
		tv_msg.setSingleLine();
		tv_msg.setEllipsize(TruncateAt.MARQUEE);
		tv_msg.setHorizontallyScrolling(true);
		tv_msg.setSelected(true);
		view.addView(tv_msg);

		TextView tv_bottom = new TextView(context);
		tv_bottom.setTextSize(TypedValue.COMPLEX_UNIT_SP, 7);
		tv_bottom.setText("Ads by Incross");
		LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		param3.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		tv_bottom.setLayoutParams(param3);
		view.addView(tv_bottom);
		
		return view;
	}
	public void storeAccessLog(Context context)
	{
		SharedPreferences setting_info = context.getSharedPreferences("setting_info",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting_info.edit();
		editor.putString("isAgree", "Y");
		editor.commit();
		
		new storeAccessLogTask().execute(context);
	}
	// Registers the device and its details with the log server and reports the outcome to the register listener.
	public class storeAccessLogTask extends AsyncTask<Context, Void, Void>
	{
		

		@Override
		protected Void doInBackground(Context... params)
		{
			try
			{

				String data = "device_id=" + URLEncoder.encode((EarlyUtils.getDeviceId(params[0])), "UTF-8") 
					+ "&email=" + URLEncoder.encode((EarlyUtils.getEmail(params[0])), "UTF-8") 
					+ "&package=" + URLEncoder.encode(params[0].getPackageName(), "UTF-8") 
					+ "&country=" + URLEncoder.encode(params[0].getResources().getConfiguration().locale.getCountry(), "UTF-8") 
					+ "&phone=" + EarlyUtils.getPhoneNumber(params[0]) 
					+ "&carrier="+ URLEncoder.encode((EarlyUtils.getNetworkOperator(params[0])), "UTF-8") 
					+ "&device_model="+ URLEncoder.encode((Build.MODEL), "UTF-8")
					+ "&iststore=" + EarlyUtils.isInstalledTsore(params[0]) 
					+ "&device_token="+ URLEncoder.encode((registrationId), "UTF-8");

				


				
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);
				HttpConnectionParams.setSoTimeout(httpClient.getParams(), 10000);

				HttpPost httpPost = new HttpPost(URL_APP_LOG);
				httpPost.setHeader("Connection", "Keep-Alive");
				httpPost.setHeader("Accept-Charset", "UTF-8");
				httpPost.setHeader("Content-Type","application/x-www-form-urlencoded");

				List<NameValuePair> qparams = URLEncodedUtils.parse(URI.create(URL_APP_LOG + "?" + data), "ISO-8859-1");
				httpPost.setEntity(new UrlEncodedFormEntity(qparams));

				httpClient.execute(httpPost);
				httpClient.getConnectionManager().shutdown();

				if (rListener != null)
				{
					rListener.onRegisted("Y");

				}

			}
			catch (Exception e)
			{
				e.printStackTrace();
				if (rListener != null)
				{
					rListener.onRegisted("N");

				}
			}
			return null;
		}
	}
}
