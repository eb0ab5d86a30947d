/*
 * Lists exam news for the current education unit under the education_teacher title.
 * RefreshableListFragment inflates new_news_recruit and finds R.id.list. onCreateView then hides
 * the header bar and limits the pull-to-refresh list to pull-down. getAdapter builds one
 * NewsListSAdapter with a fixed module, and url() asks the /news/exam endpoint for a single large
 * page.
 */
package cn.com.minovio.child.module.education.homepage.menu.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListFragment;
import cn.com.minovio.child.module.education.news.NewsListSAdapter;
import cn.com.minovio.child.util.URLUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class NewsRecuitFragment extends RefreshableListFragment {

    private NewsListSAdapter adapter;
    private RelativeLayout head;
    private PullToRefreshListView list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        head = (RelativeLayout) v.findViewById(R.id.head);
        head.setVisibility(View.GONE);
        list = (PullToRefreshListView) v.findViewById(R.id.list);
        list.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        return v;
    }

    @Override
    public int getTitleId() {
        return R.string.education_teacher;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.new_news_recruit;
    }

    @Override
    protected AbstractAdapter getAdapter() {
        if (adapter == null) {
            // The module string is fixed here instead of being read from arguments, so this
            // fragment needs no Bundle.
            adapter = new NewsListSAdapter(getContext(), "news_education");
        }
        return adapter;
    }

    @Override
    protected int getListId() {
        return R.id.list;
    }

    @Override
    protected String url() {
        // Paging is fixed at page 0 with 1000 rows, so every refresh requests the same first page.
        return URLUtils.url(ChildApplication.education.getEducationRestUrl() + "/news/exam",
                "educationId", ChildApplication.education.getCode(),
                "page", "0", "rows", "1000");
    }
}
