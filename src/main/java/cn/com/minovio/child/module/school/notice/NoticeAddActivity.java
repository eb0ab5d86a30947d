/*
 * Builds and sends a new notice from a form with a title, a description, chosen images, one
 * optional voice recording, and checkboxes for pushing to teachers, parents or both and for
 * requiring a sign-off. Checkbox listeners, the recorder callback and image results store their
 * state in fields, and submit reads those fields to post to /notice2. Playback shares one
 * MediaPlayer held in mp: play creates it and stopPlay releases it. The display button's label
 * decides which of the two a tap runs. After a successful post the activity sets result 0 and
 * finishes.
 */
package cn.com.minovio.child.module.school.notice;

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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.FormActivity;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.R;
import cn.com.minovio.child.callback.PostCallback;
import cn.com.minovio.child.module.DeleteImageActivity;
import cn.com.minovio.child.module.ImageFileAdapter;
import cn.com.minovio.child.module.VoiceTouchListener;
import cn.com.minovio.child.util.UIUtils;
import cn.com.minovio.child.widget.squarelayout.SquareGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NoticeAddActivity extends FormActivity {

	private static final int REFRESH = 0;

	private Button voiceDisplayButton;
	private Button voiceButton;
	private SquareGridView gridView;

	/**
	 * Both files are handed to VoiceTouchListener; path is the one that gets played, deleted on
	 * long press and uploaded.
	 */
	private String pathTemp = Environment.getExternalStorageDirectory()+ "/child/child_temp.amr";
	private String path = Environment.getExternalStorageDirectory() + "/child/child.amr";
	/**
	 * Length reported by the recorder. 0 means no voice counts: the play button is hidden, the
	 * upload is skipped and the voice clause in validate fails.
	 */
	private int voiceLength = 0;
	private CheckBox pushTeacher;
	private CheckBox pushParents;
	private LinearLayout pushLayout;
	/**
	 * 1 or 0 mirrors the push checkboxes; both start at 1 and change only when a checkbox listener
	 * fires.
	 */
	private int pteach = 1;
	private int pparents = 1;
	private TextView titleText;
	private TextView descriptionText;
	private MediaPlayer mp;
	private ImageFileAdapter adapter;

	private CheckBox signOff;
	/**
	 * 1 when the notice must be signed; sent as the sign parameter.
	 */
	private int sign = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleText = (TextView) findViewById(R.id.broadcast_add_title);
		descriptionText = (TextView) findViewById(R.id.broadcast_add_description);
		pushLayout = (LinearLayout) findViewById(R.id.push_layout);
		pushLayout.setVisibility(View.VISIBLE);
		pushTeacher = (CheckBox) findViewById(R.id.push_teachers);
		pushTeacher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				pteach = isChecked?1:0;
			}
		});
		pushParents = (CheckBox) findViewById(R.id.push_parents);
		pushParents.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				pparents = isChecked?1:0;
			}
		});

		signOff = (CheckBox) findViewById(R.id.sign_off);
		signOff.setVisibility(View.VISIBLE);

		signOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				sign = isChecked ? 1 : 0;
			}
		});
		// The listener fires only on changes, so the initial checked state is read once here.
		sign = signOff.isChecked() ? 1 : 0;

		TextView submit = (TextView) findViewById(R.id.submit);
		submit.setOnClickListener(this);
		submit.setVisibility(View.VISIBLE);
		gridView = (SquareGridView) findViewById(R.id.broadcast_add_pic_grid);

		adapter = new ImageFileAdapter(this,R.layout.weibo_pic_list);
		gridView.setAdapter(adapter);

		voiceDisplayButton = (Button) findViewById(R.id.broadcast_add_voice_display);
		voiceDisplayButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				// The label starts with the play text when idle and with the stop text while
				// playing (set in play), so its prefix picks the action.
				if (voiceDisplayButton.getText().toString().startsWith("播放")) {
					play(NoticeAddActivity.this, new File(path));
				} else {
					stopPlay();
				}
			}
		});
		voiceDisplayButton.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				final File file = new File(path);
				// Only an existing recording can be deleted; in every case the long press is
				// consumed by returning true.
				if (file.exists()) {
					new AlertDialog.Builder(NoticeAddActivity.this)
							.setTitle("删除语音")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									file.delete();
									// Resetting the length keeps submit and validate from treating
									// the deleted file as content.
									voiceLength = 0;
									voiceDisplayButton.setVisibility(View.INVISIBLE);
									Toast.makeText(NoticeAddActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
								}
							}).setNegativeButton("取消", null).show();
				}
				return true;
			}
		});
		voiceButton = (Button) findViewById(R.id.broadcast_add_voice);
		// The listener records on touch and reports the clip length to recorded, which stores the
		// length and reveals the play button.
		voiceButton.setOnTouchListener(new VoiceTouchListener(this,
				voiceButton, pathTemp, path,
				new VoiceTouchListener.VoiceRecordedListener() {
					@Override
					public void recorded(int len) {
						voiceLength = len;
						voiceDisplayButton.setText("播放(" + len + "\")");
						voiceDisplayButton.setVisibility(View.VISIBLE);
					}
				}));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For request code 1, result 1 appends the newly chosen files to what the grid already
		// shows.
		if (requestCode == 1 && resultCode == 1) {
			   List<File> list = (List<File>)data.getSerializableExtra("fileList");
			   if(list!=null){
			       adapter.getFileList().addAll(list);
				   adapter.notifyDataSetChanged();
				   UIUtils.setGridViewHeightBasedOnChildren(gridView, 3);
			   }
		}
		// The delete result replaces the whole list with the files that remain; the grid height is
		// then recomputed so every row fits.
		if (requestCode == 1 && resultCode == DeleteImageActivity.RESULT_CODE_DELETE_CHANGED) {
			List<File> list = new ArrayList<File>();
			list = (List<File>)data.getSerializableExtra("fileList");
			if(list!=null){
				adapter.setFileList(list);
			}
			UIUtils.setGridViewHeightBasedOnChildren(gridView, 3);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onStop() {
		// Releases the player so audio does not keep playing after the screen is left.
		stopPlay();
		super.onStop();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_broadcast_add;
	}

	/**
	 * MediaPlayer.create returns null when the file cannot be prepared, and then nothing plays.
	 * When playback completes, stopPlay restores the label and releases the player.
	 */
	private void play(final Context cx, File path) {
		voiceDisplayButton.setText("停止(" + voiceLength + "\")");
		mp = MediaPlayer.create(cx, Uri.fromFile(path));
		if (mp != null) {
			mp.start();
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer player) {
					stopPlay();
				}
			});
		}
	}

	/**
	 * Resets the voice button and releases any active player. With voiceLength 0 the button is
	 * hidden entirely; otherwise its label shows the length again. mp is nulled, so the next play
	 * builds a new player and a repeated call leaves the player alone.
	 */
	private void stopPlay() {
		if (voiceLength == 0) {
			voiceDisplayButton.setVisibility(View.GONE);
		} else {
			voiceDisplayButton.setText("播放(" + voiceLength + "\")");
			voiceDisplayButton.setVisibility(View.VISIBLE);
		}
		if (mp != null) {
			mp.stop();
			mp.release();
			mp = null;
		}
	}

	@Override
	protected int getTitleId() {
		return R.string.broadAdd;
	}

	@Override
	public void submit() {
		 File voicefile = new File(path);
		 
		 HttpAsyncTask task = new HttpAsyncTask(this);
		 task.setPath("/notice2");
		 // targetIds encodes the audience: both checked gives 2, only parents gives 1, only
		 // teachers gives 0. With neither checked the parameter is left out.
		 if(pteach!=0 || pparents!=0){
			 int target = 0;
			 if(pteach==1&&pparents==1)
				 target = 2;
			 else if(pteach!=1&&pparents==1)
				 target = 1;
			 else if(pteach==1&&pparents!=1)
				 target = 0;
			 task.addParameter("targetIds", ""+target);
		 }
		 task.addParameter("targetType", "group");
		 task.addParameter("sign",""+sign);
		 // Every chosen image file goes into the pic parameter.
		 task.addParameter("pic", adapter.getFileList());
		 task.addParameter("title", titleText.getText().toString());
		 task.addParameter("description",descriptionText.getText().toString());
		 // The length is always sent, but the file only when it exists and the length is positive;
		 // for example, after a deleted recording the request carries voiceLength 0 and no voice.
		 task.addParameter("voiceLength", Integer.toString(voiceLength));
		 if (voicefile.exists() && voiceLength > 0) {
			 task.addParameter("voice", voicefile);
		 }
		 task.post(new PostCallback(this){
			 @Override
			protected void more() {
				 // Result 0 is what the notice list reacts to by refreshing.
				 setResult(0);
				 finishSubmit();
			}
		});
		 
	}

	@Override
	protected boolean validate() {
		// A title is required. Beyond that, at least one of description, images or a recording
		// (positive length and an existing file) must be present. For example, a title with only a
		// recording of length 5 passes, while a title alone shows the toast and returns false.
		boolean b = false;
		String title = titleText.getText().toString();
		String description = descriptionText.getText().toString();
		if(TextUtils.isEmpty(title)){
			titleText.setError(getString(R.string.error_field_required));
		} else {
			b = true;
			File voicefile = new File(path);
			if((TextUtils.isEmpty(description) && adapter.getFileList().size()==0) 
					&& (voiceLength==0 || !voicefile.exists())){
				b = false;
				Toast.makeText(this, "内容、语音或图片必须输入一个", Toast.LENGTH_SHORT).show();
			}
		}
		return b;
	}
}
