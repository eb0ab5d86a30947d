/*
 * Runs the parent registration screen. The verify button checks the mobile number, disables
 * itself, starts a one-second countdown driven by a Handler and the shared Runnable, and posts to
 * "/verify/<mobile>". The register button checks the form fields in a fixed order and posts them
 * to "/parents/register". A JSON response whose "success" flag is true opens MainActivity and
 * closes this screen. onDestroy removes the pending countdown callback.
 */
package cn.com.minovio.child;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.minovio.child.util.StringUtils;
import cn.com.minovio.child.util.UIUtils;

public class RegisterActivity extends RefreshableActivity {

	private EditText nameEdit;
	private EditText mobileEdit;
	private EditText passwordEdit;
	private EditText verifyEdit;
	private Button verifyButton;
	/**
	 * Countdown length in seconds; 180 keeps the verify button disabled for about three minutes
	 * after each request.
	 */
	private static final int SECONDS = 180;
	private Handler handler = new Handler();
	/**
	 * Seconds left on the countdown, reset to SECONDS on each accepted click and decremented only
	 * by the runnable.
	 */
	private int recLen;
	private Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			// Reschedules itself every 1000 ms while recLen is above 1: starting at 180, the label
			// shows 179 down to 1, and the run after that restores the label and re-enables the
			// button.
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This listener reads mobileEdit, which is assigned further down in onCreate; that works
		// because clicks can only arrive after onCreate returns.
		verifyButton = (Button) findViewById(R.id.verifyButton);
		verifyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				final String mobile = mobileEdit.getText().toString();
				if (TextUtils.isEmpty(mobile)) {
					mobileEdit.setError(getString(R.string.error_field_required));
				} else if (mobile.length() != 11) {
					mobileEdit.setError(getString(R.string.error_invalid_username));
				} else {
					// Disabling before the request is posted blocks repeat requests until the
					// runnable re-enables the button.
					verifyButton.setEnabled(false);
					recLen = SECONDS;
					// start the countdown that re-enables the button
					handler.postDelayed(runnable, 1000);
					HttpAsyncTask task = new HttpAsyncTask(v.getContext());
					task.setPath("/verify/" + mobile);
					task.setMessage("验证码发送中...");
					task.post(new HttpAsyncTask.Callback() {
					
						@Override
						public void success(int status, byte[] data) {
							AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
							builder.setMessage("验证码已发送，请注意查收!");
							builder.setTitle("验证码已发出");
							builder.setCancelable(false);
							builder.setPositiveButton("确认", null);
							builder.create();
							builder.show();	
						}
					
						// A failed request leaves the countdown running, so the button stays
						// disabled until it expires.
						@Override
						public void failure(int status, byte[] data) {
							
						}
					});
					
					
				}
			}
		});
		
		mobileEdit = (EditText) findViewById(R.id.mobile);
		verifyEdit = (EditText) findViewById(R.id.verify);
		nameEdit = (EditText) findViewById(R.id.name);
		nameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Deletes every character StringUtils.isChineseName rejects. i advances only past
				// kept characters, because a deletion shifts the rest left; for "A张B" it deletes
				// at index 0 twice and keeps "张". Editing s here fires the watcher again, but that
				// pass finds nothing to delete.
				int i = 0;
				while (i < s.length()) {
					if (StringUtils.isChineseName(s.charAt(i))) {
						i++;
						continue;
					}
					s.delete(i, i+1);
				}
			}
		});
		passwordEdit = (EditText) findViewById(R.id.password);
		
		Button registerButton = (Button) findViewById(R.id.register);
		registerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Hides the keyboard first so the error markers and toasts below are not covered.
				UIUtils.closeKeyboard(RegisterActivity.this);
				
				String mobile = mobileEdit.getText().toString();
				String verifyCode = verifyEdit.getText().toString();
				String name = nameEdit.getText().toString();
				name = StringUtils.StringFilter(name);//去掉name中的非法字符
				String password = passwordEdit.getText().toString();
				// The name check runs before the field checks, so a bad name only shows a toast.
				// Otherwise the first empty or invalid field, in this order, gets the error marker
				// and nothing is sent.
				if(StringUtils.checkString(name)){
						
						if (TextUtils.isEmpty(mobile)) {
							mobileEdit.setError(getString(R.string.error_field_required));
						}  else if (mobile.length() != 11) {
							mobileEdit.setError(getString(R.string.error_invalid_username));
						} else if (TextUtils.isEmpty(name)) {
							nameEdit.setError(getString(R.string.error_field_required));
						} else if (TextUtils.isEmpty(password)) {
							passwordEdit.setError(getString(R.string.error_field_required));
						} else if (TextUtils.isEmpty(verifyCode)) {
							verifyEdit.setError(getString(R.string.error_field_required));
						} else {

					HttpAsyncTask task = new HttpAsyncTask(v.getContext());
					task.setPath("/parents/register");
					task.setMessage("注册中...");
					task.addParameter("mobile", mobile);
					task.addParameter("verifyCode", verifyCode);
					task.addParameter("name", name);
					task.addParameter("password", password);
					task.post(new HttpAsyncTask.Callback() {

						@Override
						public void success(int status, byte[] data) {
							
							// Even a successful HTTP call can be a rejected registration; the
							// "success" flag decides, and "message" supplies the reason.
							JSONullableObject jsonObject = new JSONullableObject(data);
							if (jsonObject.getBoolean("success")) {
								Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
								startActivity(intent);
								// Finishing removes this screen from the back stack, so Back does
								// not return to the form.
								finish();
							} else {
								Toast.makeText(RegisterActivity.this, "注册失败，" + jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
							}
						}
						
						@Override
						public void failure(int status, byte[] data) {
							Toast.makeText(RegisterActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
						}
					});
					}
				} else {
					Toast.makeText(RegisterActivity.this, "姓名格式错误", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected int getTitleId() {
		return R.string.register;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.register;
	}
	
	@Override
	protected void onDestroy() {
		// Removing the runnable stops the countdown from posting again and touching the button
		// after the activity is gone.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}
}
