/*
 * Keeps a counter label in step with an EditText's length. After each edit it shows how many
 * characters may still be typed, or by how many the text exceeds maxLength. Only afterTextChanged
 * does any work; the other two callbacks are empty.
 */
package cn.com.minovio.child.util.edittextwatcher;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 输入字数提示：未超出时显示"还可以输入N字"，超出时显示"已超出N字"
 */
public class MyTextWatcher implements TextWatcher {

	private EditText editText;
	private TextView numText;
	private int maxLength;

	public MyTextWatcher(EditText editText, TextView numText, int maxLength) {
		this.editText = editText;
		this.numText = numText;
		this.maxLength = maxLength;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Reads the length from the EditText, not from s. For example, with maxLength 140, 150
		// characters show 已超出10字, and 100 characters show 还可以输入40字.
		int length = editText.getText().length();
		if (length > maxLength) {
			numText.setText("已超出" + (length - maxLength) + "字");
		} else {
			numText.setText("还可以输入" + (maxLength - length) + "字");
		}
	}
}
