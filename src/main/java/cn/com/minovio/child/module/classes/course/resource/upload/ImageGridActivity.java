/*
 * Lists the device's videos from the media store in a grid and lets the user pick one. onCreate
 * fills videoList through loadVideos before it creates the adapter, and the adapter and the click
 * listener both index into that same list. A tap posts the chosen VideoEntity on the default
 * EventBus under the tag from getVideoTag and closes the screen. When the query finds nothing, the
 * grid shows its empty view.
 */
package cn.com.minovio.child.module.classes.course.resource.upload;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.easemob.chatui.video.util.ImageResizer;
import cn.com.minovio.child.BaseActivity;
import cn.com.minovio.child.R;
import cn.com.minovio.child.chat.domain.VideoEntity;

import org.simple.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择本地视频上传（班级课程资源）
 * 列出媒体库中的视频，点击后在 EventBus 上以 tag "cn.com.minovio.child.chat_video"（见 getVideoTag）发出 VideoEntity 并关闭
 */
public class ImageGridActivity extends BaseActivity {
	/**
	 * Default EventBus tag for the picked video; subscribers must use this same string to receive
	 * it.
	 */
	public static final String TAG_VIDEO = "cn.com.minovio.child.chat_video";

	private GridView gridView;
	private TextView emptyTv;
	private VideoAdapter adapter;
	private ImageResizer imageResizer;
	private List<VideoEntity> videoList = new ArrayList<VideoEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid);
		((TextView) findViewById(R.id.head_title)).setText(R.string.course_select_video);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		gridView = (GridView) findViewById(R.id.gridView);
		emptyTv = (TextView) findViewById(R.id.empty);
		// With no videos, the grid hides itself and shows this text instead.
		gridView.setEmptyView(emptyTv);
		imageResizer = new ImageResizer(this, 200);
		// The list has to be filled before the adapter is attached, because nothing calls
		// notifyDataSetChanged after loading.
		loadVideos();
		adapter = new VideoAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position maps straight to videoList because the adapter shows that list in
				// order with no filtering.
				EventBus.getDefault().post(videoList.get(position), getVideoTag());
				finish();
			}
		});
	}

	/**
	 * 选中的视频在 EventBus 上发出时用的 tag
	 */
	protected String getVideoTag() {
		return TAG_VIDEO;
	}

	/**
	 * 从媒体库读取视频
	 */
	private void loadVideos() {
		// Clearing first means a second call does not add duplicate entries.
		videoList.clear();
		Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA,
						MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE },
				null, null, MediaStore.Video.Media.DEFAULT_SORT_ORDER);
		// A null cursor leaves the list empty, so the empty view is shown.
		if (cursor == null) {
			return;
		}
		// Each row becomes one VideoEntity. getColumnIndexOrThrow throws if a projected column is
		// missing from the result.
		while (cursor.moveToNext()) {
			VideoEntity entity = new VideoEntity();
			entity.ID = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
			entity.title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
			entity.filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
			entity.duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
			// The size column is read as a long and narrowed to the entity's int field.
			entity.size = (int) cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
			videoList.add(entity);
		}
		cursor.close();
	}

	private class VideoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return videoList.size();
		}

		@Override
		public Object getItem(int position) {
			return videoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(ImageGridActivity.this).inflate(R.layout.item_image_grid, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
				holder.durationTv = (TextView) convertView.findViewById(R.id.tv_duration);
				holder.titleTv = (TextView) convertView.findViewById(R.id.tv_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			VideoEntity entity = videoList.get(position);
			// Duration is in milliseconds. For example, 125000 ms gives 125 s, which prints as
			// "02:05"; a video of 100 minutes or more prints three or more digits before the
			// colon.
			int seconds = entity.duration / 1000;
			holder.durationTv.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
			holder.titleTv.setText(entity.title);
			// The thumbnail comes from the file path through the shared resizer, so each recycled
			// cell gets the image of its current position.
			imageResizer.loadImage(entity.filePath, holder.imageView);
			return convertView;
		}
	}

	class ViewHolder {
		ImageView imageView;
		TextView durationTv;
		TextView titleTv;
	}
}
