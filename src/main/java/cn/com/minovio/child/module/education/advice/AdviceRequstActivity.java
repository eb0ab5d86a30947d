/*
 * Form for sending an opinion on an advice item. A local 4-character code is shown and must be
 * typed back before submission. Validation checks the text, phone, code presence and code match in
 * that order, and marks only the first failing field. On success it POSTs to "/adviceComment" with
 * the item id and user name from the launching Intent. It then disables the button and closes
 * without waiting for the reply; PostCallback handles the response.
 */
package cn.com.minovio.child.module.education.advice;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.callback.PostCallback;
import cn.com.minovio.child.util.UIUtils;

import java.util.Random;

public class AdviceRequstActivity extends RefreshableActivity {

	private EditText Text;
	private TextView code;
	private TextView confirm;
	private EditText phoneText;
	private EditText codeText;
	private StringBuffer sb;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Generates the first code before it is displayed. Tapping the code view replaces it with
		// a new one.
		code();
		code = (TextView)findViewById(R.id.code);
		Text = (EditText)findViewById(R.id.text);
		phoneText = (EditText)findViewById(R.id.phone);
		codeText = (EditText)findViewById(R.id.codetext);
		confirm = (TextView)findViewById(R.id.confirm);
		code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				code();
				code.setText(sb.toString());
			}
		});
		code.setText(sb.toString());
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIUtils.closeKeyboard(AdviceRequstActivity.this);
				String text = Text.getText().toString();
				String phone = phoneText.getText().toString();
				String codetext = codeText.getText().toString();
				String codeNum = sb.toString();
				if (TextUtils.isEmpty(text)) {
					Text.setError(getString(R.string.error_field_required));
				} else if (TextUtils.isEmpty(phone) ) {
					phoneText.setError(getString(R.string.error_field_required));
				} else if (TextUtils.isEmpty(codetext)) {
					codeText.setError(getString(R.string.error_field_required));
				} else if (!codetext.equals(codeNum)){
					codeText.setError(getString(R.string.error_code_notmatch));
				} else {

					HttpAsyncTask task = new HttpAsyncTask(AdviceRequstActivity.this.getContext());
					task.setUrl(ChildApplication.education.getEducationRestUrl() +"/adviceComment");
					task.addParameter("mobile", phone);
					task.addParameter("adviceId", getIntent().getStringExtra("id"));
					task.addParameter("userName", getIntent().getStringExtra("name"));
					task.addParameter("educationId", ChildApplication.education.getCode());
					task.addParameter("description", text);
					// The POST runs asynchronously. Disabling confirm guards against a second tap
					// before finish() takes effect.
					task.post(new PostCallback(AdviceRequstActivity.this.getContext()));
					confirm.setEnabled(false);
					finish();
				}
			}
		});
	}
	// Builds a random 4-character verification code
	private void code(){
		// Each of the 4 characters is a uniform pick from these 36. For example, indices 1, 27, 35
		// and 0 give "b19a". A fresh buffer is made on each call, so the previous code stops
		// matching.
		String base = "abcdefghijklmnopqrstuvwxyz0123456789";
		Random random = new Random();
		sb = new StringBuffer();
		for (int i=0;i<4;i++){
			int number = random.nextInt(base.length());
			sb.append(base.charAt(number));
		}
	}
	@Override
	protected int getLayoutId() {
		return R.layout.advice_request_activity;
	}

	@Override
	protected String getTitleText() {
		return "我的意见";
	}
}
