/*
 * Binds each school in the inherited list to a card with a logo, name, location, lowest score, a
 * caption naming the year of that score, and 985 and 211 badges. Logos load through ImageLoader
 * with one options object built in the constructor. Tapping a card opens the college detail screen
 * with the school's schId.
 */
package cn.com.minovio.child.module.classes.voluntary.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.module.classes.voluntary.CollegeDetailActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class SchoolListAdapter extends AbstractAdapter {

	private DisplayImageOptions mOptions;

	public SchoolListAdapter(Context context) {
		super(context);

		// One options object is shared by all rows. It shows the placeholder for empty or failed
		// URLs, clears the view before loading so a recycled card does not keep another school's
		// logo, caches in memory and on disk, and downsamples by powers of two.
		mOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.placeholder)
				.showImageOnFail(R.drawable.placeholder)
				.resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(false)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = super.getLayoutInflater().inflate(
					R.layout.item_college_info, null);
			holder.Img_Header = (ImageView) convertView
					.findViewById(R.id.img_head);
			holder.name = (TextView) convertView.findViewById(R.id.college_name);
			holder.location = (TextView) convertView
					.findViewById(R.id.college_location);
			holder.m211 = (TextView) convertView.findViewById(R.id.m211);
			holder.m985 = (TextView) convertView.findViewById(R.id.m985);
			holder.score_Line = (TextView) convertView
					.findViewById(R.id.score_line);
			holder.score = (TextView) convertView.findViewById(R.id.score);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Final so the click listener can read schId from this row's object when the card is
		// tapped.
		final JSONullableObject school = ((JSONullableObject) super.getList().get(position));
		String location = school.getString("schLoc");
		String name = school.getString("schName");
		String logoUrl = school.getString("schLogo");
		String score = school.getString("minScore");
		String year = school.getString("minYear");
		// Only the value 1 shows a badge; any other value hides it.
		int is985 = school.getInt("is985");
		int is211 = school.getInt("is211");
		// Keeps the last two characters of minYear, or the whole value if it is shorter, then
		// appends the caption. For example, a four-digit year keeps its last two digits before
		// 年录取调档线, and a null year gives the caption alone.
		year = (year == null ? "" : year.substring(Math.max(0, year.length() - 2), year.length())) + "年录取调档线";
		ImageLoader.getInstance().displayImage(logoUrl, holder.Img_Header,
				mOptions);
		holder.name.setText(name);
		holder.location.setText(location);
		holder.score.setText(score);
		holder.score_Line.setText(year);

		if (is985 == 1) {
			holder.m985.setVisibility(View.VISIBLE);
		} else {
			holder.m985.setVisibility(View.GONE);
		}
		if (is211 == 1) {
			holder.m211.setVisibility(View.VISIBLE);
		} else {
			holder.m211.setVisibility(View.GONE);
		}
		
		// The listener is set on every bind, so a recycled card opens the school it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(),CollegeDetailActivity.class);
				intent.putExtra("schId", school.getString("schId"));
				getContext().startActivity(intent);
			}
		});
		
		return convertView;
	}

	private static class ViewHolder {
		private ImageView Img_Header;
		private TextView name;
		private TextView location;
		private TextView score;
		private TextView m985;
		private TextView m211;
		private TextView score_Line;
	
	}
}
