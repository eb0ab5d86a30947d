/*
 * Turns each homework JSON object into a list row and wires the row's actions: showing and opening
 * the attached image, opening the comments, reporting or signing completion, and deleting. A
 * ViewHolder kept in the view's tag caches the child views, so recycled rows skip the lookups.
 * Which completion action a row gets depends on the role and on the row's "completed" flag. The
 * listeners keep a reference to the row's JSONullableObject from getList(), so changes they make
 * to it show after notifyDataSetChanged.
 */
package cn.com.minovio.child.module.classes.homework;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.IntentClickListener;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.education.OfficialEducation;
import cn.com.minovio.child.module.ImageActivity;
import cn.com.minovio.child.util.DateUtils;
import cn.com.minovio.child.util.JSONUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class HomeworkAdapter extends AbstractAdapter {

	public HomeworkAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Inflates and binds a new holder only when no recycled view is supplied; otherwise the
		// holder stored in the tag is reused.
		if (convertView == null) {
			convertView = super.getLayoutInflater()
					.inflate(R.layout.homework_item, null);
			holder = new ViewHolder();
			holder.dateText = (TextView) convertView.findViewById(R.id.date);
			holder.nameText = (TextView) convertView.findViewById(R.id.name);
			holder.descriptionText = (TextView) convertView.findViewById(R.id.description);
			holder.completeText = (TextView) convertView.findViewById(R.id.complete);
			holder.commentText = (TextView) convertView.findViewById(R.id.comment);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Runs on every redraw of row 0, not once per load, and reads element 0 directly. It
		// relies on the adapter only being asked for positions that exist in the list.
		if (position == 0) {
			// store the creation time of the newest homework
			long count = ((JSONullableObject) getList().get(0)).getLong("createTime");
			SharedPreferences sp = Helper.getSharedPreferences(getContext());
			SharedPreferences.Editor spEditor = sp.edit();
			spEditor.putLong("homework", count);
			spEditor.commit();
		}
		final JSONullableObject object = (JSONullableObject) super.getList().get(position);
		// Formats the date on two lines: month and day, then hour and minute.
		holder.dateText.setText(DateUtils.format(object.getLong("createTime"), "MM月dd日\nHH:mm"));
		holder.nameText.setText(object.getString("courseName"));
		holder.descriptionText.setText(object.getString("description"));
		// The image path includes a six-digit year-and-month segment taken from createTime. A
		// homework with id 42 therefore loads from <base>/<schoolId>/homework/<yyyyMM>/42.jpg.
		String homeWorkTime = new SimpleDateFormat("yyyyMM").format(new Date(object.getLong("createTime")));
		// The image view is shown only when a bitmap actually arrives and is hidden on failure or
		// cancellation, so rows without an attachment show no image.
		ImageLoader.getInstance().displayImage(OfficialEducation.CHILD_SPRING_FILE_IMGURL + "/" + Session.getInstance().getSchoolId() + "/homework/" + homeWorkTime + "/" + object.getLong("id") + ".jpg", holder.image, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) 
			{
            	
            
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) 
			{
            	holder.image.setVisibility(View.GONE);
            
            
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) 
			{
            	holder.image.setVisibility(View.VISIBLE);
            	holder.image.setOnClickListener(new View.OnClickListener() {
            		@Override
            		public void onClick(View v) {
            			// Opens ImageActivity with a one-element URL list and index 0. The
            			// new-task flag is added to the intent.
            			Intent intent = new Intent(v.getContext(), ImageActivity.class);
            			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            			intent.putExtra("urlList", (Serializable) Arrays.asList(ChildApplication.education.getFileUrl() + "/" + Session.getInstance().getSchoolId() + "/homework/" + object.getLong("id") + ".jpg"));
            			intent.putExtra("index", 0);
            			v.getContext().startActivity(intent);
            		}
            	});
            
            
            }

            @Override
            public void onLoadingCancelled(String s, View view) 
			{
            	holder.image.setVisibility(View.GONE);
            
            
            }
        });
		// The bundle carries the homework id under "id", the key HomeworkCommentActivity reads
		// with getLongExtra.
		Bundle bundle = new Bundle();
		bundle.putLong("id", object.getLong("id"));
		holder.commentText.setText("家长评论（" + object.getInt("comments") + "）");
		holder.commentText.setOnClickListener(new IntentClickListener(HomeworkCommentActivity.class, bundle));
		// Teachers, and users whose row is already marked completed, see the completed count and
		// can list who finished. Everyone else sees the sign-off action instead.
		if (Session.getInstance().isTeacher()
				|| object.getBoolean("completed")) {
			holder.completeText.setText("已完成（" + object.getInt("complete") + "）");
			holder.completeText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HttpAsyncTask asyncTask = new HttpAsyncTask(v.getContext());
					asyncTask.setMessage("获取完成情况中...");
					asyncTask.setPath("/homeworkComplete");
					asyncTask.addParameter("homeworkId", Long.toString(object.getLong("id")));
					asyncTask.get(new HttpAsyncTask.Callback() {
						@Override
						public void success(int statusCode, byte[] data) {
							// Joins the student names with "、" and counts them in i, so the dialog
							// title uses the number of names returned, not the row's "complete"
							// field. For example, three students give "A、B、C" and a count of 3; an
							// empty list gives an empty message and 0.
							List<JSONullableObject> childList = JSONUtils.nullableList(data);
							StringBuffer sb = new StringBuffer();
							int i = 0;
							for (JSONullableObject child : childList) {
								if (i > 0)
									sb.append("、");
								sb.append(child.getString("studentName"));
								++i;
							}
							AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
							builder.setTitle("已完成（" + i + "）");
							builder.setMessage(sb.toString());
							builder.setPositiveButton("确定", null);
							builder.show();
						}

						@Override
						public void failure(int statusCode, byte[] data) {
							Toast toast = Toast.makeText(v.getContext(), "获取完成情况异常", Toast.LENGTH_SHORT);
							toast.show();
						}
					});
				}
			});
		} else {
			holder.completeText.setText("请签收");
			holder.completeText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HttpAsyncTask asyncTask = new HttpAsyncTask(v.getContext());
					asyncTask.setMessage("签收中...");
					asyncTask.setPath("/homeworkComplete");
					asyncTask.addParameter("homeworkId", Long.toString(object.getLong("id")));
					asyncTask.addParameter("studentId", Session.getInstance().getStudentId());
					asyncTask.addParameter("classesId", Session.getInstance().getClassesId());
					asyncTask.post(new HttpAsyncTask.Callback() {
						@Override
						public void success(int statusCode, byte[] data) {
							// Updates the cached object instead of reloading the list. For
							// example, complete 3 becomes 4, and completed=true moves the row into
							// the count branch on the next redraw.
							object.putBoolean("completed", true);
							object.putLong("complete", object.getInt("complete") + 1);
							HomeworkAdapter.this.notifyDataSetChanged();
						}

						@Override
						public void failure(int statusCode, byte[] data) {
							Toast toast = Toast.makeText(v.getContext(), "签收异常", Toast.LENGTH_SHORT);
							toast.show();
						}
					});
				}
			});
		}
		// Only teachers, or the user whose id equals createTeacherId, get a long-press delete.
		// Everyone else gets the listener cleared, so a recycled view cannot keep the previous
		// row's delete action.
		if (Session.getInstance().isTeacher() || object.getLong("createTeacherId") == Session.getInstance().getAuthedId())
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
					builder.setTitle("删除作业");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							HttpAsyncTask asyncTask = new HttpAsyncTask(HomeworkAdapter.this.getContext());
							asyncTask.setPath("/homework/"+object.getLong("id"));
							asyncTask.setMessage("删除中...");
							asyncTask.delete(new HttpAsyncTask.Callback() {
								@Override
								public void success(int statusCode, byte[] data) {
									Toast toast = Toast.makeText(HomeworkAdapter.this.getContext(), "删除成功", Toast.LENGTH_SHORT);
									toast.show();
									// The object is removed by reference, not by position, so the
									// right row goes even if the list shifted while the request
									// ran.
									HomeworkAdapter.this.getList().remove(object);
									HomeworkAdapter.this.notifyDataSetChanged();
								}

								@Override
								public void failure(int statusCode, byte[] data) {
									Toast toast = Toast.makeText(HomeworkAdapter.this.getContext(), "删除失败", Toast.LENGTH_SHORT);
									toast.show();
								}
							});
						}
					});
					builder.setNegativeButton("取消", null);
					builder.show();
					return false;
				}
			});
		else
			convertView.setOnLongClickListener(null);
		return convertView;
	}

	/**
	 * Holds a row's child views once they have been found, stored in the view's tag.
	 */
	class ViewHolder {
		TextView dateText;
		TextView nameText;
		TextView descriptionText;
		TextView completeText;
		TextView commentText;
		ImageView image;
	}

}
