/*
 * Student picker used to forward a growth record. Its grid lists the students of the session's
 * current class through GrowStudentAddAdapter, and the confirm button posts the chosen ids to
 * /grow/{id}/student. The record id arrives as the long extra id of the starting intent, and the
 * activity finishes only after the post succeeds.
 */
package cn.com.minovio.child.module.classes.grow.popupwindow;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableGridActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.module.classes.grow.add.GrowStudentAddAdapter;
import cn.com.minovio.child.util.URLUtils;

public class GrowStudentChooseActivity extends RefreshableGridActivity {
    private GrowStudentAddAdapter adapter;
    @Override
    public void refresh() {
        super.refresh();


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView submit = (TextView) findViewById(R.id.confirm);
        submit.setVisibility(View.VISIBLE);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection stops here with a toast, and nothing is sent.
                if(adapter.getSelectedList().size()==0){
                    showToast("请选择要发送的学生");
                }else {
                    // Flattens the list's toString form into one comma-separated value, for
                    // example [12, 35] becomes 12,35.
                    String uuids=adapter.getSelectedList().toString().replace("[","").replace("]","").replace(" ","");
                    HttpAsyncTask task=new HttpAsyncTask(GrowStudentChooseActivity.this);
                    task.setUrlEncode(false);
                    // Falls back to id 0 when the intent carries no id extra.
                    task.setPath("/grow/"+getIntent().getLongExtra("id",0)+"/student");
                    task.addParameter("studentId",uuids);
                    task.post(new HttpAsyncTask.Callback() {
                        @Override
                        public void success(int statusCode, byte[] responseBody) {
                            showToast("转发成功");
                            finish();
                        }

                        // On failure nothing is shown and the activity stays open.
                        @Override
                        public void failure(int statusCode, byte[] responseBody) {

                        }
                    });
                }
            }
        });
    }

    @Override
    protected String getTitleText() {
        return Session.getInstance().getClassesName();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.grow_teacher_fragment;
    }

    @Override
    protected AbstractAdapter getAdapter() {
        // Created on first use and reused afterwards, so every call returns the one instance whose
        // selection the confirm handler reads.
        if(adapter==null){
            adapter=new GrowStudentAddAdapter(this);
        }
        return adapter;
    }

    @Override
    protected int getGridId() {
        return R.id.student_grid;
    }

    @Override
    protected String url() {
        // Students are filtered by the class id held in Session.
        return URLUtils.url("/student","classesId", Session.getInstance().getClassesId());
    }

    @Override
    protected long row() {
        return 100;
    }
}
