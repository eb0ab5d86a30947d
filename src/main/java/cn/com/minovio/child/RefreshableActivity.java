/*
 * Base screen that inflates a subclass layout, sets the header title and back button, and loads
 * data from a REST URL built from getPath. A reload goes from refresh() to refresh(callback), then
 * an HttpAsyncTask GET, then AuthorizedCallback.logined, and finally ok(data, false), which
 * subclasses override. Reloads happen once shortly after creation, on a "refresh" broadcast and
 * for some activity results. A quit broadcast finishes the screen. Both receivers are registered
 * in onCreate and unregistered in onDestroy.
 */
package cn.com.minovio.child;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.minovio.child.callback.AuthorizedCallback;
import cn.com.minovio.child.widget.fullwindow.SystemStatusManager;

import com.umeng.analytics.MobclickAgent;

@SuppressLint("NewApi")
public abstract class RefreshableActivity extends BaseActivity implements Refreshable {
	String mPageName = "新津教育";
	private BroadcastReceiver quitBroadcastReceiver =new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	private BroadcastReceiver refreshBroadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			RefreshableActivity.this.refresh();
		}
	};

	/**
	 * The layout must contain head_title and back views, because onCreate dereferences both.
	 */
	protected abstract int getLayoutId();
	/**
	 * -1 means no title string resource.
	 */
	protected int getTitleId()
	{
		return -1;
	}

	private String titleTxt;
	protected  String getTitleText()
	{
		return titleTxt;
	}

	protected void setTitleTxt(String txt){
		this.titleTxt =txt;
	}


	/**
	 * A null path gives a null URL, which turns refresh into a no-op.
	 */
	protected String getUrl()
	{
		return getPath()==null?null:ChildApplication.education.getRestUrl()+getPath();
	}

	protected String getPath()
	{
		return null;
	}

	private void setTranslucentStatus()
	{
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)
		{
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			SystemStatusManager tintManager = new SystemStatusManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.head_bg_color);
			View view = getWindow().getDecorView();
			view.setFitsSystemWindows(true);
		}
	} 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
			}
		};
		TextView txt = (TextView) findViewById(R.id.head_title);
		// Title priority: text set with setTitleTxt, then getTitleId, then the default detail
		// string.
		if(getTitleText()==null)
		{
			if(getTitleId()==-1)
			{
				txt.setText(R.string.detail);
			}
			else
			{
				txt.setText(getTitleId());
			}
		}
		else
		{
			txt.setText(getTitleText());
		}


		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(listener);
		registerReceiver(quitBroadcastReceiver, new IntentFilter("cn.com.weixunyun.child.action.QUIT"));
		registerReceiver(refreshBroadcast,new IntentFilter("refresh"));
		// Posting the first load lets it run after subclass onCreate code, such as
		// RefreshableGridActivity's grid setup, has finished.
		reFreshHandle.sendEmptyMessageDelayed(1,500);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads when requestCode is 1 or resultCode is 4; every other result goes to the
		// superclass.
		if(requestCode==1)
			refresh();
		else if(resultCode==4)
			refresh();
		else
			super.onActivityResult(requestCode, resultCode, data);
    };

	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onDestroy() {
		unregisterReceiver(quitBroadcastReceiver);
		unregisterReceiver(refreshBroadcast);
		
		super.onDestroy();
	}

	/**
	 * Subclasses can return false to load without the "Loading..." message.
	 */
	public boolean showDialog() {
		return true;
	}

	/**
	 * Does nothing when getUrl is null; otherwise it GETs the URL and hands the reply to the
	 * callback.
	 */
	public void refresh(AuthorizedCallback authorizedCallback) {
		if(getUrl()!=null) {
			HttpAsyncTask task = new HttpAsyncTask(this);
			task.setFalureEnable(getFalureEnable());
			if(showDialog())
			task.setMessage("Loading...");
			task.setUrl(getUrl());
			task.get(authorizedCallback);
		}
	}

	protected boolean getFalureEnable()
	{
		return true;
	}

	@Override
	public void refresh() {
		// The null ProgressDialog cast selects that AuthorizedCallback constructor; data is
		// delivered as a full reload.
		refresh(new AuthorizedCallback(this,(ProgressDialog)null) {
			@Override
			public void logined(byte[] data) {
				ok(data,false);
			}
		});
	}

	public Context getContext(){
		return this;
	};

	/**
	 * Receives the response body; `more` is true when it should be appended to data already shown.
	 * The default ignores it.
	 */
	protected void ok(byte[] data,boolean more)
	{

	}


	private Handler handler;


	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}


	/**
	 * Any message triggers a full refresh.
	 */
	private Handler reFreshHandle = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			refresh();
		}
	};
}
