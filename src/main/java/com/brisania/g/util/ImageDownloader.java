/*
 * Image loader. download() records which URL each view now wants and serves a cached bitmap at
 * once. Otherwise it starts a FetchImageTask, whose result is cached and shown only if the view
 * still wants that URL.
 */
package com.brisania.g.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.brisania.g.handler.FetchImageTask;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads an image URL into an ImageView off the main thread, with a small in-memory cache. A
 * recycled view shows only the image last asked for it; a failed download leaves the view as it
 * was. All state is touched on the main thread only.
 */
public class ImageDownloader {
	private static final int CACHE_SIZE = 40;

	/**
	 * The map is access-ordered, so a hit counts as a use; adding the 41st entry drops the least
	 * recently used one.
	 */
	private static final Map<String, Bitmap> cache = new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
			return size() > CACHE_SIZE;
		}
	};

	/**
	 * Weak keys let a discarded view's entry disappear without being removed here.
	 */
	private static final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();

	public void download(final String url, final ImageView view) {
		wanted.put(view, url);
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
			return;
		}
		new FetchImageTask() {
			@Override
			protected void onPostExecute(Bitmap result) {
				if (result == null)
					return;
				cache.put(url, result);
				if (url.equals(wanted.get(view)))
					view.setImageBitmap(result);
			}
		}.execute(url);
	}
}
