/*
 * Click handler that starts a fixed activity class from the clicked view's context. It copies an
 * optional bundle into the intent's extras.
 */
package cn.com.minovio.child;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * 点击打开指定页面，可带参数
 */
public class IntentClickListener implements View.OnClickListener {

	private Class<?> cls;
	private Bundle bundle;

	public IntentClickListener(Class<?> cls) {
		this(cls, null);
	}

	public IntentClickListener(Class<?> cls, Bundle bundle) {
		this.cls = cls;
		this.bundle = bundle;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(v.getContext(), cls);
		// A null bundle starts the activity with no extras.
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		v.getContext().startActivity(intent);
	}
}
