/*
 * Renders each answer to a question as one row showing its "description" text. Rows come from the
 * list held by AbstractAdapter, and a ViewHolder lets row views be reused.
 */
package cn.com.minovio.child.module.education.question;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;

public class QuestionCommentAdapter extends
		AbstractAdapter {
	
	private EditText commentEdit;

	public QuestionCommentAdapter(Context context) {
		super(context);
	}
	
	public void setCommentEdit (EditText edit) {
		this.commentEdit = edit;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		// A fresh row is inflated only when no recycled view is offered. The holder cached in the
		// view's tag avoids repeating the findViewById lookup.
		if (convertView == null) {
			convertView = super.getLayoutInflater().inflate(
					R.layout.question_comment_list, null);
			holder = new ViewHolder();
			holder.contentView = (TextView) convertView
					.findViewById(R.id.question_comment);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		JSONullableObject comment = (JSONullableObject) getList().get(position);
		holder.contentView.setText(comment.getString("description"));

		return convertView;
	}

	class ViewHolder {
		TextView contentView;
	}

}
