package com.renlera.wuliaotu.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 本地图片的读取和保存。
 */
public class ImageUtil {

	/** 与 PicPublishActivity 的拍照目录相同 */
	private static final String PICTURE_DIR = "/wuliaotu/";

	/**
	 * 读取图片文件，按比例缩小到不超过 maxWidth x maxHeight（本来就小的不放大）。
	 * 先用 inSampleSize 粗略缩小，再精确缩放到边界内。文件读不出图片时返回 null。
	 */
	public static Bitmap createBitmap(String path, int maxWidth, int maxHeight) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only the size is read and no pixels are loaded.
		decodeFile(path, opts);
		int width = opts.outWidth;
		int height = opts.outHeight;
		// A missing file or a file that is not an image gives no positive size here.
		if (width <= 0 || height <= 0) {
			return null;
		}
		// 缩放到边界内的目标大小
		float scale = Math.min(1f, Math.min((float) maxWidth / width, (float) maxHeight / height));
		int targetW = Math.max(1, (int) (width * scale));
		int targetH = Math.max(1, (int) (height * scale));
		int sample = 1;
		// The decoder rounds inSampleSize to a power of two, so sample doubles while the decoded
		// size stays at or above the target. For example, 4000x3000 into 800x800 gives a target of
		// 800x600 and sample 4; it decodes to 1000x750, then is scaled to 800x600.
		while (width / (sample * 2) >= targetW && height / (sample * 2) >= targetH) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bitmap = decodeFile(path, opts);
		if (bitmap == null) {
			return null;
		}
		if (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, targetW, targetH, true);
			// createScaledBitmap can return the same bitmap, and recycling it then would destroy
			// the result.
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			bitmap = scaled;
		}
		return bitmap;
	}

	/**
	 * 从文件解码；文件打不开时返回 null。
	 */
	private static Bitmap decodeFile(String path, BitmapFactory.Options opts) {
		InputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(path));
			return BitmapFactory.decodeStream(in, null, opts);
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 把图片存成 JPEG，放在外部存储的 wuliaotu 目录下，返回文件路径；失败时返回 null。
	 */
	public static String saveToLocal(Bitmap bitmap) {
		File dir = new File(Environment.getExternalStorageDirectory() + PICTURE_DIR);
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		long time = System.currentTimeMillis();
		File file = new File(dir, "wuliaotu_" + time + ".jpg");
		// Bumps the millisecond stamp until the name is free, so an existing file is never
		// overwritten.
		while (file.exists()) {
			time++;
			file = new File(dir, "wuliaotu_" + time + ".jpg");
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
				out.flush();
				return file.getAbsolutePath();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
		// Reached only when compressing or writing failed; this removes the partial file.
		file.delete();
		return null;
	}

}
