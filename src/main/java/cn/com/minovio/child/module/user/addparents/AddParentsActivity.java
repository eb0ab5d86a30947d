/*
 * Lets a teacher add a parent to a student: it reads studentId from the Intent, collects a name, a
 * mobile number and a relation picked from RELATIONS, checks them in validate and posts them in
 * submit. One relation index drives the label, the chooser's preselected item and the submitted
 * type code. When the reply's success flag is true, it shows a toast, posts a refresh event and
 * calls finishSubmit. Otherwise it dismisses the progress dialog and makes the submit view
 * clickable again so the form can be resent.
 */
package cn.com.minovio.child.module.user.addparents;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.FormActivity;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;

import org.simple.eventbus.EventBus;

/**
 * 教师为学生添加家长（extra studentId）：家长姓名、手机号和与孩子的关系
 */
public class AddParentsActivity extends FormActivity {

	// 与孩子的关系，序号即关系代码（爸爸1 妈妈2 爷爷3 奶奶4 家长5）
	private static final String[] RELATIONS = { "爸爸", "妈妈", "爷爷", "奶奶", "家长" };

	private long studentId;
	private EditText nameEdit;
	private EditText mobileEdit;
	private TextView relationText;
	/**
	 * Index into RELATIONS; 4 selects the last entry, so the form starts on the generic parent
	 * relation and submits type 5 unless the user changes it.
	 */
	private int relation = 4;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_add_parents;
	}

	@Override
	protected int getTitleId() {
		return R.string.add_parents;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to 0 when the extra is missing, and that value then goes into the request path
		// as /studentParents/add/0.
		studentId = getIntent().getLongExtra("studentId", 0);
		nameEdit = (EditText) findViewById(R.id.name);
		mobileEdit = (EditText) findViewById(R.id.mobile);
		relationText = (TextView) findViewById(R.id.relationship);
		relationText.setText(RELATIONS[relation]);
		findViewById(R.id.lin_relation).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current relation is passed as the checked item so the dialog opens on the
				// last choice; picking an item updates both the index and the label, then closes
				// the dialog.
				new AlertDialog.Builder(v.getContext()).setTitle("请选择与孩子的关系")
						.setSingleChoiceItems(RELATIONS, relation, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								relation = which;
								relationText.setText(RELATIONS[which]);
								dialog.dismiss();
							}
						}).setNegativeButton("取消", null).show();
			}
		});
		TextView submit = (TextView) findViewById(R.id.submit);
		submit.setVisibility(View.VISIBLE);
		// The activity itself is the click listener, so the tap is handled by its inherited
		// onClick.
		submit.setOnClickListener(this);
	}

	@Override
	protected boolean validate() {
		// Checks run in order and stop at the first failure, so only one field shows an error at a
		// time: an empty name, then an empty mobile, then a number that Helper.isMobile rejects.
		if (TextUtils.isEmpty(nameEdit.getText().toString())) {
			nameEdit.setError(getString(R.string.error_field_required));
			return false;
		}
		String mobile = mobileEdit.getText().toString();
		if (TextUtils.isEmpty(mobile)) {
			mobileEdit.setError(getString(R.string.error_field_required));
			return false;
		}
		if (!Helper.isMobile(mobile)) {
			mobileEdit.setError(getString(R.string.error_invalid_username));
			return false;
		}
		return true;
	}

	@Override
	public void submit() {
		HttpAsyncTask task = new HttpAsyncTask(this);
		task.setPath("/studentParents/add/" + studentId);
		task.addParameter("name", nameEdit.getText().toString());
		task.addParameter("mobile", mobileEdit.getText().toString());
		// The stored index is zero-based and the type code is one-based, so index 1 is sent as 2.
		task.addParameter("type", relation + 1);
		task.post(new HttpAsyncTask.Callback() {
			@Override
			public void success(int statusCode, byte[] body) {
				JSONullableObject object = new JSONullableObject(body);
				if (object.getBoolean("success")) {
					Toast.makeText(AddParentsActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
					// Posts true under this tag so that subscribers to it reload their list of
					// children.
					EventBus.getDefault().post(true, "cn.com.minovio.child.module.user.mykids.refresh");
					finishSubmit();
				} else {
					Toast.makeText(AddParentsActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
					// Dismissing the dialog and re-enabling the submit view lets the user correct
					// the input and send again; failure does the same after a transport or status
					// error.
					getProgressDialog().dismiss();
					findViewById(R.id.submit).setClickable(true);
				}
			}

			@Override
			public void failure(int statusCode, byte[] body) {
				Toast.makeText(AddParentsActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
				getProgressDialog().dismiss();
				findViewById(R.id.submit).setClickable(true);
			}
		});
	}
}
