/*
 * Shows one school news item in a WebView. refresh fetches a JSON record for the intent extra "id"
 * (0 if absent), and ok loads the page URL found inside it. The record's "result" is itself a JSON
 * string, parsed a second time before "url" is read. Links open inside the WebView. The back key
 * walks its history, and the volume keys adjust the music stream.
 */
package cn.com.minovio.child.module.classes.voluntary;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.module.classes.voluntary.utils.VoluntaryUrlUtils;

/**
 * 志愿填报学校资讯详情
 * 
 */

public class VolNewsDetailActivity extends RefreshableActivity {

	private WebView descriptionWeb;
	private AudioManager audioManager;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_vol_news_detail;
	}

	@Override
	protected String getTitleText() {
		return "资讯详情";
	}

	@Override
	protected void onPause() {
		descriptionWeb.reload();
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		descriptionWeb = (WebView) findViewById(R.id.webview);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		/**
		 * 加载网页
		 */
		WebSettings webSettings = descriptionWeb.getSettings();
		// The loaded page may run scripts and open windows by itself, and can be zoomed.
		webSettings.setJavaScriptEnabled(true);
		webSettings
				.setJavaScriptCanOpenWindowsAutomatically(true);
		descriptionWeb.getSettings().setSupportZoom(true);
		descriptionWeb.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads each clicked link in this same WebView and reports it handled, so no other
				// app is asked to open it.
				view.loadUrl(url);
				return true;
			}
		});
	}

	@Override
	public void refresh() {
		// 获取网页数据
		final HttpAsyncTask task = new HttpAsyncTask(this);
		// The id is appended directly to the detail URL.
		task.setUrl(VoluntaryUrlUtils.getSchool_News_Detail()+getIntent().getIntExtra("id", 0));
		task.get(new HttpAsyncTask.Callback() {
			@Override
			public void success(int statusCode, byte[] bs) {
				ok(bs, false);
			}

			@Override
			public void failure(int statusCode, byte[] bs) {
			}
		});
	}

	@Override
	protected void ok(byte[] data, boolean more) {
		JSONullableObject obj = new JSONullableObject(data);
		JSONullableObject result = new JSONullableObject(
				obj.getString("result"));
		descriptionWeb.loadUrl(result.getString("url"));
	}

	// 调整音量，点击手机的音量上下键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back steps through the page history first; once there is none, it falls to the last
		// branch and closes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && descriptionWeb.canGoBack()) {
			descriptionWeb.goBack(); // goBack()表示返回WebView的上一页面
			handled = true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
		} else {
			// Every other key, including back with no history left, finishes the activity.
			finish(); // 结束退出程序
		}
		// Only the history step counts as handled; the volume keys and the rest still pass on to
		// the default handling.
		return handled || super.onKeyDown(keyCode, event);
	}

}
