/*
 * Lists school notices from the "/notice" endpoint through the shared refreshable-list base, which
 * supplies title, layout and list ids through these overrides. The add button shows only for a
 * teacher admin and opens NoticeAddActivity for result code 0. The adapter is built once, and
 * because it gets a null activity, notice rows open details with a plain startActivity.
 */
package cn.com.minovio.child.module.school.notice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListActivity;
import cn.com.minovio.child.Session;

/**
 * 学校通知
 */
public class NoticeActivity extends RefreshableListActivity {
    static final String NAME = "notice";
    private NoticeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView addImage = (TextView) findViewById(R.id.add);
        if (Session.getInstance().isTeacherAdmin()) {
            addImage.setVisibility(View.VISIBLE);
        }
        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), NoticeAddActivity.class);
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    public void ok(byte[] data, boolean fromCache) {
        super.ok(data, fromCache);

    }

    @Override
    public int getTitleId() {
        return R.string.education_notice;
    }

    @Override
    public NoticeAdapter getAdapter() {
        // Created lazily and reused, so repeated calls return the same adapter.
        if (adapter == null)
            adapter = new NoticeAdapter(this, null);
        return adapter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.school_notice;
    }

    @Override
    protected int getListId() {
        return R.id.school_notice_list;
    }

    @Override
    protected String url() {
        return "/notice";
    }
}
