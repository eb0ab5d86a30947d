/*
 * Lists course resources and offers two filter panels: a grade list, and a panel that holds tag
 * chips and content-type buttons. Selections are written into the ResSearchWords singleton rather
 * than kept in fields. Tapping the mask closes the panels and calls refresh(), which reloads the
 * list and resets the grade list. onCreate builds the views and starts an asynchronous tag
 * request; only when it succeeds are the tag chips built, followed by the type buttons. If the tag
 * request fails, the type row never appears. onDestroy clears the search singleton and removes the
 * preference entries named by DownLoadList.
 */
package cn.com.minovio.child.module.school.source;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListActivity;
import cn.com.minovio.child.component.BaseTools;
import cn.com.minovio.child.module.school.source.adapter.ResGradSelectAdapter;
import cn.com.minovio.child.module.school.source.adapter.SchoolResDetailAdapter;
import cn.com.minovio.child.module.school.source.utils.DownLoadList;
import cn.com.minovio.child.module.school.source.utils.GradeModule;
import cn.com.minovio.child.module.school.source.utils.ResSearchWords;
import cn.com.minovio.child.module.school.source.utils.ResTagModule;
import cn.com.minovio.child.module.school.source.utils.ResUrlUtils;
import cn.com.minovio.child.util.JSONUtils;
import cn.com.minovio.child.widget.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CourceResDetailActivity extends RefreshableListActivity {
    private ListView listSearch;
    private ResGradSelectAdapter gradeAdapter;
    private TextView mTv_grade;
    private TextView mTv_type;
    private View mask;
    /**
     * One flag shared by both panels: it is true while either is open, so tapping either header
     * while a panel is open just closes everything.
     */
    private boolean isShow = false;
    private TextView right;
    /**
     * Index into listTagesView of the highlighted tag chip; 0 is the synthetic "all" entry.
     */
    private int num = 0;
    /**
     * Index into menuStr of the checked content-type button; it starts at 0, the "all" entry.
     */
    private int CurrentPos = 0;
    private LinearLayout searchFields;
    private LinearLayout mTypeSearch;
    private LinearLayout mLin_Grade;
    private LinearLayout mLin_Type;

    private FlowLayout mTagsLayout;
    private LinearLayout mLinMenu;

    private AbstractAdapter adapter;
    /**
     * One sixth of the window width; the type buttons are each laid out at this width minus 20.
     */
    private int mItemWidth;

    private List<View> listTagesView;
    private List<GradeModule> listGrades;
    private List<ResTagModule> listTags;

    /**
     * Maps each type menu label to the contentType filter value. The "all" label maps to null, so
     * no type filter applies, and the documents label maps to the comma-joined "pdf,xls,doc".
     */
    private static HashMap<String, String> contentTypeMap = new HashMap<String, String>();

    // menu map initialize
    static {
        contentTypeMap.put("全部", null);
        contentTypeMap.put("图片", "image");
        contentTypeMap.put("文档", "pdf,xls,doc");
        contentTypeMap.put("视频", "video");
        contentTypeMap.put("音频", "audio");
        contentTypeMap.put("压缩包", "zip");
        contentTypeMap.put("其他", "other");
    }

    /**
     * Display order of the type buttons. A button's tag is its index here, which is then looked up
     * in contentTypeMap, so every entry must be a key of that map.
     */
    private static String[] menuStr = new String[]{"全部", "文档", "图片", "视频", "音频", "压缩包", "其他"};

    /**
     * Runs the inherited reload first, then replaces the grade adapter's list with the one Helper
     * returns.
     */
    @Override
    public void refresh() {
        super.refresh();
        listGrades = new ArrayList<GradeModule>();
        listGrades = Helper.getGradeList();
        gradeAdapter.setList(listGrades);
    }

    /**
     * Copies the current grade and tag names from ResSearchWords into the two header labels. If a
     * panel is open, it also hides both panels, clears isShow and resets both arrows to point
     * down.
     */
    public void setDefaultView() {
        mTv_grade.setText(ResSearchWords.getInstance().getGradeName());
        mTv_type.setText(ResSearchWords.getInstance().getTagsName());
        if (isShow) {
            searchFields.setVisibility(View.GONE);
            mTypeSearch.setVisibility(View.GONE);
            isShow = false;
            Resources res = getResources();
            Drawable img = res.getDrawable(R.drawable.ic_arrow_down);
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            mTv_type.setCompoundDrawables(null, null, img, null);
            Drawable img1 = res.getDrawable(R.drawable.ic_arrow_down);
            img1.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            mTv_grade.setCompoundDrawables(null, null, img1, null);
        }
    }

    @Override
    protected String getTitleText() {
        return getIntent().getStringExtra("title");
    }

    @Override
    public boolean ifRefreshMore() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gradeAdapter = new ResGradSelectAdapter(getContext(), this);
        right = (TextView) findViewById(R.id.add);
        right.setText("已下载");
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.putExtra("type", "course");
                // Passes type "course" and the course id currently held in ResSearchWords to the
                // downloaded-resources screen.
                i.putExtra("courseId", ResSearchWords.getInstance().getCourseId());
                i.setClass(v.getContext(), DownLoadedActivity.class);
                startActivity(i);
            }
        });
        mLin_Grade = (LinearLayout) findViewById(R.id.lin_grade);
        mTv_grade = (TextView) findViewById(R.id.tv_grade);
        mLin_Type = (LinearLayout) findViewById(R.id.lin_type);
        mTv_type = (TextView) findViewById(R.id.tv_type);
        searchFields = (LinearLayout) findViewById(R.id.lin_search);
        listSearch = (ListView) findViewById(R.id.lv_search);
        listSearch.setAdapter(gradeAdapter);
        mTypeSearch = (LinearLayout) findViewById(R.id.lin_typesearch);
        mTagsLayout = (FlowLayout) findViewById(R.id.tags_layout);
        mask = findViewById(R.id.mask);
        mItemWidth = BaseTools.getWindowWidth(this) / 6;
        mLinMenu = (LinearLayout) findViewById(R.id.lin_title);
        // The tag request is asynchronous, so the tag chips and type buttons are added after
        // onCreate returns, and only if the request succeeds.
        getTagsList();
        setListeners();
    }

    /**
     * Fetches tag values using schoolId=0 and keyword "resource_attachment,tag".
     */
    private void getTagsList() {
        listTags = new ArrayList<ResTagModule>();
        HttpAsyncTask task = new HttpAsyncTask(this);
        task.setPath("/value/list?schoolId=0&keyword=resource_attachment,tag");
        task.get(new HttpAsyncTask.Callback() {
            @Override
            public void success(int statusCode, byte[] bs) {
                List<JSONullableObject> list = JSONUtils.nullableList(bs);

                // Builds n+1 entries for n returned objects. Index 0 is a synthetic "all" tag with
                // code "-1", and index i>0 takes object i-1; for example, three objects give tags
                // at indexes 0 to 3.
                for (int i = 0; i < list.size() + 1; i++) {
                    ResTagModule tagModule = new ResTagModule();
                    if (i == 0) {
                        tagModule.setTagCode("-1");
                        tagModule.setTagName("全部");
                    } else {
                        JSONullableObject object = list.get(i - 1);
                        tagModule.setTagCode(object.getString("code"));
                        tagModule.setTagName(object.getString("name"));
                    }
                    listTags.add(tagModule);
                }
                initTagsListView(listTags);
            }

            // Failure is ignored, which leaves listTags empty and builds neither the tag chips nor
            // the type row.
            @Override
            public void failure(int statusCode, byte[] bs) {
            }
        });

    }

    private void setListeners() {
        mLin_Grade.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (isShow) {

                    setDefaultView();

                } else {
                    Resources res = getResources();
                    Drawable img = res.getDrawable(R.drawable.ic_arrow_up);
                    img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                    mTv_grade.setCompoundDrawables(null, null, img, null);
                    searchFields.setVisibility(View.VISIBLE);

                    // This branch only runs when isShow is false, so the expression always sets it
                    // to true.
                    isShow = !isShow ? true : false;
                }

            }
        });
        mLin_Type.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (isShow) {
                    setDefaultView();

                } else {
                    Resources res = getResources();
                    Drawable img = res.getDrawable(R.drawable.ic_arrow_up);
                    img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                    mTv_type.setCompoundDrawables(null, null, img, null);
                    mTypeSearch.setVisibility(View.VISIBLE);

                    isShow = !isShow ? true : false;
                }
            }
        });
        // Tapping the grade panel's own background closes the panels without refreshing; only the
        // mask triggers refresh().
        searchFields.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                setDefaultView();
            }
        });

        mask.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                setDefaultView();
                refresh();
            }
        });

    }

    /**
     * Adds one TextView chip per tag to the flow layout, with 10 px margins on every side. Each
     * chip's tag holds its index, and the chip at index num starts highlighted. listTagesView
     * keeps the chips in that same order, so an index maps to both a view and a tag.
     */
    private void initTagsListView(final List<ResTagModule> listTags) {
        listTagesView = new ArrayList<View>();
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = 10;
        lp.rightMargin = 10;
        lp.topMargin = 10;
        lp.bottomMargin = 10;
        View.OnClickListener l = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int i = (Integer) v.getTag();
                //第一条设置为null，避免null为"null"

                if (i != num) {
                    TextView view = (TextView) listTagesView.get((Integer) v.getTag());
                    view.setTextColor(getResources().getColor(
                            R.color.blue_text_title));
                    TextView viewChecked = (TextView) listTagesView.get(num);
                    viewChecked.setTextColor(getResources().getColor(
                            R.color.text_dark));

                    // The synthetic entry stores null tags instead of its "-1" code, so choosing
                    // "all" sends no tag filter rather than the literal "-1".
                    if (i == 0) {
                        ResSearchWords.getInstance().setTags(null);
                        ResSearchWords.getInstance().setTagsName("全部");
                    } else {
                        ResTagModule module = listTags.get(i);
                        ResSearchWords.getInstance().setTags(module.getTagCode());
                        ResSearchWords.getInstance().setTagsName(module.getTagName());
                    }

                    num = i;
                }
            }
        };

        for (int i = 0; i < listTags.size(); i++) {
            ResTagModule module = listTags.get(i);
            TextView mRb = new TextView(this);
            mRb.setText(module.getTagName());
            mRb.setTextSize(14);
            mRb.setGravity(Gravity.CENTER);
            mRb.setTag(i);
            if (i == num) {
                mRb.setTextColor(getResources().getColor(
                        R.color.blue_text_title));
            } else {
                mRb.setTextColor(getResources().getColor(
                        R.color.text_dark));
            }
            mRb.setBackgroundResource(R.drawable.ic_white_checked);
            mRb.setOnClickListener(l);
            mTagsLayout.addView(mRb, lp);
            listTagesView.add(mRb);
        }

        setContentType();

    }

    /**
     * Adds one radio button per menuStr entry, each centered in its own RelativeLayout cell one
     * sixth of the window wide. The listener captures listView, so indexes stored in the button
     * tags refer to this list.
     */
    private void setContentType() {
        final List<RadioButton> listView = new ArrayList<RadioButton>();
        View.OnClickListener l = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unchecks and blackens the previous button, then checks and whitens the tapped
                // one. The button's label, via contentTypeMap, becomes the filter; for example,
                // tapping index 3, the video label, sets contentType to "video".
                int i = (Integer) v.getTag();
                listView.get(CurrentPos).setTextColor(getResources().getColor(R.color.black));
                listView.get(CurrentPos).setChecked(false);
                listView.get((Integer) v.getTag()).setTextColor(getResources().getColor(R.color.white));
                listView.get((Integer) v.getTag()).setChecked(true);
                CurrentPos = i;

                ResSearchWords.getInstance().setContentType(contentTypeMap.get(menuStr[i]));
            }
        };
        for (int i = 0; i < menuStr.length; i++) {
            RelativeLayout rl = new RelativeLayout(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mItemWidth - 20, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            RadioButton btn = new RadioButton(this);
            btn.setText(menuStr[i]);
            btn.setTextColor(getResources().getColor(R.color.text_dark));
            btn.setTextSize(12);
            btn.setBackgroundResource(R.drawable.education_new_item_selector);
            btn.setButtonDrawable(android.R.color.transparent);

            btn.setGravity(Gravity.CENTER);
            listView.add(btn);
            rl.addView(btn, params);
            mLinMenu.addView(rl, BaseTools.getWindowWidth(this) / 6, ViewGroup.LayoutParams.WRAP_CONTENT);
            btn.setOnClickListener(l);
            btn.setTag(i);

        }
        // Marks the button at CurrentPos, initially index 0, as selected when the row is first
        // built.
        listView.get(CurrentPos).setChecked(true);
        listView.get(CurrentPos).setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    protected AbstractAdapter getAdapter() {
        // Created lazily on first request and reused on every later call.
        if (adapter == null) {
            adapter = new SchoolResDetailAdapter(this, this);
            adapter.notifyDataSetChanged();
        }

        return adapter;
    }

    @Override
    protected int getListId() {
        return R.id.list;
    }

    @Override
    protected String url() {
     return  ResUrlUtils.getUrls("course");
    }

    @Override
    protected long row() {
        return 100;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_res_course_detail;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared search words so the next visit starts without this screen's filters.
        ResSearchWords.getInstance().destroy();
        SharedPreferences.Editor spEditor = Helper.getSharedPreferences(this).edit();
        SharedPreferences sp = Helper.getSharedPreferences(this);
        // DownLoadList holds a comma-separated list of resource ids. With a comma present, each id
        // is removed from preferences only if it has a stored value, so "12,15" removes keys "12"
        // and "15" where they exist. A single id is removed without that check.
        String resId = DownLoadList.getInstance().getDownloadRes();
        if (resId != null) {
            if (resId.contains(",")) {
                String[] str = resId.split(",");
                for (int i = 0; i < str.length; i++) {
                    if (sp.getString(str[i], null) != null) {
                        spEditor.remove(str[i]);
                        spEditor.commit();
                    }
                }
            } else {
                spEditor.remove(resId);
                spEditor.commit();
            }
        }

        // The download list is reset only after its ids have been used to clean preferences.
        DownLoadList.getInstance().destroy();


    }

}
