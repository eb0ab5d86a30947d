/*
 * Binds submitted-homework records into rows with the student's name, description, submission time
 * and avatar, plus an optional attachment image. A positive pic count loads the attachment from
 * the record's school and homework folders and shows it. Tapping the attachment opens
 * ImageActivity with a one-element URL list at index 0. Otherwise the image view is hidden.
 */
package cn.com.minovio.child.module.classes.course.exercisebook;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.education.OfficialEducation;
import cn.com.minovio.child.module.ImageActivity;
import cn.com.minovio.child.util.UIUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class ExerciseDetailHomeworkAdapter extends AbstractAdapter {

	public ExerciseDetailHomeworkAdapter(Context context) {
		super(context);
	}

	@Override
	@SuppressLint({ "SimpleDateFormat", "InflateParams" })
	public View getView(int position, View convertview, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertview == null) {
			convertview = super.getLayoutInflater().inflate(R.layout.exercise_detail_homework, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertview.findViewById(R.id.tv_exercise_detail_homework_name);
			holder.time = (TextView) convertview.findViewById(R.id.tv_exercise_detail_homework_time);
			holder.content = (TextView) convertview.findViewById(R.id.tv_exercise_detail_homework_content);
			holder.headphoto = (ImageView) convertview.findViewById(R.id.iv_exercise_detail_homework);
			holder.contentphoto = (ImageView) convertview.findViewById(R.id.iv_exercisebook_detail_homework);
			convertview.setTag(holder);
		} else
			holder = (ViewHolder) convertview.getTag();

		final JSONullableObject object = ((JSONullableObject) getList().get(position));
		if (object != null) {
			// pic only gates the attachment; any value above 0 shows it.
			long pic = object.getLong("pic");
			long studentId = object.getLong("studentId");
			holder.name.setText("" + object.getString("studentName"));
			holder.content.setText("" + object.getString("description"));
			long timeanddate = object.getLong("createTime");
			long homeworkId = object.getLong("homeworkId");
			long schoolId = object.getLong("schoolId");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			Date dt = new Date(timeanddate);
			String sDateTime = sdf.format(dt);
			holder.time.setText(sDateTime);
			// Avatars are read from the student folder, e.g. schoolId 7 and studentId 90 give the
			// base URL + "/7/student/90.jpg".
			ImageLoader.getInstance().displayImage(
					OfficialEducation.CHILD_SPRING_FILE_IMGURL + "/" + schoolId
							+ "/student/" + studentId + ".jpg", holder.headphoto,
					UIUtils.getHeadRoundImageOption(5, object.getString("gender"), false,
							false));
			// Visibility is set in both branches because recycled rows keep whatever state their
			// previous bind left.
			if (pic > 0) {
				holder.contentphoto.setVisibility(View.VISIBLE);
				// The attachment path is school, then homework id, then upload, then the student
				// id as a .jpg file.
				ImageLoader.getInstance().displayImage(OfficialEducation.CHILD_SPRING_FILE_IMGURL + "/" + schoolId + "/homework/" + homeworkId + "/upload/" + studentId + ".jpg", holder.contentphoto, UIUtils.getDefaultImageOption(R.drawable.placeholder, false, false));
				// The listener is replaced on each bind so it reads this row's object; on hidden
				// rows the old listener remains, but a GONE view cannot be tapped.
				holder.contentphoto.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(v.getContext(), ImageActivity.class);
						// FLAG_ACTIVITY_NEW_TASK lets the start succeed when the view's context is
						// not an Activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// This URL takes the school id from the session rather than from the
						// record, so it names the same file as the thumbnail only when the two ids
						// agree; the cast holds because the list Arrays.asList returns is
						// Serializable.
						intent.putExtra("urlList", (Serializable) Arrays.asList(OfficialEducation.CHILD_SPRING_FILE_IMGURL + "/" + Session.getInstance().getSchoolId()
								+ "/homework/" + object.getLong("homeworkId") + "/upload/" + object.getLong("studentId") + ".jpg"));
						intent.putExtra("index", 0);
						v.getContext().startActivity(intent);
					}
				});
			} else {
				holder.contentphoto.setVisibility(View.GONE);
			}
		}
		return convertview;
	}

	class ViewHolder {
		TextView name;
		TextView time;
		ImageView headphoto;
		ImageView contentphoto;
		TextView content;
	}

}
