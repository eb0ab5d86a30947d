/*
 * Shows one child's profile (photo, name, class, school, birthday, gender and the viewer's
 * relationship) as the header of a parents list, and lets the user edit those fields. The child's
 * data arrives as a JSON string in the launching intent's "object" extra, while the
 * refreshable-list base loads the list from the /parents URL and hands the response to ok(), which
 * then fills the header and sets up the chat toggle. Each edit opens a dialog or a capture screen
 * and sends an HttpAsyncTask request; successful avatar, birthday and gender saves update the
 * views in place and set modifyList, which makes onDestroy post a refresh event for the kids list.
 * Teachers get the parents list, the add button and the chat toggle, while parents get an empty
 * list and a relationship row.
 */
package cn.com.minovio.child.module.user.mykids;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.component.CaptureImageActivity;
import cn.com.minovio.child.education.OfficialEducation;
import cn.com.minovio.child.module.user.addparents.AddParentsActivity;
import cn.com.minovio.child.util.UIUtils;
import cn.com.minovio.child.util.URLUtils;
import cn.com.minovio.child.widget.circleimage.CircleImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 孩子信息主界面
 */
@SuppressLint("NewApi")
public class KidsInfoActivity extends RefreshableListActivity {

    /**
     * Id of the child shown, read from the "id" intent extra in onResume (0 if absent); the
     * relation, chat, upload, modify and add-parents requests embed it in their paths.
     */
    private long studentId;
    //孩子的姓名
    private TextView name;
    //班级名称
    private TextView className;
    //学校名称
    private TextView schoolName;
    //孩子生日
    private TextView date;
    //孩子的性别
    private TextView gender;
    //和孩子的关系
    private TextView relate;
    //添加家长
    private TextView add;
    //提示文字
    private TextView alertText;
    /**
     * Round avatar in the header; tapping it starts photo capture, and a successful upload redraws
     * it from the local file.
     */
    private CircleImageView image;
    /**
     * Rows whose taps open the gender, birthday and relationship dialogs; their listeners are
     * attached in getStudentInfo once the child JSON is parsed.
     */
    private LinearLayout linGender, linDate, linRelation;
    //与孩子的关系 一般是用于在家长本人手机上进行设置
    private TextView relation;
    
    /**
     * Made visible only for teachers and hidden for parents in onCreate.
     */
    private TextView cutLine;
    
    /**
     * Set after a successful avatar, birthday or gender save so onDestroy tells the kids list to
     * reload; relationship changes do not set it.
     */
    private boolean modifyList = false;
    /**
     * Chat-enabled state, copied from the "chatEnable" extra (default true) on each ok() call.
     */
    private boolean isAble=true;
    /**
     * Relationship label fetched for a parent; it stays empty for teachers or when the fetch
     * fails, and empty shows the "not set" text.
     */
    private String typeName="";
    /**
     * Chat toggle: its checked state is the chat-enabled flag and its text names the action a tap
     * would take.
     */
    private CheckBox Switch;
    
    /**
     * Width and height passed to the capture screen as the "w" and "h" extras.
     */
    private static final int PERSON_IMAGE_W = 800;
    private static final int PERSON_IMAGE_H = 800;
    /**
     * IMAGE through ADD_PARENTS are ClickListener types, while CAPTURE_STUDENT is the activity
     * request code; RELATION and CAPTURE_STUDENT share the value 3 but are tested in different
     * switches.
     */
    private static final int IMAGE = 0, DATE = 1, GENDER = 2, RELATION = 3, CAPTURE_STUDENT = 3, ADD_PARENTS = 4;
    /**
     * Maps a relationship label to the numeric code sent in the update path, e.g. 妈妈 gives 2;
     * static, filled once when the class loads.
     */
    private static HashMap<String,Integer> codeMap=new HashMap<>();
    /**
     * First file returned by the capture screen, kept in a field so the upload callback can
     * display it after success.
     */
    private File file=null;
    /**
     * List with pulling disabled; the student header and a footer hint are added to its inner
     * ListView.
     */
    private PullToRefreshListView List;
    /**
     * Created once by getAdapter from the "id" extra and reused afterwards.
     */
    private StudentParentsAdapter adapter;
    
    
    static{
        codeMap.put("爸爸", 1);
        codeMap.put("妈妈", 2);
        codeMap.put("爷爷", 3);
        codeMap.put("奶奶", 4);
        codeMap.put("家长", 5);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume so later requests use the id carried by the current intent.
        studentId = super.getIntent().getLongExtra("id", 0);
    }

    /**
     * Reloads the list whenever an event with this tag is posted; the boolean payload is ignored.
     */
    @Subscriber(tag = "cn.com.minovio.child.module.user.mykids.refresh")
    public void Refresh(boolean object) {
    	refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A refresh is announced only when a save succeeded, so the kids list reloads only when
        // something changed.
        if (modifyList) {
            EventBus.getDefault().post(true, "cn.com.minovio.child.module.user.mykids.kids_list_refresh");
        }
        // Pairs with the register call in onCreate so no further events reach this activity after
        // it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_kid_info;
    }

    @Override
    protected AbstractAdapter getAdapter() {
        if(adapter==null){
            adapter = new StudentParentsAdapter(this, super.getIntent().getLongExtra("id", 0));
        }
         return adapter;
    }

    @Override
    protected int getListId() {
        return R.id.list;
    }
    
	@Override
	public boolean isData() {
		return Session.getInstance().isTeacher();
	}
	
	@Override
	protected String url() {
		// Parents list for this child, with the id passed as the studentId query parameter.
		return URLUtils.url("/parents", 
				"studentId", getIntent().getLongExtra("id", 0) + "");
	}
	
	@Override
	public void refresh() {
		super.refresh();
	}
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here so refresh events reach this screen while it exists; unregistered in
        // onDestroy.
        EventBus.getDefault().register(this);
        add = (TextView) findViewById(R.id.add);
        add.setText("添加家长");
        // The add-parents button is made visible only for teachers; otherwise it keeps the
        // visibility from the layout.
        if(Session.getInstance().isTeacher()){
            add.setVisibility(View.VISIBLE);
        }
        List = (PullToRefreshListView) findViewById(R.id.list);
        // Pulling is disabled, so the list reloads through refresh() calls such as the EventBus
        // handler.
        List.setMode(PullToRefreshBase.Mode.DISABLED);
        Switch=(CheckBox) findViewById(R.id.btn_switch);
        
        // Inflated without a parent and added below as the list header, so the profile scrolls
        // together with the parents list.
        View studentView = super.getLayoutInflater().inflate(R.layout.include_student_info, null);
        image = (CircleImageView) studentView.findViewById(R.id.image);
        name = (TextView) studentView.findViewById(R.id.name);
        className = (TextView) studentView.findViewById(R.id.classesName);
        schoolName = (TextView) studentView.findViewById(R.id.schoolName);
        linDate = (LinearLayout) studentView.findViewById(R.id.lin_date);
        date = (TextView) studentView.findViewById(R.id.date);
        linGender = (LinearLayout) studentView.findViewById(R.id.lin_gender);
        gender = (TextView) studentView.findViewById(R.id.gender);
        relate = (TextView) studentView.findViewById(R.id.relate);
        relation = (TextView) studentView.findViewById(R.id.relationship);
        linRelation = (LinearLayout) studentView.findViewById(R.id.lin_relation);
        cutLine = (TextView) studentView.findViewById(R.id.cut_line);
        
        alertText= (TextView) studentView.findViewById(R.id.alert_text);
        // Teachers see a divider and the "parents list" caption; parents instead see the
        // relationship row and a prompt to set it.
        if(Session.getInstance().isTeacher()){
        	linRelation.setVisibility(View.GONE);
        	cutLine.setVisibility(View.VISIBLE);
        	alertText.setText("家长列表");
        }else{
        	linRelation.setVisibility(View.VISIBLE);
        	cutLine.setVisibility(View.GONE);
        	alertText.setText("请设置您和孩子的关系\n设置完成后将显示在班级微博中");
        }
        // Footer hint about long-press deletion, added below the list for every role.
        TextView lint=new TextView(this);
        lint.setText("家长列表长按可以删除对应家长");
        lint.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        lint.setPadding(0, 4, 0, 4);
        lint.setTextColor(getResources().getColor(R.color.text_gray));
        List.getRefreshableView().addHeaderView(studentView);
        List.getRefreshableView().addFooterView(lint);
    
        image.setOnClickListener(new ClickListener(IMAGE, null));
        add.setOnClickListener(new ClickListener(ADD_PARENTS, null));
    }
	@Override
	protected void ok(byte[] body, boolean error) {
        // A parent never sees the parents list: the body is replaced with an empty JSON array and
        // the error flag cleared before the base class handles it.
        if(Session.getInstance().isParents()){
            body="[]".getBytes();
            super.ok(body, false);
        }else{
            super.ok(body, error);
        }
        // For a parent, the header waits for the relation request so typeName is filled first; the
        // header is shown whether that request succeeds or fails.
        if(Session.getInstance().isParents()){
            //获取关系
            HttpAsyncTask task=new HttpAsyncTask(this);
            task.setPath("/studentParents/relation/"+studentId);
            task.get(new HttpAsyncTask.Callback() {
                
                @Override
                public void success(int code, byte[] data) {
                    JSONullableObject object=new JSONullableObject(data);
                    typeName=object.getString("typeName");
                    getStudentInfo(getIntent().getStringExtra("object"));
                }
                
                @Override
                public void failure(int code, byte[] errorResponse) {
                    showToast("成员关系获取失败");
                    getStudentInfo(getIntent().getStringExtra("object"));
                }
            });
        }else{
            getStudentInfo(getIntent().getStringExtra("object"));
        }
     
       // Read from the intent on each call, so a reload shows the last choice written back by the
       // change listener.
       isAble=getIntent().getBooleanExtra("chatEnable", true);
            
       Switch.setOnCheckedChangeListener(null); // 重新加载时只显示状态，不再提交
       Switch.setChecked(isAble);
        // The text names the opposite action: when chat is on, the label offers to close it.
        if(isAble){
            Switch.setText("关闭家长聊天功能(私聊和群聊)");
        }else{
            Switch.setText("开通家长聊天功能(私聊和群聊)");
        }
        
        if(Session.getInstance().isTeacherAdmin()||Session.getInstance().isTeacher()){
            // With no parents loaded, the toggle gets no change listener, only a click listener
            // that shows a toast, so no chat request is sent.
            if((getAdapter()==null || getAdapter().getList().size()<=0)){
            	Switch.setBackground(getResources().getDrawable(R.drawable.shape_green));
            	Switch.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showToast("没有家长不能执行本操作");
					}
				});
            }else{
            	Switch.setBackground(getResources().getDrawable(R.drawable.selector_kids_info_button));
            	Switch.setClickable(true);
            	// Attached only after setChecked above, so it fires for user taps and not for the
            	// state restored on reload.
            	Switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
    				@Override
    				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    					getIntent().putExtra("chatEnable", isChecked); // 重新加载时显示老师的选择
    					if(isChecked){
                             Switch.setText("关闭家长聊天功能(私聊和群聊)");
                             OpenEase();
                         }else{
                             Switch.setText("开通家长聊天功能(私聊和群聊)");
                             CloseEase();
                         }
    				}
    			});
            }
            // Only teachers and teacher admins reach this, so only they see the toggle.
            Switch.setVisibility(View.VISIBLE);
        }
	}
	
	/**
	 * Asks the server with a POST to turn chat on for this child; the server's message is shown
	 * whatever its success flag, and a failed request shows nothing here.
	 */
	protected void OpenEase() {
	       HttpAsyncTask task=new HttpAsyncTask(this);
	       task.setPath("/easemob/student/"+studentId+"/activate");
	       task.setFalureEnable(false);
	       task.post(new HttpAsyncTask.Callback() {
	        
	        @Override
	        public void success(int code, byte[] data) {
	            JSONullableObject object=new JSONullableObject(data);
	            if(object.getBoolean("success")){
	                showToast(object.getString("message"));
	            }else{
	                showToast(object.getString("message"));
	            }
	        }
	        
	        @Override
	        public void failure(int code, byte[] errorResponse) {
	        
	        }
	    });
	}

	/**
	 * Mirror of OpenEase against the deactivate endpoint.
	 */
	protected void CloseEase() {
	       HttpAsyncTask task=new HttpAsyncTask(this);
	       task.setPath("/easemob/student/"+studentId+"/deactivate");
	       task.setFalureEnable(false);
	       task.post(new HttpAsyncTask.Callback() {
	        
	        @Override
	        public void success(int code, byte[] data) {
	            JSONullableObject object=new JSONullableObject(data);
	            if(object.getBoolean("success")){
	                showToast(object.getString("message"));
	            }else{
	                showToast(object.getString("message"));
	            }
	        }
	        
	        @Override
	        public void failure(int code, byte[] errorResponse) {
	        
	        }
	    });
	}

	/**
	 * Fills the header from the child JSON and binds the edit rows to it. A gender of 1 is shown
	 * as boy, any other value as girl, and the relate prefix follows the same test.
	 */
	private void getStudentInfo(String body){
        JSONullableObject object = new JSONullableObject(body);
        schoolName.setText(object.getString("schoolName"));
        className.setText(object.getString("classesName"));
        name.setText(object.getString("name"));
        gender.setText(object.getInt("gender") == 1 ? "男" : "女");
        date.setText(object.getString("birthday"));
        relate.setText(object.getInt("gender") == 1 ? "我是他的" : "我是她的");
        
        // An empty typeName, as for teachers or after a failed fetch, shows the "not set" text
        // instead.
        String rela="暂未设置关系";
        if( typeName.length()>0 ){
            rela = typeName;
        }
        relation.setText(rela);
        // Uses updateTime when it exists and is not the text "null", else createTime; the value
        // goes into the avatar URL so a newer timestamp gives a different URL from any cached one.
        long time = object.getString("updateTime") == null || object.getString("updateTime").equals("null") ?
                object.getLong("createTime") : object.getLong("updateTime");
        // E.g. schoolId 5, id 42 and time 1700 give base + "/5/student/42.jpg?time=1700".
        ImageLoader.getInstance().displayImage(OfficialEducation.CHILD_SPRING_FILE_IMGURL + "/" + object.getLong("schoolId") + "/student/" + object.getLong("id") + ".jpg?time=" + time, image,
        		UIUtils.getHeadRoundImageOption(0, object.getString("gender"), false, false));
        linGender.setOnClickListener(new ClickListener(GENDER, object));
        linDate.setOnClickListener(new ClickListener(DATE, object));
        linRelation.setOnClickListener(new ClickListener(RELATION, object));
    }

    /**
     * Opens the capture screen for an 800 by 800 student image; the result comes back to
     * onActivityResult under CAPTURE_STUDENT.
     */
    public void captureStudent(Context context) {
        Intent intent = new Intent(context, CaptureImageActivity.class);
        intent.putExtra("w", PERSON_IMAGE_W);
        intent.putExtra("h", PERSON_IMAGE_H);
        intent.putExtra("custom", true);
        intent.putExtra("module", "student");
        startActivityForResult(intent, CAPTURE_STUDENT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 is handled; it carries the captured files as a serializable list
        // under "fileList", and only the first one is uploaded.
        if (resultCode == 1) {
        	List<File> list = (List<File>) data.getSerializableExtra("fileList");
            if(list != null){
                file = list.get(0);
                Log.v("file", file.getPath());
            }
            String url = null;
            // Only the capture request code sets a path.
            switch(requestCode){
                case CAPTURE_STUDENT:
                    url = "student/"+studentId+"/image";
                    break;
            }
            HttpAsyncTask task = new HttpAsyncTask(KidsInfoActivity.this);
            task.setPath("/" + url);
            task.addParameter("image", file);
            task.setMessage("头像上传中");
            // The image is uploaded with a PUT under the "image" parameter; on success the avatar
            // is redrawn from the local path instead of being downloaded again.
            task.put(new HttpAsyncTask.Callback() {
                @Override
                public void success(int code, byte[] data) {
                    if (requestCode == CAPTURE_STUDENT) {
                        showToast("保存头像成功");
                        ImageLoader.getInstance().displayImage("file://" + file, image,
                        		UIUtils.getDefaultImageOption(R.drawable.default_head, false, false));
                        modifyList = true;
                    }
                }
                @Override
                public void failure(int code, byte[] errorResponse) {
                    showToast("保存头像失败");
                }
            });
        }
    }

    /**
     * Opens the add-parents screen for this child, passing the id as "studentId".
     */
    public void addParents(){
        Intent i=new Intent();
        i.setClass(this, AddParentsActivity.class);
        i.putExtra("studentId", studentId);
        startActivity(i);
    }
    
    // 出生年月日
    public void chooseDate(final Context context) {
        // Opens a date picker preset to the shown birthday, or to today when the field is empty.
        final View timepickerview = LayoutInflater.from(this).inflate(R.layout.date_picker, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final DatePicker datePicker = (DatePicker) timepickerview.findViewById(R.id.date_picker);
        builder.setView(timepickerview);
        Calendar cal = Calendar.getInstance(Locale.CHINA);
        cal.setTimeInMillis(System.currentTimeMillis());
        String brith=date.getText().toString();
        if(TextUtils.isEmpty(brith))
        	datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH), null);
        else{
           // The shown text is yyyy-MM-dd and DatePicker months start at 0, so "2015-03-08" sets
           // year 2015, month 2, day 8.
           String[] time= brith.split("-");
            datePicker.init(Integer.parseInt(time[0]), Integer.parseInt(time[1])-1,Integer.parseInt(time[2]), null);
        }
        builder.setTitle("选取时间");
        builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                StringBuffer sb = new StringBuffer();
                // Months are shifted back up by one and zero-padded, so month index 2, day 8 of
                // 2015 gives "2015-03-08".
                sb.append(String.format("%d-%02d-%02d", datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
                SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
                try {
                    // Sent as epoch millis of that day's midnight in the default time zone, while
                    // the text is kept for the view; the current gender is re-sent because the
                    // modify call always carries both fields.
                    long time=sdf.parse(sb+"").getTime();
                    // 设置日期
                    modifyStudentsInfo(context, time+"", sb + "", gender.getText().toString(), dialog);
                } catch (ParseException e) {
                    // If parsing fails, no request is made.
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton("取  消", null);
        Dialog dialog = builder.create();
        dialog.show();
    }

	public void chooseRelation(final Context context) {
        // This order differs from codeMap; labels are turned into codes by text, not by index.
        final String[] ss = new String[]{"家长","爸爸","妈妈", "爷爷",  "奶奶"};
        int which=0;
        
        // Preselects the item equal to the shown relation; with "暂未设置关系" nothing matches, so 家长 at
        // index 0 stays selected.
        for(int i=0;i<ss.length;i++){
        	if(ss[i].equals(relation.getText().toString())){
        		which=i;
        	}
        }
        new AlertDialog.Builder(context).setTitle("请选择与孩子的关系").setSingleChoiceItems(ss, which, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog closes right after the request starts, not when it succeeds.
                        changeRelationship(context, ss[which], dialog);
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", null).show();
    }

    /**
     * Opens a single-choice dialog with the shown gender preselected; the default is 男 when
     * nothing matches.
     */
    public void chooseGender(final Context context) {
        final String[] ss = new String[]{"男", "女"};
        int which=0;
        for(int i=0;i<ss.length;i++){
        	if(ss[i].equals(gender.getText().toString())){
        		which=i;
        	}
        }
        new AlertDialog.Builder(context).setTitle("请选择性别").setSingleChoiceItems(ss, which, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String time = "";
                        // The birthday is re-sent as millis parsed from the shown text; if it
                        // cannot be parsed, an empty string is sent.
                        try {
                            time = new SimpleDateFormat("yyyy-MM-dd").parse(date.getText().toString()).getTime() + "";
                        } catch (ParseException e) {
                        }
                        // A null date text tells modifyStudentsInfo that this is a gender change.
                        modifyStudentsInfo(context, time, null, ss[which], dialog);
                    }
                }).setNegativeButton("取消", null).show();
    }

    /**
     * Saves birthday and gender together with a PUT; a non-null sb marks a birthday edit and null
     * marks a gender edit, so the success handler updates only that view. 男 is sent as 1 and
     * anything else as 2, and the given dialog is dismissed here on success.
     */
    protected void modifyStudentsInfo(Context context, String time, final String sb, final String sex, final DialogInterface dialog) {
        HttpAsyncTask task = new HttpAsyncTask(context);
        task.setUrlEncode(false);
        task.setPath("/student/modify/" + studentId);
        task.addParameter("birthday", time);
        task.addParameter("gender", sex.equals("男") ? "1" : "2");
        task.put(new HttpAsyncTask.Callback() {
                    @Override
                    public void success(int code, byte[] data) {
                        if (sb != null){
                            date.setText(sb);
                        }else{
                            gender.setText(sex);
                            relate.setText(sex.contains("男") ? "我是他的" : "我是她的");
                        }
                        modifyList = true;
                        showToast("修改成功");
                        dialog.dismiss();
                    }
                    @Override
                    public void failure(int code, byte[] errorResponse) {
                        showToast("修改失败");
                    }
                });
    }

    /**
     * Updates the link between the signed-in user and the child with a PUT whose path ends in the
     * relation code, e.g. 爸爸 gives "/1". On success only the relation label changes; a failure
     * shows nothing.
     */
    protected void changeRelationship(Context context, final String relate, final DialogInterface dialog) {
        HttpAsyncTask task = new HttpAsyncTask(context);
        task.setPath("/studentParents/update/" + Session.getInstance().getAuthedId() + "/" + studentId + "/" + String.valueOf(codeMap.get(relate)));
        task.put(new HttpAsyncTask.Callback() {
                    @Override
                    public void success(int code, byte[] data) {
                        // The parameter relate is the chosen label and hides the relate TextView
                        // field; the relation view is the one updated.
                        KidsInfoActivity.this.relation.setText(relate);
                        showToast("修改关系成功");
                    }
                    @Override
                    public void failure(int code, byte[] errorResponse) {
                    }
                });
    }

    /**
     * One listener class for all header actions, dispatching on the type constant given at
     * construction; an unknown type does nothing.
     */
    class ClickListener implements View.OnClickListener {    
        private int type;
        private JSONullableObject object;

        public ClickListener(int type, JSONullableObject object) {
            this.type = type;
            this.object = object;
        }
		
        @Override
        public void onClick(View v) {
            switch (type) {
                case IMAGE:
                    captureStudent(v.getContext());
                    break;
                case DATE:
                    chooseDate(v.getContext());
                    break;
                case GENDER:
                    chooseGender(v.getContext());
                    break;
                case RELATION:
                    chooseRelation(v.getContext());
                    break;
                case ADD_PARENTS:
                    addParents();
                    break;
            }
        }
    }

}
