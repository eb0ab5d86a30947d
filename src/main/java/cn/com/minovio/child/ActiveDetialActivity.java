/*
 * Shows one activity item passed as the serializable extra "bean": its title goes in a TextView,
 * and a WebView shows either its link or its own HTML content.
 */
package cn.com.minovio.child;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.com.minovio.child.model.MarqueeObject;

/**
 * 活动详情：有链接时打开链接，否则显示活动内容
 */
public class ActiveDetialActivity extends RefreshableActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_active_detail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MarqueeObject bean = (MarqueeObject) getIntent().getSerializableExtra("bean");
		TextView title = (TextView) findViewById(R.id.title);
		WebView web = (WebView) findViewById(R.id.web);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an outside browser.
		web.setWebViewClient(new WebViewClient());
		title.setText(bean.getTitle());
		if (TextUtils.isEmpty(bean.getLink())) {
			// Without a link the content is rendered as UTF-8 HTML, and null content becomes an
			// empty page.
			web.loadDataWithBaseURL(null, bean.getContent() == null ? "" : bean.getContent(), "text/html", "UTF-8", null);
		} else {
			web.loadUrl(bean.getLink());
		}
	}
}
