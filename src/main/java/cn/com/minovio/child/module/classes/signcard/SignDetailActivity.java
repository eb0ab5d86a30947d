/*
 * Shows one student's attendance for a month. At the top is a horizontally scrolling strip of
 * twelve month buttons, below it a calendar grid, and alongside them the morning and evening
 * clock-in times for one day. onCreate builds the month list, turns it into radio buttons with a
 * sliding indicator, binds the day views and the grid, and fetches the month's clock records. The
 * year, month, student and day texts come from Intent extras when present, otherwise from the
 * current date and the Session. EventBus events, registered in onCreate and removed in onDestroy,
 * update the clock-in texts and colours.
 */
package cn.com.minovio.child.module.classes.signcard;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.util.JSONUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

@SuppressLint("ResourceAsColor")
public class SignDetailActivity extends RefreshableActivity {

	private ImageView backIv;// 返回
	private CalendarGridViewAdapter mAdapter;
	/**
	 * Also the start x of the next indicator slide; it is updated after each slide so the
	 * indicator moves on from where it last stopped.
	 */
	private float mCurrentCheckedRadioLeft;// 当前被选中的RadioButton距离左侧的距离
	private HorizontalScrollView mHorizontalScrollView;// 上方可滚动的RadioGroup
	private ImageView mImageView;
	private LinearLayout titleLayout;// 月份标题布局
	private RadioGroup myRadioGroup;// 上方横向滚动的RadioGroup

	/**
	 * Base id for the month buttons: button i gets 700 + i, so the ids run from 700 to 711.
	 */
	private int _id = 700;

	private LinearLayout layout;

	/**
	 * Reset to the current date on each month selection, so a selection always uses the current
	 * year.
	 */
	private Point mNowCalendarPoint;// 当前日期的年(x)、月(y)

	private CalendarGridView mGridView;// 日历下方网格布局

	private List<DateEntity> mDateEntityList;// 各日期需要对应的DateEntity

	private CalendarTool mCalendarTool;// 日历工具类

	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	Date currTime = new Date();

	/**
	 * Date.getYear() counts from 1900, which is why initView adds 1900 to build the default year.
	 */
	int year = currTime.getYear();
	/**
	 * Date.getMonth() is zero-based; adding 1 gives 1 to 12, matching queryMonth and the month
	 * titles.
	 */
	int month = currTime.getMonth() + 1;
	/**
	 * Weekday from 0 to 6, with 0 for Sunday, handed to toChinese as a one-digit string.
	 */
	int week = currTime.getDay();
	int day = currTime.getDate();
	/**
	 * Built during field initialization, so it reflects when this instance was created; toChinese
	 * only sees one digit here and returns a single numeral.
	 */
	String today = month + "月" + day + "日" + " " + " 星期" + toChinese(String.valueOf(week));

	/**
	 * A full year followed by a two-digit month, so month 3 ends in "03"; requestInterface reads
	 * it, so it must be set before each request.
	 */
	String queryMonth;

	private List<Map<String, Object>> titleList = new ArrayList<>();// 月份标题

	private LinearLayout calenadar_weekdays_layout;// 周布局

	private TextView headtitleTv;// 头部标题
	private CalendarGridView GridView;// 方格日历的布局

	private TextView timeTv;// 日历格对应的日期
	private ImageView amtimeIv;// 早打卡图标
	private TextView amTv;// 早打卡文字
	private TextView amSingtimeTv;// 早打卡时间

	private ImageView pmtimeIv;// 晚打卡图标
	private TextView pmTv;// 晚打卡文字
	private TextView pmSingtimeTv;// 晚打卡时间

	private TextView beizhuTv;// 备注内容
	private ImageView todayiV;// 图标
	private TextView todayTv;// 当天打卡内容
	private ImageView worseIv;
	private TextView worseTv;
	private ImageView notSignIv;// 未签到图标
	private TextView notSignTv;// 未签到内容

	/** 数字转中文 */
	private String toChinese(String num) {
		// 中文数字
		String[] s1 = { "零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
		// 中文数字对应的权位
		String[] s2 = { "十", "百", "千", "万", "十", "百", "千", "亿", "十", "百", "千"};
		// Digits are read left to right, and each non-final, non-zero digit gets the place word
		// s2[n-2-i]. For "12", i=0 gives 一 plus s2[0] 十, and i=1 is last so it appends 二, giving
		// 一十二. The input must be decimal digits only, at most 12 of them, or an array lookup goes
		// out of range.
		String result = "";
		int n = num.length();
		for (int i = 0; i < n; i++) {
			int m = num.charAt(i) - '0';
			// Zero digits and the final units digit take no place word.
			if (i == n - 1 || m == 0) {
				result = result + s1[m];
			} else {
				result = result + s1[m] + s2[n - 2 - i];
			}
			System.out.println("  " + result);
		}
		System.out.println("----------------");
		System.out.println(result);
		return result;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_signdetail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Order matters here. getTitleInfo fills titleList, which initGroup turns into buttons.
		// initGroup's posted runnable reads mNowCalendarPoint, and initView sets it before that
		// runnable can run.
		getTitleInfo();
		initGroup();
		initView();
		// Registered after all views are bound, because the subscriber methods write to those
		// views.
		EventBus.getDefault().register(this);
	}

	/** 初始化view */
	private void initView() {
		headtitleTv = (TextView) findViewById(R.id.head_title);
		headtitleTv.setText("出勤记录");
		backIv = (ImageView) findViewById(R.id.back);

		timeTv = (TextView) findViewById(R.id.timeTv);
		timeTv.setText(today);
		// When the "timeday" extra is present, it replaces the default text of today's date.
		if(getIntent().getStringExtra("timeday")!=null) {
			timeTv.setText(getIntent().getStringExtra("timeday"));
		}
		amtimeIv = (ImageView) findViewById(R.id.amtimeIv);
		amTv = (TextView) findViewById(R.id.amTv);
		amSingtimeTv = (TextView) findViewById(R.id.amSingtimeTv);
		// A missing extra shows a dash placeholder instead of a time.
		if(getIntent().getStringExtra("amtime")!=null){
			amSingtimeTv.setText(getIntent().getStringExtra("amtime"));
		}else{
			amSingtimeTv.setText("—— ——");
		}
		pmtimeIv = (ImageView) findViewById(R.id.pmtimeIv);
		pmTv = (TextView) findViewById(R.id.pmTv);
		pmSingtimeTv = (TextView) findViewById(R.id.pmSingtimeTv);
		if(getIntent().getStringExtra("pmtime")!=null){
			pmSingtimeTv.setText(getIntent().getStringExtra("pmtime"));
		}else{
			pmSingtimeTv.setText("—— ——");
		}

		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		mGridView = (CalendarGridView) findViewById(R.id.calendar_gridview);

		beizhuTv = (TextView) findViewById(R.id.beizhuTv);
		todayiV = (ImageView) findViewById(R.id.todayIv);
		todayTv = (TextView) findViewById(R.id.todayTv);
		worseIv = (ImageView) findViewById(R.id.worseIv);
		worseTv = (TextView) findViewById(R.id.worseTv);
		notSignIv = (ImageView) findViewById(R.id.notSignIv);
		notSignTv = (TextView) findViewById(R.id.notSignTv);
		// The intent's year and month default to the current date; year + 1900 turns the Date
		// offset into a full year.
		queryMonth = String.format("%d%02d", getIntent().getIntExtra("year", year + 1900), getIntent().getIntExtra("month", month));
		// Issued before mCalendarTool exists; the response rows go to CalendarTool.getInstance(),
		// not to that field.
		requestInterface();

		mCalendarTool = new CalendarTool();

		// 当前日期的年、月
		mNowCalendarPoint = mCalendarTool.getNowCalendar();

		// 全部方格对应的日期entitys
		mDateEntityList = mCalendarTool.getDateEntityList(
				getIntent().getIntExtra("year", mNowCalendarPoint.x),
				getIntent().getIntExtra("month", mNowCalendarPoint.y));

		// The adapter holds the same list object as mDateEntityList, which the month listener
		// later clears and replaces.
		mAdapter = new CalendarGridViewAdapter(this, getResources());
		mAdapter.setDateList(mDateEntityList);
		mGridView.setAdapter(mAdapter);
	}


	private void requestInterface(){
		HttpAsyncTask task=new HttpAsyncTask(SignDetailActivity.this);
		// An intent "studentId" takes precedence over the Session's student.
		String studentId = getIntent().getStringExtra("studentId") != null ? getIntent().getStringExtra("studentId") : Session.getInstance().getStudentId();
		// The query combines the student path, the Session's class id and the current queryMonth.
		task.setPath("/clock/student/" + studentId + "?classesId=" + Session.getInstance().getClassesId() + "&queryMonth=" + queryMonth);
		task.get(new HttpAsyncTask.Callback() {
			@Override
			public void success(int statusCode, byte[] data) {
				// Rows are parsed from the response body; a null result skips the hand-off below.
				List<JSONullableObject> rowList=JSONUtils.nullableList(data);
				if(rowList!=null) {
					CalendarTool mcalendartool = CalendarTool.getInstance();
					// The rows are handed to the shared CalendarTool instance.
					mcalendartool.setrowList(rowList);
					for (int i = 0; i < rowList.size(); i++) {
						 JSONullableObject object = rowList.get(i);
						List<String> leaveEarlyList = new ArrayList<String>();
						List<String> leavetimeList = new ArrayList<String>();
						List<String> reachTimeList = new ArrayList<String>();
						List<String> reachlateList = new ArrayList<String>();
                        int leaveEarly = rowList.get(i).getInt("leaveEarly");
						String leavetime = rowList.get(i).getString("leaveTimeFormat");
						String reachTime = rowList.get(i).getString("reachTimeFormat");
						int reachlate = rowList.get(i).getInt("reachLate");
						leaveEarlyList.add(leaveEarly+"");
						reachlateList.add( reachlate+"");
						leavetimeList.add(leavetime);
						reachTimeList.add(reachTime);
					}


				}
				Log.v("rowList", "后台返回的数据是：" + rowList);

			}
			@Override
			public void failure(int statusCode, byte[] data) {
				// Only a toast is shown; the grid keeps whatever it displayed before.
				showToast("网络访问失败，请检查网络设置");
			}
		});
	}


	/** 顶部标题内容 */
	private void getTitleInfo() {
		// Twelve entries whose id equals month minus one (0 to 11); the listener adds 1 to the id
		// to get the month. The titles are padded with spaces to widen the button text.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", 0);
		map.put("title", "    1月      ");
		titleList.add(map);

		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("id", 1);
		map2.put("title", "    2月      ");
		titleList.add(map2);

		Map<String, Object> map3 = new HashMap<String, Object>();
		map3.put("id", 2);
		map3.put("title", "    3月      ");
		titleList.add(map3);

		Map<String, Object> map4 = new HashMap<String, Object>();
		map4.put("id", 3);
		map4.put("title", "    4月      ");
		titleList.add(map4);

		Map<String, Object> map5 = new HashMap<String, Object>();
		map5.put("id", 4);
		map5.put("title", "    5月      ");
		titleList.add(map5);

		Map<String, Object> map6 = new HashMap<String, Object>();
		map6.put("id", 5);
		map6.put("title", "    6月      ");
		titleList.add(map6);

		Map<String, Object> map7 = new HashMap<String, Object>();
		map7.put("id", 6);
		map7.put("title", "    7月      ");
		titleList.add(map7);

		Map<String, Object> map8 = new HashMap<String, Object>();
		map8.put("id", 7);
		map8.put("title", "    8月      ");
		titleList.add(map8);

		Map<String, Object> map9 = new HashMap<String, Object>();
		map9.put("id", 8);
		map9.put("title", "    9月      ");
		titleList.add(map9);

		Map<String, Object> map10 = new HashMap<String, Object>();
		map10.put("id", 9);
		map10.put("title", "    10月      ");
		titleList.add(map10);

		Map<String, Object> map11 = new HashMap<String, Object>();
		map11.put("id", 10);
		map11.put("title", "    11月      ");
		titleList.add(map11);

		Map<String, Object> map12 = new HashMap<String, Object>();
		map12.put("id", 11);
		map12.put("title", "    12月      ");
		titleList.add(map12);
	}

	/** 初始化方法 */
	private void initGroup() {
		titleLayout = (LinearLayout) findViewById(R.id.title_lay);
		layout = (LinearLayout) findViewById(R.id.lay);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen width in pixels; each button is a fifth of it, so about five months are visible
		// before scrolling.
		int screenW = dm.widthPixels;
		mImageView = (ImageView) findViewById(R.id.img1);
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);

		// 初始化RadioGroup
		myRadioGroup = new RadioGroup(this);
		myRadioGroup.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		myRadioGroup.setOrientation(LinearLayout.HORIZONTAL);

		layout.addView(myRadioGroup);
		for (int i = 0; i < titleList.size(); i++) {
			Map<String, Object> map = titleList.get(i);
			RadioButton radio = new RadioButton(this);
			radio.setBackgroundResource(R.drawable.radiobtn_selector);
			radio.setButtonDrawable(android.R.color.black);
			LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(
					screenW / 5, LinearLayout.LayoutParams.MATCH_PARENT, 17);
			radio.setLayoutParams(l);
			radio.setGravity(Gravity.CENTER);
			radio.setPadding(5, 5, 5, 5);
			// Distinct ids let findViewById resolve the checked button in the listener.
			radio.setId(_id + i);
			radio.setText("" + map.get("title"));
			radio.setTextColor(Color.WHITE);
			// The title map is the tag; the listener reads its "id" back to know which month was
			// picked.
			radio.setTag(map);
			myRadioGroup.addView(radio);
		}
		myRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						int radioButtonId = group.getCheckedRadioButtonId();
						RadioButton rb = (RadioButton) findViewById(radioButtonId);
						int selectedid = (Integer) ((Map) rb.getTag()).get("id");

						AnimationSet animationSet = new AnimationSet(true);
						TranslateAnimation translateAnimation;
						// Slides the indicator from its last left edge to the new button's left
						// edge. Fill-after holds the end position, because the animation does not
						// move the view itself.
						translateAnimation = new TranslateAnimation(
								mCurrentCheckedRadioLeft, rb.getLeft(), 0f, 0f);
						animationSet.addAnimation(translateAnimation);
						animationSet.setFillBefore(true);
						animationSet.setFillAfter(true);
						animationSet.setDuration(300);
						mImageView.startAnimation(animationSet);
						mCurrentCheckedRadioLeft = rb.getLeft();

						// 横向滑动一定位置
						mHorizontalScrollView
								.smoothScrollTo(
										(int) mCurrentCheckedRadioLeft
												- (int) getResources()
														.getDimension(
																R.dimen.rdo2),
										0);
						// The indicator takes the button's width and a height of 4 pixels.
						mImageView.setLayoutParams(new LinearLayout.LayoutParams(
								rb.getRight() - rb.getLeft(), 4));
						// 新的日历
						mNowCalendarPoint = mCalendarTool.getNowCalendar();
						// Cleared in place; the adapter holds this same list.
						mDateEntityList.clear();

						// If the year falls outside 1990 to 2037, the cleared list is what the
						// adapter receives, and the grid is left empty.
						if (mNowCalendarPoint.x >= 1990
								&& mNowCalendarPoint.x < 2038) {
							// The month expression reduces to selectedid + 1. For y=9 and
							// selectedid=4: 9 + (4 - 9 + 1) = 5.
							mDateEntityList = mCalendarTool.getDateEntityList(
									mNowCalendarPoint.x, mNowCalendarPoint.y
											+ (selectedid - mNowCalendarPoint.y+ 1));
						}
						// Always uses the current year; selectedid 4 gives a month part of "05".
						queryMonth = String.format("%d%02d", mNowCalendarPoint.x, selectedid + 1);
						requestInterface();
						mAdapter.setDateList(mDateEntityList);
						mAdapter.notifyDataSetChanged();

						mNowCalendarPoint = mCalendarTool.getNowCalendar();

					}
				});

		// Posting defers the reads until after onCreate returns, so the group has a chance to be
		// laid out; getLeft is 0 before layout.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				AnimationSet animationSet = new AnimationSet(true);
				TranslateAnimation translateAnimation;
				// Jumps with duration 0 to the current month's button, at index month - 1,
				// whatever month the intent passed.
				translateAnimation = new TranslateAnimation(
						mCurrentCheckedRadioLeft, myRadioGroup.getChildAt(
								mNowCalendarPoint.y - 1).getLeft(), 0f, 0f);
				animationSet.addAnimation(translateAnimation);
				animationSet.setFillBefore(true);
				animationSet.setFillAfter(true);
				animationSet.setDuration(0);
				mImageView.startAnimation(animationSet);

				mCurrentCheckedRadioLeft = myRadioGroup.getChildAt(
						mNowCalendarPoint.y - 1).getLeft();
				// 横向滑动一定位置
				mHorizontalScrollView
						.smoothScrollTo(
								(int) mCurrentCheckedRadioLeft
										- (int) getResources().getDimension(
												R.dimen.rdo2), 0);
				// The width runs from the current month's left edge to the right edge of child 11,
				// so month 10 spans buttons 9 to 11; this needs all twelve buttons to exist.
				mImageView.setLayoutParams(new LinearLayout.LayoutParams(
						myRadioGroup.getChildAt(11).getRight()
								- myRadioGroup.getChildAt(
										mNowCalendarPoint.y - 1)
										.getLeft(), 4));
			}
		}, 10);

	}

	/**
	 * Runs for posts with the tag ending in "reachlate" and colours the evening label and time
	 * orange; the boolean is not read.
	 */
	@Subscriber(tag = "cn.com.minovio.child.module.classes.signcard.CalendarGridViewAdapter.reachlate")
	@SuppressLint("ResourceAsColor")
	public void refreshBroadCast(boolean falg) {
		pmTv.setTextColor(getResources().getColor(R.color.sign_orienge));
		pmSingtimeTv.setTextColor(getResources()
				.getColor(R.color.sign_orienge));
		refresh();
	}

	/**
	 * Runs for the "leaveearly" tag and colours the morning label and time orange.
	 */
	@Subscriber(tag = "cn.com.minovio.child.module.classes.signcard.CalendarGridViewAdapter.leaveearly")
	@SuppressLint("ResourceAsColor")
	public void refreshBroadCast1(boolean falg) {
		amTv.setTextColor(getResources().getColor(R.color.sign_orienge));
		amSingtimeTv.setTextColor(getResources()
				.getColor(R.color.sign_orienge));
		refresh();
	}

	/**
	 * Shows the posted string as the morning clock-in time.
	 */
	@Subscriber(tag = "cn.com.minovio.child.module.classes.signcard.CalendarGridViewAdapter3")
	public void refreshBroadCast2(String amtime) {
		amSingtimeTv.setText(amtime);
		refresh();
	}

	/**
	 * Resets the morning time to dashes and ignores the posted string.
	 */
	@Subscriber(tag = "cn.com.minovio.child.module.classes.signcard.CalendarGridViewAdapter03")
	public void refreshBroadCast02(String amtime) {
		amSingtimeTv.setText("————");
		refresh();
	}

	/**
	 * Resets the evening time to dashes and ignores the posted string.
	 */
	@Subscriber(tag = "cn.com.minovio.child.module.classes.signcard.CalendarGridViewAdapter04")
	public void refreshBroadCast3(String pmtime) {
		pmSingtimeTv.setText("————");
		refresh();
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops deliveries, so the subscribers no longer write to this activity's
		// views.
		EventBus.getDefault().unregister(this);
	}

}
