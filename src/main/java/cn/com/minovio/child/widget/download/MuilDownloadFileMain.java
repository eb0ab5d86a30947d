/*
 * Downloads one file from a fixed URL to a fixed save path on a background AsyncTask and updates
 * the given views when it ends. download() starts a fresh DownloadTask, whose Downloader is built
 * from the outer fields rather than from the execute arguments; stop() pauses that task and clears
 * the reference. The registered listener gets setstatus(true) after success, failure or a pause.
 */
package cn.com.minovio.child.widget.download;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class MuilDownloadFileMain {
	private ImageView image;
	private ProgressBar mPb;
	private Button mBtn;
	private TextView mTvMsg;
	private Context ctx;
	/**
	 * Holds the task started by the latest download(); null before any download and after stop().
	 */
	private DownloadTask mDownloadTask = null;
	private String downloadurl;
	private String saveurl;
	private UpdateStatusListener updateStatusListener;

	public MuilDownloadFileMain(ImageView image, ProgressBar mPb, Button mBtn,
                                TextView mTvMsg, Context ctx, String downloadurl, String saveurl) {
		super();
		this.mPb = mPb;
		this.mBtn = mBtn;
		this.mTvMsg = mTvMsg;
		this.image = image;
		this.ctx = ctx;
		this.downloadurl = downloadurl;
		this.saveurl = saveurl;
	}

	public void stop() {
		if (mDownloadTask != null) {
			mDownloadTask.pause();
			mDownloadTask = null;
		}
	}

	/**
	 * An AsyncTask instance runs only once, so each call builds a new task.
	 */
	public void download() {
		mDownloadTask = new DownloadTask();
		mDownloadTask.execute(downloadurl, saveurl);
	}

	public interface UpdateStatusListener {
		void setstatus(boolean status);
	}

	public void setUpdateStatusListener(UpdateStatusListener l) {
		updateStatusListener = l;
	}

	public void setmBtnValue(String value) {
		// mBtn可能为空
		if (mBtn != null) {
			mBtn.setText(value);
		}
	}

	public void setmBtnValue(int stringid) {
		// mBtn可能为空
		if (mBtn != null) {
			mBtn.setText(stringid);
		}
	}

	public ProgressBar getmPb() {
		return mPb;
	}

	public void setmPb(ProgressBar mPb) {
		this.mPb = mPb;
	}

	public Button getmBtn() {
		return mBtn;
	}

	public void setmBtn(Button mBtn) {
		this.mBtn = mBtn;
	}

	public TextView getmTvMsg() {
		return mTvMsg;
	}

	public void setmTvMsg(TextView mTvMsg) {
		this.mTvMsg = mTvMsg;
	}

	public DownloadTask getmDownloadTask() {
		return mDownloadTask;
	}

	public void setmDownloadTask(DownloadTask mDownloadTask) {
		this.mDownloadTask = mDownloadTask;
	}

	public Context getCtx() {
		return ctx;
	}

	public void setCtx(Context ctx) {
		this.ctx = ctx;
	}

	public class DownloadTask extends AsyncTask<String, Integer, String>{
		private Downloader mmDownloader = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// 在 execute() 里就建好，紧接着的 stop() 也能停下它
			mmDownloader = new Downloader(ctx, downloadurl, new File(saveurl), 1,true);
		}

		@Override
		protected String doInBackground(String... params) {
			// 这里进行具体的文件下载


			DownloadListener downladListener = new DownloadListener() {

				@Override
				public void onDownloadSize(int totalSize, int downloadedSize) {
					// publishProgress hands the two sizes, total first, to onProgressUpdate on the
					// UI thread.
					DownloadTask.this.publishProgress(totalSize, downloadedSize);
				}

			};

			// Stays null if the download throws, which onPostExecute reads as failure.
			String msg = null;
			try {
				mmDownloader.download(downladListener);
				msg = "下载成功";
			} catch (Exception e) {
				e.printStackTrace();
			}

			return msg;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

			// values[0]代表文件的总长度,values[1]代表已经下载的长度

			int result = values[1];

			int count = values[0];

			// For example, 50 of 200 gives 25.0; a total of 0 gives a float infinity or NaN rather
			// than an exception.
			float temp = (float) result / (float) count * 100;

		}

		/**
		 * 暂停下载
		 */
		public void  pause()
		{


			if( mmDownloader != null )
			{
				mmDownloader.stop();

				if (updateStatusListener != null) {
					updateStatusListener.setstatus(true);

				}
				// cancel(true) interrupts the worker thread, and AsyncTask then skips
				// onPostExecute, so the listener call above is the only status report for a pause.
				cancel(true);
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A non-null result means doInBackground finished without an exception.
			if (result != null) {
				Toast.makeText(ctx, "下载成功", Toast.LENGTH_SHORT).show();
				mTvMsg.setText("查看");
				mTvMsg.setVisibility(View.VISIBLE);
				image.setVisibility(View.GONE);
				if (updateStatusListener != null) {
					updateStatusListener.setstatus(true);
				}
			} else {
				Toast.makeText(ctx, "下载失败", Toast.LENGTH_SHORT).show();
				if (updateStatusListener != null) {
					updateStatusListener.setstatus(true);
				}
			}
		}
	}

}
