/*
 * Shows a user's favorites, each a JSON item with a title, an image URL, a module name and an id.
 * Items whose module name marks them as a major get a bundled icon and open the major detail
 * screen. All others load their own image and open the college detail screen. Both screens receive
 * the item's id and the current session's authed user id.
 */
package cn.com.minovio.child.module.classes.voluntary.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.module.classes.voluntary.CollegeDetailActivity;
import cn.com.minovio.child.module.classes.voluntary.MajorDetailActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

public class MyFavoriteListAdapter extends AbstractAdapter {

	public MyFavoriteListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = super.getLayoutInflater().inflate(
					R.layout.voluntary_favorite_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.textName = (TextView) convertView.findViewById(R.id.textName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONullableObject jsonNullableObject = (JSONullableObject) super
				.getList().get(position);
		final String moduleTileStr = jsonNullableObject
				.getString("moduleTitle");
		String imageUrlStr = jsonNullableObject.getString("moduleImage");
		final String moduleNameStr = jsonNullableObject.getString("moduleName");
		Log.v("object", jsonNullableObject.toString());
		final String moduleId = jsonNullableObject.getString("moduleId");
		// The icon test uses contains, while the click test below uses an exact equals. So a name
		// that merely includes major gets the major icon but opens the school screen.
		if (moduleNameStr.contains("major")) {
			ImageLoader.getInstance().displayImage(
					"drawable://" + R.drawable.majorfavoriteicon, holder.image);
		} else {
			ImageLoader.getInstance().displayImage(imageUrlStr, holder.image);
		}
		holder.textName.setText(moduleTileStr);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				// The id is sent as majorId or schId depending on the target screen, together with
				// moduleName set to major or school.
				if ("major".equals(moduleNameStr)) {
					i.setClass(context, MajorDetailActivity.class);
					i.putExtra("moduleName", "major");
					i.putExtra("majorId", moduleId);
				} else {
					i.setClass(context, CollegeDetailActivity.class);
					i.putExtra("moduleName", "school");
					i.putExtra("schId", moduleId);

				}
				i.putExtra("userId", Session.getInstance().getAuthedId());
				context.startActivity(i);
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		private ImageView image;
		private TextView textName;
	}

}
