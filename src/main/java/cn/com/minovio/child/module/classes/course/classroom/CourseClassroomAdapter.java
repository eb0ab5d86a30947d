/*
 * Binds each classroom JSON row to a list item showing its title, formatted creation time, cover
 * image and teacher name. The teacher name comes from a separate HTTP GET for each bound row.
 * Tapping the cover opens the detail screen with the classroom id, course id, creation time and a
 * video URL built from the school id. For session type 0, a long press offers deletion, and a
 * successful delete broadcasts "refresh".
 */
package cn.com.minovio.child.module.classes.course.classroom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.IntentClickListener;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.education.OfficialEducation;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CourseClassroomAdapter extends AbstractAdapter {

	public CourseClassroomAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View v, ViewGroup viewGroup) {
		final ViewHolder holder;
		// Child views are looked up only when a new row is inflated; recycled rows reuse the
		// ViewHolder stored as the view's tag.
		if (v == null) {
			v = super.getLayoutInflater().inflate(R.layout.course_classroom_item, null);
			holder = new ViewHolder();
			holder.titleView = (TextView) v.findViewById(R.id.name);
			holder.createTime = (TextView)v.findViewById(R.id.createTime);
			holder.teacherName = (TextView)v.findViewById(R.id.teacherName);
			holder.classroomCover= (ImageView)v.findViewById(R.id.classroom_cover);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		final JSONullableObject object = (JSONullableObject) getList().get(position);
		holder.titleView.setText(object.getString("title"));
		// createTime is read as epoch milliseconds and formatted in the device's default time
		// zone.
		holder.createTime.setText(new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(object.getLong("createTime"))));
		Helper.displayImage(holder.classroomCover, "course/"+object.getLong("courseId") +"/classroom/", object.getLong("id"), object.getLong("createTime"));
		
		final Long teacherId = object.getLong("createTeacherId");
		// The teacher id is stored as the tag so that success() ignores a late response for a row
		// already recycled for another item. The text is cleared so the previous item's name does
		// not show while the request runs.
		holder.teacherName.setTag(teacherId);
		holder.teacherName.setText("");
		HttpAsyncTask task = new HttpAsyncTask(super.getContext());
		task.setPath("/teacher/"+Long.toString(object.getLong("createTeacherId")));
		task.get(new HttpAsyncTask.Callback() {

			@Override
			public void success(int httpCode, byte[] jsonStr) {
				JSONullableObject object = new JSONullableObject(jsonStr);
	            String name=object.getString("name");
	            if (teacherId.equals(holder.teacherName.getTag())) {
	            	holder.teacherName.setText(name);
	            }
			}
			@Override
			public void failure(int httpCode, byte[] result) {
			}
		});
	

		final Bundle bundle = new Bundle();
		bundle.putLong("id", object.getLong("id"));
		bundle.putLong("courseId", object.getLong("courseId"));
		// For courseId 5 and id 12, the path ends in "/course/5/classroom/12.mp4", placed under
		// the file host prefix and the school id.
		bundle.putString("videoUrl", OfficialEducation.CHILD_SPRING_FILE_IMGURL + "/" + Session.getInstance().getSchoolId() + "/course/" + object.getLong("courseId") + "/classroom/" + object.getLong("id") + ".mp4");
		bundle.putLong("time", object.getLong("createTime"));
		holder.classroomCover.setOnClickListener(new IntentClickListener(CourseClassroomDetailActivity.class, bundle));

	  	// Only session type 0 gets a delete gesture from this method.
	  	if(Session.getInstance().getType()==0){
	  		
	  		v.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					new AlertDialog.Builder(getContext()).setTitle("你确定删除内容吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							HttpAsyncTask task = new HttpAsyncTask(getContext());
							task.setPath("/courseClassroom/"+object.getLong("id"));
							task.delete(new HttpAsyncTask.Callback() {
								
								@Override
								public void success(int httpCode, byte[] PHPSESSID) {
									Toast.makeText(getContext(), "删除成功", Toast.LENGTH_LONG).show();
									// Sends the "refresh" action so that screens listening for it
									// can reload the list.
									getContext().sendBroadcast(new Intent("refresh"));
								}
								
								@Override
								public void failure(int httpCode, byte[] result) {
									Toast.makeText(getContext(), "删除失败", Toast.LENGTH_LONG).show();
								}
							});
						}
					}).setNegativeButton("取消", null).show();
					// Returning false leaves the long press unconsumed.
					return false;
				}
			});
	  	}
		
		return v;
	}

	class ViewHolder {

		TextView titleView;
		TextView createTime;
		TextView teacherName;
		ImageView classroomCover;
	}
}
