/*
 * Binds each star entry, a JSONullableObject from the base adapter's getList(), to a grid cell
 * that shows its date, name, description and a round image from the school's file server. Cells
 * are reused through a ViewHolder. Tapping a cell builds the entry's picture URLs and opens
 * StarImageActivity with them and the entry's details. A long press asks for confirmation, sends
 * DELETE "/star/{id}" and reloads the owning activity from DeleteCallback's more() hook.
 */
package cn.com.minovio.child.module.classes.star;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.callback.DeleteCallback;
import cn.com.minovio.child.education.OfficialEducation;
import cn.com.minovio.child.module.StarImageActivity;
import cn.com.minovio.child.widget.circleimage.CircleImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StarAdapter extends AbstractAdapter {
	/**
	 * Typed as RefreshableActivity so the delete callback can call refresh(), although the
	 * constructor only accepts a StarActivity.
	 */
	private RefreshableActivity activity;

	public StarAdapter(Context context, StarActivity activity) {
		super(context);
		this.activity = activity;
		// Sets this class's own private context field, declared further down. That field starts
		// StarImageActivity and builds the DeleteCallback.
		this.context = context;
	}

	/**
	 * default_head is shown for an empty URI or a failed load. resetViewBeforeLoading clears a
	 * recycled cell's old picture, and IN_SAMPLE_POWER_OF_2 decodes downscaled by powers of two.
	 */
	private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.default_head)
			.showImageOnFail(R.drawable.default_head)
			.resetViewBeforeLoading(true).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(false)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = super.getLayoutInflater()
					.inflate(R.layout.star_list, null);
			holder = new ViewHolder();
			holder.dateText = (TextView) convertView
					.findViewById(R.id.star_date);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.star_name);
			holder.image = (CircleImageView) convertView
					.findViewById(R.id.star_image);
			holder.honorText = (TextView) convertView
					.findViewById(R.id.star_honor);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final JSONullableObject object = (JSONullableObject) getList().get(
				position);
		// createTime is epoch milliseconds, shown as month/day in the device's default time zone.
		holder.dateText.setText("" + new SimpleDateFormat("MM/dd").format(new Date(object.getLong("createTime"))));
		holder.nameText.setText(object.getString("name"));
		holder.honorText.setText(object.getString("description"));
		// For school 5, id 42 and updateTime 1000 the URL ends ".../5/star/42.jpg?time=1000".
		// Because the image cache keys on the full URL, a new updateTime makes the cell fetch the
		// image again.
		String imgUrl = OfficialEducation.CHILD_SPRING_FILE_IMGURL
				+ "/"
				+ Session.getInstance().getSchoolId()
				+ "/star/"
				+ object.getLong("id")
				+ ".jpg?time="
				+ object.getLong("updateTime");
		ImageLoader.getInstance().displayImage(imgUrl, holder.image, mOptions);
		// Listeners are re-attached on every bind, so a recycled cell always acts on the entry it
		// currently shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String urlPath = OfficialEducation.CHILD_SPRING_FILE_IMGURL
						+ "/" + Session.getInstance().getSchoolId() + "/star/"
						+ object.getLong("id");

				// Rebuilt on each tap, replacing the lists that all cells share through the
				// adapter's fields.
				urlList = new ArrayList<String>();
				largeUrlList = new ArrayList<String>();
				// An empty "pic" means one image at "{id}.jpg". Otherwise "pic" is read as a
				// count, and "3" gives "{id}/0.jpg", "{id}/1.jpg" and "{id}/2.jpg".
				if (TextUtils.isEmpty(object.getString("pic"))) {
					urlList.add(urlPath + ".jpg");
					largeUrlList.add(urlPath + ".jpg?");
				} else {

					int size = object.getInt("pic");
					for (int i = 0; i < size; i++) {
						urlList.add(urlPath + "/" + i + ".jpg");
						largeUrlList.add(urlPath + "/" + i + ".jpg?");
					}
				}
				Intent intent = new Intent(context, StarImageActivity.class);
				// FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (largeUrlList == null) {
					intent.putExtra("urlList", (Serializable) urlList);
				} else {
					intent.putExtra("urlList", (Serializable) largeUrlList);
				}
				intent.putExtra("name", object.getString("name"));
				intent.putExtra("description", object.getString("description"));
				intent.putExtra("createTeacherName",
						object.getString("createTeacherName"));
				intent.putExtra("createTime",
						new SimpleDateFormat("MM月dd日").format(new Date(object
								.getLong("createTime"))));
				// The viewer opens on the first picture of the list.
				intent.putExtra("index", 0);
				context.startActivity(intent);

			}
		});
		convertView
				.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {
						// The dialog is built on the activity, not on the plain context, because a
						// dialog needs an activity window.
						new AlertDialog.Builder(activity)
								.setTitle("删除")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												HttpAsyncTask task = new HttpAsyncTask(
														activity);
												task.setPath("/star/"
														+ object.getLong("id"));
												task.setMessage("删除中...");
												task.delete(new DeleteCallback(
														context) {
													@Override
													protected void more() {
														// more() is the DeleteCallback hook overridden here
														// to reload the whole list from the server.
														activity.refresh();
													}
												});
											}
										}).setNegativeButton("取消", null)
								.show();
						// Returning true consumes the long press, so the tap listener does not
						// also open the viewer.
						return true;
					}
				});
		return convertView;
	}

	class ViewHolder {
		public TextView dateText, nameText, honorText;
		public ImageView image;

	}

	private Context context;

	/**
	 * Shared by all cells; these lists hold only the URLs from the most recent tap.
	 */
	private List<String> urlList, largeUrlList;
}
