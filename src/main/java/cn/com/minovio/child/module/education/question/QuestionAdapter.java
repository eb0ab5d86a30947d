/*
 * Binds question records to list rows showing title, asker and formatted creation time, and opens
 * the detail screen with the row's numeric id on tap. getView recycles rows through a ViewHolder
 * kept in the view tag. The isShowUserName hook decides two things: whether the name view is
 * hidden when a row is first inflated, and whether the name text is filled on each bind.
 */
package cn.com.minovio.child.module.education.question;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.util.DateUtils;

/**
 * 他人的提问：标题、提问人、时间，点击打开QuestionDetailActivity
 */
public class QuestionAdapter extends AbstractAdapter {

	public QuestionAdapter(Context context) {
		super(context);
	}

	/**
	 * 是否显示提问人
	 */
	protected boolean isShowUserName() {
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.question_list_items, null);
			holder = new ViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.timeView = (TextView) convertView.findViewById(R.id.time);
			// The name view is hidden only at inflation; because the hook's answer is fixed for
			// each adapter class, recycled rows keep the same visibility.
			if (!isShowUserName()) {
				holder.nameView.setVisibility(View.GONE);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONullableObject object = getList().get(position);
		holder.titleView.setText(object.getString("title"));
		if (isShowUserName()) {
			holder.nameView.setText(object.getString("userName"));
		}
		holder.timeView.setText(DateUtils.format(object.getLong("createTime")));
		// A new listener is attached on every bind, because a recycled row would otherwise still
		// open the question it showed before.
		convertView.setOnClickListener(new QuestionClickListener(object.getLong("id")));
		return convertView;
	}

	class QuestionClickListener implements View.OnClickListener {
		private long id;

		QuestionClickListener(long id) {
			this.id = id;
		}

		@Override
		public void onClick(View v) {
			Intent i = new Intent(getContext(), QuestionDetailActivity.class);
			// The id goes out as a long extra, so the detail screen has to read it as a long.
			i.putExtra("id", id);
			getContext().startActivity(i);
		}
	}

	class ViewHolder {
		public TextView titleView;
		public TextView nameView;
		public TextView timeView;
	}
}
