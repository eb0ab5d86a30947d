/*
 * Lets the signed-in user choose a region and a school, type a student's name, and send a request
 * for the class teacher to approve linking that student. Region and school come from separate
 * picker screens started for result. onActivityResult stores the region code, school id and class
 * id, and the submit handler checks and sends them. Submit first searches by class, school and
 * name. One match is posted at once by sendActionToTeacher, no match shows a toast, and several
 * matches open StudentChoosePopupWindow, which posts the chosen record itself. The school picker
 * needs a region first, and picking a new region clears the school and class.
 */
package cn.com.minovio.child.module.user.addchilds;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.LoginHelper;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.callback.LoginCallback;
import cn.com.minovio.child.component.RegionSelectActivity;
import cn.com.minovio.child.component.SchoolSelectActivity;
import cn.com.minovio.child.util.JSONUtils;

import java.util.List;

public class StudentActivity extends RefreshableActivity {
    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them to tell
     * which picker returned.
     */
    private static final int REGION = 1;
    private static final int SCHOOL = 2;
    private TextView regionText, schoolText;
    private TextView submit;
    private String regionCode;
    /**
     * A schoolId of 0 means no school is chosen, and submit refuses to proceed while it is 0;
     * classesId arrives with the school result and is reset together with it.
     */
    private long schoolId = 0, classesId = 0;
    private EditText nameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        regionText = (TextView) findViewById(R.id.region);
        schoolText = (TextView) findViewById(R.id.school);
        submit = (TextView) findViewById(R.id.submit);
        submit.setVisibility(View.VISIBLE);
        nameEdit = (EditText) findViewById(R.id.name);
        findViewById(R.id.regionLayout)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(v.getContext(),
                                RegionSelectActivity.class);
                        StudentActivity.this.startActivityForResult(intent,
                                REGION);

                    }
                });
        findViewById(R.id.schoolLayout).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Schools are listed per region, so the school picker only opens once
                        // regionCode is set; otherwise the error is shown on the region field.
                        if (TextUtils.isEmpty(regionCode)) {
                            regionText.setError(getString(R.string.error_field_required));
                        } else {
                            Intent intent = new Intent(v.getContext(),
                                    SchoolSelectActivity.class);
                            intent.putExtra("regionCode", regionCode);
                            StudentActivity.this.startActivityForResult(intent,
                                    SCHOOL);
                        }
                    }
                });

        ((Button) findViewById(R.id.add_student)).setVisibility(View.GONE);
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Checks run in field order and stop at the first gap, so only one field shows an
                // error per tap.
                if (TextUtils.isEmpty(regionCode)) {
                    regionText.setError(getString(R.string.error_field_required));
                } else if (schoolId == 0 ) {
                    schoolText.setError(getString(R.string.error_field_required));
                } else if (TextUtils.isEmpty(StudentActivity.this.nameEdit
                        .getText().toString())) {
                    nameEdit.setError(getString(R.string.error_field_required));

                } else {
                    final String name = nameEdit.getText().toString();
                    // Searches with GET for students matching class, school and typed name; the
                    // response is read as a JSON list of student records.
                    HttpAsyncTask task = new HttpAsyncTask(getContext());
                    task.setPath("/studentParents/search");
                    task.addParameter("classesId", Long.toString(classesId));
                    task.addParameter("schoolId", Long.toString(schoolId));
                    task.addParameter("studentName", name);
                    task.get(new HttpAsyncTask.Callback() {

                        @Override
                        public void success(int statusCode, byte[] content) {
                            List<JSONullableObject> studentList = JSONUtils
                                    .nullableList(content);
                            // Exactly one match: its "id" goes straight to sendActionToTeacher
                            // together with this screen's school and class ids.
                            if (studentList.size() < 2 && studentList.size() > 0 && studentList != null) {
                                String id = studentList.get(0).getString("id");
                                sendActionToTeacher(id);
                            } else if(studentList.size()==0) {
                                Toast.makeText(
                                        StudentActivity.this,
                                        "没有该学生，请确认后重新输入",
                                        Toast.LENGTH_SHORT).show();
                            }else{
                                // 存在学生重名的情况,则显示
                                chooseStudent(studentList, v);
                            }
                        }

                        @Override
                        public void failure(int statusCode, byte[] content) {

                        }
                    });

                }
            }
        });
        //自动加载城市并设定
        if (!ChildApplication.education.getRegionCode().endsWith("00")
                ) {
            // A stored region code ending in "00" is not preselected and the user must pick one;
            // any other code, with its name, is filled in so the school picker can open straight
            // away.
            regionCode = ChildApplication.education.getRegionCode();
            regionText.setText(ChildApplication.education.getRegionName());
        }

    }

    protected void chooseStudent(List<JSONullableObject> studentList, View v) {
        StudentChoosePopupWindow mPopupWindow = new StudentChoosePopupWindow(
                v.getContext(), studentList, StudentActivity.this);
        // Shown at the bottom of the window, horizontally centred, with no offset.
        mPopupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Posts to /studentParents/ plus the signed-in user's id, sending the school and class ids
     * from this screen, the student id from the search result and the typed name.
     */
    protected void sendActionToTeacher(String id) {
        HttpAsyncTask task2 = new HttpAsyncTask(getContext());
        task2.setPath("/studentParents/"
                + Session.getInstance().getAuthedId());
        task2.setMessage("正在发送给班主任...");
        task2.addParameter("schoolId", Long.toString(schoolId));
        task2.addParameter("classesId", Long.toString(classesId));
        task2.addParameter("studentId", id);
        task2.addParameter("studentName", nameEdit.getText().toString());
        task2.post(new HttpAsyncTask.Callback() {
            //判断结果
            @Override
            public void success(int statusCode, byte[] content) {
                JSONullableObject object = new JSONullableObject(content);
                // The server states the outcome in a boolean "success" field; when it is false,
                // its "message" field is shown as a toast instead.
                if (object.getBoolean("success")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            getContext());
                    builder.setTitle("学生");
                    builder.setMessage("成功将学生信息发送给班主任，请等待班主任审核");
                    builder.show();
                    //如果成功,加载对应账号,并且关闭activity
                    SharedPreferences sp = Helper
                            .getSharedPreferences(getContext());
                    // Logs in again with the username and password stored in shared preferences;
                    // finish() below runs right after this call starts, not from its callback.
                    LoginHelper.login(getContext(),
                            sp.getString("username", null),
                            sp.getString("password", null),
                            new LoginCallback() {
                                @Override
                                public void unlogin() {
                                }

                                @Override
                                public void logined() {
                                    // Once login succeeds, result code 0 is set and a broadcast
                                    // with the logged-in action is sent.
                                    StudentActivity.this.setResult(0);
                                    Intent intent = new Intent();
                                    intent.setAction("cn.com.weixunyun.child.action.LOGINED");
                                    sendBroadcast(intent);
                                }
                            });

                    finish();
                } else {
                    Toast.makeText(StudentActivity.this,
                            object.getString("message"), Toast.LENGTH_SHORT)
                            .show();
                }

            }

            @Override
            public void failure(int statusCode, byte[] content) {
                // A transport or HTTP failure only shows a toast; the screen stays open so the
                // user can retry.
                Toast.makeText(StudentActivity.this, "数据发送异常",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case REGION:
            // Both pickers return result code 1 for a selection; any other code, such as backing
            // out, leaves the current values unchanged.
            if (resultCode == 1) {
                regionCode = data.getStringExtra("region");
                regionText.setText(data.getStringExtra("name"));
                // A school and class belong to one region, so both are cleared when the region
                // changes and must be picked again.
                schoolId = 0;
                schoolText.setText("");
                classesId = 0;
            }
            break;
        case SCHOOL:
            if (resultCode == 1) {
                // The school picker returns the school id, its display name and a class id under
                // "id"; a missing id defaults to 0, which submit treats as not chosen.
                schoolId = data.getLongExtra("schoolId", 0);
                schoolText.setText(data.getStringExtra("name"));
                classesId = data.getLongExtra("id", 0);
            }
            break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.student;
    }

    @Override
    protected int getTitleId() {
        return R.string.student;
    }

}
