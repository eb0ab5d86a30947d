/*
 * Binds each news entry to a row showing a cover image, a title and the creation date. Tapping a
 * row opens VolNewsDetailActivity for that entry's id. Rows are recycled through a ViewHolder kept
 * in the view's tag.
 */
package cn.com.minovio.child.module.classes.voluntary.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.module.classes.voluntary.VolNewsDetailActivity;
import cn.com.minovio.child.util.DateUtils;

/**
 * 志愿填报资讯列表Adapter（首页与资讯列表共用）
 */
public class VolNewsAdapter extends AbstractAdapter {

	public VolNewsAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates and caches the child lookups only for a new row; a recycled row already carries
		// its holder in its tag.
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.item_vol_news, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final JSONullableObject object = (JSONullableObject) getList().get(position);
		holder.title.setText(object.getString("title"));
		// A createTime of zero or less leaves the date empty instead of formatting it.
		if (object.getLong("createTime") > 0) {
			holder.time.setText(DateUtils.format(object.getLong("createTime"), "yyyy-MM-dd"));
		} else {
			holder.time.setText("");
		}
		Helper.displayVolImage(holder.image, object.getString("covers"));
		// A new listener is set on every bind, so a recycled row opens the entry it now shows
		// rather than the one it held before.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(v.getContext(), VolNewsDetailActivity.class);
				// The detail screen receives the id as an int extra.
				i.putExtra("id", object.getInt("id"));
				v.getContext().startActivity(i);
			}
		});
		return convertView;
	}

	class ViewHolder {
		public ImageView image;
		public TextView title;
		public TextView time;
	}
}
