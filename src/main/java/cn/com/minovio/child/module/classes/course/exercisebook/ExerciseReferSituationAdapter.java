/*
 * Renders one row per student in a homework status list, shown only when a logged-in teacher is
 * using the app. Per row it picks a timestamp, a remind button or a review status from the type
 * field and the isRefered and isFinished flags. The caller sets these before the list draws, since
 * getView reads them for every row. A remind tap goes through remindStudent, which posts to one of
 * two endpoints. On success it shows a toast and posts a refresh event on EventBus, so whoever
 * owns the list can reload it.
 */
package cn.com.minovio.child.module.classes.course.exercisebook;

import android.annotation.SuppressLint;
import android.content.Context;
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
import cn.com.minovio.child.util.UIUtils;
import cn.com.minovio.child.widget.circleimage.CircleImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.util.TextUtils;
import org.simple.eventbus.EventBus;

public class ExerciseReferSituationAdapter extends AbstractAdapter{

	/**
	 * Picks the getView branch; a value other than 0 or 1 matches no case, so only the avatar and
	 * name get bound.
	 */
	private int type = 0;//0:未答 1：未阅
	/**
	 * Read only when type is 0: true shows checkedTime and hides the right-hand action text.
	 */
	private boolean isRefered = false;
	/**
	 * Read only when type is 1: true shows submitTime and makes the whole row open the evaluation
	 * screen.
	 */
	private boolean isFinished = false;
	public ExerciseReferSituationAdapter(Context context) {
		super(context);
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isRefered() {
		return isRefered;
	}

	public void setRefered(boolean isRefered) {
		this.isRefered = isRefered;
	}
	
	public boolean isFinished() {
		return isFinished;
	}

	public void setFinished(boolean isFinished) {
		this.isFinished = isFinished;
	}

	@SuppressLint({ "SimpleDateFormat", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Holder pattern: the first inflation caches the child views in the tag and recycled rows
		// reuse them. Each branch below therefore resets the visibility, text, background and
		// listener it depends on, or a previous row's state would show through.
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = super.getLayoutInflater().inflate(R.layout.item_refer_situation, null);
			holder = new ViewHolder();
			holder.face = (CircleImageView) convertView.findViewById(R.id.iv_refer_situation_face);
			holder.name = (TextView) convertView.findViewById(R.id.tv_refer_situation_name);
			holder.time = (TextView) convertView.findViewById(R.id.tv_refer_situation_time);
			holder.rightLL = (LinearLayout) convertView.findViewById(R.id.ll_refer_situation_right);
			holder.rightTv = (TextView) convertView.findViewById(R.id.tv_refer_situation_right);
			holder.rightArrowIv = (ImageView) convertView.findViewById(R.id.iv_refer_situation_right);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final JSONullableObject object = (JSONullableObject) getList().get(position);
		// Rows are bound only when the session is logged in, its type is 0 and the user is a
		// teacher; otherwise the view is returned without binding.
		if(object == null || !Session.getInstance().isLogined() || Session.getInstance().getType()!=0 || !Session.getInstance().isTeacher()){
			return convertView;
		}
		// Avatar URL from the image base, school id and studentId, e.g. school 12 and student 345
		// give base + "/12/student/345.jpg".
		String path = OfficialEducation.CHILD_SPRING_FILE_IMGURL + "/" + Session.getInstance().getSchoolId() + "/student/" + object.getString("studentId") + ".jpg";
		// The image options are built from the student's gender, so the placeholder face depends
		// on it.
		DisplayImageOptions optionHead = UIUtils.getHeadRoundImageOptionWithOutAnimation(0, object==null?null:object.getString("gender"), true, true);
		ImageLoader.getInstance().displayImage(path, holder.face, optionHead);
		if(!TextUtils.isEmpty(object.getString("studentName"))){
			holder.name.setText(object.getString("studentName"));
		}else{
			holder.name.setText("");
		}
		switch(type){
		case 0://未答
			if(isRefered){//已提交
				holder.time.setVisibility(View.VISIBLE);
				long checkedTime = object.getLong("checkedTime");
				holder.time.setText(UIUtils.formatDateTimeToDateAndWeek2(checkedTime));
				holder.rightTv.setVisibility(View.GONE);
				holder.rightArrowIv.setVisibility(View.GONE);
				holder.rightTv.setOnClickListener(null);
				
			}else{//未提交
				holder.time.setVisibility(View.GONE);
				holder.rightTv.setVisibility(View.VISIBLE);
				holder.rightArrowIv.setVisibility(View.GONE);
				// checkRemind 0 gives an outlined blue 提醒 button whose tap calls remindStudent
				// with remind=1. Any other value gives grey 已提醒 text with no listener.
				int checkRemind = object.getInt("checkRemind");
				if(checkRemind == 0){
					holder.rightTv.setBackgroundResource(R.drawable.shape_blue_stoke);
					holder.rightTv.setTextColor(context.getResources().getColor(R.color.blue_text_title));
					holder.rightTv.setText("提醒");
					holder.rightTv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							remindStudent(1, object.getString("studentId"), object.getString("newhomeworkId"));
						}
					});
					
				}else{
					// Clearing the background removes the blue outline a recycled remind row may
					// still carry.
					holder.rightTv.setBackgroundResource(0);
					holder.rightTv.setTextColor(context.getResources().getColor(R.color.text_gray));
					holder.rightTv.setText("已提醒");
					holder.rightTv.setOnClickListener(null);
				}
			}
			break;
		case 1://未阅
			if(isFinished){
				// hadEvaluation 1 sets grey 已评, 0 sets black 未评; rightTv itself is hidden in this
				// branch.
				int hadEvaluation = object.getInt("hadEvaluation");
				holder.time.setVisibility(View.VISIBLE);
				long submitTime = object.getLong("submitTime");
				holder.time.setText(UIUtils.formatDateTimeToDateAndWeek2(submitTime));
				holder.rightTv.setVisibility(View.GONE);
				holder.rightTv.setBackgroundResource(0);
				holder.rightArrowIv.setVisibility(View.GONE);
				if(hadEvaluation == 1){
					holder.rightTv.setText("已评");
					holder.rightTv.setTextColor(context.getResources().getColor(R.color.text_gray));
				}else if(hadEvaluation == 0){
					holder.rightTv.setText("未评");
					holder.rightTv.setTextColor(context.getResources().getColor(R.color.black));
				}
				// The listener goes on the whole row and opens EvaluateExerciseActivty with this
				// row's newhomeworkId and studentId as extras.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,EvaluateExerciseActivty.class);
						intent.putExtra("newhomeworkId", object.getString("newhomeworkId"));
						intent.putExtra("studentId", object.getString("studentId"));
						context.startActivity(intent);
					}
				});
			}else{
				// hadCheck 1 shows grey text with the checked time. With hadCheck 0, submitRemind
				// 1 shows grey 已提醒 and 0 shows a blue button that calls remindStudent with
				// remind=0.
				int hadCheck = object.getInt("hadCheck");
				int submitRemind = object.getInt("submitRemind");
				holder.time.setVisibility(View.GONE);
				holder.rightTv.setVisibility(View.VISIBLE);
				holder.rightArrowIv.setVisibility(View.GONE);
				if(hadCheck == 1){//已阅
					holder.rightTv.setBackgroundResource(0);
					holder.rightTv.setTextColor(context.getResources().getColor(R.color.text_gray));
					long checkedTime = object.getLong("checkedTime");
					holder.rightTv.setText("已查阅("+UIUtils.formatDateTimeToDateAndWeek2(checkedTime)+")");
					holder.rightTv.setOnClickListener(null);
				}else if(hadCheck == 0){//未阅
					if(submitRemind == 1){//已提醒
						holder.rightTv.setBackgroundResource(0);
						holder.rightTv.setTextColor(context.getResources().getColor(R.color.text_gray));
						holder.rightTv.setText("已提醒");
						holder.rightTv.setOnClickListener(null);
					}else if(submitRemind == 0){//未提醒
						holder.rightTv.setBackgroundResource(R.drawable.shape_blue_stoke);
						holder.rightTv.setTextColor(context.getResources().getColor(R.color.blue_text_title));
						holder.rightTv.setText("提醒");
						holder.rightTv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								remindStudent(0, object.getString("studentId"), object.getString("newhomeworkId"));
							}
						});
					}
				}
			}
			break;
		}
		
		return convertView;
	}
	
	/**
	 * Child views looked up once per inflated row and stored as the view's tag.
	 */
	class ViewHolder {
		CircleImageView face;
		TextView name;
		TextView time;
		LinearLayout rightLL;
		TextView rightTv;
		ImageView rightArrowIv;
	}
	
	//提醒
	/**
	 * @param remind 1:未答提醒，0:未阅提醒
	 * @param studentId
	 */
	private void remindStudent(final int remind,String studentId,String newhomeworkId){
		// remind 1 posts to checkRemind, any other value to submitRemind, both with studentId and
		// newhomeworkId. The adapter changes no row state itself; rows keep their look until the
		// list data is replaced.
		HttpAsyncTask task = new HttpAsyncTask(getContext());
		if(remind==1){
			task.setPath("/newhomeworkStats/checkRemind");
		}else{
			task.setPath("/newhomeworkStats/submitRemind");
		}
		task.addParameter("studentId", studentId);
		task.addParameter("newhomeworkId", newhomeworkId);
		task.post(new HttpAsyncTask.Callback() {
			@Override
			public void success(int statusCode, byte[] binaryData) {
				Toast.makeText(ExerciseReferSituationAdapter.this.getContext(), "提醒成功", Toast.LENGTH_SHORT).show();
				// Posts Boolean true under the refresh_list tag; only subscribers registered for
				// that tag receive it.
				EventBus.getDefault().post(true,"cn.com.minovio.child.module.classes.course.exercisebook.refresh_list");
			}
			@Override
			public void failure(int statusCode, byte[] binaryData) {
				// On failure there is only a toast and no refresh event, so the row still offers
				// the remind button.
				Toast.makeText(ExerciseReferSituationAdapter.this.getContext(), "提醒失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
