/*
 * Lists schools that match the search parameters carried in the intent. refresh copies the years,
 * regionCode, keyword, global and type extras into fields, using "" for any that are missing, and
 * then calls the base refresh. url() builds the "/school" query from four of these fields. The
 * search box restarts this activity with a new URL-encoded keyword and the same region, then
 * finishes the current instance.
 */
package cn.com.minovio.child.module.education.school;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListActivity;
import cn.com.minovio.child.util.URLUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SchoolActivity extends RefreshableListActivity {

    private SchoolAdapter adapter;
    private String years;
    private String keyword;
    private String regionCode;
    private String global;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final LinearLayout search= (LinearLayout) findViewById(R.id.ll_search);
        final EditText textEdit= (EditText) findViewById(R.id.searchText);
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
                // As on the region screen, the submit listener is attached only after the first
                // text change.
                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i= new Intent();
                        String s=textEdit.getText().toString();
                        try {
                            String ss= URLEncoder.encode(s,"UTF-8");
                            i.putExtra("keyword",ss);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // Depends on refresh having run, which leaves type as "" rather than null
                        // when the extra is absent.
                        if(type.equals("city")){
                            // A city search sends global "false" and no years. Any other search
                            // forwards years and omits global, which the new instance then reads
                            // as "".
                            i.putExtra("global","false");
                        }else {
                            i.putExtra("years",years);
                        }

                        i.putExtra("regionCode",regionCode);
                        i.setClass(SchoolActivity.this,SchoolActivity.class);
                        SchoolActivity.this.startActivity(i);
                        // Finishing here means going back from the new results skips the previous
                        // search.
                        SchoolActivity.this.finish();
                    }
                });
            }
        });
    }

    @Override
    public void refresh() {
        // Each missing extra becomes "", so url() is given empty strings instead of null.
        if(getIntent().getStringExtra("years")!=null){
            years=getIntent().getStringExtra("years");
        }else{
            years="";
        }
        if(getIntent().getStringExtra("regionCode")!=null){
            regionCode=getIntent().getStringExtra("regionCode");
        }else{
            regionCode="";
        }
        if(getIntent().getStringExtra("keyword")!=null){
            keyword=getIntent().getStringExtra("keyword");
        }else{
            keyword="";
        }
        if(getIntent().getStringExtra("global")!=null){
            global=getIntent().getStringExtra("global");
        }else{
            global="";
        }
        if(getIntent().getStringExtra("type")!=null){
            type=getIntent().getStringExtra("type");
        }else{
            type="";
        }
        // The fields are filled before super.refresh(), so url() sees this intent's values if the
        // base class builds its request there.
        super.refresh();
    }

    @Override
    protected String getTitleText() {
        if (getIntent().getStringExtra("name")!=null){
            return getIntent().getStringExtra("name");
        }else {
            return null;
        }
    }

    protected int getLayoutId() {
        return R.layout.region_school_activity;
    }

    @Override
    protected AbstractAdapter getAdapter() {
        if(adapter==null)
            adapter=new SchoolAdapter(this);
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
        // The regionCode field is sent under the name "region", and type is not sent. With keyword
        // "abc", region "510104", and empty years and global, the call is
        // URLUtils.url("/school","keyword","abc","region","510104","years","","global","").
        return URLUtils.url("/school","keyword",keyword,"region",regionCode,"years",years,"global",global);
    }
}
