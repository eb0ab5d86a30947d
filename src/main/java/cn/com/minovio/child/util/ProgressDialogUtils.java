/*
 * Creates a new, unconfigured ProgressDialog for the given context; the caller sets its message
 * and shows it.
 */
package cn.com.minovio.child.util;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogUtils {

	public static ProgressDialog getProgressDialog(Context context) {
		return new ProgressDialog(context);
	}
}
