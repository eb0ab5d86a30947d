/*
 * Shows the page named by the "url" extra in a WebView with JavaScript enabled, using the "title"
 * extra as the screen title. The back key first walks back through the WebView's history. It
 * leaves the screen only when there is no page left to go back to.
 */
package cn.com.minovio.child.module.classes.webview;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.widget.ReWebViewClient;

/**
 * 自定义链接页面（菜单 tag 99）：extras url、title
 */
public class NewsUrlActivity extends RefreshableActivity {
	private WebView webView;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_news_url;
	}

	@Override
	protected String getTitleText() {
		return getIntent().getStringExtra("title");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new ReWebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key, so the Activity stays open while the WebView still has
		// history.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
