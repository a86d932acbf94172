/*
 * Stand-in for the outside library afinal (net.tsz.afinal.FinalBitmap), which no registry serves.
 * Written from the app's calls: FinalBitmap.create(Context) and display(View, String urlOrPath).
 */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads an image from an http(s) URL or a local file path off the main thread and shows it on the
 * main thread. Images fetched over http are kept in a small in-memory cache shared by all instances;
 * local files are read again each time, since the app rewrites some of them (its avatar file).
 * URLs go through {@link FinalHttp#rewriteUrl} (the {@code cydanex.server} setting).
 */
public class FinalBitmap {
	private static final int MAX_SIDE = 1024;
	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private static final ExecutorService LOADER = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "FinalBitmap");
			t.setDaemon(true);
			return t;
		}
	});
	/** The last source asked for each view (main thread only), so a recycled row keeps the latest. */
	private static final Map<View, String> PENDING = new WeakHashMap<View, String>();
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private FinalBitmap() {
	}

	/** The cache is in memory and shared, so the context is not needed. */
	public static FinalBitmap create(Context context) {
		return new FinalBitmap();
	}

	/** Shows the image at {@code uri} (http/https URL or local file path) in the view; a null view is ignored. */
	public void display(final View view, String uri) {
		if (view == null || uri == null || uri.length() == 0) {
			return;
		}
		final String source = FinalHttp.rewriteUrl(uri);
		final boolean remote = isRemote(source);
		PENDING.put(view, source);
		Bitmap cached = remote ? CACHE.get(source) : null;
		if (cached != null) {
			show(view, cached);
			return;
		}
		LOADER.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(source, remote);
				if (bitmap == null) {
					return;
				}
				if (remote) {
					CACHE.put(source, bitmap);
				}
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						if (source.equals(PENDING.get(view))) {
							PENDING.remove(view);
							show(view, bitmap);
						}
					}
				});
			}
		});
	}

	private static void show(View view, Bitmap bitmap) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		} else {
			view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
		}
	}

	private static boolean isRemote(String source) {
		String s = source.toLowerCase();
		return s.startsWith("http://") || s.startsWith("https://");
	}

	private static Bitmap load(String source, boolean remote) {
		HttpURLConnection conn = null;
		try {
			InputStream in;
			if (remote) {
				conn = (HttpURLConnection) new URL(source).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				in = conn.getInputStream();
			} else {
				in = new FileInputStream(source);
			}
			byte[] data = FinalHttp.readBytes(in);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			int sample = 1;
			while (opts.outWidth / (sample * 2) >= MAX_SIDE || opts.outHeight / (sample * 2) >= MAX_SIDE) {
				sample *= 2;
			}
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
