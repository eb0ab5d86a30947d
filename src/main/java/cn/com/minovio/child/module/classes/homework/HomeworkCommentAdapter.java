/*
 * Draws each homework comment row with its time, author name, text and avatar. A delete action is
 * offered only to teachers and to the comment's own author. Like HomeworkAdapter, it caches child
 * views in a ViewHolder kept in the view's tag and binds fields from the JSONullableObject at the
 * given position.
 */
package cn.com.minovio.child.module.classes.homework;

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

public class HomeworkCommentAdapter extends AbstractAdapter {

	public HomeworkCommentAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = super.getLayoutInflater()
					.inflate(R.layout.homework_comment_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.timeText = (TextView) convertView.findViewById(R.id.time);
			holder.nameText = (TextView) convertView.findViewById(R.id.name);
			holder.descriptionText = (TextView) convertView.findViewById(R.id.description);
			holder.delText = (TextView) convertView.findViewById(R.id.del);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final JSONullableObject object = (JSONullableObject) getList().get(position);
		// Shows month, day and time on one line, unlike the two-line date in HomeworkAdapter.
		holder.timeText.setText(DateUtils.format(object.getLong("time"), "MM月dd日 HH:mm"));
		holder.nameText.setText(object.getString("userName"));
		holder.descriptionText.setText(object.getString("description"));
		// A user who is not a teacher and whose authed id differs from the comment's userId gets
		// the delete label hidden. INVISIBLE keeps its layout space.
		if (!Session.getInstance().isTeacher() && Session.getInstance().getAuthedId() != object.getLong("userId")) {
			holder.delText.setVisibility(View.INVISIBLE);
		} else {
			holder.delText.setVisibility(View.VISIBLE);
			holder.delText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
					builder.setTitle("删除评论");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							HttpAsyncTask asyncTask = new HttpAsyncTask(v.getContext());
							asyncTask.setPath("/homeworkComment/"+object.getLong("id"));
							asyncTask.setMessage("删除中...");
							// DeleteCallback handles the server's reply. The row is dropped from
							// the local list as soon as the request is started, so the list
							// updates at once.
							asyncTask.delete(new DeleteCallback(v.getContext()));
							HomeworkCommentAdapter.this.getList().remove(object);
							HomeworkCommentAdapter.this.notifyDataSetChanged();
						}
					});
					builder.setNegativeButton("取消", null);
					builder.show();
				}
			});
		}
		// A userType of 1 selects the "parents" image folder; any other value selects "teacher".
		// That folder, together with userId and time, goes to Helper.displayImage for the avatar.
		String WebImgHeader =(object.getInt("userType") == 1? "parents" : "teacher");
		Helper.displayImage(holder.image, WebImgHeader, object.getLong("userId"), object.getLong("time"));
		return convertView;
	}

	/**
	 * Holds a comment row's child views, stored in the view's tag for reuse.
	 */
	class ViewHolder {
		ImageView image;
		TextView timeText;
		TextView nameText;
		TextView descriptionText;
		TextView delText;
	}

}
