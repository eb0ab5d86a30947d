/*
 * Renders each comment object in the list as one text row: the commenter name, then "回复" and the
 * target name when there is one, then a colon and the comment body, with names coloured by spans.
 * A long press offers deletion to the comment's author or a teacher admin, starts a DELETE
 * request, drops the row locally and notifies both this adapter and the supplied CallbackDataSet.
 * A tap opens a WeiboCommentPopupWindow to reply, unless the row's userName contains the current
 * user's name. The adapter passes itself as that popup's CallbackDataSet, so a reloaded comment
 * list redraws it.
 */
package cn.com.minovio.child.module.school.weibo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Refreshable;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.callback.CallbackDataSet;
import cn.com.minovio.child.callback.DeleteCallback;

public class WeiboCommentAdapter extends AbstractAdapter implements
		CallbackDataSet {

	/**
	 * Handed on unchanged to every reply popup this adapter opens.
	 */
	private Refreshable refreshable;
	/**
	 * Notified after a local deletion; WeiboDetailActivity passes itself here, so a deletion there
	 * triggers a full screen refresh.
	 */
	private CallbackDataSet callBackDataSet;

	public WeiboCommentAdapter(Context context, Refreshable refreshable,
			CallbackDataSet callBackDataSet) {
		super(context);
		this.refreshable = refreshable;
		this.callBackDataSet = callBackDataSet;
	}

	class ViewHolder {
		TextView descriptionText;
	}

	/**
	 * Shared by all rows and overwritten on every getView call, so each tap listener compares
	 * against the value left by the most recent getView, not the one current when its row was
	 * bound.
	 */
	private String name;

	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		// Rows are inflated once and the TextView is cached in the view tag, so recycled views
		// skip findViewById.
		if (convertView == null) {
			convertView = super.getLayoutInflater().inflate(
					R.layout.weibo_comment_list, null);
			holder = new ViewHolder();
			holder.descriptionText = (TextView) convertView
					.findViewById(R.id.description);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final JSONullableObject object = (JSONullableObject) getList().get(
				position);
		// Without LinkMovementMethod the ClickableSpans from addClickablePart would not receive
		// touch events.
		holder.descriptionText.setMovementMethod(LinkMovementMethod
				.getInstance());
		holder.descriptionText.setText(addClickablePart(object),
				TextView.BufferType.SPANNABLE);
		// Delete is offered only to a teacher admin or the comment's author, and only for rows
		// whose id is positive.
		if ((Session.getInstance().isTeacherAdmin() || Session.getInstance()
				.getAuthedId() == object.getLong("userId"))
				&& object.getLong("id") > 0) {
			holder.descriptionText
					.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View view) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									getContext());
							builder.setTitle("删除评论");
							builder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											HttpAsyncTask task = new HttpAsyncTask(
													getContext());
											task.setMessage("删除中...");
											task.setPath("/weiboComment/"
													+ object.getLong("id"));
											task.delete(new DeleteCallback(
													getContext()));
											// The row is removed as soon as the request is
											// started, without waiting for its result.
											getList().remove(object);
											notifyDataSetChanged();
											callBackDataSet
													.callNotifyDataSetChanged();
										}
									});
							builder.setNegativeButton("取消", null);
							builder.show();
							return true;
						}
					});
		} else {
			// Needed because a recycled view may still carry the delete listener bound for an
			// earlier row.
			holder.descriptionText.setOnLongClickListener(null);
		}
		// If the session is neither teacher nor parents, name keeps whatever value it had before,
		// which may be null.
		if (Session.getInstance().isTeacher()) {
			name = Session.getInstance().getTeacher().getString("name");
		} else if (Session.getInstance().isParents()) {
			name = Session.getInstance().getStudentName();
		}
		holder.descriptionText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A substring test: a name "ab" also matches a userName "abc".
				if (object.getString("userName").contains(name)) {
					Toast.makeText(getContext(), "不能回复自己的评论",
							Toast.LENGTH_SHORT).show();
				} else {
					// The tapped comment's weiboId, userId and userName become the reply target;
					// this adapter is passed both as the list owner and as the CallbackDataSet.
					WeiboCommentPopupWindow window = new WeiboCommentPopupWindow(
							refreshable, WeiboCommentAdapter.this, object
									.getLong("weiboId"), object
									.getLong("userId"), object
									.getString("userName"),
							WeiboCommentAdapter.this);
					window.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			}
		});
		return convertView;
	}

	/**
	 * Builds the row text while tracking character offsets in index. For userName "A" and
	 * toUserName "B" the text is "A回复B:" plus the description, with spans on 0..1 and 3..4. The
	 * spans have empty onClick bodies and serve only to colour the names.
	 */
	private SpannableStringBuilder addClickablePart(JSONullableObject object) {
		SpannableString spanStr = new SpannableString("");
		int index = 0;
		SpannableStringBuilder ssb = new SpannableStringBuilder(spanStr);
		String userName = object.getString("userName");
		if (userName != null) {
			ssb.append(userName);
			ssb.setSpan(new ClickableSpan() {
				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(Color.parseColor("#3a8897"));
					ds.setUnderlineText(false);
				}

				@Override
				public void onClick(View widget) {
				}
			}, index, userName.length(), 0);
			index += userName.length();
		}
		userName = object.getString("toUserName");
		// A null or empty toUserName means a top-level comment, so the "回复" part is left out.
		if (userName != null && !"".equals(userName)) {
			ssb.append("回复");
			// index skips past "回复" so the second span starts at the target name.
			index += "回复".length();
			ssb.append(userName);
			ssb.setSpan(new ClickableSpan() {
				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(Color.parseColor("#3a8897"));
					ds.setUnderlineText(false);
				}

				@Override
				public void onClick(View widget) {
				}
			}, index, index + userName.length(), 0);
		}
		ssb.append(":");
		ssb.append(object.getString("description"));
		return ssb;
	}

	/**
	 * Redraws only this adapter; popups use it after they replace the list contents.
	 */
	@Override
	public void callNotifyDataSetChanged() {
		notifyDataSetChanged();
	}
}
