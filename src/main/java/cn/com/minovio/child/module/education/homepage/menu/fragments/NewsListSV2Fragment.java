/*
 * Shows a small-item news list from the v2 news endpoint, built on RefreshableListFragment rather
 * than NewsFragment. The base class inflates news_news, finds R.id.list, requests url() and fills
 * the adapter from getAdapter. The "module" fragment argument picks the adapter's module, and
 * "type" picks the news type sent to the server.
 */
package cn.com.minovio.child.module.education.homepage.menu.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListFragment;
import cn.com.minovio.child.module.education.news.NewsAdapter;
import cn.com.minovio.child.module.education.news.NewsListSAdapter;
import cn.com.minovio.child.util.URLUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class NewsListSV2Fragment extends RefreshableListFragment {
    private NewsAdapter adapter;
    private RelativeLayout head;
    private PullToRefreshListView list;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v= super.onCreateView(inflater, container, savedInstanceState);
        head=(RelativeLayout) v.findViewById(R.id.head);
        list = (PullToRefreshListView) v.findViewById(R.id.list);
        // Restricts the list to pull-down refreshing, so the pull-up gesture is off on this
        // screen.
        list.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        head.setVisibility(View.GONE);
        return v;
    }
    @Override
    public String getTitle() {
        return "";
    }
    @Override
    public NewsAdapter getAdapter() {
        if(adapter==null){
            adapter=new NewsListSAdapter(getContext(),getArguments().getString("module"));
        }
        return adapter;
    }
    @Override
    protected int getLayoutId() {
        return R.layout.news_news;
    }
    @Override
    protected int getListId() {
        return R.id.list;
    }

    @Override
    protected long row() {
        // Reports 100 as this list's row count to RefreshableListFragment in place of the
        // inherited value.
        return 100;
    }

    @Override
    protected String url() {
        // The type is passed through as the raw argument string rather than parsed to an int, so
        // any value given in the Bundle goes straight into the query.
        return URLUtils.url(ChildApplication.education.getEducationRestUrl() + "/news/v2",
                "educationId", ChildApplication.education.getCode(),
                "type", getArguments().getString("type"));
    }
}
