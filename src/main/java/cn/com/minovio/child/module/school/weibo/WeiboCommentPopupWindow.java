/*
 * Bottom popup with a text field and a submit image for posting a comment on a weibo, as a reply
 * when both userId and commentTo are given, otherwise as a top-level comment. Submitting non-empty
 * text POSTs /weiboComment and closes the popup right away. When the post succeeds, more() appends
 * a locally built comment to the adapter's list, clears the field, toggles the soft keyboard, then
 * calls getCommentList. getCommentList replaces the list with the server's copy and notifies the
 * CallbackDataSet.
 */
package cn.com.minovio.child.module.school.weibo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Refreshable;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.callback.CallbackDataSet;
import cn.com.minovio.child.callback.PostCallback;
import cn.com.minovio.child.util.JSONUtils;

import org.json.JSONObject;

import java.util.List;

public class WeiboCommentPopupWindow extends PopupWindow {

	/**
	 * Notified after getCommentList has refilled the adapter.
	 */
	private CallbackDataSet callBackDataSet;
	private WeiboCommentAdapter adapter;
	private EditText commentEdit;
	/**
	 * Commenter name written into the locally appended comment: the teacher's name, or otherwise
	 * the parents' name.
	 */
	private String name;

	@SuppressLint("InflateParams") public WeiboCommentPopupWindow(
			final Refreshable refreshable,
			final WeiboCommentAdapter adapter, final long weiboId,
			final Long userId, final String commentTo,
			CallbackDataSet callBackDataSet) {
		super(adapter.getContext());
		this.adapter = adapter;
		this.callBackDataSet = callBackDataSet;
		if (Session.getInstance().isTeacher()) {
			name = Session.getInstance().getTeacher().getString("name");
		} else {
			name = Session.getInstance().getParents().getString("name");
		}
		// Lets the popup take keyboard input and resize its window when the keyboard shows.
		setInputMethodMode(INPUT_METHOD_NEEDED);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		LayoutInflater inflater = (LayoutInflater) adapter.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.component_comment_popup, null);
		commentEdit = (EditText) v.findViewById(R.id.description);
		// Both reply arguments must be set for the reply hint; otherwise the generic prompt is
		// shown.
		if (userId != null && commentTo != null) {
			commentEdit.setHint("回复" + commentTo + "：");
		} else {
			commentEdit.setHint("说点什么吧...");
		}
		ImageView submitButton = (ImageView) v.findViewById(R.id.submit);
		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				final String comment = commentEdit.getText().toString();
				// Empty text is never posted; only the hint changes.
				if (!comment.equals("")) {
					// 发送评论信息
					HttpAsyncTask task = new HttpAsyncTask(
							adapter.getContext());
					task.setMessage("评论发表中...");
					task.setPath("/weiboComment");
					task.addParameter("weiboId", Long.toString(weiboId));
					task.addParameter("description", commentEdit.getText()
							.toString());
					// Target fields are sent only for replies, decided by userId alone.
					if (userId != null) {
						task.addParameter("toUserId", userId.toString());
						task.addParameter("toUserName", commentTo);
					}
					task.post(new PostCallback(adapter.getContext()) {
						protected void more() {
							if (userId != null && commentTo != null) {
								// JSON text is assembled by concatenation: strings go through
								// JSONObject.quote so quotes and backslashes in names or text stay
								// valid, while the ids are inserted as raw numbers. The built
								// object has no id or weiboId key.
								JSONullableObject o = new JSONullableObject(
										"{\"userId\": "
												+ Session.getInstance()
														.getAuthedId()
												+ ", \"userName\": "
												+ JSONObject.quote(name)
												+ ", \"toUserId\": "
												+ userId
												+ ", \"toUserName\": "
												+ JSONObject.quote(commentTo)
												+ ", \"description\": "
												+ JSONObject.quote(comment) + "}");
								adapter.getList().add(o);
							} else {
								JSONullableObject o = new JSONullableObject(
										"{\"userId\": "
												+ Session.getInstance()
														.getAuthedId()
												+ ", \"userName\": "
												+ JSONObject.quote(name)
												+ ", \"description\": "
												+ JSONObject.quote(comment) + "}");
								adapter.getList().add(o);
							}
							adapter.notifyDataSetChanged();
							commentEdit.setText("");
							InputMethodManager imm = (InputMethodManager) adapter
									.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);
							imm.toggleSoftInput(0,
									InputMethodManager.HIDE_NOT_ALWAYS);
							// Reloads the comments so the locally added entry is replaced by the
							// server's rows.
							getCommentList(Long.toString(weiboId));
							WeiboCommentPopupWindow.this.dismiss();
						}
					});
					// Closes the popup as soon as the request is started; more() calls dismiss
					// again after success.
					dismiss();
				} else {
					commentEdit.setHint("请输入评论");
				}
			}
		});
		this.setContentView(v);
		this.setWidth(WindowManager.LayoutParams.FILL_PARENT);
		this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(android.R.style.Animation);
		// Translucent black backdrop behind the input area.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
		// A touch released above v's top edge closes the popup; every touch is consumed because
		// the listener returns true.
		v.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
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

	/**
	 * Fetches up to 1000 comments of the given weibo (page 0) with a GET request. On success it
	 * clears the adapter list, refills it and notifies both the adapter and callBackDataSet.
	 * Failures are ignored, so the list keeps its current contents.
	 */
	public void getCommentList(String weiboId) {
		HttpAsyncTask task = new HttpAsyncTask(adapter.getContext());
		task.setMessage("操作中...");
		task.setPath("/weiboComment");
		task.addParameter("page", "0");
		task.addParameter("rows", "1000");
		task.addParameter("weiboId", weiboId);
		HttpAsyncTask.Callback callback = new HttpAsyncTask.Callback() {
			public void success(int statusCode, byte[] bs) {
				final List<JSONullableObject> rowList = JSONUtils.nullableList(bs);
				adapter.getList().clear();
				adapter.getList().addAll(rowList);
				adapter.notifyDataSetChanged();
				callBackDataSet.callNotifyDataSetChanged();
			}

			public void failure(int statusCode, byte[] bs) {

			}
		};
		task.get(callback);
	}
}
