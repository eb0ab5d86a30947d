/*
 * Shows one homework item to a parent: the teacher's published assignment, the student's submitted
 * work, and an evaluation block that is visible only for a parent session with an evaluated item.
 * onCreate reads the homework id and display flags from the Intent, and getPath uses that id to
 * build the request URL. initView looks up every view. ok then parses the response bytes into the
 * "newhomework" and "newhomeworkComplete" objects and fills the sections. Both voice grids share
 * one MediaPlayer and one AnimationDrawable, so stopPlay must run before each new clip and when
 * the screen pauses.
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

public class ExerciseBookDetailForParentActivity extends RefreshableActivity{
	
	/**
	 * When true, ok hides the teacher's release section and only the student's completion is
	 * shown.
	 */
	private boolean isShowDone = false;		//是否只显示学生完成
	/**
	 * Set from the "hadEvaluation" extra; only the value 1, together with a parent session, makes
	 * evaluatedLL visible.
	 */
	private int hadEvaluation = 0;			//是否评价   0：未评价   1：已评价
	/**
	 * Used both in the request URL and as the folder name for downloaded voice files, so it should
	 * stay the same for the whole life of the screen.
	 */
	private String homeworkId = "";
	
	//老师发布显示的界面
	private LinearLayout releaseLL;// 老师发布
	private CircleImageView photoIv;
	private TextView nameTv;
	private TextView timeTv;
	private ImageView stateIv;
	private TextView contentTv;
	private SquareGridView voiceGridView;
	private SquareGridView picGridView;
	/**
	 * getPath also reads this adapter's URL list to turn a tapped grid position into a local file.
	 */
	private VoiceAdapterForDownLoad voiceAdapter;
	private ImageAdapter picAdapter;
	//学生完成显示的界面
	private LinearLayout doneLL;// 学生完成
	private LinearLayout descriptionLL;
	private TextView contentDoneTv;
	private SquareGridView voiceDoneGridView;
	private SquareGridView picDoneGridView;
	/**
	 * getPathForStudent reads this adapter's URL list in the same way as getPath does for the
	 * teacher's clips.
	 */
	private VoiceAdapterForDownLoad voiceDoneAdapter;
	private ImageAdapter picDoneAdapter;

	//老师已评阅的显示的界面
	private LinearLayout evaluatedLL;
	private TextView contentEvaluatedTv;
	private SquareGridView voiceEvaluatedGridView;
	private SquareGridView picEvaluatedGridView;
	
	/**
	 * Animation of the voice item that is playing now; stopPlay stops it only while a player
	 * exists.
	 */
	private AnimationDrawable animationDrawable;
	/**
	 * Null whenever nothing is playing; stopPlay releases it and sets it back to null.
	 */
	private MediaPlayer mediaPlayer;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_exercise_book_detail_for_parent;
	}
	@Override
	protected int getTitleId() {
		return R.string.exercise_detail;
	}
	@Override
	protected String getPath() {
		// For example, homeworkId "12" and student id 5 give
		// "/newhomework/getDetailForParent_app?id=12&studentId=5".
		return "/newhomework/getDetailForParent_app?id=" + homeworkId + "&studentId=" + Session.getInstance().getStudentId();
	}
	@Override
	public void refresh() {
		super.refresh();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		hadEvaluation = getIntent().getIntExtra("hadEvaluation", 0);
		isShowDone = getIntent().getBooleanExtra("isShowDone", false);
		// A missing or empty extra leaves homeworkId as "".
		if (!TextUtils.isEmpty(getIntent().getStringExtra("homeworkId"))) {
			homeworkId = getIntent().getStringExtra("homeworkId");
		}else {
			homeworkId = "";
		}
		
		// Must run before the next block, because initView is what assigns evaluatedLL.
		initView();
		
		if (Session.getInstance().isParents() && hadEvaluation == 1) {
			evaluatedLL.setVisibility(View.VISIBLE);
		}else {
			evaluatedLL.setVisibility(View.GONE);
		}
		
		((ImageView)findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back button sends the same "refresh" broadcast as onBackPressed before it
				// closes the screen.
				Intent intent = new Intent("refresh");
				sendBroadcast(intent);
				finish();
			}
		});
	}
	/**
	 * Both main sections start hidden, and ok later decides which ones to show.
	 */
	private void initView() {
		//老师发布
		releaseLL = (LinearLayout) findViewById(R.id.ll_exercise_detail_teacher);
		releaseLL.setVisibility(View.GONE);
		//学生完成
		doneLL = (LinearLayout) findViewById(R.id.ll_exercise_detail_student);
		doneLL.setVisibility(View.GONE);
		//老师发布描述
		descriptionLL = (LinearLayout) findViewById(R.id.ll_exercise_detail_teacher_description);
		//发布共有的
		photoIv = (CircleImageView) findViewById(R.id.iv_exercise_detail_face);
		nameTv = (TextView) findViewById(R.id.tv_exercise_detail_name);
		timeTv = (TextView) findViewById(R.id.tv_exercise_detail_time);
		stateIv = (ImageView) findViewById(R.id.iv_exercise_detail_submit_state);
		//老师发布
		contentTv = (TextView) findViewById(R.id.tv_exercise_detail_teacher_content);
		voiceGridView = (SquareGridView) findViewById(R.id.exercise_detail_teacher_voice_gridview);
		picGridView = (SquareGridView) findViewById(R.id.exercise_detail_teacher_pic_gridview);
		//学生完成
		contentDoneTv = (TextView) findViewById(R.id.tv_exercise_detail_student_content);
		voiceDoneGridView = (SquareGridView) findViewById(R.id.exercise_detail_student_voice_gridview);
		picDoneGridView = (SquareGridView) findViewById(R.id.exercise_detail_student_pic_gridview);
		//评价界面
		evaluatedLL = (LinearLayout) findViewById(R.id.ll_exercise_detail_teacher_evaluated);
		contentEvaluatedTv = (TextView) findViewById(R.id.tv_exercise_detail_teacher_evaluated_content);
		voiceEvaluatedGridView = (SquareGridView) findViewById(R.id.exercise_detail_teacher_evaluated_voice_gridview);
		picEvaluatedGridView = (SquareGridView) findViewById(R.id.exercise_detail_teacher_evaluated_pic_gridview);
		
	}
	
	/**
	 * The teacher section is filled only when isShowDone is false and "newhomework" is present.
	 * The completion section is filled whenever "newhomeworkComplete" is present, whatever
	 * isShowDone is.
	 */
	@SuppressLint("SimpleDateFormat") protected void ok(byte[] bs, boolean more) {
		JSONullableObject outObject = new JSONullableObject(bs);
		JSONullableObject object = null;
		JSONullableObject newhomeworkCompleteObject = null;
		if (outObject != null) {
			object = outObject.getObject("newhomework");
			newhomeworkCompleteObject = outObject.getObject("newhomeworkComplete");
		}
		
		if (!isShowDone) {
			releaseLL.setVisibility(View.VISIBLE);
			if (object != null) {
				// For example, school id 3 and teacher id 7 give ".../3/teacher/7.jpg" under the
				// image host.
				String path = OfficialEducation.CHILD_SPRING_FILE_IMGURL + "/" + Session.getInstance().getSchoolId() + "/teacher/" + object.getString("createTeacherId") + ".jpg";
				DisplayImageOptions optionHead = UIUtils.getHeadRoundImageOption(0,object == null ? null : object.getString("gender"), true, true);
				ImageLoader.getInstance().displayImage(path, photoIv, optionHead);
				
				if (!TextUtils.isEmpty(object.getString("createTeacherName"))) {
					nameTv.setText(object.getString("createTeacherName"));
				} else {
					nameTv.setText("");
				}
				
				long timeanddate = object.getLong("createTime");
				timeTv.setText(UIUtils.formatDateTimeToDateAndWeek(timeanddate));
				
				if (!TextUtils.isEmpty(object.getString("description"))) {
					contentTv.setText(object.getString("description"));
					contentTv.setVisibility(View.VISIBLE);
				}else {
					contentTv.setText("");
					contentTv.setVisibility(View.GONE);
				}
				
				// The state icon is set to the submitted drawable in every case.
				stateIv.setImageResource(R.drawable.ic_exercisebook_yitijiao);
				
				// soundsPic is the number of clips, and clip i is fetched from
				// "<ucloud>/newhomework/<id>/<i>.amr". For example, id 42 with soundsPic 2 gives
				// ".../newhomework/42/0.amr" and ".../newhomework/42/1.amr".
				if (object.getInt("soundsPic") > 0) {
					voiceGridView.setVisibility(View.VISIBLE);
					voiceAdapter = new VoiceAdapterForDownLoad(this, R.layout.voice_list);
					List<String> soundsList = new ArrayList<String>();
					// soundLengths is split on commas, so "3,5" becomes ["3","5"].
					List<String> fileTimeList = Arrays.asList(object.getString("soundLengths").split(","));
					voiceAdapter.setFileTimeList(fileTimeList);
					voiceAdapter.setId(homeworkId);
					// The identifier is 0 here and 1 for the completion adapter.
					voiceAdapter.setIdentifier(0);
					for (int i = 0; i < object.getInt("soundsPic"); i++) {
						String soundUrlPath = ChildApplication.education.getUcloud() + "/newhomework/"+ object.getLong("id") + "/" + i + ".amr";
						soundsList.add(soundUrlPath);
					}
					voiceAdapter.setFileUrlList(soundsList);
					UIUtils.setGridViewHeightBasedOnChildren(voiceGridView, 3);
					voiceGridView.setAdapter(voiceAdapter);
					voiceGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0,
								final View arg1, final int arg2, long arg3) {
							// The adapter refresh and stopPlay reset any clip that is already
							// playing. Restyling the tapped item and starting playback are put off
							// by 10 ms.
							voiceAdapter.notifyDataSetChanged();
							stopPlay();
							new Handler().postDelayed(new Runnable() {
								public void run() {
									// If the clip's local file does not exist yet, a toast says
									// the voice file is still downloading and nothing plays.
									File file = new File(getPath(arg2));
									if (file.exists()) {
										LinearLayout ll = (LinearLayout) arg1.findViewById(R.id.voice_ll);
										ll.setBackgroundResource(R.drawable.shape_rectangle_gray_small);
										ImageView iv = (ImageView) arg1.findViewById(R.id.voice_iv);
										iv.setImageResource(R.drawable.animation_record);
										TextView tv = (TextView) arg1.findViewById(R.id.voice_tv);
										tv.setTextColor(getResources().getColor(R.color.text_gray));
										// The animation_record drawable is cast to
										// AnimationDrawable here, and play starts it.
										animationDrawable = (AnimationDrawable) iv.getDrawable();
										play(ExerciseBookDetailForParentActivity.this, file);
									}else {
										showToast("语音文件正在下载中...");
									}
								}
							}, 10);
						}
					});
				}else {
					voiceGridView.setVisibility(View.GONE);
				}
				
				// imagesPic only picks the grid shape, while the URLs come from imageKeysList. One
				// image gets 1 column, 2 or 4 images get 2 columns, and 3 or 5 and more get 3
				// columns, so 4 images make a 2x2 grid.
				if (object.getInt("imagesPic") > 0) {
					picGridView.setVisibility(View.VISIBLE);
					picAdapter = new ImageAdapter(this, R.layout.weibo_pic_list);
					List<String> urlList = new ArrayList<String>();
					List<String> largeUrlList = new ArrayList<String>();
					List<String> imageKeysList = object.getStringToList("imageKeysList");
					// A null key list leaves both URL lists empty.
					if (imageKeysList != null){
						for (int i = 0; i < imageKeysList.size(); i++) {
							// The thumbnail URL is the large URL plus the UCloud suffix.
							String imgPath = OfficialEducation.CHILD_SPRING_FILE_IMGURL+"/"+imageKeysList.get(i)+ OfficialEducation.URL_UCLOUD_SUFFIX;
							String largeImgPath = OfficialEducation.CHILD_SPRING_FILE_IMGURL + "/" +imageKeysList.get(i);
							urlList.add(imgPath);
							largeUrlList.add(largeImgPath);
						}
					}
					picAdapter.set(urlList, largeUrlList);
					if (object.getInt("imagesPic") == 1) {
						// A single image shows the full-size URL in place of the thumbnail.
						picAdapter.set(largeUrlList, largeUrlList);
						picGridView.setNumColumns(1);
						UIUtils.setGridViewHeightBasedOnChildren(picGridView, 1);
					} else if (object.getInt("imagesPic") == 2){
						picGridView.setNumColumns(2);
						UIUtils.setGridViewHeightBasedOnChildren(picGridView, 2);
					} else if (object.getInt("imagesPic") == 3){
						picGridView.setNumColumns(3);
						UIUtils.setGridViewHeightBasedOnChildren(picGridView, 3);
					} else if (object.getInt("imagesPic") == 4){
						picGridView.setNumColumns(2);
						UIUtils.setGridViewHeightBasedOnChildren(picGridView, 2);
					} else {
						picGridView.setNumColumns(3);
						UIUtils.setGridViewHeightBasedOnChildren(picGridView, 3);
					}
					picGridView.setAdapter(picAdapter);
				}else {
					picGridView.setVisibility(View.GONE);
				}
			}
		}else {
			releaseLL.setVisibility(View.GONE);
		}
		
		// Runs whatever isShowDone is, so the student's work appears in both modes whenever the
		// server returns it.
		if (newhomeworkCompleteObject != null) {
			doneLL.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(newhomeworkCompleteObject.getString("description"))) {
				contentDoneTv.setText(newhomeworkCompleteObject.getString("description"));
				contentDoneTv.setVisibility(View.VISIBLE);
			}else {
				contentDoneTv.setText("");
				contentDoneTv.setVisibility(View.GONE);
			}
			
			if (newhomeworkCompleteObject.getInt("soundsPic") > 0) {
				voiceDoneGridView.setVisibility(View.VISIBLE);
				voiceDoneAdapter = new VoiceAdapterForDownLoad(this, R.layout.voice_list);
				List<String> soundsList = new ArrayList<String>();
				List<String> fileTimeList = Arrays.asList(newhomeworkCompleteObject.getString("soundLengths").split(","));
				voiceDoneAdapter.setFileTimeList(fileTimeList);
				voiceDoneAdapter.setId(homeworkId);
				voiceDoneAdapter.setIdentifier(1);
				for (int i = 0; i < newhomeworkCompleteObject.getInt("soundsPic"); i++) {
					// Student clips live under "newhomework_complete/<completion id>/", so they do
					// not collide with the teacher's clips.
					String soundUrlPath = ChildApplication.education.getUcloud() + "/newhomework_complete/"+ newhomeworkCompleteObject.getLong("id") + "/" + i + ".amr";
					soundsList.add(soundUrlPath);
				}
				voiceDoneAdapter.setFileUrlList(soundsList);
				UIUtils.setGridViewHeightBasedOnChildren(voiceDoneGridView, 3);
				voiceDoneGridView.setAdapter(voiceDoneAdapter);
				voiceDoneGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0,
							final View arg1, final int arg2, long arg3) {
						voiceDoneAdapter.notifyDataSetChanged();
						stopPlay();
						new Handler().postDelayed(new Runnable() {
							public void run() {
								File file = new File(getPathForStudent(arg2));
								if (file.exists()) {
									LinearLayout ll = (LinearLayout) arg1.findViewById(R.id.voice_ll);
									ll.setBackgroundResource(R.drawable.shape_rectangle_gray_small);
									ImageView iv = (ImageView) arg1.findViewById(R.id.voice_iv);
									iv.setImageResource(R.drawable.animation_record);
									TextView tv = (TextView) arg1.findViewById(R.id.voice_tv);
									tv.setTextColor(getResources().getColor(R.color.text_gray));
									animationDrawable = (AnimationDrawable) iv.getDrawable();
									play(ExerciseBookDetailForParentActivity.this, file);
								}else {
									showToast("语音文件正在下载中...");
								}
							}
						}, 10);
					}
				});
			}else {
				voiceDoneGridView.setVisibility(View.GONE);
			}
			
			if (newhomeworkCompleteObject.getInt("imagesPic") > 0) {
				picDoneGridView.setVisibility(View.VISIBLE);
				picDoneAdapter = new ImageAdapter(this, R.layout.weibo_pic_list);
				List<String> urlList = new ArrayList<String>();
				List<String> largeUrlList = new ArrayList<String>();
				// Unlike the teacher's images, these URLs are built from the count alone:
				// "<ucloud>/newhomework_complete/<id>/<i>.jpg", with the suffix added for the
				// thumbnail.
				for (int i = 0; i < newhomeworkCompleteObject.getInt("imagesPic"); i++) {
					String imgPath = ChildApplication.education.getUcloud() + "/newhomework_complete/"+ newhomeworkCompleteObject.getLong("id") + "/" + i + ".jpg" + OfficialEducation.URL_UCLOUD_SUFFIX;
					String largeImgPath = ChildApplication.education.getUcloud() + "/newhomework_complete/"+ newhomeworkCompleteObject.getLong("id") + "/"+ i + ".jpg";
					urlList.add(imgPath);
					largeUrlList.add(largeImgPath);
				}
				picDoneAdapter.set(urlList, largeUrlList);
				if (newhomeworkCompleteObject.getInt("imagesPic") == 1) {
					picDoneAdapter.set(largeUrlList, largeUrlList);
					picDoneGridView.setNumColumns(1);
					UIUtils.setGridViewHeightBasedOnChildren(picDoneGridView, 1);
				} else if (newhomeworkCompleteObject.getInt("imagesPic") == 2){
					picDoneGridView.setNumColumns(2);
					UIUtils.setGridViewHeightBasedOnChildren(picDoneGridView, 2);
				} else if (newhomeworkCompleteObject.getInt("imagesPic") == 3){
					picDoneGridView.setNumColumns(3);
					UIUtils.setGridViewHeightBasedOnChildren(picDoneGridView, 3);
				} else if (newhomeworkCompleteObject.getInt("imagesPic") == 4){
					picDoneGridView.setNumColumns(2);
					UIUtils.setGridViewHeightBasedOnChildren(picDoneGridView, 2);
				} else {
					picDoneGridView.setNumColumns(3);
					UIUtils.setGridViewHeightBasedOnChildren(picDoneGridView, 3);
				}
				picDoneGridView.setAdapter(picDoneAdapter);
			}else {
				picDoneGridView.setVisibility(View.GONE);
			}
		}
	}
	
	private String getPath(int position) {
		// Keeps the part of the URL after "newhomework/". For example, ".../newhomework/42/0.amr"
		// with homeworkId "12" becomes "<external storage>/child/12/download/42/0.amr".
		return Environment.getExternalStorageDirectory() + "/child/"+ homeworkId + "/download/" + voiceAdapter.getFileUrlList().get(position).split("newhomework/")[1];
	}
	
	private String getPathForStudent(int position) {
		// For example, ".../newhomework_complete/9/1.amr" with homeworkId "12" becomes "<external
		// storage>/child/12/download/9/1.amr".
		return Environment.getExternalStorageDirectory() + "/child/"+ homeworkId + "/download/" + voiceDoneAdapter.getFileUrlList().get(position).split("newhomework_complete/")[1];
	}
	
	/**
	 * animationDrawable must already be assigned by the click handler. When the clip finishes, the
	 * completion listener calls stopPlay, which releases the player.
	 */
	private void play(Context context, File file) {
		animationDrawable.start();
		mediaPlayer = MediaPlayer.create(context, Uri.fromFile(file));
		if (mediaPlayer != null) {
			mediaPlayer.start(); 
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer arg0) {
					stopPlay();
				}
			});
		}
	}
	
	/**
	 * Does nothing when no player exists. Setting the field to null after release stops a released
	 * player from being used again. Refreshing both adapters redraws the items in their idle
	 * style.
	 */
	private void stopPlay() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			if (animationDrawable != null && animationDrawable.isRunning()) {
				animationDrawable.stop();
				if (voiceAdapter != null) {
					voiceAdapter.notifyDataSetChanged();
				}
				if (voiceDoneAdapter != null) {
					voiceDoneAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Other screens listening for the "refresh" action get the broadcast before this one
		// finishes.
		Intent intent = new Intent("refresh");
		sendBroadcast(intent);
		finish();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Stops and releases any clip that is playing when the screen leaves the foreground.
		stopPlay();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
