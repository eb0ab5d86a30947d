/*
 * Binds comments on a star entry to list rows that show the time, the author's name, avatar and
 * text, plus a delete link. The link is visible only to teacher admins or to the comment's author,
 * matched by authed id against userId. Confirming a delete sends DELETE "/starComment/{id}" and
 * removes the row from the local list at once.
 */
package cn.com.minovio.child.module.classes.star;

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
import cn.com.minovio.child.util.UIUtils;

public class StarCommentAdapter extends AbstractAdapter {
	public StarCommentAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = super.getLayoutInflater().inflate(
					R.layout.star_comment_item, null);
			holder = new ViewHolder();
			holder.dateView = (TextView) convertView
					.findViewById(R.id.comment_date);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.comment_title);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.comment_image);
			holder.contentView = (TextView) convertView
					.findViewById(R.id.comment_content);
			holder.deleteText = (TextView) convertView
					.findViewById(R.id.comment_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final JSONullableObject object = (JSONullableObject) getList().get(
				position);
		// "time" is epoch milliseconds, formatted by the project's DateUtils with month, day, hour
		// and minute.
		holder.dateView.setText(DateUtils.format(object.getLong("time"),
				"MM月dd日 HH:mm"));
		holder.titleView.setText(object.getString("userName"));
		// A userType of 1 selects the "parents" avatar path and any other value selects "teacher".
		// The user id and the comment time are passed with it.
		Helper.displayImage(holder.imageView, object.getInt("userType") == 1 ? "parents"
				: "teacher", object.getLong("userId"), object.getLong("time"),
				UIUtils.getHeadRoundImageOption(5,
						object.getString("gender"), false, false));
		holder.contentView.setText(object.getString("description"));
		// Re-attached on every bind, so a recycled row deletes the comment it currently shows.
		holder.deleteText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new AlertDialog.Builder(getContext()).setTitle("删除评论")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								HttpAsyncTask task = new HttpAsyncTask(
										getContext());
								task.setPath("/starComment/"+ object.getLong("id"));
								task.setMessage("删除中...");
								task.delete(new DeleteCallback(getContext()));
								// The row is removed locally right after the request is started,
								// without waiting for the server's answer.
								getList().remove(object);
								notifyDataSetChanged();
							}
						}).setNegativeButton("取消", null).show();
			}
		});
		// Both branches set visibility explicitly, because a recycled row would otherwise keep the
		// previous comment's state.
		if (!Session.getInstance().isTeacherAdmin() && Session.getInstance().getAuthedId()!=object.getLong("userId")){
			holder.deleteText.setVisibility(View.GONE);
		} else {
			holder.deleteText.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * Caches a row's child views in its tag so that recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView dateView;
		TextView titleView;
		ImageView imageView;
		TextView contentView;
		TextView deleteText;
	}
}
