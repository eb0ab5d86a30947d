/*
 * Changes ImageFileAdapter in two ways. The count equals the number of selected files, so the grid
 * has no extra add cell. Tapping an image uses the inherited behavior when deletion is allowed,
 * and otherwise opens ImageActivity as a plain viewer.
 */
package cn.com.minovio.child.module;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

/**
 * 已选本地图片的九宫格（没有"添加"格子，添加由页面上的按钮完成）
 * 点击图片：可删除时打开 DeleteImageActivity（requestCode 1，返回 RESULT_CODE_DELETE_CHANGED 和 fileList），否则打开大图
 */
public class ImageFileNoAddAdapter extends ImageFileAdapter {
	/**
	 * Same value as the inherited REQUEST_CODE, exposed under this name so callers can match it in
	 * onActivityResult.
	 */
	public static final int REQUEST_CODE_DELETE = REQUEST_CODE;

	/**
	 * False by default, so the grid only views images until setCanDelete(true) is called.
	 */
	private boolean canDelete;

	public ImageFileNoAddAdapter(Activity activity, int res) {
		super(activity, res);
	}

	public void setCanDelete(boolean canDelete) {
		this.canDelete = canDelete;
	}

	@Override
	public int getCount() {
		return getFileList().size();
	}

	@Override
	protected void openImage(int position, ArrayList<String> urlList) {
		if (canDelete) {
			super.openImage(position, urlList);
		} else {
			Intent intent = new Intent(activity, ImageActivity.class);
			intent.putExtra("urlList", urlList);
			intent.putExtra("index", position);
			activity.startActivity(intent);
		}
	}
}
