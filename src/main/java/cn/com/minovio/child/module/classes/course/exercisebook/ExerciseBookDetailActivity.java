/*
 * Shows one homework item's detail and adapts the screen to whether the session is a teacher or a
 * parent; the base RefreshableActivity fetches the data from the path getPath() builds. onCreate
 * reads the submit, check and evaluation flags from the launching intent and sets the first
 * labels. ok() then parses the "newhomework" object, stores its id in homeworkId, and fills the
 * teacher header, description, voice grid and image grid. The bottom text button opens a follow-up
 * screen chosen by the same role and flag tests and passes homeworkId, so it only carries a real
 * id after ok() has run. Voice items play local files through one shared MediaPlayer, which
 * stopPlay() releases.
 */
package cn.com.minovio.child.module.classes.course.exercisebook;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.education.OfficialEducation;
import cn.com.minovio.child.module.ImageAdapter;
import cn.com.minovio.child.module.VoiceAdapterForDownLoad;
import cn.com.minovio.child.util.UIUtils;
import cn.com.minovio.child.widget.circleimage.CircleImageView;
import cn.com.minovio.child.widget.squarelayout.SquareGridView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.util.TextUtils;

public class ExerciseBookDetailActivity extends RefreshableActivity {
	private TextView rightTxt,nameTv,timeTv,contentTv,bottomDescriptionTv,bottomTv;
	private LinearLayout descriptionLL,bottomLL;
	private ImageView stateIv;
	private CircleImageView photoIv;
	private SquareGridView voiceGridView,picGridView;
	private VoiceAdapterForDownLoad voiceAdapter;
	private ImageAdapter picAdapter;
	private MediaPlayer mediaPlayer;
	private AnimationDrawable animationDrawable;
	/**
	 * Compared as a string against "1" and "0"; "1" means online submission. onCreate replaces the
	 * "" default with the intent extra, which is null when the extra is absent.
	 */
	private String isMustSubmit="";
	/**
	 * Flags from the launching intent, where 1 means set; ok() also sets hadCheck to 1 after the
	 * details are first loaded.
	 */
	private int hadCheck=0,hadSubmit=0,hadEvaluation=0;
	/**
	 * Filled from the response's "id" in ok(); until then it stays "", and that empty value is
	 * what a click would pass on.
	 */
	private String homeworkId="";
	@Override
	protected int getLayoutId() {
		return R.layout.activity_exercise_book_detail;
	}

	@Override
	protected int getTitleId() {
		return R.string.exercise_detail;
	}

	@Override
	protected String getPath() {
		if (Session.getInstance().isTeacher())
		return "/newhomework/getDetailForTeacher_app?id="+getIntent().getLongExtra("id", 0);
		else if (Session.getInstance().isParents())
		return "/newhomework/getDetailForParent_app?id="+getIntent().getLongExtra("id", 0)+"&studentId="+Session.getInstance().getStudentId();;
		return "/newhomework/getDetailForTeacher_app?id="+getIntent().getLongExtra("id", 0);
	}

	@Override
	public void refresh() {
		super.refresh();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extras are read before initViewBySession, which branches on them, and initView must run
		// before both later calls because they use the view fields it fills.
		super.onCreate(savedInstanceState);
		isMustSubmit = getIntent().getStringExtra("isMustSubmit");
		hadCheck = getIntent().getIntExtra("hadCheck", 0);
		hadSubmit = getIntent().getIntExtra("hadSubmit", 0);
		hadEvaluation = getIntent().getIntExtra("hadEvaluation", 0);
		initView();
		initViewBySession();
		initListener();
	}

	private void initView() {
		rightTxt = (TextView) findViewById(R.id.add);
		descriptionLL = (LinearLayout) findViewById(R.id.ll_exercise_detail_teacher_description);
		photoIv = (CircleImageView) findViewById(R.id.iv_exercise_detail_face);
		nameTv = (TextView) findViewById(R.id.tv_exercise_detail_name);
		timeTv = (TextView) findViewById(R.id.tv_exercise_detail_time);
		stateIv = (ImageView) findViewById(R.id.iv_exercise_detail_submit_state);
		contentTv = (TextView) findViewById(R.id.tv_exercise_detail_teacher_content);
		voiceGridView = (SquareGridView) findViewById(R.id.exercise_detail_teacher_voice_gridview);
		picGridView = (SquareGridView) findViewById(R.id.exercise_detail_teacher_pic_gridview);
		bottomLL = (LinearLayout) findViewById(R.id.ll_exercise_detail_bottom);
		bottomDescriptionTv = (TextView) findViewById(R.id.tv_exercise_refer_situation_tips);
		bottomTv = (TextView) findViewById(R.id.tv_exercise_detail_refer_situation);
	}
	
	private void initViewBySession() {
		// The isEmpty check keeps equals from being called on a null value. For teachers, "1" sets
		// up the completion view and "0" the read-status view; both hide the right text and the
		// state badge.
		if (Session.getInstance().isTeacher() && !TextUtils.isEmpty(isMustSubmit) && isMustSubmit.equals("1")) {
			rightTxt.setVisibility(View.GONE);
			stateIv.setVisibility(View.GONE);
			bottomLL.setVisibility(View.VISIBLE);
			bottomDescriptionTv.setText("作业完成情况，点击查看。");
			bottomTv.setText("完成情况");
		}else if (Session.getInstance().isTeacher() && !TextUtils.isEmpty(isMustSubmit) && isMustSubmit.equals("0")) {
			rightTxt.setText("评论");
			rightTxt.setVisibility(View.GONE);
			stateIv.setVisibility(View.GONE);
			bottomLL.setVisibility(View.VISIBLE);
			bottomDescriptionTv.setText("作业查阅情况，点击查看。");
			bottomTv.setText("查阅情况");
		}
		
		// Parent branches are tried in priority order: evaluated first, then submitted, then not
		// submitted. So hadEvaluation 1 shows the evaluated badge whatever hadSubmit holds.
		if (Session.getInstance().isParents() && hadEvaluation==1) {   
			stateIv.setImageResource(R.drawable.ic_exercisebook_yidianping);
			stateIv.setVisibility(View.VISIBLE);
			bottomLL.setVisibility(View.VISIBLE);
			bottomDescriptionTv.setText("教师已点评，快去看看吧。");
			bottomTv.setText("查看教师点评");
		}else if (Session.getInstance().isParents() && hadSubmit==1) {
			stateIv.setImageResource(R.drawable.ic_exercisebook_yitijiao);
			stateIv.setVisibility(View.VISIBLE);
			bottomLL.setVisibility(View.VISIBLE);
			bottomDescriptionTv.setText("你已经提交过作业啦，再看看？");
			bottomTv.setText("查看提交的作业");
		}else if (Session.getInstance().isParents() && hadSubmit==0) {
			if (isMustSubmit.equals("1")) {      //在线提交
				stateIv.setImageResource(R.drawable.ic_exercisebook_weitijiao);
				stateIv.setVisibility(View.VISIBLE);
				bottomLL.setVisibility(View.VISIBLE);
				bottomDescriptionTv.setText("作业需要在线提交，点击去完成。");
				bottomTv.setText("提交作业");
			}else {
				stateIv.setImageResource(R.drawable.ic_exercisebook_yichayue);
				stateIv.setVisibility(View.VISIBLE);
				bottomLL.setVisibility(View.GONE);
			}
		}
	}
	private void initListener() {
		bottomTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// These tests mirror initViewBySession so that the tapped label matches where it
				// leads; type 1 opens the completion list and type 0 the read list.
				if (Session.getInstance().isTeacher() && !TextUtils.isEmpty(isMustSubmit) && isMustSubmit.equals("1")) {
					Intent intent=new Intent(ExerciseBookDetailActivity.this, ReferSituactionActivity.class);
					intent.putExtra("type", 1);
					intent.putExtra("newhomeworkId", homeworkId);
					startActivity(intent);
				}else if (Session.getInstance().isTeacher() && !TextUtils.isEmpty(isMustSubmit) && isMustSubmit.equals("0")) {
					Intent intent=new Intent(ExerciseBookDetailActivity.this, ReferSituactionActivity.class);
					intent.putExtra("type", 0);
					intent.putExtra("newhomeworkId", homeworkId);
					startActivity(intent);
				}
				
				if (Session.getInstance().isParents() && hadEvaluation==1) {   
					Intent intent=new Intent(ExerciseBookDetailActivity.this, ExerciseBookDetailForParentActivity.class);
					intent.putExtra("homeworkId", homeworkId);
					intent.putExtra("hadEvaluation", hadEvaluation);
					startActivity(intent);
				}else if (Session.getInstance().isParents() && hadSubmit==1) {
					Intent intent=new Intent(ExerciseBookDetailActivity.this, ExerciseBookDetailForParentActivity.class);
					intent.putExtra("isShowDone", true);
					intent.putExtra("homeworkId", homeworkId);
					startActivity(intent);
				}else if (Session.getInstance().isParents() && hadSubmit==0) {
					Intent intent=new Intent(ExerciseBookDetailActivity.this, SubmitExerciseActivity.class);
					intent.putExtra("homeworkId", homeworkId);
					// Request code 1000; onActivityResult closes this screen when that screen
					// returns RESULT_OK.
					startActivityForResult(intent, 1000);
				}
			}
		});
		rightTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showToast("跳转评论界面");
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 返回结果为确定时，该界面finish。
		if (resultCode==RESULT_OK) {
			this.finish();
		}
	}

	@Override
	@SuppressLint("SimpleDateFormat")
	protected void ok(byte[] data, boolean requestThisInterface) {
		JSONullableObject outObject;
		outObject = new JSONullableObject(data);
		JSONullableObject object=null;
		if (outObject!=null) {
			// Every field below comes from this nested object; without it nothing on the screen is
			// filled.
			object = outObject.getObject("newhomework");
		}
		if (object!=null) {
			homeworkId = object.getString("id");
			// Marks the item as read once: only for a parent who hasn't submitted or checked it
			// and who isn't required to submit online. It sends a "refresh" broadcast for
			// receivers elsewhere, and setting hadCheck stops a second broadcast when this screen
			// reloads.
			if (Session.getInstance().isParents() && hadSubmit==0 && hadCheck==0 && !"1".equals(isMustSubmit)) { // 取详情后才已查阅
				hadCheck=1;
				Intent in=new Intent("refresh");
				sendBroadcast(in);
			}
			// 更改底部文字显示样式
			if (Session.getInstance().isTeacher() && !TextUtils.isEmpty(isMustSubmit) && isMustSubmit.equals("1")) {   
				// For example, submitCount 12 and studentCount 30 give "完成情况(12/30)".
				bottomTv.setText("完成情况(" + object.getInt("submitCount") + "/" + object.getInt("studentCount") + ")");
			}else if (Session.getInstance().isTeacher() && !TextUtils.isEmpty(isMustSubmit) && isMustSubmit.equals("0")) {
				rightTxt.setText("评论(" + object.getInt("evaluationCount") + ")");
				bottomTv.setText("查阅情况(" + object.getInt("checkedCount") + "/" + object.getInt("studentCount") + ")");
			} 
			// The avatar URL is built from the school id and the creating teacher's id; gender is
			// passed to choose the image options.
			String path = OfficialEducation.CHILD_SPRING_FILE_IMGURL+ "/"+Session.getInstance().getSchoolId()+ "/teacher/"+ object.getString("createTeacherId") + ".jpg";
			DisplayImageOptions optionHead;
			optionHead = UIUtils.getHeadRoundImageOption(0,object==null ? null : object.getString("gender"),true, true);
			ImageLoader.getInstance().displayImage(path, photoIv, optionHead);
			if (!TextUtils.isEmpty(object.getString("createTeacherName"))) {
				nameTv.setText(object.getString("createTeacherName"));
			} else {
				nameTv.setText("");
			}
			
            long timeanddate = object.getLong("createTime");
            timeTv.setText(UIUtils.formatDateTimeToDateAndWeek(timeanddate));
			// 描述
			if (!TextUtils.isEmpty(object.getString("description"))) {
				contentTv.setText(object.getString("description"));
				contentTv.setVisibility(View.VISIBLE);
			} else {
				contentTv.setText("");
				contentTv.setVisibility(View.GONE);
			}
			// 语音
			if (object.getInt("soundsPic") > 0) {
				voiceGridView.setVisibility(View.VISIBLE);
				voiceAdapter = new VoiceAdapterForDownLoad(this,R.layout.voice_list);
				List<String> fileTimeList = new ArrayList<String>();
				fileTimeList = Arrays.asList(object.getString("soundLengths").split(","));
				voiceAdapter.setFileTimeList(fileTimeList);
				voiceAdapter.setId(homeworkId);
				voiceAdapter.setIdentifier(0);
				//拼接文件地址
				List<String> soundsList = new ArrayList<String>();
				for (int i = 0; i < object.getInt("soundsPic"); i++) {
					// Clip URLs are numbered from 0, so homework 42 with two clips gives
					// ".../newhomework/42/0.amr" and ".../newhomework/42/1.amr".
					String soundUrlPath = ChildApplication.education.getUcloud()+ "/newhomework/"+object.getLong("id")+"/"+i+".amr";
					soundsList.add(soundUrlPath);
				}
				voiceAdapter.setFileUrlList(soundsList);
				UIUtils.setGridViewHeightBasedOnChildren(voiceGridView, 3);
				voiceGridView.setAdapter(voiceAdapter);
				voiceGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, final View view,
							final int position, long id) {
                        // Refreshes the grid and stops any clip already playing before this item
                        // is restyled and played, so only one clip plays at a time.
                        voiceAdapter.notifyDataSetChanged();
						stopPlay();
						Handler handler = new Handler();
						Runnable runnable = new Runnable() {
							@Override
							public void run() {
								// This is the one-argument getPath, which maps the clip URL to a
								// local download path. If the file isn't there yet, only a toast
								// is shown and nothing plays.
								File file = new File(getPath(position));
								if (file.exists()) {
									//更改点击的item界面
									LinearLayout ll = (LinearLayout) view.findViewById(R.id.voice_ll);
									ll.setBackgroundResource(R.drawable.shape_rectangle_gray_small);
									ImageView iv = (ImageView) view.findViewById(R.id.voice_iv);
									iv.setImageResource(R.drawable.animation_record);
									TextView tv = (TextView) view.findViewById(R.id.voice_tv);
									tv.setTextColor(getResources().getColor(R.color.text_gray));
									//动画
									animationDrawable = (AnimationDrawable) iv.getDrawable();
									play(ExerciseBookDetailActivity.this, file);
								} else {
									showToast("语音文件正在下载中...");
								}
							}
						};
						handler.postDelayed(runnable, 10);
					}
				});
			} else {
				voiceGridView.setVisibility(View.GONE);
			}
			// 图片
			if (object.getInt("imagesPic") > 0) {
				picGridView.setVisibility(View.VISIBLE);
				picAdapter = new ImageAdapter(this,R.layout.weibo_pic_list);
				List<String> urlList = new ArrayList<String>();
				List<String> largeUrlList = new ArrayList<String>();
				//拼接文件地址
				List<String> imageKeysList = object.getStringToList("imageKeysList");
				if (imageKeysList!=null) {
					for (int i = 0; i < imageKeysList.size(); i++) {
						String imgPath = OfficialEducation.CHILD_SPRING_FILE_IMGURL+ "/"+imageKeysList.get(i)+OfficialEducation.URL_UCLOUD_SUFFIX;
						String largeImgPath = OfficialEducation.CHILD_SPRING_FILE_IMGURL+ "/"+imageKeysList.get(i);
						urlList.add(imgPath);
						largeUrlList.add(largeImgPath);
					}
				}
				picAdapter.set(urlList, largeUrlList);
				// 如果是1张图片
				if (object.getInt("imagesPic") == 1) {
					picAdapter.set(largeUrlList, largeUrlList);
					picGridView.setNumColumns(1);
					UIUtils.setGridViewHeightBasedOnChildren(picGridView, 1);
				} 
				else if (object.getInt("imagesPic") == 2) {// 如果是2张图片
					picGridView.setNumColumns(2);
					UIUtils.setGridViewHeightBasedOnChildren(picGridView, 2);
				} else if (object.getInt("imagesPic") == 3) {// 如果是3张图片
					picGridView.setNumColumns(3);
					UIUtils.setGridViewHeightBasedOnChildren(picGridView, 3);
				} else if (object.getInt("imagesPic") == 4) {
					picGridView.setNumColumns(2);
					UIUtils.setGridViewHeightBasedOnChildren(picGridView, 2);
				} else {
					picGridView.setNumColumns(3);
					UIUtils.setGridViewHeightBasedOnChildren(picGridView, 3);
				}
				picGridView.setAdapter(picAdapter);
			} else {
				picGridView.setVisibility(View.GONE);
			}
		}
		
	}

	/**
	 * Fetches "/homework/v2/" plus homeworkId and shows at most one image, at
	 * fileUrl/schoolId/homework/id.jpg, with no full-size list; a failure leaves the screen
	 * unchanged.
	 */
	private void requestOldInferface() {
		HttpAsyncTask task=new HttpAsyncTask(this);
		task.setPath("/homework/v2/"+homeworkId);
		task.get(new HttpAsyncTask.Callback() {
			@Override
			public void success(int statusCode, byte[] data) {
				JSONullableObject object = new JSONullableObject(data);
				if (object!=null) {
					long pic = object.getLong("pic");
					long id = object.getLong("id");
					long schoolId = object.getLong("schoolId");
					if (pic>0) {
						picGridView.setVisibility(View.VISIBLE);
						picAdapter = new ImageAdapter(ExerciseBookDetailActivity.this,R.layout.weibo_pic_list);
						List<String> urlList = new ArrayList<String>();
						List<String> largeUrlList = null;
						//拼接文件地址
						String imageUrl = ChildApplication.education.getFileUrl()+ "/"+schoolId+"/homework/"+id+".jpg";
						urlList.add(imageUrl);
						picAdapter.set(urlList, largeUrlList);
						picGridView.setNumColumns(1);
						UIUtils.setGridViewHeightBasedOnChildren(picGridView, 1);
						picGridView.setAdapter(picAdapter);
					}else {
						picGridView.setVisibility(View.GONE);
					}
				}
				
			}
			@Override
			public void failure(int statusCode, byte[] data) {
				
			}
		});
	}

	private String getPath(int position) {
		// Local path is external storage + "/child/" + homeworkId + "/download/" + the URL part
		// after "newhomework/". For example, ".../newhomework/42/0.amr" maps to
		// "<storage>/child/42/download/42/0.amr". A URL without that marker makes index 1 out of
		// bounds.
		return Environment.getExternalStorageDirectory()+ "/child/"+homeworkId+"/download/"+voiceAdapter.getFileUrlList().get(position).split("newhomework/")[1];
	}
	private void play(Context context, File file) {
		animationDrawable.start();
		// MediaPlayer.create returns null when the file can't be prepared, and then nothing plays;
		// otherwise the completion listener releases the player when the clip ends.
		mediaPlayer = MediaPlayer.create(context, Uri.fromFile(file));
		if (mediaPlayer != null) {
			mediaPlayer.start();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopPlay();
				}
			});
		}
	}
	private void stopPlay() {
		// The player is nulled after release, so a repeated call does nothing; the animation and
		// the adapter refresh are handled only while a player exists.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			if (animationDrawable!=null && animationDrawable.isRunning() ) {
				animationDrawable.stop();
                voiceAdapter.notifyDataSetChanged();
			}
		}
	}
	@Override
    protected void onPause() {
        super.onPause();
        // Stops and releases playback whenever the screen leaves the foreground.
        stopPlay();
    }
   @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
