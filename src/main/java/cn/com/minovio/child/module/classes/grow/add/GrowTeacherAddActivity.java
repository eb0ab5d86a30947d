/*
 * Builds a form for a teacher to post a growth record to a class, with server-loaded tags, chosen
 * students, a time, images and a share flag, and posts it all to the grow endpoint. onCreate reads
 * the class id and the student count from the intent. init then binds the views and puts the
 * current time in the time label, and getTime parses that label into the time field. Finally
 * getTagsList fills the shared tag list asynchronously and hands it to showTags. Student picks and
 * image changes arrive through onActivityResult, which sets the ids, names, selectedNums and
 * file-list state that validate and submit read later.
 */
package cn.com.minovio.child.module.classes.grow.add;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.com.minovio.child.FormActivity;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.module.DeleteImageActivity;
import cn.com.minovio.child.module.ImageFileAdapter;
import cn.com.minovio.child.util.JSONUtils;
import cn.com.minovio.child.util.UIUtils;
import cn.com.minovio.child.widget.squarelayout.SquareGridView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 老师添加
 */

public class GrowTeacherAddActivity extends FormActivity {

    /**
     * Static, so every instance shares it. init replaces it with a new list before the tag request
     * adds entries. The tag grid adapter and getCode both read it, and each entry's checked flag
     * marks a selected tag.
     */
    private static List<GrowTagsInfo> tagsSelectedlist = null;
    private GridView addTags;
    /**
     * Result code set after a successful post so the calling screen knows to refresh its list.
     */
    private static final int REFRESH = 4;
    private EditText description;
    private SquareGridView gridImages;
    private ImageFileAdapter adapter;
    private TextView submit;
    private TextView share;
    private Date curDate;
    private TextView timeText;
    /**
     * Epoch milliseconds parsed from the time label by getTime; submit sends this field and does
     * not reread the label, so getTime must run after every label change.
     */
    long time;
    private String classesId;
    GrowTimePicker timePicker;
    final String DATEPICKER_TAG = "datepicker";
    /**
     * Share flag that the share button toggles between 0 and 1; it is sent as the weibo parameter.
     */
    int index = 0;
    /**
     * Student ids and names returned by the selection screen; both stay null until a selection
     * comes back.
     */
    private String ids, names;
    private TextView headTitle;
    /**
     * Total students in the class, taken from the nums extra; it is 0 when the extra is absent.
     */
    int allNums;
    /**
     * Number of students picked; when it equals allNums, submit sends empty student fields instead
     * of ids and names.
     */
    private int selectedNums;

    /**
     * Request code for the student picker; onActivityResult matches it through the literal 3.
     */
    private static final int SELECTCHILDREN = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        classesId = getIntent().getStringExtra("classesId");
        allNums = getIntent().getIntExtra("nums", 0);
        // init must run before getTime, because getTime reads the label that init fills with the
        // current time.
        init();
        getTime();
        setListeners();
        getTagsList();
    }

    private void init() {

        headTitle = (TextView) findViewById(R.id.head_title);

        // Shows picked/total students, starting at 0 picked; onActivityResult rewrites it with the
        // returned count.
        headTitle.setText("点击添加给谁（0/" + allNums + "）");

        addTags = (GridView) findViewById(R.id.add_tags);
        addTags.setSelector(new ColorDrawable(Color.TRANSPARENT));
        description = (EditText) findViewById(R.id.description);
        description.setHint(R.string.grow_class_add_hint);
        gridImages = (SquareGridView) findViewById(R.id.grid_images);
        share = (TextView) findViewById(R.id.share);


        timeText = (TextView) findViewById(R.id.time);
        // A new list on each creation, so tags fetched by an earlier instance are not appended to.
        tagsSelectedlist = new ArrayList<GrowTagsInfo>();
        adapter = new ImageFileAdapter(this, R.layout.weibo_pic_list);
        adapter.setShowOriginal(false);
        gridImages.setAdapter(adapter);
        submit = (TextView) findViewById(R.id.submit);
        submit.setVisibility(View.VISIBLE);
        String data = getTimeNow();
        timeText.setText(data);


    }

    /**
     * Requests the tag values for school 0 and keyword grow,label. Each JSON entry becomes an
     * unchecked tag, with code as its id and name as its title, and the grid is bound once all are
     * added.
     */
    private void getTagsList() {
        HttpAsyncTask task = new HttpAsyncTask(this);
        task.setPath("/value/list");
        task.addParameter("schoolId", "0");
        task.addParameter("keyword", "grow,label");
        task.get(new HttpAsyncTask.Callback() {

            @Override
            public void success(int statusCode, byte[] responseBody) {

                List<JSONullableObject> list = JSONUtils.nullableList(responseBody);
                for (int i = 0; i < list.size(); i++) {
                    JSONullableObject obj = list.get(i);
                    GrowTagsInfo info = new GrowTagsInfo();
                    info.setId(obj.getString("code"));
                    info.setTitle(obj.getString("name"));
                    info.setIsched(false);
                    tagsSelectedlist.add(info);
                }
                showTags();
            }

            @Override
            public void failure(int statusCode, byte[] errorResponse) {
                // On a failed tag load, the submit button is made clickable again and a toast is
                // shown.
                submit.setClickable(true);
                Toast.makeText(GrowTeacherAddActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
            }

        });


    }

    private void setListeners() {
        submit.setOnClickListener(this);
        timeText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showTime();
            }
        });

        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap flips the flag and swaps the background, so the button's look tracks
                // the value that will be sent.
                if (index == 0) {
                    index = 1;
                    share.setBackgroundResource(R.drawable.textview_break_true);
                } else {
                    index = 0;
                    share.setBackgroundResource(R.drawable.textview_break);
                }
            }
        });

        headTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent i = new Intent(GrowTeacherAddActivity.this, GrowSelecteStudents.class);
                // The result returns through onActivityResult with request code 3 and carries ids,
                // names and selectedNums.
                startActivityForResult(i, SELECTCHILDREN);
            }
        });


    }

    private void showTags() {
        final GrowAddTagsAddAdapter adapter = new GrowAddTagsAddAdapter(this, tagsSelectedlist);
        addTags.setAdapter(adapter);
        addTags.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap flips that tag's checked flag in the shared list and redraws the grid;
                // getCode collects the checked tags at submit time.
                tagsSelectedlist.get(position).setIsched(!tagsSelectedlist.get(position).isIsched());
                adapter.notifyDataSetChanged();

            }

        });


    }

    // 返回选中标签的编号，以逗号分隔
    private String getCode() {
        // Appends each checked id followed by a comma, so checked ids 3 and 7 give "3,7," with a
        // trailing comma, and no checked tag gives an empty string.
        String lable = "";
        for (int i = 0; i < tagsSelectedlist.size(); i++) {
            if (tagsSelectedlist.get(i).isIsched()) {
                lable = lable + tagsSelectedlist.get(i).getId() + ",";
            }
        }
        return lable;
    }

    @SuppressLint("SimpleDateFormat")
    public long getTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String aa = timeText.getText().toString();
        try {
            // On a ParseException the stack trace is printed and time keeps its previous value.
            time = sdf.parse(aa).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // For a future time, the label is reset to now and reparsed by a recursive call, so the
        // field holds the current moment, but this call still returns 0.
        if (time > System.currentTimeMillis()) {
            String data = getTimeNow();
            timeText.setText(data);
            Toast.makeText(GrowTeacherAddActivity.this, "日期超出可选范围，已自动设置为当前日期", Toast.LENGTH_SHORT).show();
            getTime();
            return 0;
        }
        return time;
    }

    @Override
    public void submit() {

        // 上传数据到网络如果成功接收，失败不接受
        HttpAsyncTask task = new HttpAsyncTask(this);
        task.setPath("/grow");
        // Student lists are sent only for a partial pick; when every student is picked, both
        // fields go out empty.
        if (selectedNums != allNums) {
            task.addParameter("studentIds", ids);
            task.addParameter("studentNames", names);
        } else {
            task.addParameter("studentIds", "");
            task.addParameter("studentNames", "");
        }
        task.addParameter("classesId", classesId);
        // The adapter's current file list, which onActivityResult appends to or replaces.
        task.addParameter("image", adapter.getFileList());
        task.addParameter("summary", "0");
        task.addParameter("label", getCode());
        task.addParameter("time", time + "");
        task.addParameter("weibo", index + "");
        task.addParameter("description", description.getText().toString());
        task.post(new HttpAsyncTask.Callback() {

            @Override
            public void success(int statusCode, byte[] responseBody) {
                // The result code reaches the caller as the activity closes.
                setResult(REFRESH);// 通知列表界面进行刷新
                finish();
            }

            @Override
            public void failure(int statusCode, byte[] errorResponse) {
                showToast("发送失败");
                // Re-enables the button so the user can send again after a failed post.
                submit.setClickable(true);
            }

        });

    }

    @Override
    protected String getTitleText() {
        return "";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.grow_add_activity;
    }

    @SuppressLint("SimpleDateFormat")
    private String getTimeNow() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
        curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
        return str;
    }

    @Override
    protected boolean validate() {
        // The checks run in order, and only the first one that fails reports. With 0 students and
        // nothing picked, selectedNums equals allNums, so the id check is skipped and the
        // empty-class message shows. With 30 students and none picked, ids is still null, so the
        // pick-students toast shows.
        if (TextUtils.isEmpty(description.getText().toString())) {
            description.setError(getString(R.string.error_field_required));
        } else if (selectedNums != allNums && TextUtils.isEmpty(ids)) {

            showToast("请先选择要发送的学生");

        }else if(allNums==0){
            showToast("没有发送的对象，请查看班级是否有学生");
        }else {
            return true;
        }
        return false;
    }

    /**
     * 显示时间选择器
     */
    @SuppressLint("InflateParams")
    public void showTime() {
        View timepickerview = LayoutInflater.from(GrowTeacherAddActivity.this).inflate(R.layout.date_time_picker, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final DatePicker datePicker = (DatePicker) timepickerview.findViewById(R.id.date_picker);
        final TimePicker timePicker = (TimePicker) timepickerview.findViewById(R.id.time_picker);
        builder.setView(timepickerview);

        // Both pickers start at the current date and time.
        Calendar cal = Calendar.getInstance(Locale.CHINA);
        cal.setTimeInMillis(System.currentTimeMillis());
        datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);

        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));

        builder.setTitle("选取时间");
        builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String minute;
                // The minute is zero-padded, so 5 becomes "05", while the hour is appended
                // unpadded, giving "9:05" for 9:05.
                if (timePicker.getCurrentMinute() < 10) {
                    minute = "" + 0 + timePicker.getCurrentMinute();
                } else {
                    minute = "" + timePicker.getCurrentMinute();
                }
                StringBuffer sb = new StringBuffer();
                // 1 is added to the month because DatePicker months count from 0.
                sb.append(String.format("%d-%02d-%02d", datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
                sb.append(" ");
                sb.append(timePicker.getCurrentHour()).append(":").append(minute);

                timeText.setText(sb);
                // Reparsing updates the time field and pulls a future pick back to now.
                getTime();
                dialog.cancel();
            }
        });
        builder.setNegativeButton("取  消", null);
        Dialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Image picker result: the returned files are added to the adapter's existing list, and
        // the grid height is recomputed from its children.
        if (requestCode == 1 && resultCode == 1) {
            List<File> fileList = (List<File>) data.getSerializableExtra("fileList");
            if (fileList != null) {
                adapter.getFileList().addAll(fileList);
                adapter.notifyDataSetChanged();
                UIUtils.setGridViewHeightBasedOnChildren(gridImages, 3);
            }
        } else if (requestCode == 3 && data != null) {
            ids = data.getStringExtra("ids");
            names = data.getStringExtra("names");
            selectedNums = data.getIntExtra("selectedNums", 0);
            headTitle.setText("点击添加给谁（" + selectedNums + "/" + allNums + "）");

        }
        // After a delete change, the returned list replaces the adapter's list. If the extra is
        // null, the old list stays, but the grid height is still recomputed.
        if (requestCode == 1 && resultCode == DeleteImageActivity.RESULT_CODE_DELETE_CHANGED) {
            List<File> fileList = new ArrayList<File>();
            fileList = (List<File>) data.getSerializableExtra("fileList");
            if (fileList != null) {
                adapter.setFileList(fileList);
            }
            UIUtils.setGridViewHeightBasedOnChildren(gridImages, 3);
            adapter.notifyDataSetChanged();
        }

    }

}
