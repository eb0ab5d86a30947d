/*
 * Has the same shape as the large-item news list but uses the news_news layout and a
 * NewsListSAdapter. That adapter receives the "module" argument when it is first created. The
 * title is empty, and the header bar is hidden after the NewsFragment base builds the view.
 */
package cn.com.minovio.child.module.education.homepage.menu.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.com.minovio.child.R;
import cn.com.minovio.child.module.education.news.NewsAdapter;
import cn.com.minovio.child.module.education.news.NewsFragment;
import cn.com.minovio.child.module.education.news.NewsListSAdapter;

public class NewsListSFragment extends NewsFragment {
    private NewsAdapter adapter;
    private RelativeLayout head;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v= super.onCreateView(inflater, container, savedInstanceState);
        head=(RelativeLayout) v.findViewById(R.id.head);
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
            // Arguments must be set before the first getAdapter call, because both "module" here
            // and "type" in getType are read from them.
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
    protected int getType() {
        return Integer.parseInt(getArguments().getString("type"));
    }

}
