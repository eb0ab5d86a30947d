/*
 * Binds the rows of the identity switch list: classes for a teacher, children for a parent. Row
 * data comes from AbstractAdapter's list, and row 0 is marked as the current one. A click calls
 * LoginHelper.changeIdentify with the row's index in the session list and sets the session's
 * refresh-menu flag. It then posts an EventBus event that NewClassFragment receives to close the
 * popup and refresh.
 */
package cn.com.minovio.child.module.classes.changeid;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.LoginHelper;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.education.OfficialEducation;
import cn.com.minovio.child.util.UIUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.simple.eventbus.EventBus;

/**
 * 切换班级（教师）或子女（家长）的列表，第一行是当前的
 */
public class IdAdapter extends AbstractAdapter {

	public IdAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled. The holder caches the child views, so every bind below must set each
		// field again.
		if (convertView == null) {
			convertView = super.getLayoutInflater().inflate(R.layout.item_classes_change_id, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.head_img);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.description = (TextView) convertView.findViewById(R.id.description);
			holder.arrow = (TextView) convertView.findViewById(R.id.arrow);
			holder.right = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final JSONullableObject object = getList().get(position);
		Session session = Session.getInstance();
		holder.nameView.setText(object.getString("name"));
		// A teacher's rows all show the session school's name as the description, or an empty
		// string if there is none, and the default head image.
		if (session.isTeacher()) {
			// 班级
			holder.description.setText(session.getSchool() == null ? "" : session.getSchool().getString("name"));
			holder.image.setImageResource(R.drawable.default_head);
		} else {
			// 子女
			holder.description.setText(object.getString("classesName"));
			// Example: schoolId 3, id 7 and updateTime 9 give base/3/student/7.jpg?9. The query
			// changes when the child's data updates, so a new photo gets a new URL.
			ImageLoader.getInstance().displayImage(
					OfficialEducation.CHILD_SPRING_FILE_IMGURL + "/" + object.getLong("schoolId") + "/student/"
							+ object.getLong("id") + ".jpg?" + object.getLong("updateTime"),
					holder.image, UIUtils.getHeadRoundImageOption(0, object.getString("gender"), false, false));
		}
		// Both branches set both views because a recycled row may have been bound to a different
		// position before.
		if (position == 0) {
			holder.right.setVisibility(View.VISIBLE);
			holder.arrow.setVisibility(View.GONE);
		} else {
			holder.right.setVisibility(View.GONE);
			holder.arrow.setVisibility(View.VISIBLE);
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 列表是会话中班级（子女）列表重排的副本，存它在会话列表中的序号
				LoginHelper.changeIdentify(getContext(), (session.isTeacher() ? session.getClassesList() : session.getStudentList()).indexOf(object));
				// NewClassFragment.refresh reads this flag to reload the class menu for the new
				// identity.
				Session.getInstance().setRefreshClassMenu(true);
				// The tag must match the @Subscriber tag in NewClassFragment. The value posted is
				// the row position, not the session index.
				EventBus.getDefault().post(position, "cn.com.minovio.child.module.classes.changeid.ChangeId");
			}
		});
		return convertView;
	}

	/**
	 * Cached child views of one row, stored as the row view's tag.
	 */
	class ViewHolder {
		public ImageView image;
		public TextView nameView;
		public TextView description;
		public TextView arrow;
		public TextView right;
	}
}
