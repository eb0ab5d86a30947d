/*
 * Fills one news list row from a JSON object in the inherited list: title, summary and image go
 * into a news4_items layout, and a click opens that item by its id. Views are found once when a
 * row is first inflated and are kept in a ViewHolder stored as the view's tag. Recycled rows reuse
 * that holder instead of searching the layout again.
 */
package cn.com.minovio.child.module.education.news;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.minovio.child.Helper;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;

public class News4Adapter extends NewsAdapter {

	public News4Adapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A null convertView means there is no row to recycle, so the layout is inflated and its
		// views are looked up once.
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.news4_items,
					null);
			holder = new ViewHolder();
			holder.titleView = (TextView) convertView
					.findViewById(R.id.news4_date);
			holder.descriptionSummaryView = (TextView) convertView
					.findViewById(R.id.news4_details);
			holder.imageView=(ImageView) convertView.findViewById(R.id.news4_image);
			convertView.setTag(holder);
		} else {
			// A recycled row was built by this adapter, so its tag is always a ViewHolder.
			holder = (ViewHolder) convertView.getTag();
		}
		JSONullableObject object = (JSONullableObject) getList().get(position);
		holder.titleView.setText(object.getString("title"));
		holder.descriptionSummaryView.setText(object
				.getString("descriptionSummary"));
		// The image gets the "news" category plus the item's id and updateTime.
		Helper.displayEducationImage(holder.imageView,"news",object.getLong("id"),object.getLong("updateTime"));
		// A new listener is set on every bind, so a recycled row opens the item now at this
		// position and not the one it showed before.
		convertView.setOnClickListener(new NewsClickListener(super
				.getContext(), object.getLong("id")));
		return convertView;
	}

	class ViewHolder {
		public ImageView imageView;
		public TextView titleView;
		public TextView descriptionSummaryView;
	}

}
