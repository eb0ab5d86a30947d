/*
 * Shows one student's completed homework for evaluation. The base refreshable activity fetches the
 * path built in getPath, and ok fills the header, description, voice grid and picture grid from
 * the returned JSON list. Voice cells play recordings stored locally under a folder keyed by
 * homeworkId, which ok sets and getPathForStudent reads, so ok must run before any voice tap can
 * resolve a file. Playback state in mediaPlayer and animationDrawable is shared by the click
 * handler, play and stopPlay, and stopPlay also runs on track completion and on pause.
 */
package cn.com.minovio.child.module.classes.course.exercisebook;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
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
import cn.com.minovio.child.util.JSONUtils;
import cn.com.minovio.child.util.UIUtils;
import cn.com.minovio.child.widget.circleimage.CircleImageView;
import cn.com.minovio.child.widget.squarelayout.SquareGridView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.http.util.TextUtils;

public class EvaluateExerciseActivty extends RefreshableActivity {

	private LinearLayout contentLL;
	private CircleImageView faceIv;
	private TextView nameTv;
	private TextView timeTv;
	private TextView contentTv;
	private SquareGridView voiceGridView;
	private SquareGridView picGridView;
	private EditText contentEt;

	private VoiceAdapterForDownLoad voiceAdapter;
	private ImageAdapter picAdapter;

	private TextView rightTxt;
	private ImageView picIv;
	private ImageView voiceIv;

	private List<JSONullableObject> homeworkCommentList;
	private List<JSONullableObject> lookList;
	/**
	 * Player for the current recording, or null when nothing plays; stopPlay nulls it after
	 * release, so a second stop does nothing.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Animation of the tapped voice cell's icon, captured in the click handler so stopPlay can
	 * stop it.
	 */
	private AnimationDrawable animationDrawable;
	/**
	 * Id of the last processed record; it stays empty until ok runs, and it names the local
	 * download folder and is passed to the voice adapter.
	 */
	private String homeworkId = "";

	@Override
	protected int getLayoutId() {
		return R.layout.activity_exercise_evaluate_exercise;
	}

	@Override
	protected int getTitleId() {
		return R.string.exercise_evaluate;
	}

	@Override
	protected String getPath() {
		// Both ids come from intent extras; Java string concatenation turns a missing extra into
		// the text "null" in the query.
		return "/newhomeworkComplete?newhomeworkId="
				+ getIntent().getStringExtra("newhomeworkId") + "&studentId="
				+ getIntent().getStringExtra("studentId");
	}

	@Override
	public void refresh() {
		super.refresh();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		rightTxt = (TextView) findViewById(R.id.add);
		contentLL = (LinearLayout) findViewById(R.id.ll_content);
		// The content stays hidden until ok meets a non-null record, so an empty or null list
		// leaves the screen blank.
		contentLL.setVisibility(View.INVISIBLE);
		faceIv = (CircleImageView) findViewById(R.id.iv_evaluate_exercise_face);
		nameTv = (TextView) findViewById(R.id.tv_evaluate_exercise_name);
		timeTv = (TextView) findViewById(R.id.tv_evaluate_exercise_time);
		contentTv = (TextView) findViewById(R.id.tv_evaluate_exercise_content);
		voiceGridView = (SquareGridView) findViewById(R.id.evaluate_exercise_voice_gridview);
		picGridView = (SquareGridView) findViewById(R.id.evaluate_exercise_pic_gridview);
		contentEt = (EditText) findViewById(R.id.et_evaluate_exercise_content);
		picIv = (ImageView) findViewById(R.id.iv_evaluate_exercise_pic);
		voiceIv = (ImageView) findViewById(R.id.iv_evaluate_exercise_voice);
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void ok(byte[] data, boolean more) {
		List<JSONullableObject> list = JSONUtils.nullableList(data);
		if (list == null || list.size() <= 0) {

		} else {
			// Each non-null record overwrites the same views and homeworkId, so with several
			// records the last one is what stays shown.
			for (JSONullableObject object : list) {
				if (object == null) {
					continue;
				}
				contentLL.setVisibility(View.VISIBLE);
				homeworkId = object.getString("id");
				// Avatar URL has the form <base>/<schoolId>/student/<studentId>.jpg; gender is
				// passed to the head image option.
				String file = OfficialEducation.CHILD_SPRING_FILE_IMGURL + "/"
						+ Session.getInstance().getSchoolId() + "/student/"
						+ object.getString("studentId") + ".jpg";
				DisplayImageOptions optionHead = UIUtils.getHeadRoundImageOption(0, object == null ? null : object.getString("gender"), true, true);
				ImageLoader.getInstance().displayImage(file, faceIv, optionHead);

				if (!TextUtils.isEmpty(object.getString("studentName"))) {
					nameTv.setText(object.getString("studentName"));
				} else {
					nameTv.setText("");
				}
				// createTime is read as a long and passed to the date-and-week formatter.
				long timeanddate = object.getLong("createTime");
				timeTv.setText(UIUtils
						.formatDateTimeToDateAndWeek(timeanddate));
				if (!TextUtils.isEmpty(object.getString("description"))) {
					contentTv.setVisibility(View.VISIBLE);
					contentTv.setText(object.getString("description"));
				} else {
					contentTv.setVisibility(View.GONE);
					contentTv.setText("");
				}
				// soundsPic is a count and recordings are numbered from zero, so a count of 2
				// builds .../newhomework_complete/<id>/0.amr and .../1.amr.
				if (object.getInt("soundsPic") > 0) {
					voiceGridView.setVisibility(View.VISIBLE);
					voiceAdapter = new VoiceAdapterForDownLoad(this,
							R.layout.voice_list);
					List<String> fileList = new ArrayList<String>();
					// soundLengths is comma-separated, one entry per recording, and is matched to
					// the URL list by position.
					List<String> fileTimeList = Arrays.asList(object.getString(
							"soundLengths").split(","));
					voiceAdapter.setFileTimeList(fileTimeList);
					voiceAdapter.setId(homeworkId);
					voiceAdapter.setIdentifier(1);
					for (int i = 0; i < object.getInt("soundsPic"); i++) {
						String soundUrlPath = ChildApplication.education
								.getUcloud()
								+ "/newhomework_complete/"
								+ object.getLong("id") + "/" + i + ".amr";
						fileList.add(soundUrlPath);
					}
					voiceAdapter.setFileUrlList(fileList);
					UIUtils.setGridViewHeightBasedOnChildren(voiceGridView, 3);
					voiceGridView.setAdapter(voiceAdapter);
					voiceGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								final View view, final int position, long id) {
							// Cells are rebound to their idle look and any current playback is
							// stopped; the restyling and new playback are then posted 10 ms later
							// instead of running inline.
							voiceAdapter.notifyDataSetChanged();
							stopPlay();
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									File file = new File(
											getPathForStudent(position));// 播放录音
									// Playback only uses the local copy; if the file is absent, a
									// toast is shown instead of playing.
									if (file.exists()) {
										LinearLayout ll = (LinearLayout) view
												.findViewById(R.id.voice_ll);
										ll.setBackgroundResource(R.drawable.shape_rectangle_gray_small);
										ImageView iv = (ImageView) view
												.findViewById(R.id.voice_iv);
										iv.setImageResource(R.drawable.animation_record);
										TextView tv = (TextView) view
												.findViewById(R.id.voice_tv);
										tv.setTextColor(getResources()
												.getColor(R.color.text_gray));
										// The drawable from animation_record is kept so stopPlay
										// can stop it when playback ends.
										animationDrawable = (AnimationDrawable) iv
												.getDrawable();
										play(EvaluateExerciseActivty.this, file);
									} else {
										showToast("语音文件正在下载中...");
									}
								}
							}, 10);
						}
					});
				} else {
					voiceGridView.setVisibility(View.GONE);
				}
				// Each image gets two URLs: the grid URL with the suffix appended, and the plain
				// .jpg URL as the large version.
				if (object.getInt("imagesPic") > 0) {
					picGridView.setVisibility(View.VISIBLE);
					picAdapter = new ImageAdapter(this, R.layout.weibo_pic_list);
					List<String> dataList = new ArrayList<String>();
					List<String> largeUrlList = new ArrayList<String>();
					for (int i = 0; i < object.getInt("imagesPic"); i++) {
						String imgPath = ChildApplication.education
								.getUcloud() + "/newhomework_complete/"
								+ object.getLong("id") + "/" + i + ".jpg"
								+ OfficialEducation.URL_UCLOUD_SUFFIX;
						String largeImgPath = ChildApplication.education
								.getUcloud() + "/newhomework_complete/"
								+ object.getLong("id") + "/" + i + ".jpg";
						dataList.add(imgPath);
						largeUrlList.add(largeImgPath);
					}
					picAdapter.set(dataList, largeUrlList);
					// Columns depend on the count: 1 uses one column and the plain URL for both
					// lists, 2 or 4 use two columns, and 3 or 5 and up use three. For example, 4
					// images form a 2x2 block.
					if (object.getInt("imagesPic") == 1) {
						picAdapter.set(largeUrlList, largeUrlList);
						picGridView.setNumColumns(1);
						UIUtils.setGridViewHeightBasedOnChildren(picGridView, 1);
					} else if (object.getInt("imagesPic") == 2) {
						picGridView.setNumColumns(2);
						UIUtils.setGridViewHeightBasedOnChildren(picGridView, 2);
					} else if (object.getInt("imagesPic") == 3) {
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
	}

	/**
	 * Maps a voice cell to its local file by appending the part of its remote URL after
	 * "newhomework_complete/" to the download folder. For example,
	 * ".../newhomework_complete/<id>/1.amr" becomes <external
	 * storage>/child/<homeworkId>/download/<id>/1.amr.
	 */
	private String getPathForStudent(int position) {
		return Environment.getExternalStorageDirectory()
				+ "/child/"
				+ homeworkId
				+ "/download/"
				+ voiceAdapter.getFileUrlList().get(position)
						.split("newhomework_complete/")[1];
	}

	// 播放录音
	private void play(Context context, File file) {
		// MediaPlayer.create returns null when the file can't be prepared; in that case nothing
		// plays and no completion listener is set.
		mediaPlayer = MediaPlayer.create(context, Uri.fromFile(file));
		if (mediaPlayer != null) {
			mediaPlayer.start();
			// When the track ends, stopPlay releases the player and refreshes the grid so the cell
			// returns to its idle look.
			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							stopPlay();
						}
					});
		}
	}

	/**
	 * Acts only when a player exists; the grid is refreshed only when the cell animation was still
	 * running.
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
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the foreground releases any playing recording.
		stopPlay();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
