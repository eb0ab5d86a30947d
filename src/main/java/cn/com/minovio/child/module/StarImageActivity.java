/*
 * Shows a swipeable pager of images alongside a star child's name, honour text, and naming teacher
 * and time, all read from Intent extras. onCreate must call initView before initdata, because
 * initdata writes into the text views and hides empty ones. initViewPager then builds the pager at
 * the passed start page. The title shows position and total and follows page changes. Each page
 * loads its URL asynchronously behind a progress bar.
 */
package cn.com.minovio.child.module;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.widget.customviewpager.CustomViewPager;
import cn.com.minovio.child.widget.imagewebview.ZoomableImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

/**
 * 明星小朋友详情界面
 *
 */

public class StarImageActivity extends RefreshableActivity {

	private CustomViewPager pager;
	private ImageAdapter adapter;

	private List<String> urlList;

	/**
	 * The four texts default to empty; initdata resets any null or empty extra to "" so later
	 * concatenation never shows "null".
	 */
	private String studentsName = "";// 明星小朋友名字
	private String honor = "";// 明星小朋友荣誉
	private String teacher = "";// 明星小朋友命名老师
	private String createTime = "";// 明星小朋友命名时间

	/**
	 * Current page, used only for the title count.
	 */
	private int index = 0;// 当前position;

	private TextView studentsNameTv;
	private TextView honorTv;
	private TextView teacherAndDateTv;

	@Override
	protected int getTitleId() {
		return R.string.star_image;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_star_image;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: initdata needs the views from initView, and initViewPager reads urlList
		// and index set by initdata.
		initView();
		initdata();
		initViewPager();
	}

	private void initView() {
		studentsNameTv = (TextView) findViewById(R.id.star_image_students_name);
		honorTv = (TextView) findViewById(R.id.star_image_honor);
		teacherAndDateTv = (TextView) findViewById(R.id.star_image_teacher_and_date);
		// Lets long text scroll inside the views instead of being cut off.
		studentsNameTv.setMovementMethod(ScrollingMovementMethod.getInstance());
		honorTv.setMovementMethod(ScrollingMovementMethod.getInstance());
		teacherAndDateTv.setMovementMethod(ScrollingMovementMethod.getInstance());
	}

	private void initdata() {
		// urlList is read without a null check just below, so the caller must always pass this
		// extra.
		urlList = (List<String>) getIntent().getSerializableExtra("urlList");
		index = Integer.valueOf(getIntent().getIntExtra("index", 0));
		studentsName = getIntent().getStringExtra("name");
		honor = getIntent().getStringExtra("description");
		teacher = getIntent().getStringExtra("createTeacherName");
		createTime = getIntent().getStringExtra("createTime");
		((TextView) findViewById(R.id.head_title)).setText("详情(" + (index + 1) + "/" + urlList.size() + ")");
		// A missing name hides its view entirely rather than leaving an empty gap.
		if (TextUtils.isEmpty(studentsName)) {
			studentsName = "";
			studentsNameTv.setVisibility(View.GONE);
		} else {
			studentsNameTv.setVisibility(View.VISIBLE);
			studentsNameTv.setText(studentsName);
		}

		if (TextUtils.isEmpty(honor)) {
			honor = "";
			honorTv.setVisibility(View.GONE);
		} else {
			honorTv.setVisibility(View.VISIBLE);
			honorTv.setText(honor);
		}

		if (TextUtils.isEmpty(teacher)) {
			teacher = "";
		}
		if (TextUtils.isEmpty(createTime)) {
			createTime = "";
		}
		// Hidden only when both parts are empty. If just one is present, it is still shown with
		// the two-space separator, for example a teacher name followed by two trailing spaces.
		if (TextUtils.isEmpty(teacher) && TextUtils.isEmpty(createTime)) {
			teacherAndDateTv.setVisibility(View.GONE);
		} else {
			teacherAndDateTv.setText(teacher + "  " + createTime);
			teacherAndDateTv.setVisibility(View.VISIBLE);
		}
	}

	private void initViewPager() {
		adapter = new ImageAdapter(urlList);
		pager = (CustomViewPager) findViewById(R.id.image);
		pager.setAdapter(adapter);
		// Set after setAdapter so the requested start page exists.
		pager.setCurrentItem(index);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Position is zero-based, so page 0 of 4 shows (1/4).
				index = arg0;
				((TextView) findViewById(R.id.head_title)).setText("详情(" + (index + 1) + "/" + urlList.size() + ")");
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * Only the adapter's list is replaced; the title still counts from the activity's urlList
	 * field.
	 */
	public void setUrlList(List<String> urlList) {
		adapter.setUrlList(urlList);
		adapter.notifyDataSetChanged();
	}

	private class ImageAdapter extends PagerAdapter {
		private List<String> urlList;

		public ImageAdapter(List<String> urlList) {
			this.urlList = urlList;
		}

		public List<String> getUrlList() {
			return urlList;
		}

		public void setUrlList(List<String> urlList) {
			this.urlList = urlList;
		}

		@Override
		public int getCount() {
			// A null list yields zero pages instead of failing.
			return urlList == null ? 0 : urlList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page inflates a fresh layout and loads its URL at an 800x800 target, hiding the
			// progress bar once the bitmap arrives.
			View v = getLayoutInflater().inflate(R.layout.pic_list, null);
			final ZoomableImageView imageView = (ZoomableImageView) v.findViewById(R.id.imageView);
			final ProgressBar progressbar = (ProgressBar) v.findViewById(R.id.progressbar);
			progressbar.setVisibility(View.VISIBLE);
			progressbar.setMax(100);
			ImageLoader.getInstance().loadImage(urlList.get(position), new ImageSize(800, 800), null,
					new SimpleImageLoadingListener() {

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							imageView.setImageBitmap(loadedImage);
							progressbar.setVisibility(View.INVISIBLE);
						}
					}, new ImageLoadingProgressListener() {

						@Override
						public void onProgressUpdate(String imageUri, View view, int current, int total) {
							// Converts bytes to percent, for example 300 of 1200 gives 25.
							progressbar.setProgress(current * 100 / total);
						}
					});
			((ViewPager) container).addView(v, 0);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears any page views still attached to the pager when the activity is destroyed.
		pager.removeAllViews();
	}
}
