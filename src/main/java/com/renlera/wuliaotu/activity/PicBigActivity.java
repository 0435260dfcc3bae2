/*
 * Shows one picture at the full display width, with its address and size taken from the launching
 * intent. The ImageView is sized to keep the picture's aspect ratio, then filled from a static
 * soft-reference cache or, once loaded, by the AsyncImageLoader callback.
 */
package com.renlera.wuliaotu.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renlera.wuliaotu.R;
import com.renlera.wuliaotu.util.AsyncImageLoader;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class PicBigActivity extends Activity implements View.OnClickListener {
	private ImageView ivPicBig;
	private String picAddress;
	public static Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	public static int maxSize = 15;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pic_big_layout);
		// The caller must supply picAddress, picW and picH as intent extras.
		picAddress=getIntent().getStringExtra("picAddress");
		Display display = getWindowManager().getDefaultDisplay();
		itemWidth = display.getWidth();
		findView();
		fillData();
	}

	private void findView() {
		ivPicBig = (ImageView) findViewById(R.id.ivPicBig);
		ivPicBig.setOnClickListener(this);
	}
	
	int itemWidth;

	private void fillData() {
		int MyWidth = getIntent().getIntExtra("picW", 0);
		int MyHeight = getIntent().getIntExtra("picH", 0);
		// Float maths keeps the aspect ratio before truncating: a 400x300 picture on a 1080 pixel
		// display gets 300*1080/400 = 810.
		int realHeight = (int) ((float) MyHeight * itemWidth / MyWidth);
		ivPicBig.setLayoutParams(new LinearLayout.LayoutParams(
				itemWidth, realHeight));
		// The address is the tag so the callback can match this view.
		ivPicBig.setTag(picAddress);
		Drawable cacheDrawable = AsyncImageLoader.getInstance()
				.loadSoftDrawable(imageCache, maxSize,picAddress,
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
									// findViewWithTag also checks the view itself, so this returns
									// ivPicBig only while its tag still equals the loaded URL.
									ImageView imageView = (ImageView) ivPicBig
											.findViewWithTag(imageUrl);

									if (imageView != null) {
										if (imageDrawable != null) {
											imageView.setImageDrawable(imageDrawable);
										} else {
											imageView.setImageDrawable(null);
										}
									}
							}
						});
		if (cacheDrawable != null) {
			ivPicBig.setImageDrawable(cacheDrawable);
		} else {
			ivPicBig.setImageDrawable(null);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

}
