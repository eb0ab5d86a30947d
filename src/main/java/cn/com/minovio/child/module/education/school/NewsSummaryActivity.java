/*
 * Lists a school's news by pointing the base list activity at the same "/school/" endpoint as the
 * detail screen, keyed by the "id" extra. Rows are rendered by a NewsSummaryAdapter that is
 * created lazily.
 */
package cn.com.minovio.child.module.education.school;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListActivity;
import cn.com.minovio.child.module.education.news.NewsAdapter;

public class NewsSummaryActivity extends RefreshableListActivity {

    private NewsAdapter adapter;

    @Override
    public int getTitleId() {
        return R.string.news_summary;
    }

    @Override
    public NewsAdapter getAdapter() {
        // Created on the first call and reused afterwards, so every caller gets the same adapter
        // instance.
        if(adapter==null)
            adapter=new NewsSummaryAdapter(this);
        return adapter;
    }

    @Override
    public int getLayoutId() {
        return R.layout.news_summary;
    }

    @Override
    public int getListId() {
        return R.id.list;
    }

    @Override
    protected String url() {
        return ChildApplication.education.getRestUrl()+"/school/"+getIntent().getStringExtra("id");
    }
}
