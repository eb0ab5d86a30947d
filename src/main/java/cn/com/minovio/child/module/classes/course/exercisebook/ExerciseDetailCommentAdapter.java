/*
 * Binds comment records into rows showing the author's name, the text, a timestamp formatted as
 * yyyy/MM/dd HH:mm, and an avatar loaded through Universal Image Loader. The avatar URL is built
 * from the school id, a folder chosen by userType, and the user id. The delete view is cached in
 * the holder but is hidden on every bind.
 */
package cn.com.minovio.child.module.classes.course.exercisebook;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.education.OfficialEducation;
import cn.com.minovio.child.util.UIUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ExerciseDetailCommentAdapter extends AbstractAdapter {

	public ExerciseDetailCommentAdapter(Context context) {
		super(context);
	}

	@Override
	@SuppressLint({ "SimpleDateFormat", "InflateParams" })
	public View getView(int position, View convertview, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertview == null) {
			convertview = super.getLayoutInflater().inflate(R.layout.exercise_detail_comment, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertview.findViewById(R.id.tv_exercise_detail_comment_name);
			holder.time = (TextView) convertview.findViewById(R.id.tv_exercise_detail_comment_time);
			holder.content = (TextView) convertview.findViewById(R.id.tv_exercise_detail_comment_content);
			holder.delete = (TextView) convertview.findViewById(R.id.tv_exercise_detail_delete);
			holder.photo = (ImageView) convertview.findViewById(R.id.iv_exercise_detail_comment);
			convertview.setTag(holder);
		} else
			holder = (ViewHolder) convertview.getTag();

		final JSONullableObject object = ((JSONullableObject) getList().get(position));
		// Hidden before the null check, so even rows with a null record never show it.
		holder.delete.setVisibility(View.GONE);
		if (object != null) {
			// Prefixing "" makes the argument a String concatenation for setText.
			holder.name.setText("" + object.getString("userName"));
			holder.content.setText("" + object.getString("description"));
			long timeanddate = object.getLong("time");
			long userType = object.getLong("userType");
			long schoolId = object.getLong("schoolId");
			long userId = object.getLong("userId");
			// The formatter is built per bind and uses the device's default time zone.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			Date dt = new Date(timeanddate);
			String sDateTime = sdf.format(dt);
			holder.time.setText(sDateTime);
			// userType 0 selects the teacher folder and any other value the parents folder; e.g.
			// schoolId 12, userType 0, userId 34 loads the base URL + "/12/teacher/34.jpg".
			ImageLoader.getInstance().displayImage(
					OfficialEducation.CHILD_SPRING_FILE_IMGURL + "/" + schoolId + (userType == 0 ? "/teacher/" : "/parents/") + userId + ".jpg", holder.photo,
					UIUtils.getHeadRoundImageOption(5, object.getString("gender"), false, false));
		}
		return convertview;
	}

	class ViewHolder {
		TextView name;
		TextView time;
		TextView delete;
		ImageView photo;
		TextView content;
	}

}
