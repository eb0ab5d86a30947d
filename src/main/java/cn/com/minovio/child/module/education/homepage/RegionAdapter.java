/*
 * Adapter that renders the available education entries in MaskActivity's grid. Each
 * JSONullableObject row shows its "name". When its non-empty "region" equals the current region
 * code, the cell gets a blue stroke and blue text; otherwise it gets a gray stroke. Cells are
 * recycled through a ViewHolder kept in the view tag.
 */
package cn.com.minovio.child.module.education.homepage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;

public class RegionAdapter extends AbstractAdapter {
	private Context context;
	
	public RegionAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		// A new cell is inflated once and its holder is stored as the tag; recycled cells reuse
		// that holder instead of calling findViewById again.
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.education_region_items, null);
			holder = new ViewHolder();
			holder.titleText = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		
		}
		
		JSONullableObject object = (JSONullableObject) getList().get(position);
		// An empty or missing region never matches, so such cells always get the gray stroke.
		if (!TextUtils.isEmpty(object.getString("region"))
				&& object.getString("region").equals(ChildApplication.education.getRegionCode())) {
			holder.titleText.setBackgroundResource(R.drawable.shape_blue_stoke_corner_5);
			holder.titleText.setTextColor(Color.parseColor("#20c2db"));
		} else {
			holder.titleText.setBackgroundResource(R.drawable.shape_gray_stoke);
		}
		
		holder.titleText.setText(object.getString("name"));
		return convertView;
	}
	class ViewHolder {
		public TextView titleText;
	}
}
