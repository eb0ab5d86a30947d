/*
 * Lets the user browse the regions one level below the stored education region, and search schools
 * by keyword. refresh first runs setActivity, which classifies the stored region code by its
 * trailing zeros. It then either sets level and name, opens another RegionActivity, or opens
 * YearsActivity and finishes this one. After that the base refresh loads getUrl, and ok splits the
 * returned regions between a list and a three-column grid by numeric code. The search button opens
 * SchoolActivity with the URL-encoded keyword, global "true" and type "city".
 */
package cn.com.minovio.child.module.education.school;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.util.JSONUtils;
import cn.com.minovio.child.util.UIUtils;
import cn.com.minovio.child.util.URLUtils;

import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RegionActivity extends RefreshableActivity {

    /**
     * Chooses the title in getTitleId. It is assigned only in the first and third branches of
     * setActivity.
     */
    private int level;
    private RegionListAdapter listAdapter;
    private RegionGridAdapter gridAdapter;
    private ListView list;
    private GridView gridView;
    private Context context;
    /**
     * The adapters are given this field's value when they are built in onCreate. A later
     * assignment in setActivity does not change the reference they already received.
     */
    private String name;
    private String code;

    public void refresh() {
        // setActivity runs before the base refresh, so any redirect is started, and level and name
        // are assigned, before the base class continues.
        setActivity();
        super.refresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records the analytics event "edc_1" on every resume.
        MobclickAgent.onEvent(this, "edc_1");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getContext();
        listAdapter = new RegionListAdapter(context,name);
        gridAdapter = new RegionGridAdapter(context,name);
        list = (ListView) findViewById(R.id.list);
        gridView = (GridView) findViewById(R.id.grid_list);
        list.setAdapter(listAdapter);
        gridView.setAdapter(gridAdapter);
        final LinearLayout search= (LinearLayout) findViewById(R.id.ll_search);
        final EditText textEdit= (EditText) findViewById(R.id.searchText);
        textEdit.setText("");
        search.setVisibility(View.VISIBLE);
        final Button submit= (Button)findViewById(R.id.submitSearch);
        textEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The click listener is attached only after the text first changes, and each
                // further edit replaces it with an equivalent one. Until the first edit, this code
                // sets no listener on submit.
                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i= new Intent();
                        String s=textEdit.getText().toString();
                        try {
                            // UTF-8 is a charset every Java platform must support, so the catch is
                            // not expected to run. If it did, the keyword extra would be absent.
                            String ss= URLEncoder.encode(s,"UTF-8");
                            i.putExtra("keyword",ss);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // The box is cleared after its text has been read, so returning to this
                        // screen shows an empty search field.
                        textEdit.setText("");
                        i.putExtra("global","true");
                        i.putExtra("type","city");
                        i.putExtra("regionCode",ChildApplication.education.getRegionCode());
                        i.setClass(RegionActivity.this,SchoolActivity.class);
                        RegionActivity.this.startActivity(i);
                    }
                });
            }
        });
    }

    protected int getLayoutId() {
        return R.layout.region_activity;
    }

    @Override
    protected int getTitleId() {
        // Level 1 gives the province title, 2 the city title, 3 the county title, and any other
        // value the introduction title.
        return  level == 1 ? R.string.news_summary_province : (
                level == 2 ? R.string.news_summary_city : (
                        level == 3 ? R.string.news_summary_county : R.string.news_introduce) );
    }

    @Override
    protected String getUrl() {
        // Requests the children of the stored region. For a stored level of 2, the query asks for
        // level 3 with the stored code.
        return URLUtils.url(ChildApplication.education.getEducationRestUrl()+"/region","level",""+(ChildApplication.education.getRegionLevel()+1),
                "code",ChildApplication.education.getRegionCode());
    }

    @Override
    public void ok(byte[] bytes, boolean more) {
        List<JSONullableObject> listAll = JSONUtils.nullableList(bytes);
        List<JSONullableObject> listList=new ArrayList<JSONullableObject>();
        List<JSONullableObject> gridList=new ArrayList<JSONullableObject>();
        for (JSONullableObject region : listAll) {
                if(region!=null){
                    // Codes of 510195 and above go to the list, smaller codes go to the grid, and
                    // null entries are skipped. For example, "510104" lands in the grid and
                    // "510700" in the list. A non-numeric code makes parseInt throw
                    // NumberFormatException.
                    if(Integer.parseInt(region.getString("code"))>=510195){
                        listList.add(region);
                    }
                    if(Integer.parseInt(region.getString("code"))<510195){
                        gridList.add(region);
                    }
                }
        }
        // Each adapter is updated only when its part is non-empty, so an empty part leaves the
        // rows it showed before.
        if(listList.size()>0) {
            listAdapter.setList(listList);
            UIUtils.setListViewHeightBasedOnChildren(list);
        }
        if(gridList.size()>0) {
            gridAdapter.setList(gridList);

            // The 3 passed here is used as the grid's column count when its height is computed.
            UIUtils.setGridViewHeightBasedOnChildren(gridView, 3);
        }
    }
    private void setActivity(){
        //根据地区代码末尾的"00"判断地区类型
        int type=0;
        String code=ChildApplication.education.getRegionCode();
        // A stored code shorter than four characters makes substring throw
        // StringIndexOutOfBoundsException.
        String lastFour=code.substring(code.length() - 4, code.length());
        String lastTwo=code.substring(code.length()-2,code.length());
        if(!lastTwo.equals("00")&&lastFour.equals("0000")){
            type=1;
        }else if(lastTwo.equals("00")&&!lastFour.equals("0000")){
            type=2;
        }else if(!lastTwo.equals("00")&&!lastFour.equals("0000")){
            type=3;
        }
        Intent i=new Intent();
        switch (type){
            case 0:
                // Takes the level from the "level" extra, defaulting to 1.
                level = getIntent().getIntExtra("level", 1);
                String code1 = getIntent().getStringExtra("regionCode");
                break;
            case 1:
                i.putExtra("regionCode",ChildApplication.education.getRegionCode());
                i.putExtra("name",ChildApplication.education.getRegionName());
                i.setClass(RegionActivity.this,RegionActivity.class);
                startActivity(i);
                break;
            case 2:
                // Shows the level below the stored region and keeps its name for the adapters.
                level = ChildApplication.education.getRegionLevel()+1;
                String code2 =ChildApplication.education.getRegionCode();
                name=ChildApplication.education.getRegionName();
                break;
            case 3:
                i.putExtra("regionCode",ChildApplication.education.getRegionCode());
                i.putExtra("name","学校简介");
                i.setClass(RegionActivity.this, YearsActivity.class);
                startActivity(i);
                // This screen finishes after starting YearsActivity, so going back from there
                // skips it.
                finish();
                break;
        }
    }
}
