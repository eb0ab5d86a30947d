/*
 * Draws each directory entry as a row with an avatar, "name - department" and a dial button, and
 * supplies the sticky headers and section lookup used by the activity's side bar. Headers and
 * sections are both keyed on the "letter" field, so every entry must carry it before the list is
 * set.
 */
package cn.com.minovio.child.module.classes.message.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.util.UIUtils;
import cn.com.minovio.child.widget.listview.stickylistheaders.StickyListHeadersAdapter;

public class SchoolDirectoryAdapter extends AbstractAdapter implements StickyListHeadersAdapter, View.OnClickListener, SectionIndexer {

	public SchoolDirectoryAdapter(Context context) {
		super(context);
	}

	/**
	 * Caches the row's child views in the view tag so recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder {
		public ImageView imageView;
		public TextView nameView;
		public ImageView call;
	}

	@Override
	public View getView(int position, View view, ViewGroup group) {
		final JSONullableObject object;
		ViewHolder viewHolder;
		if (null == view) {
			view = super.getLayoutInflater().inflate(R.layout.item_school_contact_list, null);
			viewHolder = new ViewHolder();
			viewHolder.nameView = (TextView) view.findViewById(R.id.classmate_name);
			viewHolder.imageView = (ImageView) view.findViewById(R.id.classmate_image);
			viewHolder.call = (ImageView) view.findViewById(R.id.contact_call);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// object is final so the click listener can capture it; a new listener is set on each
		// bind, so a recycled row dials the entry it now shows.
		object = (JSONullableObject) getList().get(position);
		viewHolder.nameView.setText(object.getString("name") + " - " + object.getString("department"));
		//拨打电话
		viewHolder.call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL opens the dialer with the number filled in and does not place the
				// call; the cast means the adapter must be built with an Activity context.
				Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + object.getString("mobile")));
				((Activity) context).startActivity(call);
			}
		});
		// The avatar is looked up by the "teacher" type, id and updateTime, with the gender passed
		// into the round-image options.
		Helper.displayImage(viewHolder.imageView, "teacher", object.getLong("id"), object.getLong("updateTime"),
				UIUtils.getHeadRoundImageOption(0, object.getString("gender"), false, false));

		return view;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = super.getLayoutInflater().inflate(R.layout.item_head, parent, false);
			holder.text = (TextView) convertView.findViewById(R.id.headtxt);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		String headerText = ((JSONullableObject) getList().get(position)).getString("letter");
		holder.text.setText(headerText);
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// The header id is the character code of the letter's first character, for example "A"
		// gives 65, and every "教师" entry shares the code of '教'.
		return ((JSONullableObject) getList().get(position)).getString("letter").charAt(0);
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getSectionForPosition(int position) {
		String sortStr = ((JSONullableObject) getList().get(position)).getString("letter");
		// Returns the same character code that getPositionForSection compares against, for example
		// 'B' gives 66.
		return sortStr.charAt(0);
	}


	@Override
	public int getPositionForSection(int section) {
		// A linear scan that returns the first matching index; the letter is uppercased before the
		// compare, and a section with no entries gives -1.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = ((JSONullableObject) getList().get(i)).getString("letter");
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	class HeaderViewHolder {
		TextView text;
	}

}
