/*
 * Shrinks images before upload so that the longer side is at most 1280 pixels, and writes them as
 * JPEG at quality 80. getResizeFiles keeps the input order and writes each result under a
 * per-module resize folder, named from a timestamp and an index. It falls back to the original
 * file whenever resize returns null. resize first reads only the bounds, then decodes with a
 * power-of-two sample size, then scales the rest of the way.
 */
package cn.com.minovio.child.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.com.minovio.child.Helper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 上传前压缩图片：长边不超过 MAX_SIZE，存为 JPEG
 */
public class CropUtils {

	private static final int MAX_SIZE = 1280;
	private static final int QUALITY = 80;

	/**
	 * 压缩后的文件放在 /sdcard/child/{module}/resize/ 下，无法解码的文件原样返回
	 */
	public static List<File> getResizeFiles(List<File> files, String module) {
		List<File> result = new ArrayList<File>();
		File dir = new File(Helper.getRootPath() + "/" + module + "/resize");
		dir.mkdirs();
		for (int i = 0; i < files.size(); i++) {
			File file = files.get(i);
			// The index keeps names unique when several files are handled within the same
			// millisecond.
			File resized = resize(file, new File(dir, System.currentTimeMillis() + "_" + i + ".jpg"));
			result.add(resized == null ? file : resized);
		}
		return result;
	}

	private static File resize(File file, File target) {
		if (file == null || !file.exists()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		int longSide = Math.max(options.outWidth, options.outHeight);
		if (longSide <= 0) {
			return null;
		}
		int sample = 1;
		// Picks the largest power of two that keeps the decoded long side at or above 1280: a long
		// side of 5000 gives sample 2 (about 2500 pixels), and 2000 gives sample 1.
		while (longSide / (sample * 2) >= MAX_SIZE) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
		if (bitmap == null) {
			return null;
		}
		// Exact scaling after sampling: 2500 gives 0.512, bringing it down to 1280; an image
		// already within 1280 gets a scale of 1 or more and keeps its size.
		float scale = (float) MAX_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (scale < 1) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
			bitmap.recycle();
			bitmap = scaled;
		}
		try {
			FileOutputStream out = new FileOutputStream(target);
			bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
			out.close();
			return target;
		} catch (Exception e) {
			return null;
		} finally {
			// The bitmap is recycled on every path once compression is done or has failed, since
			// the file, not the bitmap, is what gets returned.
			bitmap.recycle();
		}
	}
}
