/*
 * Shows the page given in the "url" extra inside a WebView with JavaScript enabled, titled by the
 * "title" extra or a default. Links open inside the same WebView, and Back steps through its
 * history before leaving the screen.
 */
package cn.com.minovio.child.module.education.media;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;

public class MediaDetailActivity extends RefreshableActivity {
	private WebView view;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView titleText = (TextView) this.findViewById(R.id.head_title);
		if(getIntent().getStringExtra("title") == null){
			titleText.setText("微博详情");
		}else{
			titleText.setText(getIntent().getStringExtra("title"));
		}
		view = (WebView) findViewById(R.id.webview);
		view.getSettings().setJavaScriptEnabled(true);
		view.setWebViewClient(new WebViewClient(){
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url){
                // Loading the link here and returning true keeps navigation inside this WebView.
                view.loadUrl(url);
                return true;
            }
		});
		view.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	protected int getLayoutId() {
		return R.layout.media_detail;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the previous page while there is one; otherwise the activity handles it
		// normally.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && view.canGoBack()) {
			view.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
