/*
 * Shows pictures by url in ImageViews, looking in a process-wide memory cache first, then a file
 * cache, then the network. Misses go to three shared worker threads, which decode a scaled bitmap,
 * store it in memory and post it to the main thread. A weak map holds each view's latest url, so a
 * late result never overwrites a view that was since given another url.
 */
package com.brivatia.lazyload.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.brivatia.lazyload.util.FileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

// Shows pictures from a memory cache, the file cache, or the web (downloaded on worker threads).
public class ImageLoader {
	private static final int MAX_SIZE = 400;
	/**
	 * Static, so every ImageLoader shares it; the budget is an eighth of the maximum heap, counted
	 * in bitmap bytes.
	 */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/**
	 * Daemon threads do not keep the process alive.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r);
			t.setDaemon(true);
			return t;
		}
	});
	/**
	 * Weak keys let views that are gone be collected; the value is the url last asked for.
	 */
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, final ImageView imageView, final boolean onlyFromCache) {
		// Recorded before the cache lookup, so any pending task for an older url on this view is
		// skipped.
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		executor.execute(new Runnable() {
			public void run() {
				// Skipped when the view was given another url meanwhile.
				if (!url.equals(imageViews.get(imageView))) return;
				// The cache file is named by the url's hashCode inside FileManager's save folder.
				File file = new File(FileManager.getSaveFilePath(), String.valueOf(url.hashCode()));
				Bitmap bitmap = decode(file);
				// With onlyFromCache set, a missing file is not downloaded and the view keeps its
				// null picture.
				if (bitmap == null && !onlyFromCache && download(url, file)) bitmap = decode(file);
				if (bitmap == null) return;
				// Cached even if the view has moved on, so the url shows at once next time.
				memoryCache.put(url, bitmap);
				final Bitmap shown = bitmap;
				handler.post(new Runnable() {
					public void run() {
						// Checked again on the main thread, because the view may have been reused
						// while decoding.
						if (url.equals(imageViews.get(imageView))) imageView.setImageBitmap(shown);
					}
				});
			}
		});
	}

	private static boolean download(String url, File file) {
		file.getParentFile().mkdirs();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) != -1;) out.write(buf, 0, n);
			} finally {
				// The connection is closed whether copying succeeds or fails.
				conn.disconnect();
			}
			return true;
		} catch (Exception e) {
			// Removes a partial file so a later decode does not read a broken picture.
			file.delete();
			return false;
		}
	}

	// Decodes with a power-of-two sample size so the larger side is at most MAX_SIZE.
	private static Bitmap decode(File file) {
		if (!file.exists()) return null;
		BitmapFactory.Options o = new BitmapFactory.Options();
		// The first pass reads only the size and allocates no pixels.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), o);
		int scale = 1;
		while (Math.max(o.outWidth, o.outHeight) / scale > MAX_SIZE) scale *= 2;
		// Fresh options, so the second decode loads the pixels.
		o = new BitmapFactory.Options();
		o.inSampleSize = scale;
		return BitmapFactory.decodeFile(file.getPath(), o);
	}
}
