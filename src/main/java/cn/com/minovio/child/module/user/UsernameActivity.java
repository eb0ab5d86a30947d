/*
 * Changes the signed-in account's username, an 11-character mobile number, after SMS verification.
 * The verify button validates the number, starts a 180-second countdown that keeps it disabled,
 * and posts to /verify/<mobile>. The submit button validates number, password and code, then PUTs
 * them to a parents or teacher path built from Session. On a success reply the new username is
 * saved in shared preferences, this screen finishes and the login screen opens. handler, recLen
 * and runnable are shared by the verify click, the countdown ticks and onDestroy.
 */
package cn.com.minovio.child.module.user;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.minovio.child.Helper;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.LoginActivity;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.util.UIUtils;

public class UsernameActivity extends RefreshableActivity {
	private static final int SECONDS = 180;
	private EditText passwordEdit;
	private EditText mobileEdit;
	private EditText verifyEdit;
	private Button verifyButton;

	/**
	 * Builds the per-user endpoint. userType 1 selects the parents path and any other value the
	 * teacher path; for example, (1, 42) gives "/parents/42/username" and (2, 42) gives
	 * "/teacher/42/username".
	 */
	private static String getRequestUrl(int userType, long userId) {
		StringBuilder sb = new StringBuilder();
		sb.append(userType == 1 ? "/parents/" : "/teacher/").append(userId).append("/username");
		return sb.toString();
	}

	@Override
	protected int getTitleId() {
		return R.string.username;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.username;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		verifyButton = (Button) findViewById(R.id.verifyButton);
		verifyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// mobileEdit is assigned later in onCreate; that is fine because a click can only
				// arrive after onCreate returns.
				String mobile = mobileEdit.getText().toString();
				if (TextUtils.isEmpty(mobile)) {
					mobileEdit.setError(getString(R.string.error_field_required));
					return;
				}
				if (mobile.length() != 11) {
					mobileEdit.setError(getString(R.string.error_invalid_username));
					return;
				}
				// Disabled before the request goes out; only the countdown re-enables it, so a
				// failed send still locks the button for the full period.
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
						builder.setMessage("验证码已发送，请注意查收短信");   //设置消息内容,即正文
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
		// Pre-fills the number from the "nums" intent extra; the user can still edit it before
		// submitting.
		mobileEdit.setText(getIntent().getStringExtra("nums"));
		verifyEdit = findViewById(R.id.verify);
		passwordEdit = findViewById(R.id.password);
		Button button = findViewById(R.id.button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIUtils.closeKeyboard(UsernameActivity.this);

				String mobile = mobileEdit.getText().toString();
				String verifyCode = verifyEdit.getText().toString();
				String password = passwordEdit.getText().toString();
				// Validation stops at the first failing field in the order mobile, password, code,
				// so only one error shows at a time.
				if (TextUtils.isEmpty(mobile)) {
					mobileEdit.setError(getString(R.string.error_field_required));
					return;
				}
				if (mobile.length() != 11) {
					mobileEdit.setError(getString(R.string.error_invalid_username));
					return;
				}
				if (TextUtils.isEmpty(password)) {
					passwordEdit.setError(getString(R.string.error_field_required));
					return;
				}
				if (TextUtils.isEmpty(verifyCode)) {
					verifyEdit.setError(getString(R.string.error_field_required));
					return;
				}
				HttpAsyncTask task = new HttpAsyncTask(v.getContext());
				// Session decides both path parts: parents map to type 1 and everyone else to 2,
				// and the authenticated id fills the middle segment.
				task.setPath(getRequestUrl(Session.getInstance().isParents() ? 1 : 2, Session.getInstance().getAuthedId()));
				task.setMessage("账号修改中...");
				// The mobile number is sent as the new username, together with the password and
				// the code that was texted to that number.
				task.addParameter("username", mobile);
				task.addParameter("password", password);
				task.addParameter("verifyCode", verifyCode);
				task.put(new HttpAsyncTask.Callback() {
					@Override
					public void success(int statusCode, byte[] body) {
						JSONullableObject jsonObject = new JSONullableObject(body);
						if (jsonObject.getBoolean("success")) {
							// commit() writes synchronously, so the new username is stored before
							// this screen finishes and the login screen starts.
							Helper.getSharedPreferences(UsernameActivity.this).edit().putString("username", mobile).commit();
							Toast.makeText(UsernameActivity.this, "账号修改成功，请重新登陆", Toast.LENGTH_SHORT).show();
							finish();
							Intent intent = new Intent(UsernameActivity.this, LoginActivity.class);
							startActivity(intent);
						} else {
							Toast.makeText(UsernameActivity.this, "账号修改失败，" + jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void failure(int statusCode, byte[] body) {
						Toast.makeText(UsernameActivity.this, "账号修改失败", Toast.LENGTH_SHORT).show();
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
			// Starting from 180, the label shows 179 down to 1 remaining seconds, one per second,
			// and the tick after 1 restores the label and re-enables the button.
			if (recLen > 1) {
				recLen--;
				verifyButton.setText(recLen + "秒(剩余时间)");
				handler.postDelayed(this, 1000);
			} else {
				verifyButton.setText("获取");
				verifyButton.setEnabled(true);
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Cancels a pending tick so the countdown stops touching verifyButton once the activity is
		// destroyed.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}
}
