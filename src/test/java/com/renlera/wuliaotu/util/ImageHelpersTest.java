/*
 * Exercises AsyncImageLoader's soft-reference cache and ImageUtil.createBitmap under Robolectric.
 * A cache hit is expected to return the drawable at once with no callback. A miss returns null,
 * fetches from a local HttpServer and calls back through the main looper, which the tests idle by
 * hand. A failed fetch calls back with null and caches nothing.
 */
package com.renlera.wuliaotu.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes Bitmap.compress write real PNG bytes and decoding report real sizes,
 * which the width and bounds checks rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageHelpersTest {

	/**
	 * JUnit builds a new instance for each test, so every test starts with an empty cache and a
	 * cleared result.
	 */
	private final Map<String, SoftReference<Drawable>> cache = new HashMap<String, SoftReference<Drawable>>();
	/**
	 * Slot 0 holds the url and slot 1 the drawable from the callback; a non-null url marks that
	 * the callback ran.
	 */
	private final Object[] result = new Object[2];

	private final AsyncImageLoader.ImageCallback callback = new AsyncImageLoader.ImageCallback() {
		@Override
		public void imageLoaded(Drawable imageDrawable, String imageUrl) {
			result[0] = imageUrl;
			result[1] = imageDrawable;
		}
	};

	/**
	 * Encodes a blank ARGB bitmap of the given size as PNG; the quality 100 has no effect on
	 * lossless PNG.
	 */
	private static byte[] png(int w, int h) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * Waits up to 1000 rounds of 10 ms, about 10 seconds. Each round idles the main looper so that
	 * callbacks posted there can run while the fetch proceeds in the background.
	 */
	private void awaitCallback() throws InterruptedException {
		for (int i = 0; i < 1000 && result[0] == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertNotNull("callback ran", result[0]);
	}

	@Test
	public void cacheHitReturnsAtOnce() throws Exception {
		Drawable d = new BitmapDrawable(null, Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
		cache.put("http://127.0.0.1:1/hit", new SoftReference<Drawable>(d));
		// Port 1 has no listener, so any fetch would fail. A null url after idling shows that no
		// callback was posted for a hit.
		assertSame(d, AsyncImageLoader.getInstance().loadSoftDrawable(cache, 5, "http://127.0.0.1:1/hit", callback));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(result[0]);
	}

	@Test
	public void loadedImageKeepsCacheWithinMaxSize() throws Exception {
		final byte[] body = png(8, 6);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws java.io.IOException {
				// A fixed Content-Length equal to the body, so the client reads the whole PNG.
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
				ex.close();
			}
		});
		server.start();
		try {
			// Two entries already fill the cache at max size 2. After the load the size must still
			// be 2 and include the new url, so one old entry has to go.
			Drawable old = new BitmapDrawable(null, Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
			cache.put("a", new SoftReference<Drawable>(old));
			cache.put("b", new SoftReference<Drawable>(old));
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/p.png";
			assertNull(AsyncImageLoader.getInstance().loadSoftDrawable(cache, 2, url, callback));
			awaitCallback();
			assertEquals(url, result[0]);
			assertEquals(8, ((Drawable) result[1]).getIntrinsicWidth());
			assertEquals(2, cache.size());
			assertSame(result[1], cache.get(url).get());
		} finally {
			// Stopped in finally so the port is freed even when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void failedLoadCallsBackWithNull() throws Exception {
		// Starts non-null so that a null afterwards proves the callback itself passed null.
		result[1] = "unset";
		assertNull(AsyncImageLoader.getInstance().loadSoftDrawable(cache, 5, "http://127.0.0.1:1/x", callback));
		awaitCallback();
		assertNull(result[1]);
		assertTrue(cache.isEmpty());
	}

	@Test
	public void createBitmapStaysWithinBounds() throws Exception {
		File f = File.createTempFile("wide", ".png");
		FileOutputStream out = new FileOutputStream(f);
		out.write(png(1000, 600));
		out.close();
		// The 1000x600 image must fit within 480x720 while keeping its 5:3 ratio. Width is the
		// tighter limit, so the height is 600 * 480 / 1000 = 288.
		Bitmap b = ImageUtil.createBitmap(f.getPath(), 480, 720);
		assertEquals(480, b.getWidth());
		assertEquals(288, b.getHeight());
		f.delete();
	}

}
