package com.renlera.wuliaotu.util;

import android.graphics.Bitmap;

/**
 * 图片管理：保存列表里图片还没下载好时显示的默认图。
 */
public class BitmapManager {

	private Bitmap defaultBmp;

	/**
	 * Stores the given bitmap as the default image.
	 */
	public BitmapManager(Bitmap def) {
		this.defaultBmp = def;
	}

}
