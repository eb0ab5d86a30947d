/*
 * Changes the signed-in user's password. The submit handler checks that the old, new and repeated
 * fields are filled and that the two new values match. It then sends a PUT to a URL that
 * getRequestUrl builds from the session's type and id. A response body of "true" stores the new
 * password in shared preferences and closes the screen.
 */
package cn.com.minovio.child.module.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.Session;

public class PasswordActivity extends RefreshableActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.password;
	}

	/**
	 * Builds the REST root + "/parents/" or "/teacher/" + id + "/password". For example, type 1
	 * with id 42 gives "/parents/42/password", and any other type gives "/teacher/42/password".
	 * The append("") adds nothing.
	 */
	private static String getRequestUrl(int type, long id) {
		StringBuilder url = new StringBuilder();
		url.append(ChildApplication.education.getRestUrl()).append("")
				.append(type == 1 ? "/parents/" : "/teacher/").append(id)
				.append("/password");
		return url.toString();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final TextView oldText = (TextView) findViewById(R.id.password_old);
		final TextView newText = (TextView) findViewById(R.id.password_new);
		final TextView newReText = (TextView) findViewById(R.id.password_new_re);
		Button button = (Button) findViewById(R.id.password_submit);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String oldPassword = oldText.getText().toString();
				String newPassword = newText.getText().toString();
				String newRePassword = newReText.getText().toString();
				// The fields are checked in order, and only the first empty one gets an error. The
				// mismatch error appears only when all three fields are filled.
				if (TextUtils.isEmpty(oldPassword)) {
					oldText.setError(getString(R.string.error_field_required));
				} else if (TextUtils.isEmpty(newPassword)) {
					newText.setError(getString(R.string.error_field_required));
				} else if (TextUtils.isEmpty(newRePassword)) {
					newReText.setError(getString(R.string.error_field_required));
				} else if (newPassword.equals(newRePassword)) {
					HttpAsyncTask asyncTask = new HttpAsyncTask(PasswordActivity.this);
					asyncTask.setMessage("修改中...");
					asyncTask.setUrl(getRequestUrl(Session.getInstance()
							.getType(), Session.getInstance().getAuthedId()));
					asyncTask.addParameter("password_old", oldPassword);
					asyncTask.addParameter("password_new", newPassword);
					asyncTask.put(new HttpAsyncTask.Callback() {
						@Override
						public void success(int statusCode, byte[] response) {
							// Only the exact body "true" counts as success; any other body on a
							// successful status is reported as a wrong old password.
							if("true".equals(new String(response))){
								// commit() writes the new password under the "password" key
								// synchronously, before the screen finishes.
								Helper.getSharedPreferences(PasswordActivity.this).edit().putString("password", newPassword).commit();
								Toast.makeText(PasswordActivity.this, "密码修改成功",
										Toast.LENGTH_SHORT).show();
								PasswordActivity.this.finish();
							}else {
								Toast.makeText(PasswordActivity.this, "原密码错误",
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void failure(int statusCode, byte[] response) {
							Toast.makeText(PasswordActivity.this, "密码修改失败",
									Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					newReText.setError(getString(R.string.error_field_notmatch));
				}
			}
		});
	}

	@Override
	protected int getTitleId() {
		return R.string.password;
	}

}
