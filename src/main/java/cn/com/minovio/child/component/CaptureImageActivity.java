/*
 * Shows the device's gallery images in a grid whose last cell opens the camera, lets the user pick
 * up to num images, then shrinks or crops them on a background task and hands the files back.
 * onCreate reads the size and routing extras and fills the adapter from a MediaStore query. The
 * done button, a changed selection returned by SelectImageActivity and a camera result all lead
 * into deliver. deliver runs resize per file off the main thread, then onPostExecute routes the
 * list to the static CaptureImageView listener, to an EventBus tag picked by module, or to
 * setResult, and finishes. cameraFile is kept across recreation through the saved state bundle.
 */
package cn.com.minovio.child.component;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.minovio.child.BaseActivity;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.R;
import cn.com.minovio.child.module.SelectImageActivity;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 选图界面：相册图片网格（{@link CaptureImageAdapter}，最后一格是拍照），最多选 num 张，
 * 点"完成"或拍照后把图片按 w×h 缩小（custom=true 时按 w×h 居中裁剪），再交给调用者：
 * <ul>
 * <li>从 {@link CaptureImageView} 打开时，它的 OnCaptureListener：逐个回调 onCapture(path)</li>
 * <li>module "upload_img" / "school_upload_img"（不等结果启动）：EventBus 发出 List&lt;File&gt;，
 * tag 为 {@link #TAG_UPLOAD} / {@link #TAG_UPLOAD_SCHOOL}</li>
 * <li>其他：setResult(1)，extra "fileList"（List&lt;File&gt;）和 "file"（第一张）</li>
 * </ul>
 * 输入 extra："w"、"h"（像素）、"custom"（是否裁剪）、"module"、"num"（最多张数，默认1）、"isShowOriginal"
 */
public class CaptureImageActivity extends BaseActivity {
	/**
	 * Result code sent with the fileList and file extras, used only when no listener is set and
	 * module is neither upload value.
	 */
	public static final int RESULT_CAPTURED = 1;
	/**
	 * EventBus tags under which deliver posts the processed List<File> for the upload_img and
	 * school_upload_img modules; subscribers must use these exact strings.
	 */
	public static final String TAG_UPLOAD = "cn.com.minovio.child.component.CaptureImageActivity_upload";
	public static final String TAG_UPLOAD_SCHOOL = "cn.com.minovio.child.component.CaptureImageActivity_upload_school";

	/**
	 * Request code for the camera intent; onActivityResult tells it apart from REQUEST_SELECT by
	 * this value.
	 */
	private static final int REQUEST_CAMERA = 1;
	// CaptureImageAdapter 打开 SelectImageActivity 用的 requestCode
	private static final int REQUEST_SELECT = 1000;
	/**
	 * Authority handed to FileProvider on API 24 and later; it has to match the app's declared
	 * provider for getUriForFile to succeed.
	 */
	private static final String FILE_PROVIDER = "cn.com.minovio.fileprovider";

	/**
	 * Target size in pixels, 800 by default; resize fits images inside it or, when custom is set,
	 * crops them to exactly this size.
	 */
	private int w;
	private int h;
	private boolean custom;
	private String module;
	private int num;
	/**
	 * Copied from the static CaptureImageView.captureListener at creation; when non-null it takes
	 * priority over every other delivery route in onPostExecute.
	 */
	private CaptureImageView.OnCaptureListener listener;

	private CaptureImageAdapter adapter;
	private TextView doneTv;
	/**
	 * File the camera is asked to write into; null until takePhoto runs, and restored from saved
	 * state after recreation.
	 */
	private File cameraFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_image);
		Intent intent = getIntent();
		w = intent.getIntExtra("w", 800);
		h = intent.getIntExtra("h", 800);
		custom = intent.getBooleanExtra("custom", false);
		module = intent.getStringExtra("module");
		if (module == null) {
			module = "capture";
		}
		// Clamped so a missing, zero or negative extra still allows one image.
		num = Math.max(1, intent.getIntExtra("num", 1));
		// Read once here; onDestroy clears the static only when the activity is really finishing,
		// so a rotation leaves it for the recreated instance.
		listener = CaptureImageView.captureListener;
		// The camera app can outlive this activity instance; restoring the path lets
		// onActivityResult still find the photo it wrote.
		if (savedInstanceState != null && savedInstanceState.getString("cameraFile") != null) {
			cameraFile = new File(savedInstanceState.getString("cameraFile"));
		}

		((TextView) findViewById(R.id.head_title)).setText("相册");
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		doneTv = (TextView) findViewById(R.id.done);
		doneTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty selection keeps the screen open with a hint instead of delivering an
				// empty list.
				List<File> files = adapter.getSelectedList();
				if (files.isEmpty()) {
					showToast("请选择图片");
					return;
				}
				// Files are passed on untouched only when not cropping and the user ticked the
				// original option in the adapter.
				deliver(files, !custom && adapter.isOriginalPic());
			}
		});

		// The third listener is fired by the camera cell; num caps how many images the adapter
		// lets the user select.
		adapter = new CaptureImageAdapter(this, R.layout.capture_image_item, num, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhoto();
			}
		});
		// 裁剪时没有"原图"可选；调用者也可用 extra "isShowOriginal" 关掉
		adapter.setShowOriginal(!custom && intent.getBooleanExtra("isShowOriginal", true));
		// The adapter gets path strings, newest first, as built by queryImages.
		adapter.setList(queryImages());
		GridView grid = (GridView) findViewById(R.id.grid);
		grid.setAdapter(adapter);

		// Registered before the first refresh so refreshDoneState also receives the adapter's
		// selection-change posts; unregistered again in onDestroy.
		EventBus.getDefault().register(this);
		// Sets the initial label from the current count and disables the button until the adapter
		// reports a selection.
		refreshDoneState(false);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		// Only a real finish drops the shared listener; a configuration change keeps it for the
		// new instance.
		if (isFinishing()) {
			CaptureImageView.captureListener = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (cameraFile != null) {
			outState.putString("cameraFile", cameraFile.getPath());
		}
	}

	/**
	 * 选中的图片数量变化时（CaptureImageAdapter 发出）刷新"完成"按钮
	 */
	@Subscriber(tag = "cn.com.minovio.child.component.broadcast_refresh_btn_state")
	public void refreshDoneState(Boolean hasSelected) {
		// The label reads count over num, e.g. 2 selected with num 9 gives 完成(2/9); with nothing
		// selected it is just 完成.
		int count = adapter.getSelectedList().size();
		// Enabled state follows the event's flag, not the count computed above.
		doneTv.setEnabled(hasSelected);
		doneTv.setText(count > 0 ? "完成(" + count + "/" + num + ")" : "完成");
	}

	/**
	 * 相册里的图片路径，最新的在前
	 */
	private List<String> queryImages() {
		List<String> list = new ArrayList<String>();
		// Only the DATA column, the file path, is fetched, sorted by modification time descending.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " desc");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				// Rows whose file is gone from disk are skipped so the grid never holds a dead
				// path.
				if (path != null && new File(path).exists()) {
					list.add(path);
				}
			}
			cursor.close();
		}
		return list;
	}

	private File getOutputDir() {
		// Each module gets its own folder under the app root, so camera shots and resized files of
		// different callers stay apart; mkdirs is tried only when the folder is missing.
		File dir = new File(Helper.getRootPath() + "/capture/" + module);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	private void takePhoto() {
		// The timestamp gives each shot a new file; the field is overwritten, so only the latest
		// shot is tracked.
		cameraFile = new File(getOutputDir(), "camera_" + System.currentTimeMillis() + ".jpg");
		Uri uri;
		if (Build.VERSION.SDK_INT >= 24) {
			uri = FileProvider.getUriForFile(this, FILE_PROVIDER, cameraFile);
		} else {
			uri = Uri.fromFile(cameraFile);
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		// Lets the camera app write into the content URI it is given.
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		try {
			startActivityForResult(intent, REQUEST_CAMERA);
		} catch (ActivityNotFoundException e) {
			showToast("没有可用的相机");
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
			// A cancelled or failed capture leaves a missing or empty file and is ignored; a real
			// shot is always resized, never passed as original.
			if (cameraFile != null && cameraFile.exists() && cameraFile.length() > 0) {
				List<File> files = new ArrayList<File>();
				files.add(cameraFile);
				deliver(files, false);
			}
		} else if (requestCode == REQUEST_SELECT && resultCode == SelectImageActivity.RESULT_CODE_SELECT_CHANGED
				&& data != null) {
			// 大图预览里改了选择
			Set<Integer> selectedSet = (Set<Integer>) data.getSerializableExtra("newSelectedSet");
			// The preview returns its selection as a set of grid positions, which replaces the
			// adapter's own.
			if (selectedSet != null) {
				adapter.setSelectedSet(selectedSet);
			}
			adapter.setOriginalPic(data.getBooleanExtra("isOriginalPic", false));
			adapter.notifyDataSetChanged();
			// isBackClicked defaults to true, so the preview triggers delivery only when it
			// explicitly sends false and something is still selected.
			if (!data.getBooleanExtra("isBackClicked", true) && !adapter.getSelectedList().isEmpty()) {
				deliver(adapter.getSelectedList(), !custom && adapter.isOriginalPic());
			}
		}
	}

	/**
	 * 在后台缩放/裁剪后交给调用者，然后关闭
	 */
	private void deliver(final List<File> files, final boolean original) {
		// Disabled first so another tap cannot start a second task while resizing runs.
		doneTv.setEnabled(false);
		new AsyncTask<Void, Void, List<File>>() {
			@Override
			protected List<File> doInBackground(Void... params) {
				// In original mode the input list is returned as it is and no files are written.
				if (original) {
					return files;
				}
				List<File> result = new ArrayList<File>();
				for (int i = 0; i < files.size(); i++) {
					try {
						// The index goes into the output name so files written within the same
						// millisecond do not collide.
						result.add(resize(files.get(i), i));
					} catch (IOException e) {
						e.printStackTrace();
						// A failing resize falls back to the source file, so the result keeps one
						// entry per input, in input order.
						result.add(files.get(i));
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(List<File> result) {
				// Routing order: listener first, then the two upload modules by exact name,
				// otherwise an activity result.
				if (listener != null) {
					for (File file : result) {
						listener.onCapture(file.getPath());
					}
				} else if ("upload_img".equals(module)) {
					EventBus.getDefault().post(result, TAG_UPLOAD);
				} else if ("school_upload_img".equals(module)) {
					EventBus.getDefault().post(result, TAG_UPLOAD_SCHOOL);
				} else {
					Intent data = new Intent();
					data.putExtra("fileList", (Serializable) result);
					// Every caller passes a non-empty list, so there is always a first entry to
					// put under the file extra.
					data.putExtra("file", result.get(0));
					setResult(RESULT_CAPTURED, data);
				}
				// The activity closes after every route, including the listener and EventBus ones.
				finish();
			}
		}.execute();
	}

	/**
	 * 缩小到 w×h 以内（custom 时缩放到盖满 w×h 再居中裁剪成 w×h），存成 jpg
	 */
	private File resize(File src, int index) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// First pass decodes only the bounds, giving the source size without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(src.getPath(), options);
		int srcW = options.outWidth;
		int srcH = options.outHeight;
		// An image whose size cannot be read, or a non-positive target, leaves the source file as
		// the result.
		if (srcW <= 0 || srcH <= 0 || w <= 0 || h <= 0) {
			return src;
		}
		// Fitting takes the smaller ratio so both sides end inside w×h; cropping takes the larger
		// so both sides cover it. A 4000×3000 photo with w=h=800 gives min(0.2, 0.267)=0.2, i.e.
		// 800×600, when fitting, and 0.267, i.e. 1067×800, when cropping.
		float scale = custom ? Math.max((float) w / srcW, (float) h / srcH)
				: Math.min((float) w / srcW, (float) h / srcH);
		// Fitting never enlarges: an image already inside w×h is returned unchanged.
		if (!custom && scale >= 1f) {
			return src;
		}
		int sample = 1;
		// Doubles the sample while a further halving would still stay at or above the target on
		// both sides. For 4000×3000 at scale 0.2 (target 800×600): 2000≥800 and 1500≥600 gives 2,
		// 1000≥800 and 750≥600 gives 4, then 500<800 stops, so a 1000×750 bitmap is decoded.
		while (srcW / (sample * 2) >= srcW * scale && srcH / (sample * 2) >= srcH * scale) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(src.getPath(), options);
		if (bitmap == null) {
			return src;
		}
		// The final size comes from the original dimensions, not the subsampled bitmap, and is at
		// least one pixel per side.
		int dstW = Math.max(1, Math.round(srcW * scale));
		int dstH = Math.max(1, Math.round(srcH * scale));
		if (custom) {
			// Rounding can leave a side one pixel short of w or h; raising it keeps the crop
			// rectangle inside the bitmap.
			dstW = Math.max(dstW, w);
			dstH = Math.max(dstH, h);
		}
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, dstW, dstH, true);
		if (custom) {
			// Cuts out the centre: for 1067×800 with w=h=800 the x offset is (1067-800)/2=133 and
			// y is 0.
			scaled = Bitmap.createBitmap(scaled, (dstW - w) / 2, (dstH - h) / 2, w, h);
		}
		File out = new File(getOutputDir(), "IMG_" + System.currentTimeMillis() + "_" + index + ".jpg");
		FileOutputStream fos = new FileOutputStream(out);
		try {
			// JPEG at quality 85; the stream is closed even if compress throws.
			scaled.compress(Bitmap.CompressFormat.JPEG, 85, fos);
		} finally {
			fos.close();
		}
		return out;
	}
}
