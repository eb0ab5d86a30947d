/*
 * Binds downloaded school resources to item_school_res rows. Each entry is a nullable JSON object
 * that holds an "attachment" object. For each row the adapter checks whether the file exists under
 * external storage at child/<schoolId>/download/<name>. It then fills the done mark, the pin
 * badge, the name, source, download count, upload time and size. Tapping a row opens the local
 * file with a viewer for its suffix. A long press asks to delete the file, then removes its id
 * from the DownLoadList comma list and from SharedPreferences, drops the entry and broadcasts
 * "refresh". getPath refuses names that resolve outside the download folder.
 */
package cn.com.minovio.child.module.school.source.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.education.OfficialEducation;
import cn.com.minovio.child.module.school.source.utils.DownLoadList;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下载完成列表适配器
 */
public class SchoolDownLoadedAdapter extends AbstractAdapter {
	/**
	 * Set again on each bind from whether the row's file exists on disk.
	 */
	private boolean isDownLoad = false;
	/**
	 * Holds the holder of the row being bound; it is reassigned on every getView call.
	 */
	private static ViewHolder holder;
	private JSONullableObject object;
	private View view;

	public SchoolDownLoadedAdapter(Context context) {
		super(context);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			view = super.getLayoutInflater().inflate(R.layout.item_school_res, null);
			convertView = view;
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.image);
			holder.isComplete = (ImageView) convertView.findViewById(R.id.iv_iscomplete);
			holder.copyLink = (TextView) convertView.findViewById(R.id.copy_link);
			holder.top = (TextView) convertView.findViewById(R.id.top);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.from = (TextView) convertView.findViewById(R.id.from);
			holder.nums = (TextView) convertView.findViewById(R.id.nums);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar);
			holder.left = (TextView) convertView.findViewById(R.id.left);
			holder.right = (TextView) convertView.findViewById(R.id.right);
			holder.btns = (FrameLayout) convertView.findViewById(R.id.btns);
			holder.pause = (ImageView) convertView.findViewById(R.id.pause);
			holder.stop = (ImageView) convertView.findViewById(R.id.stop);
			holder.preview = (TextView) convertView.findViewById(R.id.preview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Concatenation turns a null entry into "null", so together with the null test any missing
		// row is skipped and its view hidden.
		String str = "" + getList().get(position);
		if (!str.equals("null") && getList().get(position) != null) {
			Log.v("str", "" + getList().get(position).toString());
			object = getList().get(position);
			final JSONullableObject attachment = object.getObject("attachment");
			long Time = System.currentTimeMillis();
			final Long schoolId = object.getLong("schoolId");// 学校id
			final Long resourceId = object.getLong("resourceId");// 资源id
			final String name = attachment.getString("attachmentName");// 资源名称
			final String Url = attachment.getString("attachmentWebAddr");// 分享链接
			final String contentType = attachment.getString("attachmentSuffix");
			// getPath returns null for a name that escapes the download folder. The file then
			// stays null, the row shows as not downloaded and a long press reports that the file
			// does not exist.
			String path = getPath(schoolId, name);
			File file = path == null ? null : new File(path);
			if (file != null && file.exists()) {
				isDownLoad = true;
			} else {
				isDownLoad = false;
			}
			Helper.setResImages(holder.imageView, attachment.getString("attachmentContentType"), convertView);
			holder.isComplete.setVisibility(isDownLoad ? View.VISIBLE : View.GONE);
			holder.preview.setVisibility(View.GONE);

			// Concatenation turns a missing date into "null", which the test below looks for.
			String topStart = "" + object.getString("topStart");// 置顶开始时间
			String topEnd = "" + object.getString("topEnd");// 置顶结束时间

			// The dates are parsed as days at midnight. The badge shows only after the start day
			// begins and before the end day begins, so the end day itself is left out. A parse
			// failure only prints the stack trace.
			if (!topStart.equals("null") && !topEnd.equals("null")) {
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				try {
					Date start = df.parse(topStart);
					boolean isTop = Time < df.parse(topEnd).getTime() && start.getTime() < Time;
					holder.top.setVisibility(isTop ? View.VISIBLE : View.GONE);// 置顶设置
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			holder.name.setText(attachment.getString("attachmentName"));
			holder.from.setText(object.getString("from"));
			holder.nums.setText(object.getString("downloadCount"));
			String degree = Helper.getTime(attachment.getLong("attachmentUploadTime"));
			holder.left.setText(degree);
			String size = Helper.bytes2kb(attachment.getLong("attachmentSize"));
			holder.right.setText(size);

			holder.copyLink.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
					// Copies the OfficialEducation file URL prefix joined with the attachment's
					// web address.
					cmb.setText(OfficialEducation.CHILD_SPRING_FILE_IMGURL + Url);
					Toast.makeText(context, "已复制到粘贴板", Toast.LENGTH_SHORT).show();
				}
			});
			// Both listeners are rebuilt on each bind with this row's values, so recycled views
			// act on the right file.
			convertView.setOnClickListener(new DownloadListener(schoolId, name, contentType));// 列表点击打开文件监听
			convertView.setOnLongClickListener(new DelListener(resourceId, file, attachment.getString("attachmentId"), object));// 删除已下载文件监听
		} else {
			convertView.setVisibility(View.GONE);
		}

		return convertView;
	}

	class ViewHolder {// 控件
		TextView top, preview, name, from, nums, left, right, time, size;
		ImageView isComplete, pause, stop, imageView;
		ProgressBar progressBar;
		FrameLayout btns;
		LinearLayout timensize;
		TextView copyLink;
	}

	/**
	 * Canonical paths resolve ".." and links. A name such as "../../x" therefore lands outside the
	 * base and gives null, and an IOException also gives null.
	 */
	private static String getPath(Long schoolId, String name) {// 根据schoolId，name拼装路径
		String dir = Environment.getExternalStorageDirectory() + "/child/" + schoolId + "/download/";
		String path = dir + name;
		try {
			// The separator is added because the canonical form drops the trailing slash. Without
			// it, a sibling folder such as ".../downloadX" would pass the prefix test.
			String base = new File(dir).getCanonicalPath() + File.separator;
			if (!new File(path).getCanonicalPath().startsWith(base)) {
				return null;
			}
		} catch (IOException e) {
			return null;
		}
		return path;
	}

	/**
	 * 
	 * @param attachesId
	 *            附件id
	 * @param v
	 *            view
	 */

	private void deleteList(String attachesId, View v) {// 删除记录对应的sp保存的list
		SharedPreferences readList = Helper.getSharedPreferences(v.getContext());
		SharedPreferences.Editor spEditor = readList.edit();
		boolean isList = DownLoadList.getInstance().getDownloadRes() != null ? true : false;
		String list = "";
		if (isList) {
			list = DownLoadList.getInstance().getDownloadRes();
		}
		// Wrapping the list and the id in commas matches whole entries only, so id "1" does not
		// match inside "12".
		if (isList && ("," + list + ",").contains("," + attachesId + ",")) {
			// Example: for list "12,5,7" and id "5", ",12,5,7," becomes ",12,7,", and stripping
			// the edge commas gives "12,7".
			list = ("," + list + ",").replace("," + attachesId + ",", ",").replaceAll("^,+|,+$", "");
			if (list.length() > 2) {
				if (list.substring(0, 1).equals(",")) {
					list = list.substring(1);
				}
				if (list.substring(list.length() - 1, list.length()).equals(",")) {
					list = list.substring(0, list.length() - 1);
				}
			}
			// Also removes the preference stored under the attachment id. commit writes it
			// synchronously before the list is updated.
			spEditor.remove(attachesId);
			spEditor.commit();
			// Runs only when the id was found; otherwise neither the preferences nor the list
			// change.
			DownLoadList.getInstance().setDownloadRes(list);
		}
	}

	/**
	 * 列表长按删除监听
	 * 
	 */

	private class DelListener implements View.OnLongClickListener {// 长按删除已下载文件listener
		private File file;
		private Long id;
		private String attachesId;
		private JSONullableObject entry;

		private DelListener(Long id, File file, String attachesId, JSONullableObject entry) {
			this.entry = entry;
			this.file = file;
			this.id = id;
			this.attachesId = attachesId;
		}

		@Override
		public boolean onLongClick(final View v) {
			// Only an existing file can be deleted; otherwise a toast says it is missing. A
			// resource id of -1 shows neither the dialog nor a toast.
			if (file != null && file.exists()) {
				if (id != -1) {
					AlertDialog.Builder del = new AlertDialog.Builder(getContext()).setTitle("删除本地文件");
					del.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// On confirm the steps run in order. The file is deleted and its
							// records pruned, then the entry leaves this list, the list is redrawn
							// and "refresh" is broadcast to any registered receiver.
							file.delete();
							deleteList(attachesId, v);
							Toast.makeText(getContext(), "删除成功", Toast.LENGTH_SHORT).show();
							getList().remove(entry);
							notifyDataSetChanged();
							Intent intent = new Intent("refresh");
							v.getContext().sendBroadcast(intent);
						}
					}).setNegativeButton("取消", null).show();
				}
			} else {
				Toast.makeText(getContext(), "文件不存在", Toast.LENGTH_SHORT).show();
			}
			// Returning true consumes the long press, so the row's click listener does not also
			// fire.
			return true;
		}
	}

	/**
	 * 列表点击打开文件
	 * 
	 */
	private class DownloadListener implements View.OnClickListener {// 点击打开文件监听
		private Long schoolId;
		private String name, contentType;

		private DownloadListener(Long schoolId, String name, String contentType) {
			this.schoolId = schoolId;
			this.name = name;
			this.contentType = contentType;
		}

		@Override
		public void onClick(View v) {
			// The path is rebuilt when the row is tapped. A null path or a missing file makes the
			// tap do nothing.
			String path = getPath(schoolId, name);
			if (path == null) {
				return;
			}
			File file = new File(path);
			if (file.exists()) {
				Uri url = Uri.fromFile(new File(path));
				Intent intent = new Intent();
				// Needed because starting an activity from a context that is not an Activity
				// requires a new task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(url, contentType == null ? "*/*" : contentType);
				try {
					getContext().startActivity(intent);
				} catch (Exception e) {
					intent.setDataAndType(url, "*/*");
					getContext().startActivity(intent);
				}
			}
		}
	}

}
