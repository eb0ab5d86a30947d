/*
 * Shows server voice messages as list rows and, while binding each row, starts a background
 * download of that message's file when no local copy exists. Each row's local path is built from
 * the external storage directory, the id, and the part of its download URL after a role-specific
 * marker, with identifier choosing the marker. The download task rebuilds the same path from its
 * position. setId, setIdentifier and setFileUrlList need to be called before rows are bound, and
 * the URL list needs an entry at every index of the duration list.
 */
package cn.com.minovio.child.module;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.minovio.child.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载服务器的语音
 * 在语音按钮上进行视觉显示
 */
public class VoiceAdapterForDownLoad extends BaseAdapter {
	private Activity activity;
	private LayoutInflater layoutInflater;
	private int res;
	/**
	 * Becomes a directory segment under child/ on external storage, so downloaded files are
	 * grouped per id.
	 */
	private String id="";//学生id或教师id

	private List<File> fileList = new ArrayList<>();//语音文件集合
	private List<String> fileTimeList = new ArrayList<>();//语音文件时长集合
	/**
	 * Stored by reference, unlike the other two lists, which are copied into; index i pairs with
	 * index i of fileTimeList.
	 */
	private List<String> fileUrlList = new ArrayList<>();//语音文件下载地址集合
	private int identifier=0;//0 表示 老师  1表示学生

	/**
	 * Holds only the most recently started task; earlier tasks keep running without a reference
	 * here.
	 */
	private DownloadAsyncTask downloadAsyncTask;//异步下载的类

	public VoiceAdapterForDownLoad(Activity activity, int res) {
		this.activity = activity;
		this.layoutInflater = LayoutInflater.from(activity);
		this.res = res;
	}

	public List<File> getFileList() {
		if (fileList == null) {
			fileList = new ArrayList<>();
		}
		return fileList;
	}

	public void setFileList(List<File> fileList) {
		this.fileList.clear();
		this.fileList.addAll(fileList);
	}

	public List<String> getFileTimeList() {
		if (fileTimeList == null) {
			fileTimeList = new ArrayList<>();
		}
		return fileTimeList;
	}

	public void setFileTimeList(List<String> fileTimeList) {
		this.fileTimeList.clear();
		this.fileTimeList.addAll(fileTimeList);
	}

	public List<String> getFileUrlList() {
		return fileUrlList;
	}

	public void setFileUrlList(List<String> fileUrlList) {
		this.fileUrlList = fileUrlList;
	}

	public String getId() {
		return id;
	}

	/**
	 * 设置学生或老师id
	 * @param id 学生或老师id
	 */
	public void setId(String id) {
		this.id = id;
	}

	public int getIdentifier() {
		return identifier;
	}

	/**
	 * 设置身份
	 * @param identifier 0 表示 老师  1表示学生
	 */
	public void setIdentifier(int identifier) {
		this.identifier = identifier;
	}

	@Override
	public int getCount() {
		return fileTimeList.size();
	}

	@Override
	public Object getItem(int position) {
		return fileTimeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(res, null);
			holder = new ViewHolder();
			holder.voiceLL = (LinearLayout) convertView.findViewById(R.id.voice_ll);
			holder.voiceIv = (ImageView) convertView.findViewById(R.id.voice_iv);
			holder.voiceTv = (TextView) convertView.findViewById(R.id.voice_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		//设置样式
		holder.voiceLL.setBackgroundResource(R.drawable.shape_rectangle_blue_small);
		holder.voiceIv.setImageResource(R.drawable.ic_voice_detail);
		holder.voiceTv.setTextColor(activity.getResources().getColor(R.color.blue_text_title));

		holder.voiceTv.setText("语音消息 " + fileTimeList.get(position) + "\"");

		//下载语音文件
		File file=null;
		// The identifier picks which URL marker the local name is cut after: 0 uses newhomework/,
		// 1 uses newhomework_complete/.
		if (identifier==0/*老师*/){
			file=new File(getPath(position));
		}else if (identifier==1/*学生*/){
			file=new File(getPathForStudent(position));
		}

		// A download starts only when nothing exists at the path yet and the resolved path stays
		// inside the download directory; a malformed URL or a path error is printed and the row is
		// still returned.
		if (!file.exists()){//判断文件是否存在，如果不存在则进行下载
			try {
				if (isInDownloadDir(file)) {
					downloadAsyncTask=new DownloadAsyncTask(position);
					downloadAsyncTask.execute(new URL(fileUrlList.get(position)));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return convertView;
	}

	class ViewHolder {
		private LinearLayout voiceLL;
		private ImageView voiceIv;
		private TextView voiceTv;
	}

	/**
	 * 获取文件保存的地址
	 */
	private String getPath(int position){
		// For id 7 and a URL ending in newhomework/a/b.amr, the path ends in
		// /child/7/download/a/b.amr; a URL without the marker gives split a single element, so
		// index 1 throws.
		return Environment.getExternalStorageDirectory() + "/child/" +id+ "/download/" + fileUrlList.get(position).split("newhomework/")[1];
	}

	/**
	 * 获取文件保存的地址(学生角色)
	 */
	private String getPathForStudent(int position){
		return Environment.getExternalStorageDirectory() + "/child/" +id+ "/download/" + fileUrlList.get(position).split("newhomework_complete/")[1];
	}

	/**
	 * 判断文件是否位于下载目录之内
	 */
	private boolean isInDownloadDir(File file) throws IOException {
		// Canonical forms resolve .. segments and symbolic links, so a URL tail such as ../x
		// cannot land outside child/<id>/download; appending the separator keeps a sibling
		// directory such as download2 from matching by prefix.
		File base = new File(Environment.getExternalStorageDirectory() + "/child/" + id + "/download/").getCanonicalFile();
		return file.getCanonicalPath().startsWith(base.getPath() + File.separator);
	}

	/**
	 * 异步下载语音文件
	 */
	private class DownloadAsyncTask extends AsyncTask<URL, Integer, Void> {
		/**
		 * Index into fileUrlList, used in the background to rebuild the target path, so the lists
		 * are expected to stay unchanged while the task runs.
		 */
		private int position;
		private DownloadAsyncTask(int position) {
			this.position=position;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(URL... params) {
			URL url=params[0];
			try {
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.connect();

				// Content length from the response header, used only for the progress percentage;
				// the progress callbacks in this task do nothing.
				long fileSize=conn.getContentLength();
				InputStream is = conn.getInputStream();

				if (is != null) {
					File file=null;
					if (identifier==0/*老师*/){
						file=new File(getPath(position));
					}else if (identifier==1/*学生*/){
						file=new File(getPathForStudent(position));
					}

					// The path is checked again before any bytes are written, because position is
					// resolved again against the current URL list.
					if (!isInDownloadDir(file)) {
						is.close();
						cancel(true);
						return null;
					}

					if(!file.getParentFile().exists()){
						file.getParentFile().mkdirs();
					}
					FileOutputStream fos = new FileOutputStream(file);
					// Becomes true only after the read loop reaches end of stream, so a read or
					// write failure deletes the partial file in finally and a later getView starts
					// the download again.
					boolean completed = false;
					try {
						publishProgress(0);
						byte[] buf = new byte[1024];
						int ch = -1;
						int readedTotal=0;
						while ((ch = is.read(buf)) != -1) {
							fos.write(buf, 0, ch);
							readedTotal+=ch;
							//更新下载进度
							publishProgress((int)(readedTotal*100/fileSize));
						}
						publishProgress(100);
						completed = true;
					} finally {
						fos.close();
						if (!completed) {
							file.delete();
						}
					}
					is.close();
				} else {//网络连接失败
					cancel(true);
				}
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(Void result) {
		}

		@Override
		protected void onCancelled(Void result) {
		}
	}
}
