/*
 * Loads a fixed site into the WebView of the media_detail layout with the header hidden. An
 * analytics event is recorded each time the fragment resumes. The page is reloaded when the
 * fragment is asked to refresh.
 */
package cn.com.minovio.child.module.education.homepage.menu.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableFragment;
import cn.com.minovio.child.widget.ReWebViewClient;

import com.umeng.analytics.MobclickAgent;

/**
 * 看学校（菜单tag 7）：在页面中打开数字学校网站，同NewsSchoolActivity
 */
public class NewsSchoolFragment extends RefreshableFragment {

	static final String URL = "http://cdds.cdedu.com/";

	private WebView webView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		v.findViewById(R.id.head).setVisibility(View.GONE);
		webView = (WebView) v.findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new ReWebViewClient());
		webView.loadUrl(URL);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Counts every time the page becomes visible again, not only the first load.
		MobclickAgent.onEvent(getActivity(), "edc_7");
	}

	@Override
	public void refresh() {
		// refresh can arrive before onCreateView has assigned webView, and in that case it does
		// nothing.
		if (webView != null) {
			webView.reload();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.media_detail;
	}
}
