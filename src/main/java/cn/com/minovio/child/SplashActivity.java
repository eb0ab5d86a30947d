/*
 * Splash screen that waits two seconds, then opens the guide on a first launch (stored count 0) or
 * MainActivity otherwise. It does not finish itself; it closes when an EventBus event tagged
 * SplashActivity.destroy carries true.
 */
package cn.com.minovio.child;

import android.content.Intent;
import android.os.Bundle;

import cn.com.minovio.child.util.MainWorker;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 启动页：第一次启动进入引导页，之后进入主页面
 */
public class SplashActivity extends BaseActivity {

	private static final long DELAY = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		EventBus.getDefault().register(this);
		// Read at start-up, so the choice uses the count as it was before the delay.
		final boolean first = Helper.getSharedPreferences(this).getInt("count", 0) == 0;
		MainWorker.postDelay(DELAY, new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(SplashActivity.this, first ? GuidenceActivity.class : MainActivity.class));
			}
		});
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Subscriber(tag = "SplashActivity.destroy")
	private void destroy(boolean destroy) {
		if (destroy) {
			finish();
		}
	}
}
