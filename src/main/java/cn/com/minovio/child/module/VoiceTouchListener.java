/*
 * Turns a button into press-and-hold voice recording. Pressing starts an AAC recording in an
 * MPEG-4 container written to pathTemp. Releasing or cancelling stops it and measures its length
 * in whole seconds; if that is at least one second, the temp file is copied to path and the length
 * is reported to the VoiceRecordedListener. The recorder is a static field, so one recorder
 * reference is shared by all instances.
 */
package cn.com.minovio.child.module;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.com.minovio.child.R;

import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class VoiceTouchListener implements View.OnTouchListener {

	private static MediaRecorder recorder;// 录音类
	private Context context;
	private Button button;

	private VoiceRecordedListener listener;//录音完成后回调的接口

	/**
	 * Set on press; release subtracts it from the current time to get the length.
	 */
	private long voiceTime = 0;// 录音开始时间
	private boolean voiceRecording = false;// 是否发生录音
	private String pathTemp;//录音文件的临时保存路径
	private String path;

	public VoiceTouchListener(Context context, Button button, String pathTemp, String path, VoiceRecordedListener voiceRecordedListener) {
		this.context = context;
		this.button = button;
		this.path = path;
		this.pathTemp = pathTemp;
		this.listener = voiceRecordedListener;
	}

	public boolean onTouch(View v, MotionEvent event) {
		try {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN://按钮被点击
					button.setBackgroundResource(R.drawable.button_gray);
					button.setText("松开 结束");

					voiceTime = System.currentTimeMillis();

					recorder = new MediaRecorder();
					recorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 从麦克风采集声音数据
					recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);// 保存文件的格式
					recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
					recorder.setOutputFile(pathTemp);
					try {
						recorder.prepare();// 准备录制
					} catch (Exception e) {
						e.printStackTrace();
					}
					//开始录制
					recorder.start();
					// Set only after start returns; release stops the recorder only when this is
					// true and a recorder exists.
					voiceRecording = true;// 正在录制
					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL://按钮被抬起（提交）
					button.setBackgroundResource(R.drawable.button_green);
					button.setText("按住 说话");
					if (voiceRecording && recorder != null) {// 正在录制
						voiceRecording = false;
						try {
							// 取消监听
							recorder.setOnErrorListener(null);
							recorder.setOnInfoListener(null);
							recorder.setPreviewDisplay(null);
							// stop throws a RuntimeException when no audio data was captured, as
							// after a very short press; it is logged here so release still runs.
							recorder.stop();
						} catch (IllegalStateException e) {
							Log.i("Exception", Log.getStackTraceString(e));
						} catch (RuntimeException e) {
							Log.i("Exception", Log.getStackTraceString(e));
						} catch (Exception e) {
							Log.i("Exception", Log.getStackTraceString(e));
						}

						//释放录音机资源
						recorder.release();
						recorder = null;

						// 录音时长（秒）
						int voiceLength = (int) (System.currentTimeMillis() - voiceTime) / 1000;

						if (voiceLength < 1) {// 目前设为允许的最短长度为1秒
							// 消息提示
							Toast.makeText(context, "时间太短", Toast.LENGTH_SHORT).show();
						} else {
							//将录音存储文件复制到新的文件位置
							IoUtils.copyStream(new FileInputStream(new File(pathTemp)), new FileOutputStream(new File(path)), null);
							listener.recorded(voiceLength);
						}
					}
					break;
			}

		} catch (Exception e) {
			// Any failure, including a missing microphone permission, ends here with the exception
			// text shown in the toast.
			Toast.makeText(context, "音频处理失败，请检查是否限定了权限" + e, Toast.LENGTH_SHORT).show();
		}
		// Returning false leaves the event unconsumed, so the button's own touch handling still
		// runs.
		return false;
	}


	public interface VoiceRecordedListener {
		void recorded(int length);
	}

}
