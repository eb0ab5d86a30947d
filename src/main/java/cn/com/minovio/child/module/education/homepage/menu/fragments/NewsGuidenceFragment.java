/*
 * Hosts two tabbed child fragments inside R.id.main_fragment, FaqFragment at index 0 and
 * phoneFragment at index 1, and switches between them with show/hide instead of replace.
 * onCreateView binds the tab headers through initViews, shows the head_change bar only in some
 * cases and opens tab 1 first. onClick maps a tapped header back to its index and calls
 * setTabSelection. setTabSelection resets both headers, hides every child created so far, creates
 * the chosen child once and shows it. This fragment makes no request of its own: getUrl returns
 * null and ok ignores its input, while refresh forwards to each created child.
 */
package cn.com.minovio.child.module.education.homepage.menu.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableFragment;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.module.education.news.guidence.FaqFragment;
import cn.com.minovio.child.module.education.news.guidence.phoneFragment;

import java.util.HashMap;
import java.util.Map;

public class NewsGuidenceFragment extends RefreshableFragment implements View.OnClickListener {
    private RelativeLayout head, headLayout;
    private TopViewItem item;
    private View v;
    // child fragments keyed by tab index

    private Map<Integer, RefreshableFragment> fragmentMap;

    /**
     * Holds the view arrays for the two tab headers; itemNum, linears_id, texts_id and layouts_id
     * are aligned by index. getInstance shares one instance across every NewsGuidenceFragment, so
     * each onCreateView overwrites the stored TextView and LinearLayout references with the views
     * of the newest fragment.
     */
    static class TopViewItem {
        public static TopViewItem instance;
        public int itemNum = 2;
        public TextView[] texts = new TextView[itemNum];
        public LinearLayout[] linears = new LinearLayout[itemNum];
        public int[] linears_id = new int[]{R.id.mycourse_layout,
                R.id.elective_layout};
        public int[] texts_id = new int[]{R.id.text_mycourse,
                R.id.text_elective};
        public int[] layouts_id = new int[]{R.layout.curriculum,
                R.layout.elective_fragment};

        public static TopViewItem getInstance() {
            if (instance == null) {
                instance = new TopViewItem();
            }
            return instance;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = super.onCreateView(inflater, container, savedInstanceState);

        head = (RelativeLayout) v.findViewById(R.id.head);
        head.setVisibility(View.GONE);
        headLayout = (RelativeLayout) v.findViewById(R.id.course_head);
        headLayout.setVisibility(View.GONE);
        item = TopViewItem.getInstance();
        fragmentMap = new HashMap<>();
        initViews();
        // head_change becomes visible when elective courses are not available for the unit or the
        // session user is a teacher; otherwise it keeps the visibility set in the layout.
        if (!ChildApplication.education.isElectiveAvailable()|| Session.getInstance().isTeacher()) {
            LinearLayout change = (LinearLayout) v.findViewById(R.id.head_change);
            change.setVisibility(View.VISIBLE);
        }
        setTabSelection(1);
        return v;
    }

    private void initViews() {
        for (int i = 0; i < item.itemNum; i++) {
            item.linears[i] = (LinearLayout) v.findViewById(item.linears_id[i]);
            item.linears[i].setOnClickListener(this);
            item.texts[i] = (TextView) v.findViewById(item.texts_id[i]);
        }
    }

    @Override
    public void onClick(View v) {
        // The clicked view's id is compared with each header id. For example, a tap on
        // elective_layout matches index 1 and selects the second tab.
        for (int i = 0; i < item.linears_id.length; i++) {
            if (v.getId() == item.linears_id[i]) {
                setTabSelection(i);
            }
        }
    }

    private void setTabSelection(int index) {
        clearSelection();
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        hideFragments(transaction);
        item.texts[index].setTextColor(getResources().getColor(
                R.color.top_text_selected));
        if (index == 0) {
            item.texts[index].setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.head_text_selected_left));
            headLayout.setBackgroundColor(getResources().getColor(R.color.white));
            if (!fragmentMap.containsKey(index)) {
                FaqFragment newFragment = new FaqFragment();
                fragmentMap.put(index, newFragment);
                transaction.add(R.id.main_fragment, newFragment);
            }
        }
        if (index == 1) {
            item.texts[index].setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.head_text_selected_right));
            headLayout.setBackgroundColor(getResources().getColor(R.color.white));
            if (!fragmentMap.containsKey(index)) {
                phoneFragment newFragment = new phoneFragment();
                fragmentMap.put(index, newFragment);
                transaction.add(R.id.main_fragment, newFragment);
            }
        }
        // Both branches above put the fragment into fragmentMap before this line, so get returns a
        // fragment for index 0 or 1. commitAllowingStateLoss lets the switch go through even after
        // the host's state has been saved.
        transaction.show(fragmentMap.get(index));
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected int getTitleId() {
        return R.string.education_guidence;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.news_guidence;
    }

    private void clearSelection() {
        item.texts[0].setTextColor(getResources().getColor(
                R.color.top_text_unselected));
        item.texts[0].setBackgroundDrawable(getResources().getDrawable(
                R.drawable.head_text_unselected_left));
        item.texts[1].setTextColor(getResources().getColor(
                R.color.top_text_unselected));
        item.texts[1].setBackgroundDrawable(getResources().getDrawable(
                R.drawable.head_text_unselected_right));
    }


    private void hideFragments(FragmentTransaction transaction) {
        for (RefreshableFragment fragment : fragmentMap.values()) {
            if (fragment != null) {
                transaction.hide(fragment);
            }
        }
    }

    @Override
    protected String getUrl() {
        return null;
    }

    @Override
    protected void ok(byte[] bs, boolean more) {

    }

    @Override
    public void refresh() {
        for (RefreshableFragment fragment : fragmentMap.values()) {
            fragment.refresh();
        }
    }
}
