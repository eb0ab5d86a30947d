/*
 * Keeps link navigation inside the current WebView instead of handing URLs to another app.
 */
package cn.com.minovio.child.widget;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 在当前WebView中打开链接
 */
public class ReWebViewClient extends WebViewClient {

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		// Returning true marks the URL as handled, since it was already loaded here.
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
	}
}
