/*
 * Binds the parent rows of a classmate popup. Each row shows the parent's name, plus the mobile
 * number for call type, and gets a click listener built from that row's data. A click dials the
 * mobile for call type, does nothing for message type, and for any other type opens
 * ChatUserCenterActivity with the row's id and name. The type set in the constructor drives both
 * getView and the listener.
 */
package cn.com.minovio.child.module.classes.classmate;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.module.user.ChatUserCenterActivity;

public class ClassmatePopAdapter extends AbstractAdapter {

	private static final int Parents = 1;
	private static final int Call = 2;
	private static final int Message = 3;
	private static final int Weibo = 4;
	private int type;
	private Context context;
	private String studentName;
	private PopupWindow pop;

	public ClassmatePopAdapter(Context context, int type, String studentName,
			PopupWindow pop) {
		super(context);
		this.type = type;
		this.context = context;
		this.studentName = studentName;
		this.pop = pop;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		String phone = "";
		long id = 0;
		// Reuses the recycled row and its ViewHolder when one is given, so findViewById runs only
		// once per inflated row.
		if (convertView == null) {
			convertView = super.getLayoutInflater().inflate(
					R.layout.classmate_pop_list_item, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView
					.findViewById(R.id.classmate_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		JSONullableObject row = (JSONullableObject) this.getList()
				.get(position);

		// phone stays empty and id stays 0 unless a case sets them. Call type leaves id at 0 and
		// the other types leave phone empty; the listener reads only the value its type needs.
		switch (type) {
		case Call:
			holder.nameView.setText(row.getString("name") + " : "
					+ row.getString("mobile"));
			phone = row.getString("mobile");
			break;

		case Message:
			holder.nameView.setText(row.getString("name"));
			id = row.getLong("id");
			row.getString("name");
			break;

		default:
			holder.nameView.setText(row.getString("name"));
			id = row.getLong("id");
			String parentsTitle = studentName + "的家长";
			break;

		}
		// A new listener is attached on every bind, so a recycled row carries the current row's
		// data rather than the data of the row it showed before.
		convertView.setOnClickListener(new itemClickListener(phone, row
				.getString("name"), id));

		return convertView;
	}

	class ViewHolder {
		public TextView nameView;
	}

	class itemClickListener implements View.OnClickListener {

		private String phone;
		private String name;
		private long id;

		public itemClickListener(String phone, String name, long id) {
			this.name = name;
			this.phone = phone;
			this.id = id;
		}

		@Override
		public void onClick(View v) {
			switch (type) {
			case Call:
				// ACTION_DIAL opens the dialer with the number filled in; it does not place the
				// call itself.
				Intent intent = new Intent("android.intent.action.DIAL",Uri.parse("tel:"+ phone));
				context.startActivity(intent);
				break;

			case Message:
				break;

			default:
				Intent i = new Intent();
				// The id is passed as a String extra, so 42 becomes "42". It is sent with type 1
				// and the parent's name as the title.
				i.putExtra("type", 1);
				i.putExtra("id",id +"");
				i.putExtra("title",name);
				i.setClass(v.getContext(), ChatUserCenterActivity.class);
				v.getContext().startActivity(i);
				break;

			}
		}

	}

}
