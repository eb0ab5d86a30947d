/*
 * Shows the agreement page in a web view, giving the shared refreshable base screen its layout and
 * title ids.
 */
package cn.com.minovio.child.module;

import android.os.Bundle;
import android.webkit.WebView;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.Session;

public class AgreementActivity extends RefreshableActivity {
	@Override
	protected int getLayoutId() {
		return R.layout.activity_agreement;
	}

	@Override
	protected int getTitleId() {
		return R.string.agreement;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		WebView webView = (WebView) findViewById(R.id.agreement);
		// The asset version from the global session settings is appended as the query string, so
		// the loaded URL changes whenever that version value changes.
		webView.loadUrl(ChildApplication.education.getAgreementUrl() + "?"
				+ Session.getInstance().getGlobal().getString("asset.version"));
	}
}
