/*
 * Background image download: one GET with 10-second connect and read timeouts, decoded through
 * FlushedInputStream. Callers override onPostExecute to use the Bitmap.
 */
package com.brisania.g.handler;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.brisania.g.util.FlushedInputStream;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads urls[0] and decodes it; the result is null on any failure.
 */
public class FetchImageTask extends AsyncTask<String, Void, Bitmap> {
	@Override
	protected Bitmap doInBackground(String... urls) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(urls[0]).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(new FlushedInputStream(in));
			} finally {
				// Closed in finally, so the stream is released even when decoding throws.
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
