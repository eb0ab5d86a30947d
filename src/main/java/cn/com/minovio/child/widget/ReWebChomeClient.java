/*
 * Routes every web page file-chooser request to one OpenFileChooserCallBack, passing a single-Uri
 * callback and one accept type. The three openFileChooser variants cover older WebView calls and
 * carry no @Override. All of them funnel into the two-argument form. onShowFileChooser adapts the
 * array-based callback of newer platforms to the same shape.
 */
package cn.com.minovio.child.widget;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 网页中选择文件（input type=file）时回调OpenFileChooserCallBack
 */
public class ReWebChomeClient extends WebChromeClient {

	private OpenFileChooserCallBack mOpenFileChooserCallBack;

	public ReWebChomeClient(OpenFileChooserCallBack openFileChooserCallBack) {
		mOpenFileChooserCallBack = openFileChooserCallBack;
	}

	// Android 3.0+
	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
		// The callback owner must eventually call onReceiveValue, with null on cancel, so the
		// page's pending request completes.
		mOpenFileChooserCallBack.openFileChooserCallBack(uploadMsg, acceptType);
	}

	// Android 3.0以下
	public void openFileChooser(ValueCallback<Uri> uploadMsg) {
		openFileChooser(uploadMsg, "");
	}

	// Android 4.1+
	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
		openFileChooser(uploadMsg, acceptType);
	}

	// Android 5.0+
	@Override
	public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback,
			FileChooserParams fileChooserParams) {
		String[] types = fileChooserParams.getAcceptTypes();
		// Wraps the single-Uri result into the Uri[] that the platform expects. Null is passed
		// through unchanged, which reports a cancel.
		openFileChooser(new ValueCallback<Uri>() {
			@Override
			public void onReceiveValue(Uri value) {
				filePathCallback.onReceiveValue(value == null ? null : new Uri[] { value });
			}
		}, types != null && types.length > 0 ? types[0] : "");
		// Returning true tells WebView that the app will deliver the result through
		// filePathCallback.
		return true;
	}

	public interface OpenFileChooserCallBack {
		void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType);
	}
}
