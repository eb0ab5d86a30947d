/*
 * Shows a swipeable, full-screen gallery of image URLs passed in the intent, starting at a given
 * index. onCreate reads the extras, attaches a pager adapter that makes one ImageView per page,
 * and routes page changes to showPosition. showPosition updates the title counter and the optional
 * name line. Tapping any image closes the activity.
 */
package cn.com.minovio.child.module;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 图片浏览：extras urlList（图片地址）、index（当前第几张）、nameList（可选，图片名称）；左右滑动切换，点击图片关闭
 */
public class ImageActivity extends RefreshableActivity {

	private List<String> urlList;
	private List<String> nameList;
	private TextView titleText;
	private TextView nameText;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_image;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// urlList is required, because showPosition reads its size unconditionally; nameList may
		// be absent.
		urlList = (List<String>) getIntent().getSerializableExtra("urlList");
		nameList = (List<String>) getIntent().getSerializableExtra("nameList");
		int index = getIntent().getIntExtra("index", 0);
		titleText = (TextView) findViewById(R.id.head_title);
		nameText = (TextView) findViewById(R.id.name);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPosition(position);
			}
		});
		// The explicit showPosition covers an initial index of 0, where setCurrentItem does not
		// change the page and so fires no onPageSelected.
		pager.setCurrentItem(index);
		showPosition(index);
	}

	private void showPosition(int position) {
		// Example: position 2 of 5 images gives the title 图片(3/5).
		titleText.setText("图片(" + (position + 1) + "/" + urlList.size() + ")");
		// A nameList shorter than urlList hides the name line on the later pages instead of
		// failing.
		if (nameList != null && position < nameList.size()) {
			nameText.setVisibility(View.VISIBLE);
			nameText.setText(nameList.get(position));
		} else {
			nameText.setVisibility(View.GONE);
		}
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urlList == null ? 0 : urlList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its ImageView, which instantiateItem returns directly.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(ImageActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// The image loads asynchronously into the view after it is added.
			ImageLoader.getInstance().displayImage(urlList.get(position), imageView);
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages that leave the pager's kept range are removed from the container.
			container.removeView((View) object);
		}
	}
}
