/*
 * Feeds a grid of picked local image files plus one trailing add cell, shown while fewer than
 * MAX_NUM files are held. Tapping a file cell opens the viewer through openImage, and tapping the
 * add cell starts CaptureImageActivity, asking for at most the number of free places. Both screens
 * are launched from the Activity with REQUEST_CODE. setFileList stores a copy of the list it is
 * given without refreshing, so the caller must call notifyDataSetChanged afterwards.
 */
package cn.com.minovio.child.module;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.minovio.child.R;
import cn.com.minovio.child.component.CaptureImageActivity;
import cn.com.minovio.child.util.UIUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 发布页的图片九宫格：已选本地图片，最后一格为"添加"
 * 添加：打开 CaptureImageActivity（requestCode 1，返回 resultCode 1 和 fileList）
 * 点击图片：打开 DeleteImageActivity（requestCode 1，返回 RESULT_CODE_DELETE_CHANGED 和 fileList）
 */
public class ImageFileAdapter extends BaseAdapter {
	public static final int REQUEST_CODE = 1;
	/**
	 * Caps the grid, and also sets how many images are requested from CaptureImageActivity in the
	 * "num" extra.
	 */
	private static final int MAX_NUM = 9;
	private static final int IMAGE_W = 800;
	private static final int IMAGE_H = 800;

	protected Activity activity;
	private LayoutInflater layoutInflater;
	private int res;
	private boolean showOriginal = true;
	private List<File> fileList = new ArrayList<File>();

	private DisplayImageOptions options = UIUtils.getDefaultImageOption(R.drawable.placeholder, true, false);

	public ImageFileAdapter(Activity activity, int res) {
		this.activity = activity;
		this.layoutInflater = LayoutInflater.from(activity);
		this.res = res;
	}

	public void setShowOriginal(boolean showOriginal) {
		this.showOriginal = showOriginal;
	}

	public List<File> getFileList() {
		if (fileList == null) {
			fileList = new ArrayList<File>();
		}
		return fileList;
	}

	public void setFileList(List<File> fileList) {
		// Copies the list, so later changes to the caller's list leave the grid unchanged.
		this.fileList = new ArrayList<File>(fileList);
	}

	@Override
	public int getCount() {
		int size = getFileList().size();
		// Example: 3 files give 4 cells, the last being the add cell; 9 files give 9 cells and no
		// add cell.
		return size < MAX_NUM ? size + 1 : size;
	}

	@Override
	public Object getItem(int position) {
		// The add cell's position equals the file count, so it has no item and yields null.
		return position < getFileList().size() ? getFileList().get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(res, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (position < getFileList().size()) {
			ImageLoader.getInstance().displayImage(Uri.fromFile(getFileList().get(position)).toString(), holder.imageView, options);
			// A recycled view may have been the add cell, so its description is cleared here; the
			// click listener is likewise replaced on every bind.
			holder.imageView.setContentDescription(null);
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ArrayList<String> urlList = new ArrayList<String>();
					for (File file : getFileList()) {
						urlList.add(Uri.fromFile(file).toString());
					}
					openImage(position, urlList);
				}
			});
		} else {
			// Stops any load still pending for a recycled view, so a late image cannot cover the
			// add icon.
			ImageLoader.getInstance().cancelDisplayTask(holder.imageView);
			holder.imageView.setImageResource(R.drawable.ic_add_image);
			holder.imageView.setContentDescription(activity.getString(R.string.course_add_picture));
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, CaptureImageActivity.class);
					intent.putExtra("w", IMAGE_W);
					intent.putExtra("h", IMAGE_H);
					intent.putExtra("custom", false);
					intent.putExtra("module", "weibo");
					// Example: with 4 files held, the capture screen may return at most 5 more.
					intent.putExtra("num", MAX_NUM - getFileList().size());
					intent.putExtra("isShowOriginal", showOriginal);
					activity.startActivityForResult(intent, REQUEST_CODE);
				}
			});
		}
		return convertView;
	}

	/**
	 * 点击图片：打开 DeleteImageActivity（requestCode 1，返回 RESULT_CODE_DELETE_CHANGED 和 fileList）
	 */
	protected void openImage(int position, ArrayList<String> urlList) {
		Intent intent = new Intent(activity, DeleteImageActivity.class);
		// Copied into an ArrayList because putExtra needs a Serializable type and the field is
		// declared as List.
		intent.putExtra("fileList", new ArrayList<File>(getFileList()));
		intent.putExtra("urlList", urlList);
		intent.putExtra("index", position);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	class ViewHolder {
		public ImageView imageView;
	}
}
