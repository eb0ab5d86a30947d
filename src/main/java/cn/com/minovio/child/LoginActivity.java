/*
 * Manual login screen. It fills in the last username from shared preferences, shows the Education
 * login logo when enabled, and links to registration and password reset. Login checks that both
 * fields are filled, closes the keyboard and calls LoginHelper with the credentials. When that
 * succeeds it calls the second LoginHelper.login overload, and only when that one also succeeds
 * does it broadcast ACTION_LOGINED and return to MainActivity.
 */
package cn.com.minovio.child;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.minovio.child.callback.LoginCallback;
import cn.com.minovio.child.module.user.PasswordResetActivity;
import cn.com.minovio.child.util.UIUtils;

/**
 * 手动登录
 */
public class LoginActivity extends BaseActivity {

	private EditText username;
	private EditText password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		username.setText(Helper.getSharedPreferences(this).getString("username", ""));
		ImageView logo = (ImageView) findViewById(R.id.logo);
		if (ChildApplication.education.isLoginLogoVisible()) {
			logo.setImageResource(ChildApplication.education.getLoginLogoId());
		} else {
			logo.setVisibility(View.GONE);
		}
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		((TextView) findViewById(R.id.register)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
			}
		});
		((TextView) findViewById(R.id.forget)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, PasswordResetActivity.class));
			}
		});
	}

	private void login() {
		// Only the username is trimmed; the password is sent exactly as typed, spaces included.
		String name = username.getText().toString().trim();
		String pwd = password.getText().toString();
		if (name.length() == 0 || pwd.length() == 0) {
			showToast("请输入用户名和密码");
			return;
		}
		UIUtils.closeKeyboard(this);
		LoginHelper.login(this, name, pwd, new LoginCallback() {
			@Override
			public void logined() {
				LoginHelper.login(LoginActivity.this, new LoginCallback() {
					@Override
					public void logined() {
						// The broadcast goes out before MainActivity is started, so receivers
						// already registered hear about the login first.
						sendBroadcast(new Intent(MainActivity.ACTION_LOGINED));
						Intent intent = new Intent(LoginActivity.this, MainActivity.class);
						// CLEAR_TOP brings an existing MainActivity forward and removes the
						// activities above it, instead of stacking a second copy.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}

					@Override
					public void unlogin() {
					}
				});
			}

			@Override
			public void unlogin() {
			}
		});
	}
}
