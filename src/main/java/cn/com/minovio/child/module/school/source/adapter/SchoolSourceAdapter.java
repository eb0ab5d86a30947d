/*
 * Lists courses as rows, each showing the course name with a fixed cover image. Tapping a row puts
 * the course id into the ResSearchWords singleton and opens the course resource screen with the
 * name as its title.
 */
package cn.com.minovio.child.module.school.source.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.module.school.source.CourceResDetailActivity;
import cn.com.minovio.child.module.school.source.utils.ResSearchWords;

public class SchoolSourceAdapter extends AbstractAdapter {

	public SchoolSourceAdapter(Context context) {
		super(context);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		// Row views are recycled, and the holder kept in the tag spares repeated view lookups.
		ViewHolder holder;
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(
					R.layout.item_school_source_name, null);
			holder = new ViewHolder();
			holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
			holder.titleText = (TextView) convertView
					.findViewById(R.id.tv_title);
			holder.mIv_image = (ImageView) convertView
					.findViewById(R.id.iv_image);
			holder.last_line=(TextView)convertView.findViewById(R.id.last_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final JSONullableObject object = (JSONullableObject) getList().get(
				position);
			// The row at the last position, where the list size equals position plus one, shows
			// last_line and hides its time text.
			if(getList().size()==position+1){
				holder.last_line.setVisibility(View.VISIBLE);
				holder.timeText.setVisibility(View.GONE);
			}
		holder.titleText.setText(object.getString("name"));
		holder.mIv_image.setBackgroundResource(R.drawable.ic_cover_english);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The course id travels through the shared singleton rather than the intent; only
				// the title goes into the extras.
				ResSearchWords.getInstance().setCourseId(object.getString("id"));
				Intent i = new Intent();
				i.setClass(getContext(), CourceResDetailActivity.class);
				i.putExtra("title",object.getString("name"));
				getContext().startActivity(i);
			}
		});
		return convertView;
	}

	/**
	 * Views cached per row through the tag.
	 */
	class ViewHolder {
		public ImageView mIv_image;
		public TextView titleText;
		public TextView timeText;
		public TextView last_line;
	}

}
