/*
 * Base activity that adds pull-down refresh and pull-up paging to a list whose rows come from a
 * subclass's AbstractAdapter. onCreate wires a PullToRefreshListView so that pulling down calls
 * refresh() and pulling up calls refreshMore(). Both go through getRequest, which builds a paged
 * URL with getUrl(boolean) and hands a successful response to ok(). ok() replaces or extends the
 * adapter's list from the response's "data" array. The page counter num is shared state: a
 * pull-down request resets it to 0 and each pull-up request adds 1 before the URL is built.
 */
package cn.com.minovio.child.module.classes.voluntary.baseActivity;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.widget.ListView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.RefreshableActivity;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/**
 * 继承此类,可获得下拉刷新,上拉加载功能
 */
public abstract class VolP2RBaseActivity extends RefreshableActivity {
    /**
     * 当前页数,每次加载更多时加1
     */
    protected long num = 0;
    protected long all = 0;

    /**
     * 每次加载的数量 默认为20
     */
    protected long row() {
        // Page size used in every start/count pair; subclasses override it to change how many rows
        // one request asks for.
        return 20;
    }

    protected abstract AbstractAdapter getAdapter();

    protected abstract int getListId();

    protected abstract String url();

    protected PullToRefreshBase listView;

    @Override
    protected String getUrl() {
        // Returns null when url() is null or the literal text "null". Otherwise it builds the
        // first-page URL, and that call also resets num to 0.
        return url() == null || "null".equals(url()) ? null : getUrl(false);
    }

    protected String getUrl(boolean pull_to_upRefresh) {
        // Only a url() starting with "http:" is used as it is; anything else is appended to the
        // REST base URL from ChildApplication.education.
        String url = url() != null && url().startsWith("http:") ? url() : ChildApplication.education.getRestUrl() + url();
        // The '?' test looks at url() itself, not the combined string, and decides whether paging
        // starts a query string or extends one.
        if (url().indexOf('?') == -1) {
            if (pull_to_upRefresh) {
                num++;
                // num is raised before use, so the first pull-up with row 20 asks
                // start=20&count=40 and the second asks start=40&count=60; count is (num+1)*row,
                // not the page size.
                url += "?start=" + num * row() + "&count=" + (num + 1) * row();
            } else {//下拉

                // A pull-down always restarts paging, so the next pull-up goes back to the second
                // page.
                num = 0;
                url += "?start=0&count=" + row();
            }

        } else {
            if (pull_to_upRefresh) {
                num++;
                url += "&start=" + num * row() + "&count=" + (num + 1) * row();
            } else {//下拉
                num = 0;
                url += "&start=0&count=" + row();
            }

        }
        return url;
    }

    public boolean ifRefreshMore() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A subclass returning 0 skips all list setup and leaves listView null; ok() checks for
        // that before stopping the refresh indicator.
        if (getListId() != 0) {
            // The view with this id has to be a PullToRefreshListView or the cast throws.
            PullToRefreshListView listView = (PullToRefreshListView) this.findViewById(getListId());
            this.listView = listView;

            // BOTH turns on pull-up loading as well; returning false from ifRefreshMore limits the
            // list to pull-down refresh.
            if (ifRefreshMore()) {
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            } else {
                listView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
            }

            // 设置PullRefreshListView下拉刷新时的提示
            ILoadingLayout endLabel = listView.getLoadingLayoutProxy(true, false);
            endLabel.setPullLabel("下拉刷新");
            endLabel.setRefreshingLabel("正在刷新中...");
            endLabel.setReleaseLabel("放开以刷新");
            // 设置PullRefreshListView上拉加载时的加载提示
            ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
            endLabels.setPullLabel("上拉加载更多");
            endLabels.setRefreshingLabel("正在加载更多...");
            endLabels.setReleaseLabel("放开以加载");
            // ok() edits whatever getAdapter() returns, so a subclass should return this same
            // adapter each time for updates to reach the screen.
            listView.setAdapter(getAdapter());

            listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // Both pull directions stamp the current date and time as the "last updated"
                    // text before sending the request.
                    String label = DateUtils.formatDateTime(refreshView.getContext(), System.currentTimeMillis(),
                                                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                                            | DateUtils.FORMAT_ABBREV_ALL);
                    // 更新显示的label
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                    refresh();
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                    String label = DateUtils.formatDateTime(refreshView.getContext(), System.currentTimeMillis(),
                                                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                                            | DateUtils.FORMAT_ABBREV_ALL);
                    // 更新显示的label
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                    refreshMore();
                }

            });
        }
    }

    @Override
    public void refresh() {
        getRequest(false);
    }

    /**
     * 上拉请求加载更多时使用
     */
    public void refreshMore() {
        getRequest(true);
    }

    /**
     * The URL is built at request time, so num has already changed when the request starts. The
     * callback passes the same direction flag to ok() so it knows whether to append or replace.
     */
    private void getRequest(final boolean pull_to_upRefresh) {
        HttpAsyncTask task = new HttpAsyncTask(this);
        task.setMessage("Loading...");
        task.setUrl(getUrl(pull_to_upRefresh));
        task.get(new HttpAsyncTask.Callback() {

            @Override
            public void success(int status_code, byte[] response) {
                ok(response, pull_to_upRefresh);
            }

            @Override
            public void failure(int status_code, byte[] response) {
                listView.onRefreshComplete();
            }
        });
    }

    @Override
    protected void ok(byte[] response, boolean pull_to_upRefresh) {
        // The refresh indicator is stopped before parsing, so it ends even if parsing fails below.
        if (listView != null) {
            listView.onRefreshComplete();
        }
        JSONullableObject json = new JSONullableObject(response);
        try {
            List<JSONullableObject> jsonToList = json.getList("data");
            List<JSONullableObject> list = getAdapter().getList();
            // With no list yet, whatever arrived becomes the list; an empty "data" still becomes
            // an empty list but shows the "no data" toast.
            if (list == null) {
                if (jsonToList.size() == 0) {
                    showToast("没有数据");
                }
                getAdapter().setList(jsonToList);
            } else {
                // A pull-up appends to the adapter's existing list in place; an empty page only
                // shows a toast and leaves the rows unchanged.
                if (pull_to_upRefresh) {
                    if (jsonToList.size() == 0) {
                        showToast("没有更多了~");
                    } else list.addAll(jsonToList);
                } else {
                    // A pull-down replaces the whole list with the first page.
                    getAdapter().setList(jsonToList);
                }
            }

            // Any exception thrown while reading "data" or updating the list is caught here and
            // ignored, so the list stays as it was.
            getAdapter().notifyDataSetChanged();
        } catch (Exception e) {
        }

    }


}
