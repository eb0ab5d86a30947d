/*
 * Binds exercise-book JSON records from the adapter's list into list rows, reusing each inflated
 * row through a ViewHolder kept in its tag. A row shows a date header, a course icon and label,
 * the description or attachment markers, and the creating teacher. Parent sessions also get a
 * status icon chosen by getStateId. Tapping a row opens ExerciseBookDetailActivity with the
 * record's id and flags. A long press by a teacher or teacher admin asks for confirmation, sends
 * an HTTP delete, and then broadcasts a "refresh" intent.
 */
package cn.com.minovio.child.module.classes.course.exercisebook;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.callback.MessageCallback;
import cn.com.minovio.child.util.UIUtils;

@SuppressWarnings("deprecation")
public class ExerciseBookListAdapter extends AbstractAdapter {

	public ExerciseBookListAdapter(Context context) {
		super(context);
	}

	@SuppressLint({ "SimpleDateFormat", "InflateParams" })
	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflate and look up the child views only when there is no recycled row, then cache them
		// in the tag so later binds skip findViewById.
		if (convertview == null) {
			convertview = super.getLayoutInflater().inflate(
					R.layout.exercise_book_list_item, null);
			holder = new ViewHolder();
			holder.dateTv = (TextView) convertview
					.findViewById(R.id.tv_exercisebook_date);
			holder.itemLL = (LinearLayout) convertview
					.findViewById(R.id.ll_exercisebook_item);
			holder.courseIv = (ImageView) convertview
					.findViewById(R.id.iv_exercisebook_course);
			holder.courseTv = (TextView) convertview
					.findViewById(R.id.tv_exercisebook_course);
			holder.contentTv = (TextView) convertview
					.findViewById(R.id.tv_exercisebook_content);
			holder.teacherTv = (TextView) convertview
					.findViewById(R.id.tv_exercisebook_teacher);
			holder.stateIv = (ImageView) convertview
					.findViewById(R.id.iv_exercisebook_state);

			convertview.setTag(holder);
		} else
			holder = (ViewHolder) convertview.getTag();

		// List items are expected to be JSONullableObject; a null entry returns the row without
		// rebinding any of its views.
		final JSONullableObject object = ((JSONullableObject) getList().get(
				position));
		if (object != null) {
			// 作业创始时间
			long createTime = object.getLong("createTime");
			// A createTime of 0 is treated as absent and blanks the date text.
			if (createTime != 0) {
				holder.dateTv
						.setText(UIUtils.formatDateTimeToDateAndWeek(createTime));
			} else {
				holder.dateTv.setText("");
			}
			// Visibility is reset first because a recycled row may have been hidden by an earlier
			// bind; position 0 keeps it visible, so the first row always shows its header.
			holder.dateTv.setVisibility(View.VISIBLE);
			// Rows are grouped by day by comparing formatted strings: if the previous record
			// formats to the same date-and-week text, this row's header is hidden, so only the
			// first record of each day shows it.
			if (position - 1 >= 0) {
				String time1 = UIUtils.formatDateTimeToDateAndWeek(createTime);
				String time2 = UIUtils
						.formatDateTimeToDateAndWeek(((JSONullableObject) getList()
								.get(position - 1)).getLong("createTime"));
				if (time1.equals(time2)) {
					holder.dateTv.setVisibility(View.GONE);
				} else {
					holder.dateTv.setVisibility(View.VISIBLE);
				}
			}
			// An empty course name uses the same fallback icon that getCourseIdByCourseName
			// returns for unknown names, and it also keeps null away from that method's string
			// switch.
			if (!TextUtils.isEmpty(object.getString("courseName"))) {
				holder.courseIv
						.setImageResource(getCourseIdByCourseName(object
								.getString("courseName")));
			} else {
				holder.courseIv.setImageResource(R.drawable.ic_exercisebook_tongyong);
			}
			if (!TextUtils.isEmpty(object.getString("courseName"))) {
				holder.courseTv.setText(object.getString("courseName") + "作业");
			} else {
				holder.courseTv.setText("");
			}
			if (!TextUtils.isEmpty(object.getString("description"))) {
				holder.contentTv.setText(object.getString("description"));
			} else {
				// With no description, the text is built from attachment counts: soundsPic > 0
				// gives the first marker, and imagesPic > 0 appends the second with a leading
				// space; e.g. 0 and 2 give " 【图片】", and both zero give empty text.
				String soundPic = "";
				if (object.getInt("soundsPic") > 0) {
					soundPic = "【语音】";
				}
				if (object.getInt("imagesPic") > 0) {
					soundPic += " 【图片】";
				}
				holder.contentTv.setText(soundPic);
			}
			if (!TextUtils.isEmpty(object.getString("createTeacherName"))) {
				holder.teacherTv.setText(object.getString("createTeacherName")
						+ " 发布");
			} else {
				holder.teacherTv.setText("");
			}
			// The status icon is shown only for parent sessions; every other session type hides
			// it.
			if (Session.getInstance().isParents()) {
				holder.stateIv.setImageResource(getStateId(
						object.getInt("hadCheck"), object.getInt("hadSubmit"),
						object.getInt("hadEvaluation"),
						object.getInt("isMustSubmit")));
				holder.stateIv.setVisibility(View.VISIBLE);
			} else {
				holder.stateIv.setVisibility(View.GONE);
			}

			// Listeners are set again on every bind so they capture this position's object rather
			// than the one a recycled row was last bound to.
			holder.itemLL.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Intent intent = new Intent(getContext(),
								ExerciseBookDetailActivity.class);
						intent.putExtra("id", object.getLong("id"));
						intent.putExtra("studentId", object.getLong("studentId"));
						// isMustSubmit is read with getString, so this extra is a String while the
						// other flags are put as ints.
						intent.putExtra("isMustSubmit",
								object.getString("isMustSubmit"));
						intent.putExtra("hadCheck", object.getInt("hadCheck"));
						intent.putExtra("hadSubmit", object.getInt("hadSubmit"));
						intent.putExtra("hadEvaluation", object.getInt("hadEvaluation"));
						getContext().startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			holder.itemLL.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View view) {
					// Only teachers and teacher admins get the delete dialog; for everyone else
					// the press is still consumed by the return below, with no other effect.
					if (Session.getInstance().isTeacher()
							|| Session.getInstance().isTeacherAdmin()) {
						new AlertDialog.Builder(getContext())
								.setTitle("你确定要删除吗？")
								.setPositiveButton(
										"确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												HttpAsyncTask hat = new HttpAsyncTask(
														getContext());
												// The delete path combines the record id with the
												// session's authed id and type.
												hat.setPath("/newhomework/"
														+ object.getLong("id")
														+ "/"
														+ Session.getInstance()
																.getAuthedId()
														+ "/"
														+ Session
																.getInstance()
																.getType());
												hat.delete(new MessageCallback(
														getContext(), "删除") {
													@Override
													protected void more() {
														Intent in = new Intent(
																"refresh");
														ExerciseBookListAdapter.this.getContext().sendBroadcast(
																in);
													}
												});
											}
										}).setNegativeButton("取消", null)
								.show();
					}
					return true;
				}
			});
		}
		return convertview;
	}

	class ViewHolder {
		private TextView dateTv;
		private LinearLayout itemLL;
		private ImageView courseIv;
		private TextView courseTv;
		private TextView contentTv;
		private TextView teacherTv;
		private ImageView stateIv;
	}

	/**
	 * Picks a status icon in priority order: evaluated, then submitted, then must-submit, then
	 * checked, else the last icon; only the value 1 counts. E.g. hadEvaluation 0, hadSubmit 1,
	 * isMustSubmit 1 gives the ic_exercisebook_yitijiao icon.
	 */
	private int getStateId(int hadCheck, int hadSubmit, int hadEvaluation,
			int isMustSubmit) {
		int id = 0;
		if (hadEvaluation == 1) {
			id = R.drawable.ic_exercisebook_yidianping;
		} else if (hadSubmit == 1) {
			id = R.drawable.ic_exercisebook_yitijiao;
		} else if (isMustSubmit == 1) {
			id = R.drawable.ic_exercisebook_weitijiao;
		} else if (hadCheck == 1) {
			id = R.drawable.ic_exercisebook_yichayue;
		} else {
			id = R.drawable.ic_exercisebook_weichayue;
		}
		return id;
	}

	/**
	 * Maps the listed course names to their icons and any other name to ic_exercisebook_tongyong;
	 * callers pass only non-empty names, since switching on a null String throws
	 * NullPointerException.
	 */
	private int getCourseIdByCourseName(String courseName) {
		int id = 0;
		switch (courseName) {
		case "语文":
			id = R.drawable.ic_exercisebook_yuwen;
			break;
		case "数学":
			id = R.drawable.ic_exercisebook_shuxue;
			break;
		case "英语":
			id = R.drawable.ic_exercisebook_yingyu;
			break;
		case "物理":
			id = R.drawable.ic_exercisebook_wuli;
			break;
		case "化学":
			id = R.drawable.ic_exercisebook_huaxue;
			break;
		case "生物":
			id = R.drawable.ic_exercisebook_shengwu;
			break;
		case "历史":
			id = R.drawable.ic_exercisebook_lishi;
			break;
		case "政治":
			id = R.drawable.ic_exercisebook_zhengzhi;
			break;
		default:
			id = R.drawable.ic_exercisebook_tongyong;
			break;
		}
		return id;
	}
}
