/*
 * Fills a grid of school photos from two parallel lists, captions and image URLs, where each
 * position in one list matches the same position in the other. Each cell loads its URL with
 * OfficialEducation.URL_UCLOUD_SUFFIX appended. A tap hands the unsuffixed URL list, the name list
 * and the tapped index to ImageActivity.
 */
package cn.com.minovio.child.module.classes.voluntary.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.minovio.child.R;
import cn.com.minovio.child.education.OfficialEducation;
import cn.com.minovio.child.module.ImageActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 学校风采GridView适配器 
 *
 */
public class SchoolSceneryGridViewAdapter extends BaseAdapter {

	/**
	 * Read at the same positions as largeUrlList. The count comes from largeUrlList, so this list
	 * must be at least as long.
	 */
	private List<String>nameList = new ArrayList<String>();
	private List<String> largeUrlList = new ArrayList<String>();
	private Activity activity;
	private LayoutInflater layoutInflater;
	private DisplayImageOptions displayImageOptions;

		
	/**
	 * Both lists are kept by reference, not copied, so later changes by the caller reach the grid
	 * and also the lists passed on a tap.
	 */
	public SchoolSceneryGridViewAdapter(Activity activity,
			List<String> nameList, List<String> largeUrlList) {
		super();
		// One options object serves every cell. It shows the placeholder while loading, for empty
		// URLs and on failure. RGB_565 and power-of-two downsampling keep bitmaps small, EXIF
		// orientation is applied, and images are cached in memory and on disk.
		DisplayImageOptions.Builder displayImageOptionsBuilder = new DisplayImageOptions.Builder();
		displayImageOptionsBuilder.showImageForEmptyUri(R.drawable.placeholder);
		displayImageOptionsBuilder.showImageOnLoading(R.drawable.placeholder);
		displayImageOptionsBuilder.showImageOnFail(R.drawable.placeholder);
		displayImageOptionsBuilder
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
		displayImageOptionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
		displayImageOptionsBuilder.considerExifParams(true);
		displayImageOptionsBuilder.cacheInMemory(true);
		displayImageOptionsBuilder.cacheOnDisc(true);
		this.displayImageOptions = displayImageOptionsBuilder.build();
		this.activity = activity;
		this.nameList = nameList;
		this.largeUrlList = largeUrlList;
		this.layoutInflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return largeUrlList.size();
	}

	/**
	 * Returns the raw URL, without the suffix used for display.
	 */
	@Override
	public String getItem(int position) {
		return largeUrlList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		ViewHolder newsViewHolder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_school_scenery, null);
			newsViewHolder = new ViewHolder();
			newsViewHolder.imageView = (ImageView) convertView.findViewById(R.id.capture_pic);
			newsViewHolder.textView = (TextView) convertView.findViewById(R.id.capture_tv);
			convertView.setTag(newsViewHolder);
		} else {
			newsViewHolder = (ViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(
				largeUrlList.get(position)+OfficialEducation.URL_UCLOUD_SUFFIX,
				newsViewHolder.imageView,
				displayImageOptions);
		// An empty or null caption sets empty text, so a recycled cell shows no earlier caption.
		if(!TextUtils.isEmpty(nameList.get(position))){
			newsViewHolder.textView.setText(nameList.get(position));
		}else{
			newsViewHolder.textView.setText("");
		}
		newsViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,ImageActivity.class);
				// The Serializable casts require the list instances given to the constructor to be
				// serializable, which ArrayList is.
				intent.putExtra("urlList", (Serializable)largeUrlList);
				intent.putExtra("nameList", (Serializable)nameList);
				intent.putExtra("index", position);
				activity.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		private ImageView imageView;
		private TextView textView;

	}

}
