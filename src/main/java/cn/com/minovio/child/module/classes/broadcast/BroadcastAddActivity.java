/*
 * Provides the form for composing a broadcast from a title, a description, picked images and one
 * recorded voice clip, and posts it to "/broadcast". The voice is recorded through a
 * VoiceTouchListener that writes to pathTemp and path and reports the length back. That length
 * drives the play/stop button and decides whether the voice file is uploaded. Images are added or
 * replaced in onActivityResult from the picker and delete screens. validate requires a title and
 * at least one kind of content.
 */
package cn.com.minovio.child.module.classes.broadcast;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.minovio.child.FormActivity;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.callback.PostCallback;
import cn.com.minovio.child.module.DeleteImageActivity;
import cn.com.minovio.child.module.ImageFileAdapter;
import cn.com.minovio.child.module.VoiceTouchListener;
import cn.com.minovio.child.util.CropUtils;
import cn.com.minovio.child.util.UIUtils;
import cn.com.minovio.child.widget.squarelayout.SquareGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BroadcastAddActivity extends FormActivity {
	/**
	 * Passed to CropUtils.getResizeFiles as the name for the resized picture files.
	 */
	protected static final String NAME = "broadcast";
	private TextView titleText;
	private TextView descriptionText;
	private SquareGridView gridView;
	private ImageFileAdapter adapter;
	private Button voiceButton;
	private Button voiceDisplayButton;
	/**
	 * When true, the request carries no classesId parameter.
	 */
	private boolean fromSchool = false;
	private MediaPlayer mediaPlayer;
	/**
	 * Fixed locations on external storage. Both paths are handed to the recorder, and playback,
	 * deletion and upload all read path.
	 */
	private String pathTemp = Environment.getExternalStorageDirectory()
			+ "/child/child_temp.amr";
	private String path = Environment.getExternalStorageDirectory()
			+ "/child/child.amr";
	/**
	 * Length reported by the recorder and shown as, for example, 播放(5"). A value of 0 means no
	 * usable voice: stopPlay hides the button, and validate and submit ignore the file.
	 */
	private int voiceLength = 0;
	/**
	 * Result code set after a successful submit.
	 */
	private final static int REFRESH = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		fromSchool = intent.getBooleanExtra("fromSchool", false);
		titleText = (TextView) findViewById(R.id.broadcast_add_title);
		descriptionText = (TextView) findViewById(R.id.broadcast_add_description);
		TextView submitText = (TextView) findViewById(R.id.submit);
		submitText.setOnClickListener(this);
		submitText.setVisibility(View.VISIBLE);
		gridView = (SquareGridView) findViewById(R.id.broadcast_add_pic_grid);
		adapter = new ImageFileAdapter(this, R.layout.weibo_pic_list);
		gridView.setAdapter(adapter);
		voiceDisplayButton = (Button) findViewById(R.id.broadcast_add_voice_display);
		voiceDisplayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button label holds the playback state. A label starting with 播放 means idle,
				// so a tap plays; any other label means playing, so a tap stops. play and stopPlay
				// rewrite the label to keep this true.
				if (voiceDisplayButton.getText().toString().startsWith("播放")) {
					play(BroadcastAddActivity.this, new File(path));
				} else {
					stopPlay();
				}
			}
		});
		voiceDisplayButton.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				// Nothing is offered if the file is already gone.
				final File file = new File(path);
				if (file.exists()) {
					new AlertDialog.Builder(BroadcastAddActivity.this)
							.setTitle("删除语音")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											file.delete();
											// Resetting the length makes validate and submit treat
											// the broadcast as having no voice.
											voiceLength = 0;
											voiceDisplayButton
													.setVisibility(View.INVISIBLE);
											showToast("删除成功");
										}
									}).setNegativeButton("取消", null).show();
				}
				// Returning true consumes the long press, so the short-click play handler does not
				// also run.
				return true;
			}

		});
		voiceButton = (Button) findViewById(R.id.broadcast_add_voice);
		// The recorder is given the temp and final paths. Its callback stores the length and shows
		// the play button with that length.
		voiceButton.setOnTouchListener(new VoiceTouchListener(
				BroadcastAddActivity.this, voiceButton, pathTemp, path,
				new VoiceTouchListener.VoiceRecordedListener() {

					@Override
					public void recorded(int voiceLength) {
						BroadcastAddActivity.this.voiceLength = voiceLength;
						voiceDisplayButton.setText("播放(" + voiceLength + "\")");
						voiceDisplayButton.setVisibility(View.VISIBLE);

					}
				}));

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 with result 1 means the picker returned new files, which are appended to the
		// current list.
		if (requestCode == 1 && resultCode == 1) {
			@SuppressWarnings("unchecked")
			List<File> fileList = (List<File>) data
					.getSerializableExtra("fileList");
			if (fileList != null) {
				adapter.getFileList().addAll(fileList);
				adapter.notifyDataSetChanged();
				UIUtils.setGridViewHeightBasedOnChildren(gridView, 3);
			}
		}
		// The delete screen returns the full remaining list, which replaces the adapter's list. If
		// it returns null, the old list stays, but the grid height is still recomputed.
		if (requestCode == 1
				&& resultCode == DeleteImageActivity.RESULT_CODE_DELETE_CHANGED) {
			List<File> fileList = new ArrayList<File>();
			@SuppressWarnings("unchecked")
			List<File> returnFileList = (List<File>) data
					.getSerializableExtra("fileList");
			if (returnFileList != null) {
				fileList = returnFileList;
				adapter.setFileList(fileList);
			}
			UIUtils.setGridViewHeightBasedOnChildren(gridView, 3);// 改变GridView高度
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onStop() {
		// Playback is stopped and the player released before the activity stops.
		stopPlay();
		super.onStop();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_broadcast_add;
	}

	/**
	 * The label switches to 停止 before playback starts. If MediaPlayer.create returns null, nothing
	 * plays, and the next tap goes to stopPlay, which restores the label.
	 */
	private void play(Context c, File file) {
		voiceDisplayButton.setText("停止(" + voiceLength + "\")");
		mediaPlayer = MediaPlayer.create(c, Uri.fromFile(file));
		if (mediaPlayer != null) {
			mediaPlayer.start();
			// When the clip ends, stopPlay releases the player and resets the label.
			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer arg0) {
							stopPlay();
						}
					});
		}
	}

	/**
	 * Can be called when nothing is playing; the null check skips the release. With no recorded
	 * voice, the button is hidden instead of relabelled.
	 */
	private void stopPlay() {
		if (voiceLength == 0) {
			voiceDisplayButton.setVisibility(View.GONE);
		} else {
			voiceDisplayButton.setText("播放(" + voiceLength + "\")");
			voiceDisplayButton.setVisibility(View.VISIBLE);
		}
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	protected int getTitleId() {
		return R.string.broadcastAdd;
	}

	@Override
	public void submit() {
		// push, comment and sign are always sent as "1". voiceLength is always sent, but the file
		// is attached only when it exists and the length is positive.
		File voiceFile = new File(path);
		HttpAsyncTask task = new HttpAsyncTask(BroadcastAddActivity.this);
		task.setPath("/broadcast");
		if (!fromSchool) {
			task.addParameter("classesId", Session.getInstance().getClassesId());
		}
		task.addParameter("title", titleText.getText().toString());
		task.addParameter("description", descriptionText.getText().toString());
		task.addParameter("push", "1");
		task.addParameter("comment", "1");
		task.addParameter("sign", "1");
		task.addParameter("voiceLength", Integer.toString(voiceLength));
		task.addParameter("pic",
				CropUtils.getResizeFiles(adapter.getFileList(), NAME));
		if (voiceFile.exists() && voiceLength > 0) {
			task.addParameter("voice", voiceFile);
		}
		// On success, REFRESH is set as the result and the form is finished.
		task.post(new PostCallback(this) {
			@Override
			protected void more() {
				setResult(REFRESH);
				finishSubmit();
			}
		});
	}

	@Override
	protected boolean validate() {
		String title = titleText.getText().toString();
		String description = descriptionText.getText().toString();
		if (TextUtils.isEmpty(title)) {
			titleText.setError(getString(R.string.error_field_required));
		} else {
			File voiceFile = new File(path);
			if (TextUtils.isEmpty(description) && adapter.getFileList().size() == 0
					&& (voiceLength == 0 || !voiceFile.exists())) {
				showToast("内容、语音或图片必须输入一个");
				return false;
			}
			return true;
		}
		return false;
	}

}
