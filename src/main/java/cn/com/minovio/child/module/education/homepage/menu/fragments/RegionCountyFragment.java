/*
 * Lists school-year entries for the current region and adds a keyword search that opens
 * SchoolActivity. refresh() copies the region code from the shared education object into a field,
 * and url() builds the request from that field. The adapter is created on first request with the
 * region code of that moment. onCreateView allows only pull-down refreshing, shows the search bar,
 * hides the head, and sets up the submit button through a text watcher.
 */
package cn.com.minovio.child.module.education.homepage.menu.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListFragment;
import cn.com.minovio.child.module.education.school.SchoolActivity;
import cn.com.minovio.child.module.education.school.YearsAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RegionCountyFragment extends RefreshableListFragment {

    private YearsAdapter adapter;

    private RelativeLayout head;

    /**
     * url() concatenates this as it stands, so while it is still null the query reads
     * "region=null".
     */
    private String regionCode;

    @Override
    public void refresh() {
        // Copied before delegating to the base refresh, so any request the base builds from url()
        // during it uses the current region.
        regionCode = ChildApplication.education.getRegionCode();
        super.refresh();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.region_school_activity;
    }


    @Override
    protected AbstractAdapter getAdapter() {
        // Built once; the region code is captured here, so later region changes reach url()
        // through refresh() but not this adapter.
        if (adapter == null) {
            adapter = new YearsAdapter(getContext(), ChildApplication.education.getRegionCode());
        }
        return adapter;
    }

    @Override
    protected int getListId() {
        return R.id.list;
    }

    @Override
    protected long row() {
        return 1000;
    }

    @Override
    protected String url() {
        return "/school/years?region=" + regionCode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        PullToRefreshListView list = (PullToRefreshListView) v.findViewById(R.id.list);
        // Only pull-down is enabled, so the list never offers pull-up loading.
        list.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);

        LinearLayout search = (LinearLayout) v.findViewById(R.id.ll_search);
        final EditText textEdit = (EditText) v.findViewById(R.id.searchText);
        search.setVisibility(View.VISIBLE);
        final Button submit = (Button) v.findViewById(R.id.submitSearch);

        head = (RelativeLayout) v.findViewById(R.id.head);
        head.setVisibility(View.GONE);
        textEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The submit listener is installed only after the first text change, so until the
                // user types this code gives the button no listener; each later edit replaces it
                // with an equivalent one.
                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent();
                        // The keyword is URL-encoded as UTF-8, e.g. "a b" becomes "a+b"; if
                        // encoding threw, the "keyword" extra would simply be absent.
                        String s = textEdit.getText().toString();
                        try {
                            String ss = URLEncoder.encode(s, "UTF-8");
                            i.putExtra("keyword", ss);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // Read from the field at click time, so it carries the code stored by the
                        // latest refresh().
                        i.putExtra("regionCode", regionCode);
                        i.setClass(v.getContext(), SchoolActivity.class);
                        startActivity(i);
                    }
                });
            }
        });

        return v;
    }
}
