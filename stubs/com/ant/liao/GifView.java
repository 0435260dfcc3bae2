/*
 * Stand-in for the GifView library jar (com.ant.liao.GifView), which no package registry serves.
 * Written from the app's own calls only (PicDetialActivity): it shows the GIF's first frame,
 * without animation, at the size given by setShowDimension.
 */
package com.ant.liao;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

public class GifView extends View {

	/** How the frames are drawn while decoding; the stand-in only shows the first frame. */
	public enum GifImageType {
		COVER
	}

	private GifImageType imageType = GifImageType.COVER;
	private int showWidth = -1;
	private int showHeight = -1;
	private Bitmap frame;
	private final Rect dst = new Rect();

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setGifImageType(GifImageType type) {
		this.imageType = type;
	}

	/** Shows the image at this size (pixels); may be called from any thread. */
	public void setShowDimension(final int width, final int height) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				showWidth = width;
				showHeight = height;
				requestLayout();
				invalidate();
			}
		});
	}

	/**
	 * Decodes the GIF's first frame from the stream on the calling thread (the app calls it from a
	 * background thread) and shows it on the main thread. The stream is left open for the caller.
	 */
	public void setGifImage(InputStream is) {
		final Bitmap bitmap = BitmapFactory.decodeStream(is);
		runOnMain(new Runnable() {
			@Override
			public void run() {
				frame = bitmap;
				requestLayout();
				invalidate();
			}
		});
	}

	private void runOnMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = showWidth;
		int h = showHeight;
		if (w <= 0 || h <= 0) {
			w = frame == null ? 1 : frame.getWidth();
			h = frame == null ? 1 : frame.getHeight();
		}
		setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Bitmap bitmap = frame;
		if (bitmap == null) {
			return;
		}
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int w = showWidth > 0 ? showWidth : bitmap.getWidth();
		int h = showHeight > 0 ? showHeight : bitmap.getHeight();
		dst.set(left, top, left + w, top + h);
		canvas.drawBitmap(bitmap, null, dst, null);
	}

}
