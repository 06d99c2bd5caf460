/*
 * Wraps the Apache HTTP client for two styles of use. In the queued style, create stores the
 * method, URL and body and pushes the object to ConnectionManager. run then executes the request,
 * sends START and then SUCCEED (with the body text or a decoded Bitmap) or ERROR (with the
 * exception) to the Handler, and finally reports completion. In the blocking style, getResponse
 * and both getResponseByPost run on the calling thread and return the body as one string, or null
 * after a failure. Both styles build a fresh client per request with 10-second connect and read
 * timeouts, and show a need-connection notice on failure.
 */
package com.brisania.g.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.brisania.g.controller.NotifyManager;
import kr.co.milavia.sdk.util.ALog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class HttpConnection implements Runnable {
	
	/**
	 * Message.what codes sent to the Handler: START when run begins, then exactly one of SUCCEED
	 * or ERROR.
	 */
	public static final int START = 0;
	public static final int ERROR = 1;
	public static final int SUCCEED = 2;
	
	/**
	 * Request kinds stored by create and switched on in run. BITMAP is a GET whose body is decoded
	 * into a Bitmap instead of text.
	 */
	private static final int GET = 0;
	private static final int POST = 1;
	private static final int PUT = 2;
	private static final int DELETE = 3;
	private static final int BITMAP = 4;
	private static final int MULTIPART = 5;
	
	private String url;
	private String data;
	private MultipartEntity multipartContent;
	/**
	 * run sends every message here, so the handler must be set through the constructor or
	 * setHandler before run executes.
	 */
	private Handler handler;
	private int method;
	/**
	 * Replaced on every request, so one instance should carry only one request at a time.
	 */
	private HttpClient httpClient;
	
	public HttpConnection(){
		
	}
		
	public HttpConnection(Handler _handler)
	{
		handler = _handler;
	}

	/**
	 * synchronized so method, URL and body are set together before the object is handed to
	 * ConnectionManager.
	 */
	public synchronized void create(int method, String url, String data) {
		this.method = method;
		this.url = url;
		this.data = data;
		ConnectionManager.getInstance().push(this);
	}

	/**
	 * Only the MULTIPART kind reads multipartContent. The string data field is left as it was.
	 */
	public synchronized void create(int method, String url, MultipartEntity data) {
		this.method = method;
		this.url = url;
		multipartContent = data;
		ConnectionManager.getInstance().push(this);
	}

	public void get(String url){
		create(GET, url, "");
	}

	/**
	 * Joins page and query with '?', so "a.asp" and "id=3" give "a.asp?id=3". param is not encoded
	 * here.
	 */
	public void get(String serverFullPageName,String param) throws UnsupportedEncodingException, URISyntaxException {
		create(GET, serverFullPageName + "?" + param, "");
	}

	public void post(String url, String data) {
		create(POST, url, data);
	}
	/**
	 * The entity overload selects MULTIPART, not POST.
	 */
	public void post(String url, MultipartEntity data) {
		create(MULTIPART, url, data);
	}
	public void put(String url, String data) {
		create(PUT, url, data);
	}
	public void delete(String url) {
		create(DELETE, url, "");
	}
	
	public void bitmap(String url){
		create(BITMAP, url, "");
	}

	@Override
	public void run() {
		// START goes out before the client is built, so the Handler sees it even when the request
		// then fails.
		handler.sendMessage(Message.obtain(handler, START));
		
		//타임 체크하여 10초 이상 인터넷 연결이 되지 않으면 종료
		
		//아래가 실제 인터넷 연결을 수행하는 부분. 가장 시간이 오래 걸릴 수 있는 부분.
		HttpResponse response;
		httpClient = new DefaultHttpClient();
		// 10000 ms limits both the connection attempt and each wait for data.
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), 10000);
		
		try {
			response = null;
			switch (method) {
			case GET:
				HttpGet get = new HttpGet(url);
				response = httpClient.execute(get);
				break;
			case POST: {
				HttpPost httpPost = new HttpPost(url);
				// Form fields come from joining URL and data with '?' into a URI and splitting its
				// query, so data "a=1&b=2" yields the fields a=1 and b=2. If URI.create rejects
				// the characters, the request ends in the ERROR branch.
				List<NameValuePair> qparams = URLEncodedUtils.parse(URI.create(url+"?"+data) ,"ISO-8859-1");  
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(qparams);
				httpPost.setEntity(entity);
				response = httpClient.execute(httpPost);
				break;
			}
			case PUT: {
				HttpPut put = new HttpPut(url);
				StringEntity se = new StringEntity(data);
				put.setEntity(se);
				response = httpClient.execute(put);
				break;
			}
			case DELETE:
				HttpDelete delete = new HttpDelete(url);
				response = httpClient.execute(delete);
				break;
			case BITMAP:
				HttpGet getbt = new HttpGet(url);
				response = httpClient.execute(getbt);		
				processBitmapEntity(response.getEntity());
				break;
			case MULTIPART: {
				HttpPost httpPost = new HttpPost(url);
				httpPost.setEntity(multipartContent);
				response = httpClient.execute(httpPost);
				break;
			}
			}
			// BITMAP has already sent its result inside the switch. Every other kind turns its
			// body into a message here.
			if(method!=BITMAP)
				processEntity(response.getEntity());
		} catch (Exception e) {
			//INTERNET ERROR
			ALog.d("HttpConnection.ERROR=1"+e.toString());
			
			// A failure both shows the need-connection notice and sends ERROR with the exception
			// as obj.
			NotifyManager.showNeedToConnection();
			handler.sendMessage(Message.obtain(handler, ERROR, e));
		}

		// Reached after success and after failure, so ConnectionManager learns of completion
		// either way.
		ConnectionManager.getInstance().didComplete(this);
	}
	
	/**
	 * A blocking GET that returns the body, or null after any exception, so it belongs on a worker
	 * thread.
	 */
	public String getResponse(String url){
		String result = null;
		try {
			
			httpClient = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), 10000);
			HttpGet get = new HttpGet(url);
			HttpResponse response = httpClient.execute(get);
			result = getResponseFromEntity(response.getEntity());
			// The client serves this one request and is shut down after the body has been read.
			httpClient.getConnectionManager().shutdown();
			
		} catch (Exception e) {
			NotifyManager.showNeedToConnection();
			e.printStackTrace();
			// In the blocking methods, ConnectionManager is notified only on failure, since these
			// requests never go through create.
			ConnectionManager.getInstance().didComplete(this);
		}
		return result;
	}
	
	public String getResponseByPost(String url, MultipartEntity mp){
		String result = null;
		try {
			httpClient = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), 10000);
			
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(mp);			
			HttpResponse response = httpClient.execute(httpPost);
			result = getResponseFromEntity(response.getEntity());
			httpClient.getConnectionManager().shutdown();
		} catch (Exception e) {
			NotifyManager.showNeedToConnection();
			e.printStackTrace();
			ConnectionManager.getInstance().didComplete(this);
		}
		
		return result;
	}
	
	public String getResponseByPost(String _url, String _data){
		String result = null;
		
		try{
			httpClient = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), 10000);
			
			HttpPost httpPost = new HttpPost(_url);
			// Only this string-body POST sets these headers; the multipart overload sends none.
			httpPost.setHeader("Connection", "Keep-Alive");			
			httpPost.setHeader("Accept-Charset", "UTF-8");
			httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
			
			// Uses the same query-string parsing as the POST case in run, so an empty _data gives
			// a form with no fields.
			List<NameValuePair> qparams = URLEncodedUtils.parse(URI.create(_url+"?"+_data) ,"ISO-8859-1");  
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(qparams);
			httpPost.setEntity(entity);
			HttpResponse response = httpClient.execute(httpPost);
			result = getResponseFromEntity(response.getEntity());
			httpClient.getConnectionManager().shutdown();
			
		}catch(Exception e){
			NotifyManager.showNeedToConnection();
			e.printStackTrace();
			ConnectionManager.getInstance().didComplete(this);
		}
		
		return result;
	}
	
	private String getResponseFromEntity(HttpEntity entity) throws IllegalStateException, IOException {
		BufferedReader br = null;
		String line = null;
		// Reads with a 100 KB buffer. readLine drops line breaks, so a body of "a\nb" comes back
		// as "ab".
		br = new BufferedReader(new InputStreamReader(entity.getContent()), 100*1024);
		StringBuffer sb = new StringBuffer();
		while((line = br.readLine())!= null)
		{
			sb.append(line);
		}
		return sb.toString();
	}
	
	/**
	 * Reads the whole body, then the finally block always sends exactly one message: SUCCEED with
	 * the text, or ERROR if building the message threw.
	 */
	private void processEntity(HttpEntity entity) throws IllegalStateException, IOException {
		String data = getResponseFromEntity(entity);
		Message message = null;
		try{
			message = Message.obtain(handler, SUCCEED, data);
		}catch(Exception e){
			ALog.d("Exception=ERROR=1"+e.toString());
			message = Message.obtain(handler, ERROR, e);
		}finally{
			ALog.d("[Handler send]message.what="+message.what);
			handler.sendMessage(message);
		}
	}
		
	private void processBitmapEntity(HttpEntity entity) throws IOException {
		// BufferedHttpEntity holds the content in memory before decoding. decodeStream returns
		// null for data it cannot decode, and that null is still sent as SUCCEED.
		BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
		Bitmap bm = BitmapFactory.decodeStream(bufHttpEntity.getContent());
		handler.sendMessage(Message.obtain(handler, SUCCEED, bm));
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	/**
	 * Holds the full request URL, including any query added by get(page, param).
	 */
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
