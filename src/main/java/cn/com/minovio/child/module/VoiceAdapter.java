/*
 * Feeds a list view with one row per recorded voice message, each row drawn in a fixed blue style
 * with a label built from that message's duration string. Recorded files and their durations come
 * in through the two setters, which replace the contents of the existing lists rather than the
 * list objects. The row count and the row text come only from the duration list, so rows appear
 * only once that list is set.
 */
package cn.com.minovio.child.module;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.minovio.child.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 录音后给fileTimeList赋值,fileList赋值
 */
public class VoiceAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater layoutInflater;
	private int res;
	private List<File> fileList = new ArrayList<>();//语音文件集合
	/**
	 * Durations as strings, index-aligned with fileList; getCount, getItem and getView read only
	 * this list.
	 */
	private List<String> fileTimeList = new ArrayList<>();//语音文件时长集合


	public VoiceAdapter(Activity activity, int res) {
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
		// Clears and refills the held list, so a caller keeping the reference from getFileList
		// sees the new contents; this setter does not call notifyDataSetChanged itself.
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
		// A recycled row already carries its ViewHolder in its tag, so views are looked up only
		// when a row is first inflated.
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

		// For a duration string of 5 the row reads 语音消息 5 followed by a double quote mark standing
		// for seconds.
		holder.voiceTv.setText("语音消息 " + fileTimeList.get(position) + "\"");

		return convertView;
	}

	class ViewHolder {
		private LinearLayout voiceLL;
		private ImageView voiceIv;
		private TextView voiceTv;
	}
}
