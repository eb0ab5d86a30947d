/*
 * Binds each extracurricular item in the adapter's list to a reused list row: its creation time
 * split into date and time, completion ratio, comment count, description and an optional picture.
 * Rows are reused through ViewHolder tags, so every bind rewrites the text, visibility and
 * listeners for the current item. Taps open ExtraCurricularDetailActivity or
 * AddExtraCurricularActivity, passing an "index" extra and the item id. Teachers can long-press to
 * send a DELETE and, on success, broadcast a "refresh" action for whoever owns the list to reload.
 */
package cn.com.minovio.child.module.classes.extracurriculum;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.education.OfficialEducation;
import cn.com.minovio.child.module.ImageActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class ExtraCurricularListAdapter extends AbstractAdapter {

	public ExtraCurricularListAdapter(Context context) {
		super(context);
	}

	@SuppressLint({ "SimpleDateFormat", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		// A null convertView means there is no row to reuse, so the row is inflated and its child
		// views are cached in a ViewHolder tag; later binds then skip findViewById.
		if (convertView == null) {
			convertView = super.getLayoutInflater().inflate(R.layout.extra_curricular_list_item, null);
			holder = new ViewHolder();
			holder.date = (TextView) convertView.findViewById(R.id.tv_extra_curricular_date);
			holder.time = (TextView) convertView.findViewById(R.id.tv_extra_curricular_time);
			holder.content = (TextView) convertView.findViewById(R.id.tv_extra_curricular_content);
			holder.complete = (TextView) convertView.findViewById(R.id.tv_extra_curricular_complete);
			holder.comment_nums = (TextView) convertView.findViewById(R.id.tv_extra_curricular_comment_nums);
			holder.photo = (ImageView) convertView.findViewById(R.id.iv_extra_curricular_content);
			holder.look = (LinearLayout) convertView.findViewById(R.id.ll_extra_curricular_look);
			holder.comment = (LinearLayout) convertView.findViewById(R.id.ll_extra_curricular_comment);
			holder.checkOrlook = (TextView)convertView.findViewById(R.id.tv_extra_curricular_look);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final JSONullableObject object = (JSONullableObject) getList().get(position);
		// A null element leaves the row as it was inflated or reused, with no text or listeners
		// bound again.
		if (!(object == null)) {

			long createTime = object.getLong("createTime");
			final long id = object.getLong("id");
			long pic = object.getInt("pic");
			boolean completed = object.getBoolean("completed");
			
			// Parents see the submit label only while the item is not completed; teachers and
			// completed items get the check label. The look listener reads this label back later
			// to choose its target.
			if (Session.getInstance().isParents() && !completed) {
				holder.checkOrlook.setText(R.string.extra_curricular_submit);
			}else{
				holder.checkOrlook.setText(R.string.extra_curricular_check);
			}
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			Date dt = new Date(createTime);
			String sDateTime = sdf.format(dt);
			// The pattern yields 16 characters: indexes 0–9 hold the date, 10 the space and 11–15
			// HH:mm. So substring(0, 11) keeps the date with its trailing space, and substring(11)
			// keeps the time.
			String date = sDateTime.substring(0, 11);
			String time = sDateTime.substring(11);
			final long schoolId = object.getInt("schoolId");

			holder.time.setText(time + "");

			final long total = object.getInt("total");
			holder.date.setText(date + "");

			long complete = object.getInt("complete");
			holder.complete.setText("(" + complete + "/" + total + ")");

			long comments = object.getInt("comments");
			holder.comment_nums.setText("(" + comments + ")");

			String description = object.getString("description");
			holder.content.setText(description);

			// A pic value above zero means the item has a picture. Visibility is set in both
			// branches because a reused row may still carry the previous item's state.
			if (pic > 0) {
				holder.photo.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						OfficialEducation.CHILD_SPRING_FILE_IMGURL + "/" + schoolId + "/homework/" + id + ".jpg",
						holder.photo);
				// The viewer gets a one-element URL list built from the session's school id, while
				// the thumbnail above is built from the item's schoolId.
				holder.photo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(v.getContext(), ImageActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra(
								"urlList",
								(Serializable) Arrays.asList(OfficialEducation.CHILD_SPRING_FILE_IMGURL + "/"
										+ Session.getInstance().getSchoolId() + "/homework/" + object.getLong("id")
										+ ".jpg"));
						intent.putExtra("index", 0);
						v.getContext().startActivity(intent);
					}
				});
			} else {
				holder.photo.setVisibility(View.GONE);
			}

			// Tapping the comment area opens the detail screen at index 1, with the item's id and
			// completed flag.
			holder.comment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), ExtraCurricularDetailActivity.class);
					intent.putExtra("index", 1);
					intent.putExtra("id", object.getLong("id"));
					intent.putExtra("completed", object.getBoolean("completed"));
					getContext().startActivity(intent);
				}
			});
			
			final ViewHolder viewHolder = holder;
			// The branch is chosen by comparing the label text with a fixed literal, not by the
			// completed flag. A match opens the detail screen at index 3; any other text opens
			// AddExtraCurricularActivity at index 1.
			holder.look.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if("查看成果".equals(viewHolder.checkOrlook.getText().toString())){
					Intent intent = new Intent(getContext(), ExtraCurricularDetailActivity.class);
					intent.putExtra("index", 3);
					intent.putExtra("id", object.getLong("id"));
					intent.putExtra("completed", object.getBoolean("completed"));
					getContext().startActivity(intent);
					}else{
						Intent intent = new Intent(getContext(), AddExtraCurricularActivity.class);
						intent.putExtra("index", 1);
						intent.putExtra("id", object.getLong("id"));
						getContext().startActivity(intent);
					}
				}
			});

			// Tapping elsewhere on the row opens the same target as the comment area: the detail
			// screen at index 1.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Intent intent = new Intent(getContext(), ExtraCurricularDetailActivity.class);
						intent.putExtra("index", 1);
						intent.putExtra("id", object.getLong("id"));
						intent.putExtra("completed", object.getBoolean("completed"));
						getContext().startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			// Only teachers get the confirm dialog. Returning true in every case consumes the long
			// press, so the row's click listener does not fire after it.
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					if(Session.getInstance().isTeacher()){
					new AlertDialog.Builder(getContext()).setTitle("你确定要删除该条活动吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							HttpAsyncTask task = new HttpAsyncTask(getContext());
					        task.setPath("/homework/"+object.getLong("id"));
					        task.delete(new HttpAsyncTask.Callback() {
								
								@Override
								public void success(int statusCode, byte[] body) {
									Toast.makeText(getContext(), "删除成功", Toast.LENGTH_LONG).show();
									// The adapter's list is not changed here; the "refresh"
									// broadcast is what lets a registered receiver reload the
									// data.
									Intent in = new Intent("refresh");
									getContext().sendBroadcast(in);
								}
								
								@Override
								public void failure(int statusCode, byte[] body) {
									Toast.makeText(getContext(), "删除失败", Toast.LENGTH_LONG).show();
								}
							});
						}
					}).setNegativeButton("取消", null).show();
					}
					return true;
				}
			});
		}

		return convertView;
	}

	/**
	 * Caches the row's child views so a reused row can be bound again without repeated lookups.
	 */
	class ViewHolder {
		TextView date;
		TextView time;
		TextView content;
		TextView complete;
		TextView comment_nums;
		ImageView photo;
		LinearLayout look;
		LinearLayout comment;
		TextView checkOrlook;
	}
}
