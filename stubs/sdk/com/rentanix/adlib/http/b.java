// Stand-in for Adlib ad-mediation SDK internal HTTP task (obfuscated name "b"): posts the form
// entity on a background thread and sends the HTTP status (or -1 on failure) to the Handler as msg.what.
package com.rentanix.adlib.http;

import android.os.Handler;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.entity.UrlEncodedFormEntity;

public class b {
	private final Handler handler;

	public b(Handler handler) {
		this.handler = handler;
	}

	public void a(final String url, final UrlEncodedFormEntity entity) {
		new Thread(new Runnable() {
			public void run() {
				int status = -1;
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
					OutputStream out = conn.getOutputStream();
					entity.writeTo(out);
					out.close();
					status = conn.getResponseCode();
				} catch (Exception e) {
					status = -1;
				} finally {
					if (conn != null) conn.disconnect();
				}
				handler.sendEmptyMessage(status);
			}
		}).start();
	}
}
