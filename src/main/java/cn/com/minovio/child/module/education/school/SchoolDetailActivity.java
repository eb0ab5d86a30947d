/*
 * Shows one school's detail page: getUrl builds the request from the intent's id, and ok receives
 * the response bytes and fills the address, phone, email, website and description views. When the
 * "pic" count is nonzero, ok also builds an image carousel with one indicator dot per image. The
 * carousel's current page lives in the shared counter what. A single-thread scheduler advances it
 * every six seconds and posts to mHandler, which moves the ViewPager on the main thread; the
 * page-change listener updates the dots and the counter after a swipe. onDestroy stops the
 * scheduler and drops queued messages so no tick reaches a destroyed activity.
 */
package cn.com.minovio.child.module.education.school;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.util.UIUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class SchoolDetailActivity extends RefreshableActivity {
	private TextView mAddress;
	private TextView mWebsite;
	private TextView mNumber;
	private TextView mEmail;
	private TextView mDescription;
	private RelativeLayout mRl_marquee;
	private ViewPager mViewPager;  // 广告显示的ViewPager
	private ImageView[] imageViews = null;  //小点的标识
	private ImageView imageView = null;
	private List<View> advPics;   // 广告的图片资源
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * Written by the scheduler thread and by the page listener on the main thread, so it is
	 * atomic.
	 */
	private AtomicInteger what = new AtomicInteger(0);  // 当前选中View的序号
	private boolean isContinue = true;  // 控制viewpager是否可以自动播放
	private List<JSONullableObject> marqueeObjectList;
	private ViewGroup group = null;
	private String[] phone;
	@Override
	protected String getTitleText() {
		return (getIntent().getStringExtra("name") != null ?  getIntent().getStringExtra("name") : null);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAddress = (TextView)findViewById(R.id.tv_address);
		mWebsite = (TextView)findViewById(R.id.tv_website);
		mNumber = (TextView)findViewById(R.id.tv_phone);
		mEmail = (TextView)findViewById(R.id.tv_mail);
		mDescription = (TextView)findViewById(R.id.tv_description);
		mRl_marquee = (RelativeLayout) findViewById(R.id.rl_marquee);
		mViewPager = (ViewPager) findViewById(R.id.adv_pager);
		group = (ViewGroup) findViewById(R.id.viewGroup);
		//获取屏幕的宽度，并设置到跑马灯的宽和高上面
		int mScreenWidth = UIUtils.getScreenWidth(getContext());
		// Integer division happens before the widening: a 1080 px width gives 1080 / 16 = 67, so
		// the height is 603 rather than 607.5.
		double hei = mScreenWidth / 16;
		int Height = (int) hei * 9;
		LinearLayout.LayoutParams myPagerParams = (LinearLayout.LayoutParams)mRl_marquee.getLayoutParams();
		myPagerParams.height = Height;
		myPagerParams.width = mScreenWidth;
		mRl_marquee.setLayoutParams(myPagerParams);

		mWebsite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Text containing "null" or "无" is rejected with a toast; anything else is handed
				// to ACTION_VIEW as a URI.
				if(mWebsite.getText().toString().contains("null") || mWebsite.getText().toString().contains("无")){
					Toast.makeText(v.getContext(), "无效网址", Toast.LENGTH_SHORT).show();
					return;
				}
				Uri uri = Uri.parse(mWebsite.getText().toString());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});

		mNumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				String mm = mNumber.getText().toString();
				// Numbers are separated by the Chinese enumeration comma, so "123、456" gives two
				// dialog items, and text without it gives one. The array is kept in a field so the
				// dialog callback can index it by which.
				String mmm[] = mm.split("、");
				phone = new String[mmm.length];

				for (int i = 0; i < mmm.length; i++) {
					phone[i] = mmm[i];
				}

				new AlertDialog.Builder(v.getContext()).setTitle("请选择拨打的电话号码：").setItems(phone, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone[which]));
						v.getContext().startActivity(intent);
					}
				}).setNegativeButton("取消", null).show();

			}
		});
	}
	@Override
	protected String getUrl() {
		return ChildApplication.education.getRestUrl()+"/school/"+getIntent().getStringExtra("id");
	}

	@Override
	protected void ok(byte[] response, boolean isMore) {
		JSONullableObject obj = new JSONullableObject(response);
		// A null string form counts as a failed load: a toast is shown and the activity closes
		// before any view is touched.
		if(obj.toString() == null){
			Toast.makeText(getContext(), "内容获取失败(消息是否已被删除？)", Toast.LENGTH_SHORT).show();
			this.finish();
			return;
		}
		// Each field is shown only when it is non-null and non-empty; otherwise the view keeps the
		// visibility set by the layout.
		if(obj.getString("phone")!=null && !obj.getString("phone").equals("")){
			mNumber.setVisibility(View.VISIBLE);
			mNumber.setText(obj.getString("phone"));
		}
		if(obj.getString("address")!=null && !obj.getString("address").equals("")){
			mAddress.setVisibility(View.VISIBLE);
			mAddress.setText(obj.getString("address"));
		}
		if(obj.getString("email")!=null && !obj.getString("email").equals("")){
			mEmail.setVisibility(View.VISIBLE);
			mEmail.setText(obj.getString("email"));
		}
		if(obj.getString("url")!=null && !obj.getString("url").equals("")){
			mWebsite.setVisibility(View.VISIBLE);
			mWebsite.setText(obj.getString("url"));
		}
		if(obj.getString("description")!=null && !obj.getString("description").equals("")){
			mDescription.setText(obj.getString("description"));

		}else{
			mDescription.setText("暂无内容");
		}
		// "pic" is the number of carousel images. Zero leaves the carousel hidden, and a negative
		// count passes this check but builds nothing inside inintMarquee.
		if(Integer.parseInt(obj.getString("pic")) !=0){
			mRl_marquee.setVisibility(View.VISIBLE);
			inintMarquee(Integer.parseInt(obj.getString("pic")), obj.getString("id"));
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_school_detail;
	}

	@Override
	protected void onDestroy() {
		// shutdownNow stops future ticks, and removeCallbacksAndMessages discards ticks that were
		// already posted but not yet handled.
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdownNow();
		}
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Rebuilds the carousel from scratch. It clears old dots, then creates pic images that Helper
	 * loads by school id and index string "0" to "pic-1". Next it adds one 20x20 dot per image
	 * with the first dot focused, and finally attaches the adapter, the page listener and the
	 * timer.
	 */
	private void inintMarquee(int pic, String id) {
		if (group != null) {
			group.removeAllViews();
		}
		imageViews = null;
		advPics = null;
		advPics = new ArrayList<View>();
		if (pic > 0) {
			for (int i = 0; i < pic; i++) {
				ImageView img = new ImageView(SchoolDetailActivity.this);
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				Helper.displaySchoolMarqueeImage(img,id,""+i);
				advPics.add(img);
			}
			imageViews = new ImageView[advPics.size()];
			for (int i = 0; i < advPics.size(); i++) {
				imageView = new ImageView(SchoolDetailActivity.this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(20, 20);
				lp.setMargins(4, 0, 4, 0);
				imageView.setLayoutParams(lp);
				imageView.setPadding(5, 5, 5, 5);
				imageViews[i] = imageView;
				if (i == 0) {
					imageViews[i].setBackgroundResource(R.drawable.banner_dian_focus);
				} else {
					imageViews[i].setBackgroundResource(R.drawable.banner_dian_blur);
				}
				group.addView(imageViews[i]);
			}
			mViewPager.setAdapter(new AdvAdapter(advPics));
			mViewPager.setOnPageChangeListener(new GuidePageChangeListener());
			// Started only after the adapter is set, so the first tick has pages to move to.
			vpChangeTask();  //定时切换广告
			mViewPager.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
						case MotionEvent.ACTION_MOVE:
							//用户的潜在行为
							// 导致不能切换
							isContinue = false;
							break;
						case MotionEvent.ACTION_UP:
							//导致切换广告
							isContinue = true;
							break;
						default:
							isContinue = true;
							break;
					}
					// Returning false leaves the event unconsumed, so the ViewPager still handles
					// the swipe itself.
					return false;
				}
			});
		}
	}
	//ViewPager页面切换监听
	private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}
		@Override
		public void onPageScrolled(int arg0, float arg1,int arg2) {
		}
		@Override
		public void onPageSelected(int position) {
			// Recording the swiped position makes the next timer tick continue from this page
			// instead of the old one.
			what.getAndSet(position);
			// The selected dot is set to focus, and every other index is set to blur.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[position]
						.setBackgroundResource(R.drawable.banner_dian_focus);
				if (position != i) {
					imageViews[i].setBackgroundResource(R.drawable.banner_dian_blur);
				}
			}
		}
	}

	//跑马灯切换效果
	private void vpChangeTask() {
		// Shutting down any previous scheduler keeps repeated carousel builds from stacking
		// several timers.
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdownNow();
		}scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// The first advance comes 6 seconds after start, then one every 6 seconds.
		scheduledExecutorService.scheduleAtFixedRate(new ViewPagerTask(), 6, 6, TimeUnit.SECONDS);
	}


	// 定时发送handler
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			mViewPager.setAnimationCacheEnabled(false);
			mViewPager.setCurrentItem(what.get());

		}
	};
	//循环切换图片
	private class ViewPagerTask implements Runnable {
		@Override
		public void run() {
			// Advances and wraps: with 3 images, position 2 becomes 3, which exceeds 2 and resets
			// to 0.
			what.getAndSet(what.get() +1);
			if (what.get() > imageViews.length - 1) {
				what.getAndSet(0);
			}
			mHandler.obtainMessage().sendToTarget(); // 通过Handler切换图片
		}
	}
}
