/*
 * Keeps the running Application in a static field so helpers can reach a context without an
 * activity, and creates the single ImageWorker in onCreate. Both are null until the application
 * has been created.
 */
package com.check.library.application;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThisApplication extends Application {
	public static ThisApplication instance;
	public static ImageWorker mImageWorker;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mImageWorker = new ImageWorker();
	}

	/** Fetches images off the main thread, keeps them in memory and sets them on their views. */
	public static class ImageWorker {
		private final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
		private final ExecutorService pool = Executors.newFixedThreadPool(2);
		/**
		 * Built during onCreate on the main thread, so it posts to the main looper, and the cache
		 * is only ever written there.
		 */
		private final Handler handler = new Handler();

		public void loadImage(final String url, final ImageView view) {
			// A reused row may be asked for another image before this one arrives.
			view.setTag(url);
			if (cache.containsKey(url)) {
				view.setImageBitmap(cache.get(url));
				return;
			}
			pool.execute(new Runnable() {
				public void run() {
					try {
						InputStream in = new URL(url).openStream();
						final Bitmap bitmap = BitmapFactory.decodeStream(in);
						in.close();
						handler.post(new Runnable() {
							public void run() {
								cache.put(url, bitmap);
								// A view whose tag changed in the meantime was reused for another
								// URL. The bitmap is still cached but is not shown in that view.
								if (url.equals(view.getTag()))
									view.setImageBitmap(bitmap);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
}
