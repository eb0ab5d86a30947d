/*
 * Handles one voice message button: a tap plays the local file, or downloads it first when it is
 * missing, and a long press offers to download it again. A download runs DownloadRunnable on a new
 * thread that writes to the given file and posts DOWN_UPDATE, DOWN_OVER or DOWN_ERROR to mHandler.
 * The handler updates the progress bar and labels on the main thread and starts playback once the
 * download finishes. Playback state lives in mediaPlayer and playing, which stopPlay resets; stop
 * also ends a running download.
 */
package cn.com.minovio.child.module;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class VoiceClickListener implements View.OnClickListener, View.OnLongClickListener{// 下载并播放语音内容的类

	private Context context;
	private TextView textView;
	private ImageView imageView;
	private MediaPlayer mediaPlayer;
	/**
	 * Shown as the seconds figure in the 播放 and 停止 labels; 0 hides the label when playback stops.
	 */
	private int length;// 单位s
	private File file;
	private String path;
	private boolean playing = false;

	private ProgressBar progressBar;
	private DownloadRunnable downloadRunnable;

	public VoiceClickListener(Context context, ImageView iv, ProgressBar progressBar, TextView textView, int length, String path, File file) {
		this.context = context;
		this.imageView = iv;
		this.progressBar = progressBar;
		this.textView = textView;
		this.length = length;
		this.path = path;
		this.file = file;
		downloadRunnable = new DownloadRunnable();

		if (file.exists()) {
			iv.setImageResource(R.drawable.voice_play);
		} else {
			iv.setImageResource(R.drawable.voice_play);
		}

		if (textView != null){
			textView.setText("播放(" + length + "\")");
		}
	}

	@Override
	public void onClick(View view) {
		// Plays or stops only when the file exists and no download is writing it; a tap while
		// playing stops playback.
		if (file.exists() && (downloadRunnable == null || !downloadRunnable.isRunning())) {
			Toast.makeText(view.getContext(), "正在播放", Toast.LENGTH_SHORT).show();
			if ((playing)) {
				stopPlay();
			} else {
				play(context, file);
			}
		} else if (!downloadRunnable.isRunning()) {
			Toast.makeText(view.getContext(), "正在加载音频文件，请耐心等候", Toast.LENGTH_SHORT).show();
			if (progressBar != null){
				progressBar.setVisibility(View.VISIBLE);
			}
			new Thread(downloadRunnable).start();
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// The long press is consumed by returning true only when a downloaded file exists;
		// returning false lets the normal click handling follow.
		if (file.exists() && (downloadRunnable == null || !downloadRunnable.isRunning())) {
			stopPlay();
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("重新下载")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							imageView.setImageResource(R.drawable.voice_play);
							if (progressBar != null){
								progressBar.setVisibility(View.VISIBLE);
							}

							// The new download overwrites the same file, and the runnable deletes
							// it if the transfer does not complete.
							new Thread(downloadRunnable).start();
						}
					}).setNegativeButton("取消", null).show();
			return true;
		}
		return false;
	}

	/**
	 * Written by the download thread and read by mHandler on DOWN_UPDATE, carrying the percentage
	 * between the two threads.
	 */
	private int progress;

	/**
	 * A Handler built without a Looper binds to the thread that constructs this listener, so the
	 * listener is expected to be created on the main thread for these view updates to be allowed.
	 */
	private Handler mHandler = new Handler() {//用来更新进度
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case DOWN_UPDATE:
					if (progressBar != null) {
						progressBar.setProgress(progress);
					}
					break;
				case DOWN_OVER:
					imageView.setImageResource(R.drawable.voice_play);
					Toast.makeText(context, "加载完毕，正在播放", Toast.LENGTH_SHORT).show();
					if (progressBar != null){
						progressBar.setVisibility(View.GONE);
					}
					if (textView != null){
						textView.setText("播放(" + length + "\")");
					}
					play(context, file);
					break;
				case DOWN_ERROR:
					if (progressBar != null){
						progressBar.setVisibility(View.GONE);
					}
					if (textView != null){
						textView.setText("播放(" + length + "\")");
					}
					Toast.makeText(context, "下载音频文件失败", Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};

	/**
	 * 播放语音文件
	 *
	 * @param context
	 * @param file    音频文件
	 */
	private void play(Context context, File file) {
		if (textView != null){
			textView.setText("停止(" + length + "\")");
		}
		// MediaPlayer.create returns null when the file cannot be opened or prepared; playing then
		// stays false.
		mediaPlayer = MediaPlayer.create(context, Uri.fromFile(file));
		if (mediaPlayer != null) {
			playing = true;
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				public boolean onError(MediaPlayer mp, int what, int extra) {
					stopPlay();
					// stopPlay releases the player on an error as well as on normal completion.
					return false;
				}
			});
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopPlay();
				}
			});
			mediaPlayer.start();
		};
	}

	/**
	 * 停止播放语音，并且停止下载
	 */
	public void stop() {
		stopPlay();
		if (downloadRunnable != null) {
			downloadRunnable.stop();
		}
	}

	/**
	 * 停止播放语音
	 */
	private void stopPlay() {
		if (textView != null){
			if (length == 0){
				textView.setVisibility(View.GONE);
			}else{
				textView.setText("播放(" + length + "\")");
				textView.setVisibility(View.VISIBLE);
			}

		}
		// Releasing and nulling the player lets play create a fresh one next time and makes
		// repeated stopPlay calls harmless.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		playing = false;
	}

	private static final int DOWN_UPDATE = 1;//下载语音文件，每一次更新语音文件大小的信息
	private static final int DOWN_OVER = 2;//下载语音文件完成
	private static final int DOWN_ERROR = 3;

	class DownloadRunnable implements Runnable {

		/**
		 * Cleared by stop to end the loop after the current chunk; while true, it also blocks a
		 * second download from onClick.
		 */
		private boolean running = false;

		public void stop() {
			running = false;
		}

		public boolean isRunning() {
			return running;
		}

		@Override
		public void run() {
			running = true;
			boolean completed = false;
			try {
				URL url = new URL(path);
				// 下载服务器语音文件
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				// 语音文件大小
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();

				if(!file.getParentFile().exists()){
					file.getParentFile().mkdirs();
				}
				FileOutputStream fos = new FileOutputStream(file);
				int count = 0;
				byte[] buf = new byte[1024];
				// For 3000 bytes read in 1024-byte chunks, the reads return 1024, 1024, 952 and
				// then -1; that last read sets completed and posts DOWN_OVER. After the first
				// read, progress is 1024/3000*100, truncated to 34.
				do {
					int numread = is.read(buf);
					count += numread;
					progress = (int) (((float) count / length) * 100);
					// 更新进度
					mHandler.sendEmptyMessage(DOWN_UPDATE);
					if (numread <= 0) {
						// 下载完成
						completed = true;
						mHandler.sendEmptyMessage(DOWN_OVER);
						break;
					}
					// 写入文件
					fos.write(buf, 0, numread);
				} while (running);
				fos.close();
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
				// 下载异常
				mHandler.sendEmptyMessage(DOWN_ERROR);
			} finally {
				// Deletes whatever was written unless end of stream was reached, so a later tap
				// downloads from the start.
				if (!completed && file.exists()) {
					file.delete();
				}
				running = false;
			}
		}

	}
}
