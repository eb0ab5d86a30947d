/*
 * Base activity that keeps at most one of its own toasts on screen: showToast cancels the previous
 * one before showing the new text.
 */
package cn.com.minovio.child;

import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

public class BaseActivity extends FragmentActivity {

	private Toast toast;

	public void showToast(String text) {
		cancelToast();
		toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		toast.show();
	}

	public void cancelToast() {
		if (toast != null) {
			toast.cancel();
		}
	}
}
