/*
 * Binds each school resource entry to a list row, showing its attachment details and whether its
 * file is already in the local download folder. Clicking a row either opens the local file or
 * starts a DownloadAsyncTask that streams it into the per-school folder, drives the row's progress
 * bar and, once it reaches 100, reports the download to the server and records the attachment.
 * Long-clicking deletes the local file and its record after a confirmation dialog. The shared
 * state is a comma-separated id list in the DownLoadList singleton, shared preferences keyed by
 * attachment id, and the task field, which holds the most recently started download.
 */
package cn.com.minovio.child.module.classes.course.resource.adapter;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.callback.MessageCallback;
import cn.com.minovio.child.education.OfficialEducation;
import cn.com.minovio.child.module.classes.course.classroom.CourseClassroomDetailActivity;
import cn.com.minovio.child.module.school.source.utils.DownLoadList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SchoolResDetailAdapter extends AbstractAdapter {
	/**
	 * Static, so every adapter instance shares one holder reference, and each getView call
	 * reassigns it to the row being bound.
	 */
	private static ViewHolder holder;
	/**
	 * Set again for every row in getView, depending on whether that row's file exists on disk; it
	 * controls the completed icon and the preview button.
	 */
	private boolean isDownLoad = false;
	private RefreshableActivity refreshable;
	public SchoolResDetailAdapter(Context context, RefreshableActivity refreshable) {
		super(context);
		this.refreshable=refreshable;
	}

	@Override
	public View getView(int position, View v, ViewGroup viewGroup) {
		// A recycled row keeps its holder in the view tag, so the findViewById lookups run only
		// when a new row is inflated.
		if (v == null) {
			v = super.getLayoutInflater().inflate(R.layout.item_school_res,
					null);
			holder = new ViewHolder();	
			holder.copyLink = (TextView) v.findViewById(R.id.copy_link);
			holder.imageView = (ImageView) v.findViewById(R.id.image);
			holder.isComplete = (ImageView) v.findViewById(R.id.iv_iscomplete);
			holder.top = (TextView) v.findViewById(R.id.top);
			holder.name = (TextView) v.findViewById(R.id.name);
			holder.from = (TextView) v.findViewById(R.id.from);
			holder.nums = (TextView) v.findViewById(R.id.nums);
			holder.progressBar = (ProgressBar) v.findViewById(R.id.progressbar);
			holder.left = (TextView) v.findViewById(R.id.left);
			holder.right = (TextView) v.findViewById(R.id.right);
			holder.btns = (FrameLayout) v.findViewById(R.id.btns);
			holder.pause = (ImageView) v.findViewById(R.id.pause);
			holder.stop = (ImageView) v.findViewById(R.id.stop);
			holder.preview = (TextView) v.findViewById(R.id.preview);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		final JSONullableObject object = (JSONullableObject) super.getList()
				.get(position);
		final JSONullableObject attachment = object
				.getObject("attachment");
		long timeNow = System.currentTimeMillis();
		final long schoolId = object.getLong("schoolId");
		final String CourseName = object.getString("courseName");
		final long resourceId = object.getLong("resourceId");
		final String name = attachment.getString("attachmentName");
		final String Url = attachment.getString("attachmentWebAddr");
		final String contentType = attachment.getString("attachmentSuffix");
		String ResType = attachment.getString("attachmentContentType");
		// The same path is rebuilt by the click listener and by the download task, so they all
		// point at the same file.
		final File file = new File(getPath(schoolId, name));
		final String aid = object.getString("attachmentId");
		// A file found on disk is added to the downloaded list and preferences here, even if it
		// never went through setCount.
		if (file.exists()) {
			addObj2List(aid, object);
			isDownLoad = true;
		} else {
			isDownLoad = false;
		}
		if (!TextUtils.isEmpty(ResType)) {
			Helper.setResImages(holder.imageView, ResType, v);
		} else {
			holder.imageView.setImageResource(R.drawable.ic_res_other);
		}
		
		holder.isComplete.setVisibility(isDownLoad?View.VISIBLE:View.GONE);
		
		// Prepending "" turns a null string into "null", which is why the check compares against
		// that literal.
		String start = "" + object.getString("topStart");
		String end = "" + object.getString("topEnd");
		if (!start.equals("null") && !end.equals("null")) {
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date date1 = df.parse(start);
				Date date2 = df.parse(end);
				// The top marker shows only while the current time is strictly between the start
				// and end dates, both parsed as midnight of that day.
				boolean isTop=(timeNow < date2.getTime() && date1.getTime() < timeNow);
				holder.top.setVisibility(isTop?View.VISIBLE:View.GONE);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	 
		
		
		holder.name.setText(attachment.getString("attachmentName"));
		holder.from.setText(object.getString("from"));
		holder.nums.setText(object.getString("downloadCount"));
		String s = Helper.getTime(attachment
				.getLong("attachmentUploadTime"));
		holder.left.setText(s);
		s = Helper.bytes2kb(attachment.getLong("attachmentSize"));
		holder.right.setText(s);

		holder.copyLink.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ClipboardManager cmb = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
	        	// The copied link is the shared file base URL joined to the attachment's relative
	        	// web address, the same URL used for preview and download.
	        	cmb.setText(OfficialEducation.CHILD_SPRING_FILE_IMGURL+Url);
	        	Toast.makeText(context, "已复制到粘贴板", Toast.LENGTH_SHORT).show();
			}
		});
		// Video rows get a preview button only while the file is not downloaded; in both video
		// branches a click opens or downloads the file and a long click offers deletion.
		if ("video".equals(ResType)) {

			if (!isDownLoad) {

				holder.preview.setVisibility(View.VISIBLE);
				holder.preview.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent i = new Intent();
						i.setClass(v.getContext(),
								CourseClassroomDetailActivity.class);
						// The preview streams from the remote URL and does not touch the local
						// file.
						i.putExtra("videoUrl", OfficialEducation.CHILD_SPRING_FILE_IMGURL+Url);
						v.getContext().startActivity(i);
					}
				});

				v.setOnClickListener(new DownloadListener(holder, schoolId,
						resourceId, name, CourseName, contentType, Url, object));
				v.setOnLongClickListener(new DelListener(resourceId, file, aid));
			} else {
				holder.preview.setVisibility(View.GONE);
				v.setOnClickListener(new DownloadListener(holder, schoolId,
						resourceId, name, CourseName, contentType, Url, object));
				v.setOnLongClickListener(new DelListener(resourceId, file, aid));
			}
		} else {
			holder.preview.setVisibility(View.GONE);
			v.setOnClickListener(new DownloadListener(holder, schoolId,
					resourceId, name, CourseName, contentType, Url, object));
			v.setOnLongClickListener(new DelListener(resourceId, file, aid));
			// Only non-video rows wire the pause button, and it cancels whatever download is held
			// in task, which may belong to a different row.
			holder.pause.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					stop();
				}
			});
		}

		return v;

	}
	/**
	 * Holds only the latest download started from any row; starting another download replaces the
	 * reference without cancelling the earlier one.
	 */
	public DownloadAsyncTask task;
	
	/**
	 * Cancelling with interruption leads to onCancelled, which hides the row controls and
	 * refreshes the activity; clearing the field makes a second call a no-op.
	 */
	public void stop() {
		if (task != null) {
			task.cancel(true);
			task = null;
		}
	}

	/**
	 * Builds the path <external storage>/child/<schoolId>/download/<name>. If the canonical path
	 * leaves the base folder, only the last name part is kept, e.g. "a/../../x.pdf" becomes
	 * base/x.pdf. A null name becomes the file name "null".
	 */
	private static String getPath(Long schoolId, String name) {
		File base = new File(Environment.getExternalStorageDirectory() + "/child/"
				+ schoolId + "/download/");
		String fileName = String.valueOf(name);
		File file = new File(base, fileName);
		try {
			String basePath = base.getCanonicalPath() + File.separator;
			if (!file.getCanonicalPath().startsWith(basePath)) {
				file = new File(base, new File(fileName).getName());
			}
		} catch (IOException e) {
			file = new File(base, new File(fileName).getName());
		}
		return file.getPath();
	}

	static class ViewHolder {
		ImageView imageView, isComplete, pause, stop;
		TextView name, nums,copyLink, from, left, right, preview, top;
		ProgressBar progressBar;
		FrameLayout btns;
	}

	/**
	 * Captures one row's attachment values at bind time, so a click acts on the entry the row
	 * showed when the listener was set.
	 */
	private class DownloadListener implements View.OnClickListener {
		private JSONullableObject object;
		private ViewHolder holder;
		private Long id, schoolId;
		private String name, Url, contentType,CourseName;

		private DownloadListener(ViewHolder holder, Long schoolId, Long id,
				String name,String CourseName, String contentType, String Url,JSONullableObject object) {
			super();
			this.holder = holder;
			this.schoolId = schoolId;
			this.id = id;
			this.name = name;
			this.Url = Url;
			this.contentType = contentType;
			this.CourseName=CourseName;
			this.object=object;
		}

		public void onClick(View v) {
			File file = new File(getPath(schoolId, name));
			if (file.exists()) {
				Uri uri = Uri.fromFile(new File(getPath(schoolId, name)));
				Log.v("type", String.valueOf(contentType));
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				if ("jpg".equals(contentType) || "png".equals(contentType)) {
					intent.setDataAndType(uri, "image/*");
				} else {
					intent.setDataAndType(uri, contentType == null ? "*/*"
							: contentType);
				}

				try {
					getContext().startActivity(intent);
				} catch (Exception e) {
					intent.setDataAndType(uri, "*/*");
					getContext().startActivity(intent);
				}
				return;

			}

			try {
					// The task is stored in the adapter field so stop() can cancel it.
					task =new DownloadAsyncTask(schoolId, name,id,CourseName, holder,object);
					task.execute(new URL[] {
							new URL(OfficialEducation.CHILD_SPRING_FILE_IMGURL
									+ Url)});
			 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private String encodeUrl(String s) throws Exception {
			return URLEncoder.encode(s, "utf-8").replace("+", "%20");
		}
	}

	public class DownloadAsyncTask extends AsyncTask<URL, Integer, Void> {
		private Long schoolId, id;
		private String name;
		private ViewHolder holder;
		private JSONullableObject object;
		private String CourseName;
		private DownloadAsyncTask(Long schoolId, String name, Long id,String CourseName,
				ViewHolder holder,JSONullableObject object) {
			this.schoolId = schoolId;
			this.name = name;
			this.CourseName= CourseName;
			this.holder = holder;
			this.id = id;
			this.object=object;
		}

		@Override
		protected void onPreExecute() {
			holder.btns.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.progressBar.setProgress(0);
			
		}

		/**
		 * Copies the stream into the target file in 1 KB chunks and publishes percent progress;
		 * e.g. 512 of 2048 bytes gives 512 * 100 / 2048 = 25.
		 */
		@Override
		protected Void doInBackground(URL... params) {
			if(isCancelled())return null;
			URL url = params[0];
			try {
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.connect();
				long fileSize = conn.getContentLength();
				InputStream is = conn.getInputStream();
				if (is != null) {
					File file = new File(getPath(schoolId, name));
					// Creates the per-school download folder on first use.
					if (!file.getParentFile().exists())
						file.getParentFile().mkdirs();
					FileOutputStream fos = new FileOutputStream(file);// 获得输出流
					byte[] buf = new byte[1024];
					int ch = -1;
					int l = 0;
					publishProgress(0);
					while ((ch = is.read(buf)) != -1) {
						fos.write(buf, 0, ch);
						l += ch;
						publishProgress((int) (l * 100L / fileSize));
					}
					// The final 100 is what onPostExecute checks to decide whether to report the
					// download.
					publishProgress(100);
					fos.close();
					is.close();
				} else {
					cancel(true);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure deletes the partial file, so a later bind does not show it as
				// downloaded.
				new File(getPath(schoolId, name)).delete();
			}
			return null;
		}

		@Override
		protected void onCancelled(Void result) {
			setDownloadVisible(holder, true);
			refreshable.refresh();
		}
		@Override
		protected void onPostExecute(Void result) {
			setDownloadVisible(holder, true);
			if (holder.progressBar.getProgress() == 100) {
				setCount(id,object);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Progress published after cancellation is ignored, so a cancelled row's bar is not
			// moved.
			if (!isCancelled()) {
				holder.progressBar.setProgress(values[0]);
			}
		}

	}

	/**
	 * Sends the download notice for the resource id through HttpAsyncTask.put; only the success
	 * callback more() records the attachment and refreshes the activity.
	 */
	private void setCount(long id,final JSONullableObject object) {
		final String attachesId=object.getString("attachmentId");
		HttpAsyncTask task = new HttpAsyncTask(refreshable.getContext());
		task.setPath("/resourceAttachment/download/" + id);
		task.put(new MessageCallback(refreshable.getContext(), "下载") {
			@Override
			protected void more() {
				super.more();
				addObj2List(attachesId, object);
				refreshable.refresh();
			}
		});
	}

	/**
	 * Passing true hides both the buttons and the progress bar; passing false shows only the
	 * buttons.
	 */
	private void setDownloadVisible(ViewHolder holder, boolean visible) {
		if (visible) {
			holder.btns.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.GONE);
		} else {
			holder.btns.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Keeps a comma-separated attachment id list without duplicates. Wrapping both sides in commas
	 * makes the test match whole ids: for list "12,345", id "34" checks ",12,345," for ",34," and
	 * is appended.
	 */
	private void addObj2List(String attachesId, JSONullableObject object) {
		SharedPreferences.Editor spEditor = Helper.getSharedPreferences(refreshable.getContext()).edit();
		SharedPreferences sp = Helper.getSharedPreferences(refreshable.getContext());
		String list = "";
		boolean isListExist = DownLoadList.getInstance().getDownloadRes() != null;
		if (isListExist) {
			list = DownLoadList.getInstance().getDownloadRes();
		}

		if (isListExist) {
			if (!("," + list + ",").contains("," + attachesId + ",")) {
				list = list + "," + attachesId;
			}
		} else {
			list = attachesId;
		}
		// Removes one leading and one trailing comma, but only when the list is longer than two
		// characters.
		if (list.length() > 2) {
			if (list.substring(0, 1).equals(",")) {
				list = list.substring(1);
			}
			if (list.substring(list.length() - 1, list.length()).equals(",")) {
				list = list.substring(0, list.length() - 1);
			}
		}

		// 向Preferences存
		if(sp.getString(attachesId, null)==null) {
			spEditor.putString(attachesId, object.toString());
			spEditor.commit();
		}
		DownLoadList.getInstance().setDownloadRes(list);
		Log.v("listObject", DownLoadList.getInstance().getDownloadRes());
		Log.v("listObject", sp.getString(attachesId, null));
	}

	/**
	 * Removes an id from the list and its preferences entry; nothing changes if the list is null
	 * or lacks the id. E.g. "12,34" with id "12" becomes ",34," after the replace, then "34" once
	 * the regex strips the outer commas.
	 */
	private void deleteList(String attachesId) {
		SharedPreferences.Editor spEditor = Helper.getSharedPreferences(refreshable.getContext()).edit();
		String list = "";
		boolean res = DownLoadList.getInstance().getDownloadRes() != null ;
		
		if (res) {
			list = DownLoadList.getInstance().getDownloadRes();
		}

		// 判断是否已存在
		if (res) {
			if (("," + list + ",").contains("," + attachesId + ",")) {
				list = ("," + list + ",").replace("," + attachesId + ",", ",").replaceAll("^,+|,+$", "");
				if (list.length() > 2) {
					if (list.substring(0, 1).equals(",")) {
						list = list.substring(1);
					}
					if (list.substring(list.length() - 1, list.length()).equals(
							",")) {
						list = list.substring(0, list.length() - 1);
					}
				}
				// 从Preferences移除
				spEditor.remove(attachesId);
				spEditor.commit();
				DownLoadList.getInstance().setDownloadRes(list);
			}
		}
	}
	// 长按删除本地文件
	private class DelListener implements View.OnLongClickListener {
		private File file;
		private Long id;
		private String attachesId;

		private DelListener(Long id, File file, String attachesId) {
			super();
			this.file = file;
			this.id = id;
			this.attachesId = attachesId;
		}

		@Override
		public boolean onLongClick(final View v) {
			// The dialog is offered only for an existing file whose resource id is not -1; any
			// other id does nothing but still consumes the long click.
			if (file.exists()) {
				if (id != -1) {
					new AlertDialog.Builder(getContext())
							.setTitle("删除本地文件")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									file.delete();
									deleteList(attachesId);
									Toast.makeText(getContext(), "删除成功",
											Toast.LENGTH_SHORT).show();
									// Broadcasts the "refresh" action so listeners can rebuild the
									// list once the file and its record are gone.
									Intent i = new Intent("refresh");
									v.getContext().sendBroadcast(i);
								}
							}).setNegativeButton("取消", null).show();
				}
			} else {
				Toast.makeText(getContext(), "文件不存在", Toast.LENGTH_LONG).show();
			}
			// Returning true consumes the long press, so no click fires after it.
			return true;
		}
	}
}
