/*
 * Shows a web page whose title and address come from the title and url extras of the starting
 * Intent.
 */
package cn.com.minovio.child.module.user;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;

/**
 * 网页：使用帮助、服务协议、推送的提示等（extra title 标题，url 地址）
 */
public class CopyrightActivity extends RefreshableActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_copyright;
	}

	@Override
	protected String getTitleText() {
		return getIntent().getStringExtra("title");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = (WebView) findViewById(R.id.copyright);
		// JavaScript is turned on so that scripted pages render.
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an external browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
