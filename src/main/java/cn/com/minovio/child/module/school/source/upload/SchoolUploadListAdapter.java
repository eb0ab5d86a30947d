/*
 * Adapter that draws each SchoolUploadBean row: thumbnail, name, time, a status text and a
 * start/pause button. Rows are sorted by state (1 failed or paused, 2 uploading, anything else
 * complete) and by type (0 is an image loaded by ImageLoader, any other type is a video thumbnail
 * loaded by ImageResizer). Live progress comes from a single UploadThreadHandler that the owning
 * activity pushes in. Only the row whose uuid_school equals the handler's uuid shows a percentage.
 * The button either restarts an upload through SchoolNetUploadUtil or pauses one through
 * cancleUpload, which cancels the shared HttpHandler and stores state 1.
 */
package cn.com.minovio.child.module.school.source.upload;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.easemob.chatui.video.util.ImageResizer;
import cn.com.easemob.chatui.widget.RecyclingImageView;
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.R;
import cn.com.minovio.child.adapter.ABSBaseAdapter;
import cn.com.minovio.child.model.classes.classmate.upload.SchoolUploadBean;
import cn.com.minovio.child.net.SchoolNetUploadUtil;
import cn.com.minovio.child.module.classes.course.resource.upload.UploadThreadHandler;

import com.lidroid.xutils.http.HttpHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

public class SchoolUploadListAdapter<T> extends ABSBaseAdapter<T> {

	/**
	 * Latest progress snapshot for one upload, holding its uuid and percent. It is null until the
	 * first progress event arrives.
	 */
	private UploadThreadHandler uthandler;

	public UploadThreadHandler getUthandler() {
		return uthandler;
	}

	public void setUthandler(UploadThreadHandler uthandler) {
		this.uthandler = uthandler;
	}

	public SchoolUploadListAdapter(Context context, List<T> alObjects) {
		super(context, alObjects);
		// Built once per adapter and shared by every video row.
		mImageResizer = new ImageResizer(context, 60);
	}

	private ImageResizer mImageResizer;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// View holder reuse: a new row inflates its views and caches them in the tag, and a
		// recycled row reuses them. Any field not set again below keeps the value from whichever
		// row last used the view.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_classes_resource_upload, null);
			holder.img = (RecyclingImageView) convertView.findViewById(R.id.file_img);
			holder.fileName = (TextView) convertView.findViewById(R.id.file_name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.percent = (TextView) convertView.findViewById(R.id.percent);
			holder.videoIcon = (ImageView) convertView.findViewById(R.id.video_icon);
			holder.playUpload = (ImageView) convertView.findViewById(R.id.play_upload);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final ViewHolder finalHolder = holder;
		// A new listener is attached on every bind. It captures this position and holder, so a
		// click acts on the row currently shown.
		holder.playUpload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 进行上传/暂停的操作
				if (((SchoolUploadBean) alObjects.get(position)).getState() == 1) {
					finalHolder.percent.setText("上传失败");
					finalHolder.playUpload.setVisibility(View.VISIBLE);
					finalHolder.playUpload.setImageResource(R.drawable.ic_upload_stop);
					// 对上传失败的重新上传
					if (((SchoolUploadBean) alObjects.get(position)).getType() == 1) {
						new SchoolNetUploadUtil().uploadVideo((SchoolUploadBean) alObjects.get(position), context);
					} else {
						new SchoolNetUploadUtil().uploadFile((SchoolUploadBean) alObjects.get(position), context);
					}
				} else if (((SchoolUploadBean) alObjects.get(position)).getState() == 2) {
					// 暂停
					if (uthandler != null && !TextUtils.isEmpty(uthandler.getUuid())
							&& uthandler.getUuid().equals(((SchoolUploadBean) alObjects.get(position)).getUuid_school())) {
						if (uthandler.getPercent() == 100) {
							finalHolder.percent.setText("已完成" + uthandler.getPercent() + "%");
						} else {
							finalHolder.percent.setText("上传中" + uthandler.getPercent() + "%");
						}
					}
					cancleUpload(((SchoolUploadBean) alObjects.get(position)).getUuid_school());

					finalHolder.playUpload.setVisibility(View.VISIBLE);
					finalHolder.playUpload.setImageResource(R.drawable.ic_upload_start);
				} else {
					finalHolder.percent.setText("上传完成");
					// Any other state is treated as complete, so the button is hidden.
					finalHolder.playUpload.setVisibility(View.GONE);
				}
			}
		});
		holder.fileName.setText(((SchoolUploadBean) alObjects.get(position)).getFileName());
		holder.time.setText(((SchoolUploadBean) alObjects.get(position)).getTime());
		if (((SchoolUploadBean) alObjects.get(position)).getType() == 0) {
			try {
				ImageLoader.getInstance().displayImage(Uri.fromFile(new File(((SchoolUploadBean) alObjects.get(position)).getLocalUrl())).toString(), holder.img);
			} catch (Exception e) {
				e.printStackTrace();
			}
			holder.videoIcon.setVisibility(View.GONE);
		} else {
			// Video thumbnails are reloaded only while no handler has been set: first a
			// placeholder, then the resized image from the local path.
			if (uthandler == null) {
				holder.img.setImageResource(R.drawable.em_empty_photo);
				mImageResizer.loadImage(((SchoolUploadBean) alObjects.get(position)).getLocalUrl(), holder.img);
				holder.videoIcon.setVisibility(View.VISIBLE);
			}
		}
		// Display mirrors the click logic: state 1 shows "failed" with a start icon.
		if (((SchoolUploadBean) alObjects.get(position)).getState() == 1) {
			holder.percent.setText("上传失败");// 失败
			holder.playUpload.setVisibility(View.VISIBLE);
			holder.playUpload.setImageResource(R.drawable.ic_upload_start);
		} else if (((SchoolUploadBean) alObjects.get(position)).getState() == 2) {
			// Example: with handler uuid "a" at 40 and row uuid_school "a", the row shows "上传中40%"
			// with the pause button visible. At 100 it shows "已完成100%" and hides the button. A
			// state 2 row that doesn't match keeps its earlier percent text.
			if (uthandler != null && !TextUtils.isEmpty(uthandler.getUuid())
					&& uthandler.getUuid().equals(((SchoolUploadBean) alObjects.get(position)).getUuid_school())) {
				if (uthandler.getPercent() == 100) {
					holder.percent.setText("已完成" + uthandler.getPercent() + "%");
					holder.playUpload.setVisibility(View.GONE);
				} else {
					holder.percent.setText("上传中" + uthandler.getPercent() + "%");
					holder.playUpload.setVisibility(View.VISIBLE);
				}
			} else {
				holder.playUpload.setVisibility(View.VISIBLE);
			}
			holder.playUpload.setImageResource(R.drawable.ic_upload_stop);
		} else {
			holder.percent.setText("上传完成");
			holder.playUpload.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * 暂停相应的线程
	 */
	public void cancleUpload(String uuid) {
		// Cancels the running request for this uuid if the shared upload map holds one. The map
		// entry itself is left in place.
		HttpHandler httpHandler = ChildApplication.getUploadMapInstance().get(uuid);
		if (httpHandler != null) {
			httpHandler.cancel();
		}
		// Sets only the first matching row to state 1, which makes it show as restartable.
		List<SchoolUploadBean> list = ChildApplication.DB.findAllByWhere(SchoolUploadBean.class, "uuid_school ='" + uuid + "'");
		if (list.size() > 0) {
			list.get(0).setState(1);
			ChildApplication.DB.update(list.get(0));
		}
		// 更新列表数据
		try {
			// Reloads all rows newest first and swaps them into alObjects through unchecked casts.
			// If the reload throws, list still holds the uuid query result. The swap shows up on
			// the next getView pass.
			list = ChildApplication.DB.findAll(SchoolUploadBean.class, "id desc");
		} catch (Exception e) {
			e.printStackTrace();
		}
		T temp = (T) list;
		alObjects = (List<T>) temp;
	}

	/**
	 * Caches one row's child views in its convertView tag so they are not looked up on every bind.
	 */
	static class ViewHolder {
		private RecyclingImageView img;
		private TextView fileName;
		private TextView time;
		private TextView percent;
		private ImageView videoIcon;
		private ImageView playUpload;
	}

}
