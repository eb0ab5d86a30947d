/*
 * Builds and posts a growth-record entry made of a required description, optional images, tags
 * chosen from a server-supplied list, a date and time, and a share toggle. onCreate fills the
 * views, parses the default time into the time field, wires the listeners and requests the tag
 * list. The tag response fills the static tag list and binds GrowAddTagsAddAdapter to it. Tapping
 * a tag flips its selected flag in that shared list, and getCode later reads those flags. Picking
 * a time in showTime rewrites the time text and parses it again through getTime, and submit sends
 * the fields with the student and class ids taken from the launching intent.
 */
package cn.com.minovio.child.module.classes.grow.add;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 添加成长档案
 */

public class GrowAddActivity extends FormActivity {
	private EditText description;
	private GridView addTags;
	
	private TextView submit; //发送按钮
	private GridView gridImages; //图片list
	private ImageFileAdapter adapter;
	
	private TextView timeText;//时间控件		
	/**
	 * Holds every tag returned by the server with its selected flag. The tag adapter displays this
	 * same list, so flag changes made here appear after notifyDataSetChanged.
	 */
	private static List<GrowTagsInfo> tagsSelectedlist = null;
	private Date curDate;
	private TextView share;//分享按钮
	GrowTimePicker timePicker;
	View view;
	final String DATEPICKER_TAG = "datepicker";
	/**
	 * Milliseconds of the chosen date and time. It is set only by getTime, sent as the time
	 * parameter, and stays 0 until a parse succeeds.
	 */
	long time;
	/**
	 * Share toggle state, 0 or 1, flipped by the share button and sent as the weibo parameter.
	 */
	int index = 0;
	
	@Override
	protected boolean validate() {
		String weibo = description.getText().toString();

		boolean cancel = false;

		if (TextUtils.isEmpty(weibo)) {
			description.setError(getString(R.string.error_field_required));
			cancel = true;
		}
		return !cancel;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init must run first, because getTime reads timeText and getTagsList appends to the list
		// that init creates.
		init();
		getTime();
		setListeners();
		getTagsList();
	}
	/**
	 * 初始化数据
	 */
	private void init() {
		addTags = (GridView) findViewById(R.id.add_tags);
		addTags.setSelector(new ColorDrawable(0)); // 设置gridview点击时无颜色
		description = (EditText) findViewById(R.id.description);
		description.setHint(R.string.grow_add_hint);
		gridImages = (GridView) findViewById(R.id.grid_images);
		share = (TextView) findViewById(R.id.share);
		timeText = (TextView) findViewById(R.id.time);
		// A fresh list on each onCreate, so tags from an earlier instance are not carried over in
		// the static field.
		tagsSelectedlist = new ArrayList<GrowTagsInfo>();

		adapter = new ImageFileAdapter(GrowAddActivity.this, R.layout.weibo_pic_list);
		gridImages.setAdapter(adapter);
		submit = (TextView) findViewById(R.id.submit);
		submit.setVisibility(View.VISIBLE);
		// The time text starts at the current moment, which onCreate then parses through getTime.
		String date = getTimeNow();
		timeText.setText(date);
	}
	/**
	 * 获取标签数据
	 */
	private void getTagsList() {
		HttpAsyncTask task = new HttpAsyncTask(this);
		// 网络请求路径
		task.setPath("/value/list");
		task.addParameter("schoolId", "0");
		task.addParameter("keyword", "grow,label");
		task.get(new HttpAsyncTask.Callback() {
			@Override
			public void success(int statusCode, byte[] content) {
				// Each object's code becomes the tag id that getCode later joins, and its name
				// becomes the label; every tag starts unselected. The grid is bound only after the
				// loop, so it first appears once the whole response has been read.
				List<JSONullableObject> tmpHealthList = JSONUtils.nullableList(content);
				for (int i = 0; i < tmpHealthList.size(); i++) {
					JSONullableObject tagsy = tmpHealthList.get(i);
					GrowTagsInfo info = new GrowTagsInfo();
					info.setId(tagsy.getString("code"));
					info.setTitle(tagsy.getString("name"));
					info.setIsched(false);
					tagsSelectedlist.add(info);
				}
				showTags();
			}

			@Override
			public void failure(int statusCode, byte[] content) {
				submit.setClickable(true);
				Toast.makeText(GrowAddActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * 绑定监听
	 */
	private void setListeners() {
		submit.setOnClickListener(this);
		timeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTime();
			}
		});
		// 按钮分享
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap flips index between 0 and 1 and swaps the background to show the new
				// state.
				if (index == 0) {
					index = 1;
					share.setBackgroundResource(R.drawable.textview_break_true);
				} else {
					index = 0;
					share.setBackgroundResource(R.drawable.textview_break);
				}
			}
		});
	}
	/**
	 * 展示标签
	 */
	private void showTags() {
		final GrowAddTagsAddAdapter adapter = new GrowAddTagsAddAdapter(this, tagsSelectedlist);
		addTags.setAdapter(adapter);
		addTags.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int postion,long id) {
				// Flips the tapped tag's flag in the shared list, and the adapter then redraws
				// that tag's background from the flag.
				tagsSelectedlist.get(postion).setIsched(!tagsSelectedlist.get(postion).isIsched());
				adapter.notifyDataSetChanged();
			}
		});
	}
	/**
	 * 获取标签编码
	 * @return
	 */
	private String getCode() {
		// Joins the ids of the selected tags in list order, each followed by a comma. With tags x,
		// y and z, and only x and z selected, the result is "x,z,". When nothing is selected the
		// result is an empty string.
		String lable = "";
		for (int i = 0; i < tagsSelectedlist.size(); i++) {
			if (tagsSelectedlist.get(i).isIsched()) {
				lable +=tagsSelectedlist.get(i).getId()+",";
			}
		}
		return lable;
	}
	
	/**
	 * 时间转换
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public long getTime(){
		// Parses timeText into the time field; on a parse failure the error is printed and time
		// keeps its previous value. A moment later than now is replaced by the current time with a
		// toast, parsed again by a recursive call, and 0 is returned. Callers here ignore the
		// return value and rely on the field instead.
		SimpleDateFormat sdf1=new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String s = timeText.getText().toString();
		try {
			time = sdf1.parse(s).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long nowTime = System.currentTimeMillis(); //获取当前时间
		// Only future times are rejected; any past moment is accepted as chosen.
		if(time>nowTime){
			String date = getTimeNow();
			timeText.setText(date);
			Toast.makeText(GrowAddActivity.this, "日期超出可选范围，已自动设置为当前日期", Toast.LENGTH_SHORT).show();
			getTime();
			return 0;
		}else{
			return time;
		}
	}
	
	@Override
	public void submit() {
		// Posts the entry to /grow. Student ids, names and the class id come from the intent
		// extras id, name and classesId supplied by the launching screen.
		HttpAsyncTask task = new HttpAsyncTask(this);
		// 网络请求路径
		task.setUrlEncode(false);
		task.setPath("/grow");
		task.addParameter("studentIds", getIntent().getStringExtra("id"));
		task.addParameter("studentNames", getIntent().getStringExtra("name"));
		task.addParameter("classesId", getIntent().getStringExtra("classesId"));
		task.addParameter("image", adapter.getFileList());
		task.addParameter("summary", "0");
		// label is the comma-joined string from getCode. time is the field left by the last
		// getTime call, not a fresh parse of the text.
		task.addParameter("label",getCode());
		task.addParameter("time", time+"");
		task.addParameter("weibo", index+"");
		task.addParameter("description", description.getText().toString());		
		task.post(new HttpAsyncTask.Callback() {
			@Override
			public void success(int statusCode, byte[] content) {
				// Result code 3 tells the caller the entry was saved. On failure the activity
				// stays open with the form intact.
				setResult(3); //上传成功将返回码传
				finish();
			}

			@Override
			public void failure(int statusCode, byte[] content) {
				showToast("发送失败");
			}
		});

	}

	@Override
	protected int getTitleId() {
		return R.string.grow_add;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.grow_add_activity;
	}

	@SuppressWarnings({ "unchecked" })
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 with result 1 appends the returned files to the images already shown. The
		// grid height is then recomputed from its children with 3 as the column argument.
		if (requestCode == 1 && resultCode == 1) {
			List<File> list = (List<File>) data.getSerializableExtra("fileList");
			if (list != null) {
				adapter.getFileList().addAll(list);
				adapter.notifyDataSetChanged();
				UIUtils.setGridViewHeightBasedOnChildren(gridImages, 3);
			}
		}
		// 返回的时候接收的增加或删除图片处理的参数
		if (requestCode == 1 && resultCode == DeleteImageActivity.RESULT_CODE_DELETE_CHANGED) {
			
			// Here the returned list replaces the whole image list instead of being appended, and
			// a null extra keeps the current list.
			List<File> fileList = (List<File>) data.getSerializableExtra("fileList");
			if (fileList != null) {
				adapter.setFileList(fileList);
			}
			
			UIUtils.setGridViewHeightBasedOnChildren(gridImages, 3);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 获取当前时间
	 * @return
	 */
	@SuppressLint("SimpleDateFormat") 
	private  String getTimeNow() { 
		// Formats the current moment with the pattern shown and also stores that moment in
		// curDate.
		SimpleDateFormat  formatter= new SimpleDateFormat("yyyy-MM-dd  HH:mm"); 
	    curDate = new Date(System.currentTimeMillis()); 
	 	String str = formatter.format(curDate); 
	 	return str; 
	} 
	
	/**
	 * 调用系统时间选择器
	 */
	public void showTime(){
		// Shows a dialog whose date and time pickers are preset to now in 24-hour mode. Cancelling
		// leaves the time text and the time field unchanged.
		View tiemrpickerview = LayoutInflater.from(this).inflate(R.layout.date_time_picker, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final DatePicker datePicker = (DatePicker) tiemrpickerview.findViewById(R.id.date_picker);
		final TimePicker timePicker = (TimePicker)tiemrpickerview.findViewById(R.id.time_picker);
		builder.setView(tiemrpickerview);
		Calendar cal = Calendar.getInstance(Locale.CHINA);
	    cal.setTimeInMillis(System.currentTimeMillis());
	    datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), null);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
	    timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
		builder.setTitle("选取时间");
		builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Minutes are padded to two digits by hand while the hour is not, so 9 hours and 5
				// minutes give "9:05".
				String minuteStr = null;
				if(timePicker.getCurrentMinute()<10){
					minuteStr = "0"+timePicker.getCurrentMinute();
				}else{
					minuteStr = ""+ timePicker.getCurrentMinute();
				}
				StringBuffer sb = new StringBuffer();
			    // DatePicker months are zero-based, hence the +1, so month index 2 prints as "03".
			    sb.append(String.format("%d-%02d-%02d",
			    datePicker.getYear(), 
			    datePicker.getMonth() + 1,
			    datePicker.getDayOfMonth()));
			    sb.append(" ");  
			    sb.append(timePicker.getCurrentHour()).append(":")  
			    .append(minuteStr);
				timeText.setText(sb); //控件设值
				// Parses the new text so the time field matches what is shown, or resets a future
				// choice to now.
				getTime(); //转换时间
				dialog.cancel();
			}
		});
		builder.setNegativeButton("取  消", null);
		Dialog dialog = builder.create();
		dialog.show();
	}
	
	

}
