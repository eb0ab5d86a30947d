/*
 * Shows a web page inside a JavaScript-enabled WebView under a fixed header title, keeping each
 * clicked link in that same view. The Back key walks the page history first and leaves the screen
 * only when there is nothing to go back to, and each resume records an analytics event.
 */
package cn.com.minovio.child.module.education.news;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;

import com.umeng.analytics.MobclickAgent;

public class NewsSchoolActivity extends RefreshableActivity {

	private WebView view;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	   ((TextView)findViewById(R.id.head_title)).setText("数字学校");
		
		view = (WebView) findViewById(R.id.webview);
		view.getSettings().setJavaScriptEnabled(true);
		// Loading the clicked URL here and returning true keeps navigation inside this WebView
		// instead of handing the link to another app.
		view.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
			
		});
		view.loadUrl("http://cdds.cdedu.com/");
	}

	@Override
	protected int getLayoutId() {
		return R.layout.media_detail;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && view.canGoBack()) {
			view.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onEvent(this, "edc_7");
	}
}
