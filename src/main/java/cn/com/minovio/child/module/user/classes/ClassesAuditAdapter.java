/*
 * Renders each pending request as a row with the parent's name and relation, the mobile number and
 * the student name, plus pass and refuse buttons. Both buttons send to the same path, built from
 * the parent and student ids: pass as a PUT and refuse as a DELETE. Each request is handled by a
 * Callback that reports the outcome and, on success, asks the owning ClassesAuditActivity to
 * refresh so the handled request leaves the list.
 */
package cn.com.minovio.child.module.user.classes;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;

/**
 * 待审核的申请：家长姓名、手机号、关系和孩子姓名，通过或拒绝后刷新列表
 */
public class ClassesAuditAdapter extends AbstractAdapter {

	/**
	 * Kept as the concrete activity type rather than only a Context, so that callbacks can call
	 * its refresh.
	 */
	private ClassesAuditActivity activity;

	public ClassesAuditAdapter(ClassesAuditActivity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = super.getLayoutInflater().inflate(R.layout.item_classes_audit, null);
			holder = new ViewHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.name);
			holder.phoneText = (TextView) convertView.findViewById(R.id.phone);
			holder.studentText = (TextView) convertView.findViewById(R.id.student);
			holder.passText = (TextView) convertView.findViewById(R.id.pass);
			holder.refuseText = (TextView) convertView.findViewById(R.id.refuse);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONullableObject object = getList().get(position);
		String typeName = object.getString("typeName");
		// The relation is appended in full-width parentheses only when typeName is present;
		// otherwise the parent's name stands alone.
		holder.nameText.setText(object.getString("parentsName") + (typeName == null ? "" : "（" + typeName + "）"));
		holder.phoneText.setText(object.getString("mobile"));
		holder.studentText.setText("申请关联学生：" + object.getString("studentName"));
		// Final so both click listeners share it; it is rebuilt on each bind so a recycled row
		// acts on its current record.
		final String path = "/studentParents/" + object.getLong("parentsId") + "/" + object.getLong("studentId");
		holder.passText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HttpAsyncTask task = new HttpAsyncTask(getContext());
				task.setMessage("操作中...");
				task.setPath(path);
				task.put(new Callback(true));
			}
		});
		holder.refuseText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HttpAsyncTask task = new HttpAsyncTask(getContext());
				task.setMessage("操作中...");
				task.setPath(path);
				task.delete(new Callback(false));
			}
		});
		return convertView;
	}

	class Callback implements HttpAsyncTask.Callback {
		private boolean pass;

		Callback(boolean pass) {
			this.pass = pass;
		}

		@Override
		public void success(int statusCode, byte[] body) {
			// Only a pass reply is checked for its success flag; a refuse counts as done whenever
			// the request reaches success.
			if (pass && !new JSONullableObject(body).getBoolean("success")) {
				Toast.makeText(getContext(), "操作失败", Toast.LENGTH_SHORT).show();
				return;
			}
			Toast.makeText(getContext(), "操作成功", Toast.LENGTH_SHORT).show();
			// Reloading drops the handled request from the list; after any failure the list is
			// left unchanged.
			activity.refresh();
		}

		@Override
		public void failure(int statusCode, byte[] body) {
			Toast.makeText(getContext(), "操作失败", Toast.LENGTH_SHORT).show();
		}
	}

	class ViewHolder {
		TextView nameText;
		TextView phoneText;
		TextView studentText;
		TextView passText;
		TextView refuseText;
	}
}
