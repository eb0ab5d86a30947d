/*
 * Builds the intents for picking an image from the gallery or taking a photo, then turns the
 * result back into a local file path for web page uploads. A photo is written to a timestamped
 * file under the upload directory. To find that file again, retrievePath needs the same intent
 * object that takeBigPicture returned.
 */
package cn.com.minovio.child.widget;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import cn.com.minovio.child.Helper;

import java.io.File;

/**
 * 网页上传文件用：从相册选图、拍照，并取回图片的本地路径
 */
public class ImageUtil {

	/** 拍照图片存放的目录 */
	public static String getDirPath() {
		return Helper.getRootPath() + "/upload";
	}

	/** 从相册选择图片 */
	public static Intent choosePicture() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		// The chooser has a null title, so the system default title is shown.
		return Intent.createChooser(intent, null);
	}

	/** 拍照，原图存入getDirPath()下的新文件 */
	public static Intent takeBigPicture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Names the file after the current time in milliseconds. The upload directory is not
		// created here.
		File file = new File(getDirPath(), System.currentTimeMillis() + ".jpg");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		return intent;
	}

	/**
	 * 取回图片路径：相册返回的data中的Uri，或拍照时source中指定的输出文件
	 */
	public static String retrievePath(Context context, Intent source, Intent data) {
		String path = null;
		// A gallery result carries its Uri in data. That path is tried first.
		if (data != null && data.getData() != null) {
			path = getPath(context, data.getData());
		}
		// Falls back to the output file named in the capture intent. This covers cameras that
		// return no data, or a Uri that cannot be resolved.
		if (path == null && source != null) {
			Uri uri = source.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			if (uri != null) {
				path = uri.getPath();
			}
		}
		return path;
	}

	private static String getPath(Context context, Uri uri) {
		// A file Uri already holds the path, so no query is needed.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		// Queries the MediaStore DATA column for content Uris. With no cursor or no row, the
		// result is null.
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}
}
