/*
 * Lists the students of one homework who have not yet checked it (type 0) or not yet submitted it
 * (type 1). refresh downloads all stats for the homework, filters them on the device into listData
 * and hands them to an adapter created on the first load. A remind-all button posts to the
 * matching bulk-remind endpoint, then reloads. A scroll listener records the list position so each
 * reload restores it, and an EventBus event also triggers a reload. EventBus registration lives
 * from onCreateView to onDestroyView.
 */
package cn.com.minovio.child.module.classes.course.exercisebook;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.util.JSONUtils;
import cn.com.minovio.child.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class UnreferedFragment extends Fragment {
    private ListView unreferedListView;
    /**
     * Reused across loads: cleared and refilled on each successful refresh and shared with the
     * adapter.
     */
    private ArrayList<JSONullableObject> listData = new ArrayList<JSONullableObject>();
    private ExerciseReferSituationAdapter unreferedAdapter;
    private int type = 0;//0标示还未查阅的   1标示完成情况指的是未完成的
    private TextView tipsTv;
    private TextView noticeAllTv;
    private String newhomeworkId = "";
    //创建控制ListView的常量
    protected int index;//显示第几个item
    protected int top;//距离上方的距离以便于完全回到原位

    /**
     * type is expected to be 0 or 1; both arguments are read back in initData.
     */
    public static UnreferedFragment newInstance(int type, String newhomeworkId) {
        UnreferedFragment fragmentFirst = new UnreferedFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("newhomeworkId", newhomeworkId);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Registered per view; the matching unregister is in onDestroyView.
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.fragment_unrefered,
                container, false);
        initView(view);
        // type and newhomeworkId must be loaded before refresh and initTips, which both depend on
        // them.
        initData();
        refresh();
        initTips();
        initListener();
        initListViewOnScrollListener();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private void initView(View view) {
        unreferedListView = (ListView) view.findViewById(R.id.unrefered_list);
        tipsTv = (TextView) view.findViewById(R.id.tv_exercise_refer_situation_tips);
        noticeAllTv = (TextView) view.findViewById(R.id.tv_exercise_refer_situation_notice_all);
    }

    private void initData() {
        type = getArguments().getInt("type");
        newhomeworkId = getArguments().getString("newhomeworkId");
    }

    private void refresh() {
        HttpAsyncTask task = new HttpAsyncTask(getActivity());
        task.setPath("/newhomeworkStats/" + newhomeworkId);
        task.get(new HttpAsyncTask.Callback() {
            @Override
            public void success(int statusCode, byte[] body) {
                // A null or empty response leaves the previous rows and adapter untouched.
                List<JSONullableObject> list = JSONUtils.nullableList(body);
                if (list != null && list.size() > 0) {
                    listData.clear();
                    for (JSONullableObject item : list) {
                        // type 0 keeps students whose hadCheck is not 1, and type 1 keeps those
                        // whose hadSubmit is not 1. Any other type keeps nobody.
                        if (type == 0) {
                            if (item.getInt("hadCheck") != 1)
                                listData.add(item);
                        } else if (type == 1) {
                            if (item.getInt("hadSubmit") != 1)
                                listData.add(item);
                        }
                    }
                    // The adapter is built on the first successful load; later loads only update
                    // and redraw it.
                    if (unreferedAdapter == null) {
                        unreferedAdapter = new ExerciseReferSituationAdapter(getActivity());
                        unreferedAdapter.setRefered(false);
                        unreferedAdapter.setList(listData);
                        unreferedAdapter.setType(type);
                        unreferedAdapter.setFinished(false);
                        // Jumps back to the position saved by the scroll listener, so a reload
                        // does not return to the top.
                        unreferedListView.setSelectionFromTop(index, top);
                        unreferedListView.setAdapter(unreferedAdapter);
                        // The list's height is set from its rows after each load.
                        UIUtils.setListViewHeightBasedOnChildren(unreferedListView);
                    } else {
                        unreferedAdapter.setRefered(false);
                        unreferedAdapter.setList(listData);
                        unreferedAdapter.setType(type);
                        unreferedAdapter.setFinished(false);
                        unreferedListView.setSelectionFromTop(index, top);
                        unreferedAdapter.notifyDataSetChanged();
                        UIUtils.setListViewHeightBasedOnChildren(unreferedListView);
                    }
                }
            }

            @Override
            public void failure(int statusCode, byte[] body) {

            }
        });
    }

    private void initTips() {
        if (type == 0) {
            tipsTv.setText("一键提醒所有还未查阅的同学");
        } else if (type == 1) {
            tipsTv.setText("一键提醒所有还未完成的同学");
        }
    }

    private void initListener() {
        noticeAllTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remindAllStudent();
            }
        });
    }

    private void initListViewOnScrollListener(){
        unreferedListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //记录当前listview的位置，解决刷新后回到顶部的问题  start
                index = unreferedListView.getFirstVisiblePosition();
                View v = unreferedListView.getChildAt(0);
                // Offset of the first visible row from the list's padded top, e.g. a row at -30
                // with padding 10 gives -40. Passing it to setSelectionFromTop restores the exact
                // scroll.
                top = (v == null) ? 0 : v.getTop() - unreferedListView.getPaddingTop();
                //记录当前listview的位置，解决刷新后回到顶部的问题  end
            }
        });
    }

    private void remindAllStudent() {
        HttpAsyncTask task = new HttpAsyncTask(getActivity());
        // Any type other than 0 uses the submit-remind endpoint.
        if (type == 0) {
            task.setPath("/newhomeworkStats/checkRemindLot");
        } else {
            task.setPath("/newhomeworkStats/submitRemindLot");
        }
        task.addParameter("classesId", Session.getInstance().getClassesId());
        task.addParameter("newhomeworkId", newhomeworkId);
        task.post(new HttpAsyncTask.Callback() {
            @Override
            public void success(int statusCode, byte[] body) {
                // The fragment may have been detached while the request ran; without an activity
                // there is no context for the toast.
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), "提醒成功", Toast.LENGTH_SHORT).show();
                refresh();
            }

            @Override
            public void failure(int statusCode, byte[] body) {

            }
        });
    }

    //用于接收查阅之后发送的事件，用于刷新查阅列表
    @Subscriber(tag = "cn.com.minovio.child.module.classes.course.exercisebook.refresh_list")
    private void refreshList(boolean needRefresh) {
        // The boolean is ignored; any event with this tag reloads the list.
        refresh();
    }
}
