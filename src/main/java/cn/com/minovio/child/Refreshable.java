/*
 * Contract for screens that reload their data and can start activities for a result.
 */
package cn.com.minovio.child;

import android.content.Context;
import android.content.Intent;

public interface Refreshable {
	public Context getContext();
	public void refresh();
	public void startActivityForResult(Intent intent, int requestCode);
}
