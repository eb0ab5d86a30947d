/*
 * Popup for answering a question. It inflates a comment field and a submit button, posts non-empty
 * text to the answer endpoint for the given question id, and closes. On success it casts the
 * adapter's context to Refreshable and asks it to reload, so that context must implement
 * Refreshable. A touch lifted above the content's top offset also closes it.
 */
package cn.com.minovio.child.module.education.question;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Refreshable;
import cn.com.minovio.child.callback.PostCallback;

public class QuestionCommentPopupWindow extends PopupWindow {

	private EditText commentEdit;

	public QuestionCommentPopupWindow(final QuestionCommentAdapter adapter,
			final long questionId, final Long userId) {
		super(adapter.getContext());
		// Requesting the input method with resize mode lets the soft keyboard open for the comment
		// field and push the popup up instead of covering it.
		setInputMethodMode(INPUT_METHOD_NEEDED);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		LayoutInflater inflater = (LayoutInflater) adapter.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final View v = inflater.inflate(R.layout.component_comment_popup, null);
		commentEdit = (EditText) v.findViewById(R.id.description);

		ImageView submitButton = (ImageView) v.findViewById(R.id.submit);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String comment = commentEdit.getText().toString();
				if (TextUtils.isEmpty(comment)) {
					commentEdit.setError(adapter.getContext().getText(
							R.string.error_field_required));
				} else {
					HttpAsyncTask task = new HttpAsyncTask(adapter.getContext());
					task.setMessage("评论发表中...");
					task.setUrl(ChildApplication.education.getEducationRestUrl()+ "/answer/" +
							Long.toString(questionId));
					task.addParameter("description", commentEdit.getText().toString());
					task.post(new PostCallback(adapter.getContext()) {
						@Override
						protected void more() {
							((Refreshable) adapter.getContext()).refresh();
						}
					});
					// The popup closes as soon as the request starts; the refresh happens later,
					// in the callback.
					dismiss();
				}
			}
		});
		setContentView(v);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		// Focusable so the EditText can take keyboard input.
		setFocusable(true);
		setAnimationStyle(android.R.style.Animation);
		// Black at alpha 0xb0 (176 of 255, about 69%) dims what lies behind the popup.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		setBackgroundDrawable(dw);
		v.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				// The lift position is compared with the view's top offset, and only an ACTION_UP
				// with y above it dismisses. Returning true consumes every touch.
				int height = v.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
	}

}
