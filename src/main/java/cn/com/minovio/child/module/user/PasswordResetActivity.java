/*
 * Lets a user reset their password using their mobile number. The verify button validates the
 * number, starts a 180-second countdown that keeps it disabled, and posts to /verify/<mobile> so
 * an SMS code is sent. The submit button validates number, password and code, then PUTs them to
 * /auth/password and closes the screen when the JSON reply reports success. handler, recLen and
 * runnable are shared by the verify click, the countdown ticks and onDestroy, which cancels any
 * pending tick.
 */
package cn.com.minovio.child.module.user;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.util.UIUtils;

public class PasswordResetActivity extends RefreshableActivity {
	/**
	 * Length of the resend countdown in seconds, copied into recLen on each verify click.
	 */
	private static final int SECONDS = 180;
	private EditText passwordEdit;
	private EditText mobileEdit;
	private EditText verifyEdit;
	private Button verifyButton;

	@Override
	protected int getTitleId() {
		return R.string.password_reset;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.password_reset;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		verifyButton = (Button) findViewById(R.id.verifyButton);
		verifyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// mobileEdit is assigned further down in onCreate; this works because clicks can
				// only arrive after onCreate has returned.
				String mobile = mobileEdit.getText().toString();
				if (TextUtils.isEmpty(mobile)) {
					mobileEdit.setError(getString(R.string.error_field_required));
					return;
				}
				// Only the length is checked, so any 11-character entry passes, digits or not.
				if (mobile.length() != 11) {
					mobileEdit.setError(getString(R.string.error_invalid_username));
					return;
				}
				// The button is disabled before the request is sent, so the countdown alone
				// decides when it can be pressed again, whatever the request outcome.
				verifyButton.setEnabled(false);
				recLen = SECONDS;
				handler.postDelayed(runnable, 1000);

				HttpAsyncTask task = new HttpAsyncTask(v.getContext());
				task.setPath("/verify/" + mobile);
				task.setMessage("验证码发送中...");
				task.post(new HttpAsyncTask.Callback() {
					@Override
					public void success(int statusCode, byte[] body) {
						AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());   //创建一个AlertDialog.Builder对象
						builder.setMessage("请查看短信，获取验证码");   //设置消息内容,即正文
						builder.setTitle("验证码已发出");  //设置标题
						builder.setCancelable(false);
						builder.setPositiveButton("确认", null);
						builder.create();
						builder.show(); //显示提示对话框
					}

					@Override
					public void failure(int statusCode, byte[] body) {

					}
				});
			}
		});

		mobileEdit = findViewById(R.id.mobile);
		verifyEdit = findViewById(R.id.verify);
		passwordEdit = findViewById(R.id.password);
		Button button = findViewById(R.id.button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIUtils.closeKeyboard(PasswordResetActivity.this);

				String mobile = mobileEdit.getText().toString();
				String verifyCode = verifyEdit.getText().toString();
				String password = passwordEdit.getText().toString();
				if (TextUtils.isEmpty(mobile)) {
					mobileEdit.setError(getString(R.string.error_field_required));
					return;
				}
				if (mobile.length() != 11) {
					mobileEdit.setError(getString(R.string.error_invalid_username));
					return;
				}
				// Checks run in the order mobile, password, code and stop at the first failure, so
				// only one field shows an error at a time.
				if (TextUtils.isEmpty(password)) {
					passwordEdit.setError(getString(R.string.error_field_required));
					return;
				}
				if (TextUtils.isEmpty(verifyCode)) {
					verifyEdit.setError(getString(R.string.error_field_required));
					return;
				}
				HttpAsyncTask task = new HttpAsyncTask(v.getContext());
				task.setPath("/auth/password");
				task.setMessage("注册中...");
				task.addParameter("mobile", mobile);
				task.addParameter("verifyCode", verifyCode);
				task.addParameter("password", password);
				task.put(new HttpAsyncTask.Callback() {
					@Override
					public void success(int statusCode, byte[] body) {
						JSONullableObject jsonObject = new JSONullableObject(body);
						// A call that reaches success can still carry success=false; then the
						// server's message is appended to the failure toast and the screen stays
						// open.
						if (jsonObject.getBoolean("success")) {
							Toast.makeText(PasswordResetActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
							finish();
						} else {
							Toast.makeText(PasswordResetActivity.this, "密码修改失败，" + jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void failure(int statusCode, byte[] body) {
						Toast.makeText(PasswordResetActivity.this, "密码修改失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	private Handler handler = new Handler();
	private int recLen;
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Ticks once per second: starting from 180 the label shows 179 down to 1, and the tick
			// after it reads 1 restores the text and re-enables the button, about 180 seconds
			// after the click.
			if (recLen > 1) {
				recLen--;
				verifyButton.setText("获取(" + recLen + "')");
				handler.postDelayed(this, 1000);
			} else {
				verifyButton.setText("获取");
				verifyButton.setEnabled(true);
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Removes a pending tick so the runnable does not touch verifyButton after the activity is
		// destroyed.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}
}
