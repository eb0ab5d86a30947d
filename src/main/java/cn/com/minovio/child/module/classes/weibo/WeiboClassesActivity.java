/*
 * Shows one class's microblog feed as a pull-to-refresh list, using the shared refreshable-list
 * base class for loading and the feed adapter for rows. On creation it registers with the
 * EventBus, stores the open time in shared preferences, and wires three controls: an add button
 * that depends on the user's role, a scroll listener, and a back-to-top button. The feed URL,
 * layout, list id and titles come from the overridden hooks. A "weibo_add_refresh" event reloads
 * the list. The EventBus registration made in onCreate is released in onDestroy.
 */
package cn.com.minovio.child.module.classes.weibo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.module.school.weibo.SchoolWeiboAddActivity;
import cn.com.minovio.child.util.URLUtils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class WeiboClassesActivity extends RefreshableListActivity {

    /**
     * Shared-preferences key under which onCreate stores the time this screen was last opened.
     */
    static final String NAME = "weibo";
    private PullToRefreshListView listView;
    private ImageView backToTop;
    private AbstractAdapter adapter;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // Writes System.currentTimeMillis() under NAME, replacing any earlier value; commit()
        // writes to storage before returning.
        SharedPreferences sp = Helper.getSharedPreferences(this);
        long count = System.currentTimeMillis();
        SharedPreferences.Editor spEditor = sp.edit();
        spEditor.putLong(NAME, count);
        spEditor.commit();
        TextView addImage = (TextView)findViewById(R.id.add);
        addImage.setVisibility(View.VISIBLE);
        addImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The parent and teacher checks are separate ifs, not else-if, so each role is
                // tested on its own. Parents always go straight to the class post editor.
                if (Session.getInstance().isParents()) {
                    Intent intent = new Intent(v.getContext(), ClassesWeiboAddActivity.class);
                    intent.putExtra("flag", 0);
                    // Both editors are started with extra "flag" = 0 and request code 0.
                    startActivityForResult(intent, 0);
                }

                if (Session.getInstance().isTeacher()) {
                    // Teacher admins get a bottom-centred choice popup instead of an editor. The
                    // empty BitmapDrawable background is set on the popup before showing it.
                    if (Session.getInstance().isTeacherAdmin()) {
                        WeiboPopupWindow pop = new WeiboPopupWindow(v.getContext());
                        pop.setBackgroundDrawable(new BitmapDrawable());
                        pop.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    } else {
                        Intent intent = new Intent(v.getContext(), SchoolWeiboAddActivity.class);
                        intent.putExtra("flag", 0);
                        startActivityForResult(intent, 0);
                    }
                }
            }
        });

        backToTop = (ImageView)findViewById(R.id.back_to_top);
        listView = (PullToRefreshListView)findViewById(getListId());
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // The back-to-top button is shown once scrolling comes to rest; this listener
                    // only ever makes it visible.
                    case SCROLL_STATE_IDLE:
                        backToTop.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }
        });
        backToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ListView) listView.getRefreshableView()).setSelection(0);
            }
        });
    }

    @Override
    protected String url() {
        // Feed query scoped to the session's current class, with parameter all=1.
        return URLUtils.url("/weibo", "all", "1", "classesId", Session.getInstance().getClassesId());
    }

    @Override
    public AbstractAdapter getAdapter() {
        // Created once and then reused, so every call from the base class gets the same adapter
        // and the same row list.
        if (adapter == null) {
            adapter = new WeiboAdapter(this, this);
        }
        return adapter;
    }

    @Override
    protected int getTitleId() {
        return R.string.classes_weibo;
    }

    @Override
    protected String getTitleText() {
        // Title from the launching intent's "title" extra; this is null if the caller did not pass
        // one.
        return getIntent().getStringExtra("title");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.weibo_fragment;
    }

    @Override
    protected int getListId() {
        return R.id.weibo_list;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the analytics event "class_1" every time the screen comes to the foreground.
        MobclickAgent.onEvent(this, "class_1");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with register() in onCreate; without it the EventBus would keep delivering events
        // to this destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Subscriber(tag = "cn.com.minovio.child.module.classes.weibo_add_refresh")
    public void addRefresh(boolean b) {
        refresh();
    }

}
