/*
 * A bottom popup that records one audio clip from the microphone. The first tap on the record
 * button starts a MediaRecorder writing to a timestamped file under external storage /child, and
 * starts a once-per-second hh:mm:ss ticker. The second tap stops and releases the recorder. If the
 * clip lasted at least one second, it posts a Bundle with the path and length on EventBus, then
 * dismisses. dismiss also stops and releases a recorder that is still running, so closing the
 * popup another way does not leave the microphone in use.
 */
package cn.com.minovio.child.module.classes.course.exercisebook;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.R;

import java.io.File;

import org.simple.eventbus.EventBus;

public class RecordPopupWindow extends PopupWindow {
	private View view;
	private TextView recordTv, record_hour_tv, record_minute_tv,record_second_tv;
	private LinearLayout recordLL;
	private ImageView recordIv;

	/**
	 * Counts handler ticks for the on-screen clock. voiceTime is the wall-clock start used to
	 * compute the clip length.
	 */
	private long timeRecord = 0;
	/**
	 * isRecordStarted flips the button between start and stop. voiceRecording becomes true only
	 * after start() succeeds and guards every stop/release.
	 */
	private boolean isRecordStarted = false;
	private long voiceTime = 0;
	private boolean voiceRecording = false;
	/**
	 * Static, so one recorder reference is shared by all instances.
	 */
	private static MediaRecorder recorder;
	private String voicePath = "";
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				updateView();
				mHandler.sendEmptyMessageDelayed(1, 1000);
				break;
			default:
				break;
			}
		}
	};

	public RecordPopupWindow(final Context context) {
		super(context);
		long currentTime = System.currentTimeMillis();
		// The name uses the time of construction, so each popup writes its own file.
		voicePath = Environment.getExternalStorageDirectory() + "/child/"
				+ currentTime + "_child.amr";
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/child");
		// The /child directory must exist before the recorder writes there; the mkdirs result is
		// not checked.
		if (!file.exists()) {
			file.mkdirs();
		}
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.popupwindow_record, null);
		setContentView(view);
		recordTv = (TextView) view.findViewById(R.id.record_tv);
		recordLL = (LinearLayout) view.findViewById(R.id.record_ll);
		record_hour_tv = (TextView) view.findViewById(R.id.record_hour_tv);
		record_minute_tv = (TextView) view.findViewById(R.id.record_minute_tv);
		record_second_tv = (TextView) view.findViewById(R.id.record_second_tv);
		recordTv.setVisibility(View.VISIBLE);
		recordLL.setVisibility(View.GONE);
		
		recordIv = (ImageView) view.findViewById(R.id.record_iv);//录音控制按钮
		recordIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Recording needs mounted external storage; otherwise the popup closes with a
				// toast.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					if (!isRecordStarted) {
						recordTv.setVisibility(View.GONE);
						recordLL.setVisibility(View.VISIBLE);
						// The ticker starts before prepare. If prepare or start throws, the
						// recorder is released but isRecordStarted stays true. The next tap then
						// takes the stop branch, which skips recorder work because voiceRecording
						// is still false.
						mHandler.sendEmptyMessage(1);
						isRecordStarted = true;
						recordIv.setImageResource(R.drawable.ic_start_record);
						voiceTime = System.currentTimeMillis();
						recorder = new MediaRecorder(); 
						//这里的recorder 与下面的voiceRecording都是成员变量
						recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
						recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
						recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
						recorder.setOutputFile(voicePath); // 设置音频文件输出路径 
						try {
							recorder.prepare();
							recorder.start();
							voiceRecording = true;
						} catch (Exception e) {
							e.printStackTrace();
							System.out.println("recorder.start() exception:" + e);
							recorder.release();
							recorder = null;
						}
					} else {
						isRecordStarted = false;
						recordIv.setImageResource(R.drawable.ic_click_record);
						if(voiceRecording && recorder != null){
							System.out.println("voiceRecording && recorder != null");
							voiceRecording = false;
				            try {
				            	// stop() throws a RuntimeException when no valid audio was
				            	// captured, e.g. stopping right after start. The catches let
				            	// release still run.
				            	recorder.setOnErrorListener(null);
				                recorder.setOnInfoListener(null);
				                recorder.setPreviewDisplay(null);
				                recorder.stop();
				            } catch (IllegalStateException e) {
				                Log.i("Exception", Log.getStackTraceString(e));
				            }catch (RuntimeException e){
				                Log.i("Exception", Log.getStackTraceString(e));
				            }catch (Exception e){
				                Log.i("Exception", Log.getStackTraceString(e));
				            }
				            recorder.release();
				            recorder = null;
							// The cast applies to the millisecond difference before the integer
							// division, so 1999 ms gives 1 and 999 ms gives 0. A result of 0 shows
							// 时间太短 and posts nothing.
							int voiceLength = (int) (System.currentTimeMillis() - voiceTime)/1000;
							if(voiceLength<1){
								Toast.makeText(context, "时间太短", Toast.LENGTH_SHORT).show();
							}else{
								// Subscribers of the refresh_voice_gridview tag receive voicePath
								// and voiceLength in whole seconds.
								Bundle bundle = new Bundle();
								bundle.putString("voicePath", voicePath);
								bundle.putInt("voiceLength", voiceLength);
								EventBus.getDefault().post(
								bundle,
								"cn.com.minovio.child.module.classes.course.exercisebook.refresh_voice_gridview");
							}
						}
						
						// Stops the ticker, then dismisses. The recorder cleanup in dismiss is
						// skipped here because voiceRecording is already false.
						mHandler.removeCallbacksAndMessages(null);
						dismiss();
					}
				} else {
					RecordPopupWindow.this.dismiss();
					Toast.makeText(context, "请插入SD卡", Toast.LENGTH_LONG).show();
				}
			}
		});
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setAnimationStyle(R.style.record_popwindow_anim_style);
	}

	private void updateView() {
		timeRecord += 1;
		// E.g. timeRecord 3725 gives hour 1, minute 2, second 5, shown as "01", "02", "05".
		int hour = (int) ((timeRecord / 60 / 60) % 60);
		int minute = (int) ((timeRecord / 60) % 60);
		int second = (int) (timeRecord % 60);
		// Values below 10 get a leading zero to keep two digits.
		if(hour < 10){
			record_hour_tv.setText("0" + hour);
		}else{
			record_hour_tv.setText("" + hour);
		}
		if(minute < 10){
			record_minute_tv.setText("0" + minute);
		}else{
			record_minute_tv.setText("" + minute);
		}
		if(second < 10){
			record_second_tv.setText("0" + second);
		}else{
			record_second_tv.setText("" + second);
		}
	}

	@Override
	public void dismiss() {
		// Also reached when the popup closes by an outside touch, since it is focusable and
		// outside-touchable, so this cleans up a recording the user never stopped.
		super.dismiss();
		// 释放录音资源
		if(voiceRecording && recorder != null){
			voiceRecording = false;
            try {
            	recorder.setOnErrorListener(null);
                recorder.setOnInfoListener(null);
                recorder.setPreviewDisplay(null);
                recorder.stop();
            } catch (IllegalStateException e) {
                Log.i("Exception", Log.getStackTraceString(e));
            }catch (RuntimeException e){
                Log.i("Exception", Log.getStackTraceString(e));
            }catch (Exception e){
                Log.i("Exception", Log.getStackTraceString(e));
            }
            recorder.release();
            recorder = null;
            // The ticker is cleared together with the recorder inside this branch.
            mHandler.removeCallbacksAndMessages(null);
		}
	}
}
