/*
 * Starts the app's launch activity when a broadcast is received.
 */
package cn.com.minovio.child.module.classes.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.com.minovio.child.SplashActivity;

public class BootBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent activity = new Intent(context, SplashActivity.class);
		context.startService(activity);
		// The received intent is replaced by the package's launch intent, which is then started
		// from the receiver's context.
		intent = context.getPackageManager().getLaunchIntentForPackage(
				context.getPackageName());
		context.startActivity(intent);
	}

}
