/*
 * Shows a full-width comment box for a wrong-question item, posts the typed text to the server
 * and, once the post succeeds, adds a matching entry to the comment list adapter. The constructor
 * reads the commenter's name from the session, inflates the layout, sets the hint and wires the
 * submit and touch listeners. On submit, non-empty text becomes an HttpAsyncTask POST to
 * /wrongComment/{wrongId}. Its callback builds a local JSON entry, refreshes the adapter, clears
 * the box, hides the keyboard and dismisses.
 */
package cn.com.minovio.child.module.classes.course.newwrong.popupwindw;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import org.json.JSONObject;

import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Refreshable;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.callback.PostCallback;
import cn.com.minovio.child.module.classes.course.newwrong.adapter.CourseCommentListAdapter;

public class CourseWrongCommentPopup extends PopupWindow {
	/**
	 * Read both when submit is pressed and inside the post callback, so the callback clears the
	 * same box the text came from.
	 */
	private EditText commentEdit;
	/**
	 * Resolved once here and reused as userName in the locally built list entry.
	 */
	private String name;

	public CourseWrongCommentPopup(final Refreshable refreshable, final CourseCommentListAdapter adapter,
			final long wrongId, final Long userId, final String commentTo, final String toUerType) {
		super(adapter.getContext());
		if(Session.getInstance().isTeacher()){
			name = Session.getInstance().getTeacher().getString("name");
		}else{
			name =  Session.getInstance().getParents().getString("name");
		}
		// Needing the input method plus ADJUST_RESIZE lets the soft keyboard push the popup up
		// instead of covering the edit box.
		this.setInputMethodMode(INPUT_METHOD_NEEDED);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		LayoutInflater inflater = (LayoutInflater) adapter.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View contentView = inflater.inflate(R.layout.component_comment_popup, null);

		commentEdit = (EditText)contentView.findViewById(R.id.description);
		// Reply mode needs both userId and commentTo; otherwise a generic prompt is shown.
		if (userId!=null && commentTo!=null){
			commentEdit.setHint("回复" + commentTo + "：");
		} else {
			commentEdit.setHint("说点什么吧...");
		}
		
		ImageView submitButton = (ImageView) contentView.findViewById(R.id.submit);
		
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				final String comment = commentEdit.getText().toString();
				// Empty input sends nothing and only swaps the hint.
				if(!comment.equals("")){
					HttpAsyncTask task = new HttpAsyncTask(adapter.getContext());
					task.setMessage("评论发表中...");
					task.setPath("/wrongComment/" + wrongId);
					task.addParameter("description", commentEdit.getText().toString());
					task.addParameter("toUserType", toUerType);
	
					// Reply target fields go out only when userId is present; toUserType is sent
					// either way.
					if (userId!=null){
						task.addParameter("toUserId", userId.toString());
						task.addParameter("toUserName", commentTo);
					}
					// Parent sessions also send which student the comment belongs to.
					if(Session.getInstance().isParents()){
						task.addParameter("studentId", Session.getInstance().getStudentId());	
					}
					
					task.post(new PostCallback(adapter.getContext()) {
	
						@Override
						protected void more() {
							// The entry mirrors the fields the list shows, so the new comment
							// appears without reloading. JSONObject.quote escapes each string, so
							// text such as He said "hi" stays valid JSON.
							JSONullableObject o = null;
							if (userId!=null && commentTo!=null){
								o = new JSONullableObject(
										"{\"createUserId\": " + Session.getInstance().getAuthedId() + ", \"userName\": " + JSONObject.quote(name) + ", \"toUserId\": " + String.valueOf(userId) + ", \"toUserName\": " + JSONObject.quote(commentTo) + ", \"description\": " + JSONObject.quote(comment) + "}");
								adapter.getList().add(o);
							} else {
								o = new JSONullableObject(
										"{\"createUserId\": " + Session.getInstance().getAuthedId() + ", \"userName\": " + JSONObject.quote(name) + ", \"description\": " + JSONObject.quote(comment) + "}");
								adapter.getList().add(o);
							}
							// Must follow the add so the list redraws with the new row.
							adapter.notifyDataSetChanged();
							commentEdit.setText("");
							InputMethodManager imm = (InputMethodManager) adapter.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
							dismiss();
						}
					});
					// Runs as soon as the request is started, before more() is called.
					refreshable.refresh();
					dismiss();
				}else{
					commentEdit.setHint("请输入评论");
				}
				
			}
		});

		this.setContentView(contentView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(android.R.style.Animation);
		// Semi-transparent black backdrop behind the content.
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		this.setBackgroundDrawable(dw);

		// Dismiss when the touch is released above the popup content
		contentView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_UP is tested, and returning true consumes every touch on the content
				// view.
				final int height = contentView.getTop();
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
