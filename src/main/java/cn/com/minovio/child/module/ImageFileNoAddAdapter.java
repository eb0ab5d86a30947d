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
import cn.com.minovio.child.util.UIUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 已选本地图片的九宫格（没有"添加"格子，添加由页面上的按钮完成）
 * 点击图片：可删除时打开 DeleteImageActivity（requestCode 1，返回 RESULT_CODE_DELETE_CHANGED 和 fileList），否则打开大图
 */
public class ImageFileNoAddAdapter extends BaseAdapter {
	public static final int REQUEST_CODE_DELETE = 1;

	private Activity activity;
	private LayoutInflater layoutInflater;
	private int res;
	private boolean canDelete;
	private List<File> fileList = new ArrayList<File>();

	private DisplayImageOptions options = UIUtils.getDefaultImageOption(R.drawable.placeholder, true, false);

	public ImageFileNoAddAdapter(Activity activity, int res) {
		this.activity = activity;
		this.layoutInflater = LayoutInflater.from(activity);
		this.res = res;
	}

	public void setCanDelete(boolean canDelete) {
		this.canDelete = canDelete;
	}

	public List<File> getFileList() {
		if (fileList == null) {
			fileList = new ArrayList<File>();
		}
		return fileList;
	}

	public void setFileList(List<File> fileList) {
		this.fileList = new ArrayList<File>(fileList);
	}

	@Override
	public int getCount() {
		return getFileList().size();
	}

	@Override
	public Object getItem(int position) {
		return getFileList().get(position);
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
		ImageLoader.getInstance().displayImage(Uri.fromFile(getFileList().get(position)).toString(), holder.imageView, options);
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> urlList = new ArrayList<String>();
				for (File file : getFileList()) {
					urlList.add(Uri.fromFile(file).toString());
				}
				if (canDelete) {
					Intent intent = new Intent(activity, DeleteImageActivity.class);
					intent.putExtra("fileList", new ArrayList<File>(getFileList()));
					intent.putExtra("urlList", urlList);
					intent.putExtra("index", position);
					activity.startActivityForResult(intent, REQUEST_CODE_DELETE);
				} else {
					Intent intent = new Intent(activity, ImageActivity.class);
					intent.putExtra("urlList", urlList);
					intent.putExtra("index", position);
					activity.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		public ImageView imageView;
	}
}
