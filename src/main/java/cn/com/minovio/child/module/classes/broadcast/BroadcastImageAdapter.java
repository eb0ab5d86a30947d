/*
 * Holds a list of image URLs for an AdapterView and shows each one as a full-width image. One of
 * the set methods fills two parallel lists: small URLs (`urlList`) and full-size URLs
 * (`largeUrlList`). Each list is built from a base path, the session's school id, a module and an
 * id. `getView` loads the full-size image synchronously and sizes the row to the screen width at
 * the image's aspect ratio. If that load fails, it falls back to asynchronous display. Tapping an
 * image opens `ImageActivity` with the full-size list and the tapped index. The summed heights of
 * the synchronously loaded bitmaps are kept for `getViewHeight`.
 */
package cn.com.minovio.child.module.classes.broadcast;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.education.OfficialEducation;
import cn.com.minovio.child.module.ImageActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BroadcastImageAdapter extends BaseAdapter {

	/**
	 * Small-image URLs; its size is the row count from `getCount`, and it is what a tap passes
	 * when `largeUrlList` is null.
	 */
	private List<String> urlList;

	private LayoutInflater layoutInflater;
	
	private Context context;
	
	/**
	 * Full-size URLs at the same indexes as `urlList`; `getView` loads from this list, so it must
	 * be set before rows are shown.
	 */
	private List<String> largeUrlList;
	
	/**
	 * Row layout resource; it must contain `R.id.image`, and that view's layout params must be
	 * `LinearLayout.LayoutParams` for the cast in `getView`.
	 */
	private int res;
	
	/**
	 * Running sum of the pixel heights of synchronously loaded bitmaps; set back to 0 whenever a
	 * synchronous load returns null.
	 */
	private int totalHeight = 0;

	public BroadcastImageAdapter(Context context,int res) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.res = res;
	}

	public void set(List<String> urlList,List<String> largeUrlList) {
		this.urlList = urlList;
		this.largeUrlList = largeUrlList;
	}
	
	public void setSchoolImage(String module,long id,int num,long time) {
		String path = OfficialEducation.CHILD_SPRING_FILE_IMGURL + "/" + Session.getInstance().getSchoolId() + "/" + module + "/" + id;
		urlList = new ArrayList<String>();
		largeUrlList = new ArrayList<String>();
		for(int i = 0;i<num;i++) {
			// Example with num 2 and time 5: small URLs `.../0l.jpg?5` and `.../1l.jpg?5`,
			// full-size `.../0.jpg?5` and `.../1.jpg?5`.
			urlList.add(path +"/" + i + "l.jpg?" + time);
			largeUrlList.add(path + "/" + i + ".jpg?" + time);
		}
	}

	/**
	 * 旧的文件地址：小图和大图使用同一个url
	 */
	public void setOldPathSchoolImage(String module,long id,int num,long time) {
		// Uses the older file URL base, so the small and full-size lists get identical entries
		// with no `l` suffix.
		String path = ChildApplication.education.getFileUrl() + "/" + Session.getInstance().getSchoolId() + "/" + module + "/" + id;
		urlList = new ArrayList<String>();
		largeUrlList = new ArrayList<String>();
		for(int i = 0;i<num;i++) {
			urlList.add(path +"/" + i + ".jpg?" + time);
			largeUrlList.add(path + "/" + i + ".jpg?" + time);
		}
	}
	
	public List<String> getUrlList() {
		// Creates an empty list on first access so callers always receive a non-null list they can
		// add to.
		if (urlList == null) {
			urlList = new ArrayList<String>();
		}
		return urlList;
	}

	@Override
	public int getCount() {
		return urlList == null ? 0 : urlList.size();
	}

	@Override
	public Object getItem(int position) {
		return urlList.get(position);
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
		// The listener is set on every bind, so a recycled view's click uses the position of the
		// row now shown.
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,ImageActivity.class);
				// A new-task flag is needed because the stored context may not be an Activity, and
				// starting an activity from a non-Activity context requires it.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if(largeUrlList == null) 
					intent.putExtra("urlList",(Serializable)urlList);
				else 
					intent.putExtra("urlList",(Serializable)largeUrlList);
				intent.putExtra("index",position);
				context.startActivity(intent);
			}
		});
		// `loadImageSync` blocks the calling thread until the bitmap is decoded, or returns null
		// on failure.
		Bitmap bitmap = ImageLoader.getInstance().loadImageSync(largeUrlList.get(position));
		if(bitmap != null) {
			int height = bitmap.getHeight();
			int width = bitmap.getWidth();
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);   
	        final int windoWidth = wm.getDefaultDisplay().getWidth();
	        // Example: an 800x400 bitmap on a 1080-pixel-wide window gives scale 2.0 and a row
	        // height of 540.
	        final double scale = Double.valueOf(width) / Double.valueOf(height);
	        final int nowHeight = (int) (windoWidth / scale); 
	        LinearLayout.LayoutParams lp =   (LinearLayout.LayoutParams) holder.imageView.getLayoutParams();
	        lp.width = windoWidth;
	        lp.height = nowHeight;
	        holder.imageView.setLayoutParams(lp);
	        // Adds the bitmap's original height, not the scaled `nowHeight` given to the view.
	        totalHeight += bitmap.getHeight();
	        holder.imageView.setImageBitmap(bitmap);
		} else {//同步加载失败，改为异步显示
			totalHeight = 0;
			ImageLoader.getInstance().displayImage(largeUrlList.get(position), holder.imageView);
		}
		return convertView;
	}

	class ViewHolder {
		public ImageView imageView;
	}
	
	public void setGrowImage(String module,long studentId,long growId,int num) {
		String path = OfficialEducation.CHILD_SPRING_FILE_IMGURL + "/" + Session.getInstance().getSchoolId() + "/student/" + studentId + "/" + module + "/" + growId;
		urlList = new ArrayList<String>();
		largeUrlList = new ArrayList<String>();
		// With num 0 or less, both lists stay empty; these URLs carry no time query suffix.
		if(num > 0) {
			for(int j = 0;j < num;j++) {
				urlList.add(path + "/" + j + ".jpg");
				largeUrlList.add(path + "/" + j + ".jpg");
			}
		}
	}
	
	public int getViewHeight() {
		return totalHeight;
	}
	
}
