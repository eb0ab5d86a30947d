/*
 * Shows the current class timetable as one image and lets teachers upload a new one. getPath lists
 * the class's timetable entries, and ok passes only the first entry's id to refresh(long).
 * refresh(long) fetches that entry, loads its picture through ImageLoader, and puts it into the
 * layout as a GestureImageView that opens a full-screen viewer when tapped. The add button starts
 * CaptureImageActivity for an 800x800 image, and onActivityResult posts the returned file as a new
 * timetable and then refreshes.
 */
package cn.com.minovio.child.module.classes.curriculum;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.component.CaptureImageActivity;
import cn.com.minovio.child.education.OfficialEducation;
import cn.com.minovio.child.util.JSONUtils;
import cn.com.minovio.child.util.URLUtils;
import cn.com.minovio.child.widget.imagewebview.ShowWebImageActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.polites.android.GestureImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

public class CurriculumActivity extends RefreshableActivity implements View.OnClickListener{

	/**
	 * Used as the REST path segment, the image folder name and the "module" extra for the capture
	 * screen.
	 */
	static final String NAME = "curriculum";
	private static final int REFRESH = 0;
	private static final int CAPTURE_IMAGE = 1;
	private LinearLayout layout;
	private ImageView image;
	private static final int IMAGE_W = 800;
	private static final int IMAGE_H = 800;
	private TextView Add;

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onEvent(this, "class_8");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Add = (TextView)findViewById(R.id.add);
		// This code makes the button visible only for teachers, but the click listener below is
		// attached for every user.
		if (Session.getInstance().isTeacher()) {
			Add.setVisibility(View.VISIBLE);
		}
		Add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), CaptureImageActivity.class);
				intent.putExtra("w", IMAGE_W);
				intent.putExtra("h", IMAGE_H);
				intent.putExtra("module", NAME);
				// The result comes back in onActivityResult under the CAPTURE_IMAGE request code.
				startActivityForResult(intent, CAPTURE_IMAGE);
			}
		});
		image = (ImageView)findViewById(R.id.image);
		layout = (LinearLayout) findViewById(R.id.layout);
	}

	@Override
	protected int getTitleId() {
		return R.string.classes_curriculum;
	}


	@Override
	protected int getLayoutId() {
		return R.layout.new_curriculum;
	}

	@Override
	protected String getPath() {
		// Requests the first page of at most 10 timetable entries for the session's class.
		return URLUtils.url("/" + NAME, "page", "0", "rows", "10","classesId",Session.getInstance().getClassesId());
	}

	@Override
	protected void ok(byte[] bs, boolean more) {
		
		List<JSONullableObject> rowList = JSONUtils.nullableList(bs);
		
		// With no entries, any image already shown is removed and no detail request is made.
		if(rowList == null || rowList.size() == 0) {
			layout.removeAllViews();
			return;
		}
		// Only the first row is used; the others in the page are ignored.
		final long id = rowList.get(0).getLong("id");
		refresh(id);
	}
	
	/**
	 * 根据全局的id刷新课表
	 * 
	 */
	private void refresh(long id) {
		HttpAsyncTask task = new HttpAsyncTask(this);
		task.setPath("/" + NAME + "/" + id);
		task.get(new HttpAsyncTask.Callback() {
			@Override
			public void success(int statusCode, byte[] bs) {
				// Non-200 responses and failures are ignored, so the previous image stays on
				// screen.
				if(statusCode == 200) {
					JSONullableObject object = new JSONullableObject(bs);
					
					// The URL is made of school id, module name and entry id, and ends with
					// "?time=" plus updateTime; a new updateTime gives a new URI, so ImageLoader
					// does not reuse an image it cached under the old URI.
					final String URL = OfficialEducation.CHILD_SPRING_FILE_IMGURL +  "/"
							+ Session.getInstance().getSchoolId() + "/" + NAME
							+ "/" + object.getLong("id")+".jpg"+"?time="+object.getLong("updateTime");					
					ImageLoader.getInstance().loadImage(URL, new SimpleImageLoadingListener() {
						@Override 
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							
							GestureImageView image1 = new GestureImageView(layout.getContext());
							
							image1.setImageBitmap(loadedImage);
							ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							image1.setLayoutParams(params);
							image1.setScaleType(ImageView.ScaleType.CENTER_CROP);

							// Setting both the minimum and maximum scale to 1 keeps the embedded
							// image at a fixed zoom; zooming is left to the viewer opened on tap.
							image1.setMaxScale(1);
							image1.setMinScale(1);
							
							// The old image is cleared first so the layout only ever holds the
							// latest picture.
							layout.removeAllViews();
							layout.addView(image1);
							
							image1.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.putExtra("image", URL);
									intent.setClass(CurriculumActivity.this, ShowWebImageActivity.class);
									startActivity(intent);
								}
							});
							
						}
					});
				}
			}
			@Override
			public void failure(int statusCode, byte[] bs) {
				
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a result for CAPTURE_IMAGE with result code exactly 1 proceeds; any other code is
		// ignored.
		if(requestCode != CAPTURE_IMAGE || resultCode != 1)
			return;
		
		// Only the first file of the returned "fileList" is uploaded.
		List<File> list = (List<File>) data.getSerializableExtra("fileList");
		File file = list.get(0);
		
		HttpAsyncTask task = new HttpAsyncTask(this);
		task.setPath("/" + NAME);
		task.addParameter("type", "" + 0);
		task.addParameter("description", "");
		task.addParameter("picture", file);
		task.addParameter("defaultc", "1");
		task.addParameter("classesId",Session.getInstance().getClassesId());
		task.post(new HttpAsyncTask.Callback() {
			@Override
			public void success(int statusCode, byte[] bs) {
				// This is the no-argument refresh() overload, not the private refresh(long) above;
				// failures of the upload are ignored.
				refresh();
			}
			@Override
			public void failure(int statusCode, byte[] bs) {
				
			}
		});
		
	}
	@Override
	public void onClick(View v) {
	}
}
