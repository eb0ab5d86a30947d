/*
 * Fills comment rows of a broadcast with date and time, author name, author photo and text. A
 * delete link is shown only to teacher admins and to the comment's author. Deleting asks for
 * confirmation, sends a delete request to "/broadcastComment/{id}", and removes the comment from
 * the list right away. The touch listener given to the constructor is attached to every row.
 */
package cn.com.minovio.child.module.classes.broadcast;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.callback.DeleteCallback;
import cn.com.minovio.child.util.DateUtils;

public class BroadcastCommentAdapter extends AbstractAdapter {
	private View.OnTouchListener onTouchListener;

	public BroadcastCommentAdapter(Context context,
			View.OnTouchListener onTouchListener) {
		super(context);
		this.onTouchListener = onTouchListener;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		// Inflates and caches child views only for new rows; recycled rows take their holder from
		// the tag.
		if (view == null) {
			view = super.getLayoutInflater().inflate(
					R.layout.list_broadcast_comment, null);
			viewHolder = new ViewHolder();
			viewHolder.dateView = (TextView) view
					.findViewById(R.id.comment_date);
			viewHolder.titleView = (TextView) view
					.findViewById(R.id.comment_title);
			viewHolder.imageView = (ImageView) view
					.findViewById(R.id.comment_image);
			viewHolder.contentView = (TextView) view
					.findViewById(R.id.comment_content);
			viewHolder.deleteText = (TextView) view
					.findViewById(R.id.comment_delete);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		final JSONullableObject object = (JSONullableObject) getList().get(
				position);
		viewHolder.dateView.setText(DateUtils.format(
				object.getLong("createTime"), "MM月dd日 HH:mm"));
		viewHolder.titleView.setText(object.getString("createUserName"));
		// createUserType 1 loads a parent photo; any other value loads a teacher photo.
		Helper.displayImage(viewHolder.imageView,
				object.getInt("createUserType") == 1 ? "parents"
						: "teacher", object.getLong("createUserId"),
				object.getLong("createUserUpdateTime"));
		viewHolder.contentView.setText(object.getString("description"));
		// The listener is set on every bind, so it always deletes the comment the row currently
		// shows.
		viewHolder.deleteText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				new AlertDialog.Builder(getContext())
						.setTitle("删除评论")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										HttpAsyncTask task = new HttpAsyncTask(
												getContext());
										task.setPath("/broadcastComment/"
												+ object.getLong("id"));
										task.setMessage("删除中...");
										task.delete(new DeleteCallback(
												getContext()));
										// The row is removed locally as soon as the request
										// starts, not inside the DeleteCallback.
										getList().remove(object);
										notifyDataSetChanged();
									}
								}).setNegativeButton("取消", null).show();
			}
		});
		// Visibility is set on every bind, because a recycled row may carry the state of another
		// comment.
		if (Session.getInstance().isTeacherAdmin()
				|| Session.getInstance().getAuthedId() == object
						.getLong("createUserId")) {
			viewHolder.deleteText.setVisibility(View.VISIBLE);
		} else {
			viewHolder.deleteText.setVisibility(View.GONE);
		}
		view.setOnTouchListener(onTouchListener);
		return view;
	}

	class ViewHolder {
		TextView titleView;
		TextView dateView;
		TextView contentView;
		ImageView imageView;
		TextView deleteText;

	}
}
