/*
 * Shows a full-width popup listing the students that share the searched name, so the user can pick
 * one. Picking a row posts the same link request as StudentActivity.sendActionToTeacher, but the
 * school, class and student ids come from the chosen record instead of the activity's fields. On
 * success it shows a dialog, logs in again with the stored credentials, dismisses itself and
 * finishes the owning activity. Cancel only dismisses the popup.
 */
package cn.com.minovio.child.module.user.addchilds;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.Helper;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.LoginHelper;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.callback.LoginCallback;

import java.util.List;

public class StudentChoosePopupWindow extends PopupWindow {
	private View view;
	private ListView listView;
	/**
	 * Kept so the owning screen can be finished after a successful request.
	 */
	private StudentActivity activity;
	private StudentListAdapter myAdapter;
	/**
	 * Context used for the request, the dialog, the toasts and the shared preferences.
	 */
	private Context ctx;
	private TextView title;

	public StudentChoosePopupWindow(final Context context,
			final List<JSONullableObject> studentList,
			StudentActivity studentActivity) {
		super(context);
		// 加载布局
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; its size comes from setWidth and setHeight at the end of the
		// constructor.
		view = inflater.inflate(R.layout.popupwindow_student_choose, null);
		listView = (ListView) view.findViewById(R.id.list);
		title = (TextView) view.findViewById(R.id.title);
		ctx = context;
		activity = studentActivity;
		// 设置Popwindow的view
		setContentView(view);

		myAdapter = new StudentListAdapter(context);
		title.setText("有重名学生，请选择");
		myAdapter.setList(studentList);
		listView.setAdapter(myAdapter);
		TextView cancelButton =(TextView) view.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				
				// The click position is used as an index into studentList, so the adapter's rows
				// must stay in the list's order.
				JSONullableObject object = studentList.get(position);
				String name = object.getString("name");
                // The ids are read as strings and passed unchanged as request parameters.
                String schoolId = object.getString("schoolId");
                String classesId = object.getString("classesId");
                String studentId = object.getString("id");
				sendToTeacher(name,schoolId,classesId,studentId);
			}
		});
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable, so the popup takes touch and key input while it is shown.
		setFocusable(true);
		setAnimationStyle(android.R.style.Animation);
	}

	private void sendToTeacher(String name,String schoolId,String classId,String studentId) {
		HttpAsyncTask task2 = new HttpAsyncTask(ctx);
        task2.setPath("/studentParents/"
                + Session.getInstance().getAuthedId());
        task2.setMessage("正在发送给班主任...");
        task2.addParameter("schoolId", schoolId);
        task2.addParameter("classesId", classId);
        task2.addParameter("studentId", studentId);
        task2.addParameter("studentName", name);
        task2.post(new HttpAsyncTask.Callback() {
            //判断结果
            @Override
            public void success(int statusCode, byte[] content) {
                JSONullableObject object = new JSONullableObject(content);
                // The outcome is read from the response's "success" flag; when it is false, the
                // server's "message" is shown and the popup stays open.
                if (object.getBoolean("success")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            ctx);
                    builder.setTitle("学生");
                    builder.setMessage("成功将学生信息发送给班主任，请等待班主任审核");
                    builder.show();
                    //如果成功,加载对应账号,并且关闭activity
                    SharedPreferences sp = Helper
                            .getSharedPreferences(ctx);
                    // Unlike StudentActivity, the logined callback here is empty, so this path
                    // sets no result code and sends no broadcast.
                    LoginHelper.login(ctx,
                            sp.getString("username", null),
                            sp.getString("password", null),
                            new LoginCallback() {
                                @Override
                                public void unlogin() {
                                }

                                @Override
                                public void logined() {

                                }
                            });
                    // The popup is dismissed before the activity it is shown over is finished.
                    dismiss();
                    activity.finish();
                } else {
                    Toast.makeText(ctx,
                            object.getString("message"),
                            Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void failure(int statusCode, byte[] content) {
                Toast.makeText(ctx, "数据发送异常",
                        Toast.LENGTH_SHORT).show();
            }
        });
		
	}
}
