/*
 * Fills a grid of class students for the teacher's view of growth records. Each cell shows the
 * student's name and a rounded avatar loaded by URL, and a tap opens GrowActivity for that
 * student. The class id sent along comes from the current Session, not from the student row.
 */
package cn.com.minovio.child.module.classes.grow.popupwindow;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.education.OfficialEducation;
import cn.com.minovio.child.module.classes.grow.GrowActivity;
import cn.com.minovio.child.util.UIUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 老师端成长记录：班级学生表格，点击进入该学生的成长记录
 */
public class GrowStudentAdapter extends AbstractAdapter {

	public GrowStudentAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.grow_student_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			// The shared item layout has selected and unselected markers; they are hidden once, at
			// inflate time, because this grid never marks a selection.
			convertView.findViewById(R.id.selected).setVisibility(View.GONE);
			convertView.findViewById(R.id.unselected).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final JSONullableObject student = (JSONullableObject) getList().get(position);
		holder.name.setText(student.getString("name"));
		// The avatar URL is built from school id, student id and update time. For example, school
		// 12, student 345 and updateTime 1000 give ".../12/student/345.jpg?1000". The timestamp
		// query makes the URL change when the photo changes, so the image loader's cache does not
		// serve an old picture.
		ImageLoader.getInstance().displayImage(OfficialEducation.CHILD_SPRING_FILE_IMGURL + "/"
				+ student.getLong("schoolId") + "/student/" + student.getLong("id") + ".jpg?"
				+ student.getLong("updateTime"), holder.image,
				UIUtils.getHeadRoundImageOption(10, student.getString("gender"), false, true));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getContext(), GrowActivity.class);
				i.putExtra("id", student.getString("id"));
				i.putExtra("name", student.getString("name"));
				i.putExtra("classesId", Session.getInstance().getClassesId());
				// The whole student JSON is passed as a string so the next screen can rebuild the
				// row without fetching it again.
				i.putExtra("object", student.toString());
				getContext().startActivity(i);
			}
		});
		return convertView;
	}

	class ViewHolder {
		public TextView name;
		public ImageView image;
	}
}
