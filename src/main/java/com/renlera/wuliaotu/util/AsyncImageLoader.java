package com.renlera.wuliaotu.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 异步加载网络图片。每个界面自己给一个软引用缓存和它的容量；
 * 缓存只在主线程里读写，回调也在主线程里执行。
 */
public class AsyncImageLoader {

	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;

	private static AsyncImageLoader instance;

	/** 后台下载线程，守护线程，不会拦住进程退出 */
	private final ExecutorService executor = Executors.newFixedThreadPool(3,
			new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "AsyncImageLoader");
					t.setDaemon(true);
					return t;
				}
			});

	public interface ImageCallback {
		/**
		 * 在主线程调用；加载失败时 imageDrawable 为 null。
		 */
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	private AsyncImageLoader() {
	}

	public static synchronized AsyncImageLoader getInstance() {
		if (instance == null) {
			instance = new AsyncImageLoader();
		}
		return instance;
	}

	/**
	 * 缓存里有就立即返回；否则返回 null，在后台下载，放进缓存（最多 maxSize 个），
	 * 然后在主线程回调 callback。
	 */
	public Drawable loadSoftDrawable(final Map<String, SoftReference<Drawable>> imageCache,
			final int maxSize, final String imageUrl, final ImageCallback callback) {
		// The cache map is used without locking, so this must be called on the main thread.
		SoftReference<Drawable> ref = imageCache.get(imageUrl);
		if (ref != null) {
			Drawable drawable = ref.get();
			if (drawable != null) {
				return drawable;
			}
			// 已被回收，重新下载
			imageCache.remove(imageUrl);
		}
		// Each miss starts its own download. Callers show a placeholder for null and redraw in the
		// callback.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Drawable drawable = loadImageFromUrl(imageUrl);
				// Posting to the main looper keeps cache writes and the callback on the main
				// thread, whichever thread ran the download.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// Failed loads are not cached, so the next call tries again.
						if (drawable != null) {
							putToCache(imageCache, maxSize, imageUrl, drawable);
						}
						if (callback != null) {
							callback.imageLoaded(drawable, imageUrl);
						}
					}
				});
			}
		});
		return null;
	}

	/**
	 * 放进缓存，先清掉已被回收的项，仍然满了就挤掉一项，保证不超过 maxSize。
	 */
	private static void putToCache(Map<String, SoftReference<Drawable>> imageCache,
			int maxSize, String imageUrl, Drawable drawable) {
		// A size of zero or less turns caching off; the callback still gets the image.
		if (maxSize <= 0) {
			return;
		}
		// Removing the same url first means that replacing it never evicts another entry.
		imageCache.remove(imageUrl);
		if (imageCache.size() >= maxSize) {
			Iterator<SoftReference<Drawable>> it = imageCache.values().iterator();
			while (it.hasNext()) {
				if (it.next().get() == null) {
					it.remove();
				}
			}
		}
		Iterator<String> keys = imageCache.keySet().iterator();
		// Evicts in the map's own iteration order until there is room. For example, with maxSize 2
		// and two live entries, one is dropped before adding.
		while (imageCache.size() >= maxSize && keys.hasNext()) {
			keys.next();
			keys.remove();
		}
		imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
	}

	/**
	 * 下载并解码一张图片（走 JVM 的代理设置），失败时返回 null。
	 */
	@SuppressWarnings("deprecation")
	private static Drawable loadImageFromUrl(String imageUrl) {
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			conn = (HttpURLConnection) new URL(imageUrl).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setDoInput(true);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			is = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			if (bitmap == null) {
				return null;
			}
			return new BitmapDrawable(bitmap);
		} catch (Exception e) {
			Log.w("AsyncImageLoader", imageUrl + ": " + e);
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

}
