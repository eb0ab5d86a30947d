/*
 * Shows a school's photos as a list of captioned images, each item a JSON object with "picUrl" and
 * "picName". A cell loads picUrl with OfficialEducation.URL_UCLOUD_SUFFIX appended, or shows the
 * placeholder when picUrl is empty. A tap opens ImageActivity with all URLs, all names and the
 * tapped index. Both lists for the tap are rebuilt from the whole data list on every bind.
 */
package cn.com.minovio.child.module.classes.voluntary.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.minovio.child.JSONullableObject;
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
 * 学校风采ListView适配器
 * 
 *
 */
public class SchoolSceneryListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference from the constructor; the initial empty list is replaced there.
	 */
	private List<JSONullableObject> schoolPicList = new ArrayList<JSONullableObject>();
	private DisplayImageOptions displayImageOptions;

	public SchoolSceneryListAdapter(Context context,
			List<JSONullableObject> schoolPicList) {
		super();
		// Same settings as the grid adapter: placeholder while loading, for empty URLs and on
		// failure, with RGB_565, power-of-two downsampling, EXIF orientation, and memory and disk
		// caching.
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
		this.context = context;
		this.schoolPicList = schoolPicList;
	}

	@Override
	public int getCount() {
		return schoolPicList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		ViewHolder newsViewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_school_scenery, null);
			newsViewHolder = new ViewHolder();
			newsViewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.capture_pic);
			newsViewHolder.textView = (TextView) convertView
					.findViewById(R.id.capture_tv);
			convertView.setTag(newsViewHolder);
		} else {
			newsViewHolder = (ViewHolder) convertView.getTag();
		}
		// Only a non-empty picUrl gets the suffix and a load.
		if (!TextUtils.isEmpty(schoolPicList.get(position).getString("picUrl"))) {
			ImageLoader.getInstance().displayImage(
					schoolPicList.get(position).getString("picUrl")
							+ OfficialEducation.URL_UCLOUD_SUFFIX,
					newsViewHolder.imageView, displayImageOptions);
		} else {
			// Cancels any load still pending for this recycled ImageView, so an earlier row's
			// image cannot replace the placeholder set next.
			ImageLoader.getInstance().cancelDisplayTask(newsViewHolder.imageView);
			newsViewHolder.imageView.setImageResource(R.drawable.placeholder);
		}
		// An empty or null name blanks the caption so no earlier text remains.
		if (!TextUtils.isEmpty(schoolPicList.get(position).getString("picName"))) {
			newsViewHolder.textView.setText(schoolPicList.get(position)
					.getString("picName"));
		} else {
			newsViewHolder.textView.setText("");
		}
		// Built from every item, not just this one, so the viewer can page through all photos
		// starting at index. This costs one pass over the data per bound cell. Every item's raw
		// picUrl is added without the display suffix, empty values included, so positions line up
		// with index.
		final List<String> largeUrlList =new ArrayList<String>();
		for(int i = 0;i<schoolPicList.size();i++){
			largeUrlList.add(schoolPicList.get(i).getString("picUrl"));
		}
		final List<String>nameList=new ArrayList<String>();
		for(int i = 0;i<schoolPicList.size();i++){
			nameList.add(schoolPicList.get(i).getString("picName"));
		}
		// The listener is replaced on every bind, so it carries this row's position and freshly
		// built lists.
		newsViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,ImageActivity.class);
				intent.putExtra("urlList",(Serializable) largeUrlList);
				intent.putExtra("nameList", (Serializable) nameList);
				intent.putExtra("index", position);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		private ImageView imageView;
		private TextView textView;

	}

}
