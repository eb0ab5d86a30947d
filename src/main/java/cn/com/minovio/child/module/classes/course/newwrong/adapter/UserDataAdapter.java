/*
 * Shows the people a wrong answer can be attributed to, grouped by their sort letters, with a
 * group title on the first row of each group. Tapping a row writes that person's id and name into
 * the shared CourseUrlItems singleton, sets result code 4 on the owning activity and closes it.
 * Teachers are told apart only by a sort-letters value equal to "教师". A group title appears once
 * only if the rows sharing a first character are contiguous in the list the caller passes.
 */
package cn.com.minovio.child.module.classes.course.newwrong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.com.minovio.child.R;
import cn.com.minovio.child.module.classes.course.newwrong.CourseUrlItems;
import cn.com.minovio.child.module.classes.course.newwrong.activity.CourseChooseUserActivity;
import cn.com.minovio.child.widget.contacts.bean.UserItemModel;

import java.util.List;

/**
 * 错题"来自"用户列表：教师在前（分组"教师"），学生按拼音首字母分组
 * 点击：教师设置 teacherId，学生设置 studentId，返回 resultCode 4
 */
public class UserDataAdapter extends BaseAdapter implements SectionIndexer {
	/**
	 * Sort-letters value that marks a teacher row, and the title of the teacher group.
	 */
	private static final String TEACHER = "教师";

	private Context context;
	private LayoutInflater layoutInflater;
	private List<UserItemModel> list;
	private CourseChooseUserActivity activity;

	public UserDataAdapter(Context context, CourseChooseUserActivity activity) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.activity = activity;
	}

	public List<UserItemModel> getList() {
		return list;
	}

	/**
	 * Replaces the list reference as given and redraws at once; passing null empties the view,
	 * because getCount treats null as zero rows.
	 */
	public void setList(List<UserItemModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		// 分组标题
		public TextView catalog;
		// 姓名
		public TextView name;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = layoutInflater.inflate(R.layout.item_course_choose_user, null);
			viewHolder.catalog = (TextView) view.findViewById(R.id.catalog);
			viewHolder.name = (TextView) view.findViewById(R.id.tv_name);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		final UserItemModel user = list.get(position);
		// 该组第一项显示分组标题
		if (position == getPositionForSection(getSectionForPosition(position))) {
			viewHolder.catalog.setVisibility(View.VISIBLE);
			viewHolder.catalog.setText(user.getSortLetters());
		} else {
			viewHolder.catalog.setVisibility(View.GONE);
		}
		// A non-null course name is appended in full-width parentheses after the person's name.
		if (user.getCourseName() != null) {
			viewHolder.name.setText(user.getName() + "（" + user.getCourseName() + "）");
		} else {
			viewHolder.name.setText(user.getName());
		}
		// The listener is set again on every bind so that a recycled row acts on the user it now
		// shows, not on the one it showed before.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Exactly one of teacherId and studentId is set and the other is cleared, so a
				// stale id from an earlier choice never stays alongside the new one.
				if (TEACHER.equals(user.getSortLetters())) {
					CourseUrlItems.getInstance().setTeacherId(user.getId());
					CourseUrlItems.getInstance().setStudentId(null);
				} else {
					CourseUrlItems.getInstance().setStudentId(user.getId());
					CourseUrlItems.getInstance().setTeacherId(null);
				}
				CourseUrlItems.getInstance().setFromName(user.getName());
				activity.setResult(4);
				activity.finish();
			}
		});
		return view;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 * 分组标题的首字符
	 */
	@Override
	public int getSectionForPosition(int position) {
		// The section number is the raw first character of the sort letters, used as an int.
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 首字符为 section 的第一项的位置，没有返回 -1
	 */
	@Override
	public int getPositionForSection(int section) {
		// Linear scan from the top. The row's first character is upper-cased before it is
		// compared, and -1 comes back when no row matches.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}
}
