/*
 * Full-screen guide made of a pager of NUMS image pages. The login and register buttons fade in
 * only on the last page. Scrolling again while already on the last page opens MainActivity and
 * closes this screen. Each onStart adds one to a launch counter in shared preferences and, 3000 ms
 * later, posts an event that asks the splash screen to close. An EventBus subscriber lets other
 * code finish this screen.
 */
package cn.com.minovio.child;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.minovio.child.fragment.BannerAdapter;
import cn.com.minovio.child.util.MainWorker;
import cn.com.minovio.child.widget.MyViewPaper;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class GuidenceActivity extends BaseActivity{

	private MyViewPaper mVp;
	private ImageView login;
	private ImageView register;

	private LinearLayout buttons;

	private MyOnPageChangeListener myOnPageChangeListener = new MyOnPageChangeListener();
	/**
	 * Number of pages built in initImage; CurrentNum holds the index of the selected page and is
	 * compared with NUMS - 1 to detect the last page.
	 */
	private final int NUMS = 3;
	private int CurrentNum = 0;

	/**
	 * Page index to drawable; initImage reads keys 0 to NUMS - 1.
	 */
	private final SparseIntArray drawableMap = new SparseIntArray();
	{
		drawableMap.put(0, R.drawable.in_1);
		drawableMap.put(1, R.drawable.in_2);
		drawableMap.put(2, R.drawable.in_3);
		drawableMap.put(3, R.drawable.p4);
	}

	/**
	 * Counts onPageScrolled callbacks that report the last page and resets on any other page;
	 * onPageScrollStateChanged uses it to tell a further swipe on the last page from simply being
	 * there.
	 */
	private int count = 0;

	AlphaAnimation fadein = new AlphaAnimation(0, 1);
	AlphaAnimation fadeout = new AlphaAnimation(1, 0);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_guidence);
		// Registration is required for the destroy subscriber below and is undone in onDestroy.
		EventBus.getDefault().register(this);
		initView();
		initImage();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every onStart, so returning from login or register reattaches the same
		// listeners.
		setListeners();

		// 记录启动次数
		SharedPreferences.Editor spEditor = Helper.getSharedPreferences(this).edit();
		spEditor.putInt("count",
				Helper.getSharedPreferences(GuidenceActivity.this).getInt(
						"count", 0) + 1);
		spEditor.commit();
		
		// After 3 s, posts true with the splash tag, so a splash screen still subscribed closes
		// itself.
		MainWorker.postDelay(3000, new Runnable() {
			@Override
			public void run() {
				EventBus.getDefault().post(true, "SplashActivity.destroy");
			}
		});
	}
	
	private void setListeners(){
		login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(v.getContext(),LoginActivity.class));
				// Result code 4 is set after the new screen is started; it only reaches a caller
				// that started this activity for a result.
				setResult(4);
			}
		});
		
		register.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(v.getContext(),RegisterActivity.class));
				setResult(4);
			}
		});

	}

	private void initView() {
		mVp = (MyViewPaper) findViewById(R.id.guidence_pager);
		mVp.setOnPageChangeListener(myOnPageChangeListener);

		buttons = (LinearLayout) findViewById(R.id.buttons);
		// Hidden at start; onPageSelected shows it when the last page is selected.
		buttons.setVisibility(View.GONE);
		
		login = (ImageView) findViewById(R.id.login);
		register = (ImageView) findViewById(R.id.register);

	}

	/**
	 * 初始化图片
	 */
	private void initImage() {
		mVp.setScanScroll(true);
		View v;
		ImageView image;
		TextView tv;
		List<View> mViews = new ArrayList<View>();
		for (int i = 0; i < NUMS; i++) {
			v = View.inflate(this, R.layout.fragment_education_image, null);
			image = (ImageView) v.findViewById(R.id.iv_image);
			tv = (TextView) v.findViewById(R.id.tv_text);
			// Pages show only the image; the text view stays hidden.
			tv.setVisibility(View.GONE);
			if(ChildApplication.education.isHeadEnable() && i == NUMS){
				ImageLoader.getInstance().displayImage(
						"drawable://" + drawableMap.get(NUMS), image);
			}else{
				ImageLoader.getInstance().displayImage(
						"drawable://" + drawableMap.get(i), image);
			}
			mViews.add(v);
		}

		// A limit equal to the page count keeps every page in memory, so images are not reloaded
		// while swiping back and forth.
		mVp.setOffscreenPageLimit(mViews.size());
		mVp.setAdapter(new BannerAdapter(mViews));
	}


	/**
	 * 启动框架主页
	 */
	private void startMain() {
		startActivity(new Intent(this,MainActivity.class));
		finish();
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
			// State 0 is the idle state. With NUMS = 3 this fires once page 2 is current, at least
			// two scroll callbacks have reported page 2, and the scroll settles.
			if (count > 1 && CurrentNum == NUMS - 1 && arg0 == 0) {
				startMain();
			}
		}

		@Override
		public void onPageScrolled(int page, float percents, int px) {
			if (page == NUMS - 1) {
				count++;
			} else {
				count = 0;
			}
		}

		@Override
		public void onPageSelected(int pos) {
			CurrentNum = pos;
			// 设置动画效果
			fadein = new AlphaAnimation(0, 1);
			fadein.setDuration(1000);
			fadeout = new AlphaAnimation(1, 0);
			fadeout.setDuration(1000);

			if (CurrentNum == NUMS - 1) {
				buttons.setVisibility(View.VISIBLE);
				buttons.startAnimation(fadein);
			} else {
				// Fades out only when the buttons are visible, so moving between earlier pages
				// starts no animation.
				if (buttons.getVisibility() == View.VISIBLE) {
					buttons.setVisibility(View.GONE);
					buttons.startAnimation(fadeout);
				}
			}
		}

	}
	
    @Override  
    protected void onDestroy() {  
    	super.onDestroy();
        EventBus.getDefault().unregister(this);
        mVp.removeAllViews();
    }
    
    /**
     * Called by EventBus for this tag; true finishes the screen, and the animations are cancelled
     * for either value.
     */
    @Subscriber(tag = "GuidenceActivity.destroy")
	private void destroy(boolean destroy) {
    	if(destroy){
    		finish();
    	}
    	fadein.cancel();
		fadeout.cancel();
	}
}
