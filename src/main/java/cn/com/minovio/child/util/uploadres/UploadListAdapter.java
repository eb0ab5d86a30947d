/*
 * Binds each upload record to a row with a thumbnail, name, time, status text and a start/stop
 * button, casting the base class's alObjects to UploadBean. Progress comes from one
 * UploadThreadHandler set by the owning screen, and only the row whose uuid matches it shows a
 * percentage. Tapping the button restarts a failed record, or cancels a running one through
 * cancleUpload. Cancelling stops the upload's HttpHandler, marks the record failed and reloads
 * alObjects from the database.
 */
package cn.com.minovio.child.util.uploadres;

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
import cn.com.minovio.child.model.classes.classmate.upload.UploadBean;
import cn.com.minovio.child.net.NetUploadUtil;
import cn.com.minovio.child.module.classes.course.resource.upload.UploadThreadHandler;

import com.lidroid.xutils.http.HttpHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

public class UploadListAdapter<T> extends ABSBaseAdapter<T> {

	/**
	 * Latest progress event; null until the first arrives, and it describes one upload at a time,
	 * matched by uuid.
	 */
	private UploadThreadHandler uthandler;

	public UploadThreadHandler getUthandler() {
		return uthandler;
	}
	public void setUthandler(UploadThreadHandler uthandler) {
		this.uthandler = uthandler;
	}

	public UploadListAdapter(Context context, List<T> alObjects) {
		super(context, alObjects);

		mImageResizer = new ImageResizer(context, 60);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder=null;
		// A new row is inflated and its views looked up once, then reused through the tag when the
		// ListView recycles it.
		if (convertView == null) {
			holder=new  ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_classes_resource_upload, null);
			holder.img = (RecyclingImageView) convertView.findViewById(R.id.file_img);
			holder.fileName = (TextView) convertView.findViewById(R.id.file_name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.percent = (TextView) convertView.findViewById(R.id.percent);
			holder.videoIcon = (ImageView) convertView.findViewById(R.id.video_icon);
			holder.playUpload = (ImageView) convertView.findViewById(R.id.play_upload);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		final ViewHolder holder1=holder;
		// The listener is replaced on every bind because recycled rows move between positions; it
		// reads the record at the captured position when tapped.
		holder.playUpload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Tapping a failed record shows the stop icon and restarts it, type 1 as a video
				// and any other type as a file.
				if (((UploadBean) alObjects.get(position)).getState() == 1) {
					holder1.percent.setText("上传失败");
					holder1.playUpload.setVisibility(View.VISIBLE);
					holder1.playUpload.setImageResource(R.drawable.ic_upload_stop);/* 点击开始上传 */
					if (((UploadBean) alObjects.get(position)).getType()==1) {
						new NetUploadUtil().uploadVideo((UploadBean) alObjects.get(position), context);
					} else {
						new NetUploadUtil().uploadFile((UploadBean) alObjects.get(position), context);
					}
				} else if (((UploadBean) alObjects.get(position)).getState() == 2) {/* 点击停止上传 */
					// 取消上传
					if (uthandler!=null
							&&!TextUtils.isEmpty(uthandler.getUuid())) {
						// Before cancelling, a row that owns the current progress writes its last
						// percentage, for example 40 gives 上传中40%.
						if(uthandler.getUuid().equals(((UploadBean) alObjects.get(position)).getUuid())){
							if (uthandler.getPercent()==100) {
								holder1.percent.setText("已完成" + uthandler.getPercent() + "%");
							}else{
								holder1.percent.setText("上传中" + uthandler.getPercent() + "%");
							}
						}
						}
					// The cancel runs whether or not the progress matched, and the button switches
					// to the start icon for a retry.
					cancleUpload(((UploadBean) alObjects.get(position)).getUuid());
					holder1.playUpload.setVisibility(View.VISIBLE);
					holder1.playUpload.setImageResource(R.drawable.ic_upload_start);
				} else {/* 初始化时或状态是上传完成时 */
					holder1.percent.setText("上传完成");
					holder1.playUpload.setVisibility(View.GONE);
				}
			}
		});
		holder.fileName.setText(((UploadBean) alObjects.get(position)).getFileName());
		holder.time.setText(((UploadBean) alObjects.get(position)).getTime());
		// Type 0 records load from their local file as a file URI; an exception while building it
		// is printed and the row is still drawn.
		if (((UploadBean) alObjects.get(position)).getType() == 0) {
			try {
				ImageLoader.getInstance().displayImage(Uri.fromFile(new File(((UploadBean) alObjects.get(position)).getLocalUrl())).toString(), holder.img);
			} catch (Exception e) {
				e.printStackTrace();
			}
			holder.videoIcon.setVisibility(View.GONE);
		} else {
			// Other types show the placeholder until the resizer loads a thumbnail from the local
			// path, and the video badge is shown.
			holder.img.setImageResource(R.drawable.em_empty_photo);
			mImageResizer.loadImage(((UploadBean) alObjects.get(position)).getLocalUrl(), holder.img);
			holder.videoIcon.setVisibility(View.VISIBLE);
		}
		if (((UploadBean) alObjects.get(position)).getState() == 1) {
			holder.percent.setText("上传失败");
			holder.playUpload.setVisibility(View.VISIBLE);
			holder.playUpload.setImageResource(R.drawable.ic_upload_start);
		} else if (((UploadBean) alObjects.get(position)).getState() == 2) {
			// A percentage appears only when the event belongs to this row; at 100 the button
			// hides, below 100 it stays so the upload can be stopped.
			if (uthandler!=null
					&&!TextUtils.isEmpty(uthandler.getUuid())
					&&uthandler.getUuid().equals(((UploadBean) alObjects.get(position)).getUuid())) {
				if (uthandler.getPercent()==100) {
					holder.percent.setText("已完成" + uthandler.getPercent() + "%");
					holder.playUpload.setVisibility(View.GONE);
				}else{
					holder.percent.setText("上传中" + uthandler.getPercent() + "%");
					holder.playUpload.setVisibility(View.VISIBLE);
				}
			}else{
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
	 * Stops the request if the upload map holds one, sets the first matching record to state 1,
	 * then reloads all records newest first into alObjects; the unchecked cast to List<T> is why
	 * the warning is suppressed.
	 */
	@SuppressWarnings("unchecked")
	public void cancleUpload(final String uuid) {

		HttpHandler httpHandler = ChildApplication.getUploadMapInstance().get(uuid);
		if (null != httpHandler) {
			httpHandler.cancel();
		}
		List<UploadBean> list = ChildApplication.DB.findAllByWhere(UploadBean.class, "uuid ='" + uuid + "'");
		if (list.size() > 0) {
			list.get(0).setState(1);// 如果进行cancle操作,状态则修改为 上传失败--->点击重新上传
			ChildApplication.DB.update(list.get(0));
		}
		try {
			list = ChildApplication.DB.findAll(UploadBean.class, "id desc");
		} catch (Exception e) {
			e.printStackTrace();
		}
		alObjects = (List<T>) list;
	}
	private ImageResizer mImageResizer;
	static class ViewHolder {
		private RecyclingImageView img;
		private TextView fileName;
		private TextView time;
		private TextView percent;
		private ImageView videoIcon;
		private ImageView playUpload;
	}
}
