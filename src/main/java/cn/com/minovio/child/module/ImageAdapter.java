/*
 * Feeds an adapter view with one image per url, shown through Universal Image Loader. Each set
 * method rebuilds two parallel lists: urlList supplies the image shown in each cell, and
 * largeUrlList is passed to ImageActivity when a cell is tapped. Both are built from
 * OfficialEducation base paths, the school id from Session and numeric ids, often with a timestamp
 * query. None of the setters notify the view, so the caller must refresh it after calling one.
 */
package cn.com.minovio.child.module;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.education.OfficialEducation;
import cn.com.minovio.child.util.UIUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ImageAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private Context context;
	private List<String> urlList;
	private List<String> largeUrlList;
	private int totalHeight;
	private int res;
	private boolean isNewFilePath = true;

	/**
	 * Default display options with placeholders for empty or failed urls and both caches on; most
	 * set methods replace them with UIUtils defaults.
	 */
	private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.placeholder)
			.showImageOnFail(R.drawable.placeholder).resetViewBeforeLoading(true)
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(false)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();

	public ImageAdapter(Context context, int res) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		this.res = res;
	}

	/**
	 * Accepts lists built elsewhere; if largeUrlList is null, a tap opens urlList instead.
	 */
	public void set(List<String> urlList, List<String> largeUrlList) {
		this.urlList = urlList;
		this.largeUrlList = largeUrlList;
	}

	public void setEducationImage(String module, long educationId,
			long id, int num, long time) {
		// For educationId 7, module "m" and id 3, image 0 is at the base path plus "/7/m/3/0.jpg?"
		// and the time value; cell and tap use the same url.
		String path = OfficialEducation.CHILD_SPRING_EDUCATION_FILE_IMGURL
				+ "/" + educationId + "/" + module + "/" + id;
		mOptions = UIUtils.getDefaultImageOption(R.drawable.placeholder, true,
				true);
		urlList = new ArrayList<String>();
		largeUrlList = new ArrayList<String>();
		for (int i = 0; i < num; i++) {
			urlList.add(path + "/" + i + ".jpg?" + time);
			largeUrlList.add(path + "/" + i + ".jpg?" + time);
		}
	}

	public void setSchoolImage(String module, long id, int num,
			long time) {
		mOptions = UIUtils.getDefaultImageOption(R.drawable.placeholder, true,
				true);
		// The time is formatted as a six-digit year-month folder in the device's default time
		// zone.
		String weiboTime = new SimpleDateFormat("yyyyMM")
				.format(new Date(time));
		String path = OfficialEducation.CHILD_SPRING_FILE_IMGURL + "/"
				+ Session.getInstance().getSchoolId() + "/" + module + "/"
				+ weiboTime + "/" + id;
		urlList = new ArrayList<String>();
		largeUrlList = new ArrayList<String>();
		for (int i = 0; i < num; i++) {
			// The cell url adds URL_UCLOUD_SUFFIX and joins the time with "&", while the tapped
			// url uses only "?" and the time.
			urlList.add(path + "/" + i + ".jpg"
					+ OfficialEducation.URL_UCLOUD_SUFFIX + "&" + time);
			largeUrlList.add(path + "/" + i + ".jpg?" + time);
		}
	}

	/**
	 * Same layout as setSchoolImage but without the year-month folder.
	 */
	public void setOldPathSchoolImage(String module, long id, int num,
			long time) {
		String path = OfficialEducation.CHILD_SPRING_FILE_IMGURL + "/"
				+ Session.getInstance().getSchoolId() + "/" + module + "/"
				+ id;
		mOptions = UIUtils.getDefaultImageOption(R.drawable.placeholder, true,
				true);
		urlList = new ArrayList<String>();
		largeUrlList = new ArrayList<String>();
		for (int i = 0; i < num; i++) {
			urlList.add(path + "/" + i + ".jpg?" + time);
			largeUrlList.add(path + "/" + i + ".jpg?" + time);
		}
	}

	/**
	 * A single image at the id path plus ".jpg"; the tapped url ends in a bare "?" and the display
	 * options are left unchanged.
	 */
	public void setSchoolStarImage(String module, long id) {
		String path = OfficialEducation.CHILD_SPRING_FILE_IMGURL + "/"
				+ Session.getInstance().getSchoolId() + "/" + module + "/"
				+ id;
		urlList = new ArrayList<String>();
		urlList.add(path + ".jpg");
		largeUrlList = new ArrayList<String>();
		largeUrlList.add(path + ".jpg?");
	}

	/**
	 * A single image named after the id, inside a folder also named after the id: school, module,
	 * id, then id plus ".jpg?" and the time.
	 */
	public void setClassesImage(String module, long id, long time) {
		String path = OfficialEducation.CHILD_SPRING_FILE_IMGURL + "/"
				+ Session.getInstance().getSchoolId() + "/" + module + "/"
				+ id;
		mOptions = UIUtils.getDefaultImageOption(R.drawable.placeholder, true,
				true);
		urlList = new ArrayList<String>();
		largeUrlList = new ArrayList<String>();
		urlList.add(path + "/" + id + ".jpg?" + time);
		largeUrlList.add(path + "/" + id + ".jpg?" + time);
	}

	/**
	 * Creates an empty list on first use so callers never get null; the list returned is the one
	 * the adapter uses.
	 */
	public List<String> getUrlList() {
		if(urlList == null){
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
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder = null;
		// Recycled cells reuse their ViewHolder, so findViewById runs only when a cell is first
		// inflated.
		if (convertView == null) {
			convertView = layoutInflater.inflate(res, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The listener is set again on every bind, so a recycled cell opens the position it shows
		// now.
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ImageActivity.class);
				// FLAG_ACTIVITY_NEW_TASK lets the context start the activity even when it is not
				// an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (largeUrlList == null) {
					intent.putExtra("urlList", (Serializable)urlList);
				} else {
					intent.putExtra("urlList", (Serializable)largeUrlList);
				}
				intent.putExtra("index", position);
				context.startActivity(intent);
			}
		});
		ImageLoader.getInstance().displayImage(urlList.get(position),
				holder.imageView, mOptions);
		return convertView;
	}

	class ViewHolder {
		public ImageView imageView;
	}

	/**
	 * Builds urls under the student's folder and the month folder derived from time; an imgCount
	 * of zero or less leaves both lists empty, and the time is not added as a query.
	 */
	public void setGrowImage(String module, long studentId,
			long growId, int imgCount, long time) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMM");
		String weiboTime = formatter.format(new Date(time));
		String path = OfficialEducation.CHILD_SPRING_FILE_IMGURL + "/"
				+ Session.getInstance().getSchoolId() + "/student/"
				+ studentId + "/" + module + "/" + growId;
		urlList = new ArrayList<String>();
		largeUrlList = new ArrayList<String>();
		if (imgCount > 0) {
			for (int j = 0; j < imgCount; j++) {
				urlList.add(path + "/" + j + ".jpg"
						+ OfficialEducation.URL_UCLOUD_SUFFIX);
				largeUrlList.add(path + "/" + j + ".jpg");

			}
		}
	}

	public int getViewHeight() {
		return totalHeight;
	}
}
