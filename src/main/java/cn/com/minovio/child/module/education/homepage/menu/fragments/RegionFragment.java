/*
 * Shows the child regions of the current region in two views and offers a global school search.
 * getUrl() asks the region endpoint for entries one level below the current region, and ok()
 * splits the reply by numeric code: codes below 510195 fill a three-column grid and the rest fill
 * a list, each resized to fit its rows. refresh() runs the base refresh and then setActivity(),
 * which classifies the current code by its trailing digits and either updates fields or starts
 * YearsActivity. Region state is shared through ChildApplication.education and the CommonUtils
 * singleton.
 */
package cn.com.minovio.child.module.education.homepage.menu.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableFragment;
import cn.com.minovio.child.module.education.homepage.menu.fragments.utils.CommonUtils;
import cn.com.minovio.child.module.education.school.RegionGridAdapter;
import cn.com.minovio.child.module.education.school.RegionListAdapter;
import cn.com.minovio.child.module.education.school.SchoolActivity;
import cn.com.minovio.child.module.education.school.YearsActivity;
import cn.com.minovio.child.util.JSONUtils;
import cn.com.minovio.child.util.UIUtils;
import cn.com.minovio.child.util.URLUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RegionFragment extends RefreshableFragment {

    private RegionGridAdapter gridAdapter;

    private RegionListAdapter listAdapter;

    private ListView list;

    private GridView gridView;

    /**
     * Written by getTitleId() and by setActivity().
     */
    private int level;

    private Context context;

    private String code;

    /**
     * Set only by setActivity() case 2; the adapters receive whatever this holds when onCreateView
     * runs, which is null before then.
     */
    private String name;

    private RelativeLayout head;

    private View v;

    @Override
    public void refresh() {

        super.refresh();
        // Runs after the base refresh, so the classification uses the region code as it stands
        // once that refresh has run.
        setActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v1 = super.onCreateView(inflater, container, savedInstanceState);
        // Kept so setActivity() can reach a Context for starting YearsActivity; that branch needs
        // onCreateView to have run first.
        v = v1;
        head = (RelativeLayout) v.findViewById(R.id.head);
        head.setVisibility(View.GONE);
        context = getContext();
        listAdapter = new RegionListAdapter(context, name);
        gridAdapter = new RegionGridAdapter(context, name);
        list = (ListView) v1.findViewById(R.id.list);
        gridView = (GridView) v1.findViewById(R.id.grid_list);
        list.setAdapter(listAdapter);
        gridView.setAdapter(gridAdapter);

        final LinearLayout search = (LinearLayout) v1.findViewById(R.id.ll_search);
        final EditText textEdit = (EditText) v1.findViewById(R.id.searchText);
        // Cleared on each view creation so a new view starts with an empty search field.
        textEdit.setText("");
        search.setVisibility(View.VISIBLE);

        final Button submit = (Button) v1.findViewById(R.id.submitSearch);
        textEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent();
                        String s = textEdit.getText().toString();
                        try {
                            String ss = URLEncoder.encode(s, "UTF-8");
                            i.putExtra("keyword", ss);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // Clearing the text fires afterTextChanged again, which installs a fresh
                        // listener of the same kind.
                        textEdit.setText("");
                        // Marks the search as global with type "city" for SchoolActivity to read,
                        // and passes the region code current at click time.
                        i.putExtra("global", "true");
                        i.putExtra("type", "city");
                        i.putExtra("regionCode", ChildApplication.education.getRegionCode());
                        i.setClass(v.getContext(), SchoolActivity.class);
                        startActivity(i);
                    }
                });
            }
        });
        return v1;
    }
    @Override
    protected int getLayoutId() {
        return R.layout.region_activity;
    }

    @Override
    protected int getTitleId() {
        // Besides choosing the title, this stores the level in the field: 1 gives the province
        // title, 2 city, 3 county, and any other value the introduction title.
        level = CommonUtils.getInstance().getLevel();
        return level == 1?R.string.news_summary_province:
                level == 2?R.string.news_summary_city:
                        level==3?R.string.news_summary_county:R.string.news_introduce;
    }

    @Override
    protected String getUrl() {
        // Requests the level below the current one, e.g. region level 2 sends level "3"; the
        // empty-string prefix turns the sum into text.
        return URLUtils.url(ChildApplication.education.getEducationRestUrl()+"/region",
                "level", "" + (ChildApplication.education.getRegionLevel()+1),
                "code", ChildApplication.education.getRegionCode());
    }

    @Override
    public void ok(byte[] bs, boolean more) {
        // Null entries in the parsed list are skipped below.
        List<JSONullableObject> listAll = JSONUtils.nullableList(bs);
        List<JSONullableObject> listList = new ArrayList<JSONullableObject>();
        List<JSONullableObject> gridList = new ArrayList<JSONullableObject>();

        for(JSONullableObject entity : listAll){
            if(entity != null){
                // The same code is parsed twice; e.g. 510195 goes to the list and 510194 to the
                // grid. A code that is not a decimal integer makes parseInt throw, ending the
                // whole pass.
                if(Integer.parseInt(entity.getString("code")) >= 510195){
                    listList.add(entity);
                }
                if(Integer.parseInt(entity.getString("code")) < 510195){
                    gridList.add(entity);
                }
            }
        }
        // An empty partition leaves that adapter's earlier contents and the view's height
        // unchanged.
        if(listList.size() > 0){
            listAdapter.setList(listList);
            UIUtils.setListViewHeightBasedOnChildren(list);
        }
        if(gridList.size() > 0){
            gridAdapter.setList(gridList);
            // Height is computed for 3 columns, which must match the grid's column count for rows
            // to fit.
            UIUtils.setGridViewHeightBasedOnChildren(gridView, 3);
        }

    }

    private void setActivity(){
        int type = 0;
        String code = ChildApplication.education.getRegionCode();
        // Requires a code of at least four characters, otherwise substring throws.
        String lastFour = code.substring(code.length() - 4, code.length());
        String lastTwo = code.substring(code.length() - 2, code.length());
        // Examples: "120000" matches none of the tests and stays type 0; "120100" ends in "00" but
        // not "0000", giving type 2; "120105" gives type 3.
        if(!lastTwo.equals("00") && lastFour.equals("0000")){
            type = 1;
        } else if(lastTwo.equals("00") && !lastFour.equals("0000")){
            type = 2;
        } else if(!lastTwo.equals("00") && !lastFour.equals("0000")){
            type = 3;
        }
        Intent i = new Intent();
        switch(type){
            case 0:
                // Type 0 takes the level and code from the CommonUtils singleton.
                level = CommonUtils.getInstance().getLevel();
                code = CommonUtils.getInstance().getRegionCode();
                break;
            case 1:
                CommonUtils.getInstance().setCode(ChildApplication.education.getRegionCode());
                CommonUtils.getInstance().setName(ChildApplication.education.getRegionName());
                refresh();
                break;
            case 2:
                // Type 2 stores the level below the current region and the region's name for later
                // use.
                level = ChildApplication.education.getRegionLevel()+1;
                code = ChildApplication.education.getRegionCode();
                name = ChildApplication.education.getRegionName();
                break;
            case 3:
                // Type 3 leaves this screen for YearsActivity with the region code and a fixed
                // title.
                i.putExtra("regionCode", ChildApplication.education.getRegionCode());
                i.putExtra("name", "学校简介");
                i.setClass(v.getContext(), YearsActivity.class);
                startActivity(i);
                break;
            default:
        }
    }
}
