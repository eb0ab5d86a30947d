/*
 * Shows a bottom popup for one parent of a student. On construction it requests the first page of
 * that student's parents and shows the first parent's mobile number. Its delete action sends a
 * DELETE request that removes the parent from the student, and its cancel action just closes the
 * popup. The ids passed to the constructor are kept in fields for the delete handler. A touch
 * released above the content panel also closes the popup.
 */
package cn.com.minovio.child.module.classes.classmate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.util.JSONUtils;

import java.util.List;

public class ClassesClickPopManage extends PopupWindow {

    private View layoutView;
    private long parentsId;
    private long studentId;
    private View view;

    /**
     * studentId is used both for the parent lookup and in the delete path, and parentsId names the
     * parent to remove.
     */
    public ClassesClickPopManage(Context context, long parentsId, long studentId) {
        super(context);
        this.parentsId = parentsId;
        this.studentId = studentId;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.classes_manage_popup, null);
        layoutView = view.findViewById(R.id.layout);
        view.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // getTop is the panel's offset inside the root view, so a release above it lands
                // outside the panel. With a top of 600 px, releasing at y=450 closes the popup,
                // while y=700 does not.
                int height = layoutView.getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch on the root, including ACTION_DOWN, so the
                // later ACTION_UP is delivered here.
                return true;
            }
        });
        setContentView(view);
        final TextView phone = (TextView) view.findViewById(R.id.phone_num);
        HttpAsyncTask task = new HttpAsyncTask(view.getContext());
        task.setPath("/parents");
        task.addParameter("studentId", Long.toString(studentId));
        // Requests page 0 with 10 rows; only the first row's mobile is shown.
        task.addParameter("page", "0");
        task.addParameter("rows", "10");
        task.get(new HttpAsyncTask.Callback() {
            @Override
            public void success(int statusCode, byte[] bs) {
                try {
                    List<JSONullableObject> rowList = JSONUtils.nullableList(bs);
                    // A null result leaves the phone text unchanged. An empty list makes get(0)
                    // throw, and the catch only prints the stack trace.
                    if (rowList != null) {
                        phone.setText("手机号：" + rowList.get(0).getString("mobile"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(int statusCode, byte[] bs) {

            }
        });

        TextView deleteButton = (TextView) view.findViewById(R.id.delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HttpAsyncTask task = new HttpAsyncTask(v.getContext());
                task.setMessage("操作中...");
                // The student id goes in the path and the parent id in a parameter, which together
                // name the link to remove.
                task.setPath("/studentParents/" + ClassesClickPopManage.this.studentId);
                task.addParameter("parentsId", Long.toString(ClassesClickPopManage.this.parentsId));
                task.delete(new HttpAsyncTask.Callback() {
                    @Override
                    public void success(int statusCode, byte[] bs) {
                        // The content view supplies the toast's Context. The popup closes only
                        // after a success response.
                        Toast.makeText(getContentView().getContext(), "操作成功", Toast.LENGTH_SHORT).show();
                        dismiss();
                    }

                    @Override
                    public void failure(int statusCode, byte[] bs) {

                    }
                });
            }
        });

        TextView cancelButton = (TextView) view.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Spans the full width with a height that wraps the panel; focusable so the popup takes
        // key input.
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(android.R.style.Animation);
    }

}
