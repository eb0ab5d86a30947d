/*
 * Handles a contact's action button. For "call" it fetches the teacher (type 0) or parent record
 * by id and opens the dialer with its mobile number; any other action does nothing here.
 */
package cn.com.minovio.child;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

/**
 * 通讯录中教师（type 0）或家长（type 1）的点击：call 拨打电话，message 发消息
 */
public class ItemClickListener implements View.OnClickListener {

	private Context context;
	private int type;
	private String action;
	private long id;

	public ItemClickListener(Context context, int type, String action, long id) {
		this.context = context;
		this.type = type;
		this.action = action;
		this.id = id;
	}

	@Override
	public void onClick(View v) {
		if ("call".equals(action)) {
			call();
		}
		// message：聊天界面不在本应用中，暂不处理（与家长的“发消息”一致）
	}

	// 取得对方的手机号后拨号
	private void call() {
		HttpAsyncTask task = new HttpAsyncTask(context);
		// Any type other than 0 is treated as a parent, so type 1 with id 42 requests /parents/42.
		task.setPath((type == 0 ? "/teacher/" : "/parents/") + id);
		task.get(new HttpAsyncTask.Callback() {
			@Override
			public void success(int statusCode, byte[] body) {
				JSONullableObject object = new JSONullableObject(body);
				String mobile = object.getString("mobile");
				if (TextUtils.isEmpty(mobile)) {
					Toast.makeText(context, "没有电话号码", Toast.LENGTH_SHORT).show();
					return;
				}
				// ACTION_DIAL only fills in the number in the dialer, so the user still has to
				// place the call.
				Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + mobile));
				context.startActivity(intent);
			}

			// Failures are ignored here; HttpAsyncTask already shows its own toast when it cannot
			// connect.
			@Override
			public void failure(int statusCode, byte[] body) {
			}
		});
	}
}
