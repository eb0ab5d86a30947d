/*
 * Shows a class's monthly attendance list, with each student's normal and abnormal sign-in day
 * counts, for the month held in `time`. The activity overrides the layout, adapter, list id, URL
 * and row hooks of RefreshableListActivity, and url() builds the clock statistics request from the
 * class id and `time`. The calendar icon opens a date dialog whose confirm button rewrites `time`
 * and the month label, then calls refresh() so the next request uses the new month. Between
 * onCreate and onDestroy the activity is registered with EventBus, so it receives the
 * expected-attendance day count that the adapter posts while binding rows.
 */
package cn.com.minovio.child.module.classes.signcard;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.util.URLUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class SignCardActivity extends RefreshableListActivity {
    private ImageView back;
    private ImageView calendar;
    private ImageView rightsignIv;
    private ImageView worsesignIv;
    private TextView rightsignTv;
    private TextView worsesignTv;
    private TextView chuqinTv;
    private TextView head_title;
    private String headtitle = "";
    private String signId = "";
    private TextView nomalTv;
    /**
     * Formats the month label shown in nomalTv when the screen opens, as a four-digit year, 年, a
     * two-digit month and 月.
     */
    final SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月");
    final Calendar cal = Calendar.getInstance();
    final Date date = new Date();
    String nowDate = format.format(date);
    /**
     * Query month in yyyyMM form, starting at the current month. The adapter reads substring(4) of
     * it as the month number, so it must stay six digits with a zero-padded month.
     */
    protected String time = new SimpleDateFormat("yyyyMM").format(date);
    protected String yeah;
    protected String yue;
    protected String ri;
    protected String timeValue;

    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    Date currTime = new Date();
    /**
     * Date.getYear() returns the year minus 1900, so this is not a calendar year.
     */
    int year = currTime.getYear();
    /**
     * Date.getMonth() is zero-based, hence the +1 to get 1 to 12.
     */
    int month = currTime.getMonth() + 1;
    /**
     * Date.getDay() gives the weekday, 0 for Sunday through 6 for Saturday.
     */
    int week = currTime.getDay();//这个是我们序号的时间，当要显示需要向后加一
    int day = currTime.getDate();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers before the list binds any rows, because the adapter posts the attendance count
        // while binding.
        EventBus.getDefault().register(this);
        // Null if the starting intent carries no "head_title" extra.
        headtitle = getIntent().getStringExtra("head_title");
        initView();
        initListener();
    }

    private void initListener() {
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
            }
        });
        calendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitGameAlert();
            }
        });
    }

    @SuppressLint("SimpleDateFormat")
    private void showExitGameAlert() {
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();

        Window window = dlg.getWindow();
        window.setContentView(R.layout.datepicker_layout);
        DatePicker dp = (DatePicker) window.findViewById(R.id.dpPicker);// 获得窗口里的控件
        final Calendar calendar = Calendar.getInstance();// 获取日历对象
        final SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");//日期格式
        ((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);

        dp.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {// 设置日期改变监听器
                    @Override
                    public void onDateChanged(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {// 如果改变了，就设置
                        // Keeps the local calendar in step with the picker, because the OK handler
                        // reads the date from this calendar and not from the picker.
                        calendar.set(year, monthOfYear, dayOfMonth);
                    }
                });
        RelativeLayout ok = (RelativeLayout) window.findViewById(R.id.YES);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The formatted text has the form YYYY年MM月DD日. The year is its first four
                // characters, and the month is the two digits between 年 and 月. For July, yue is
                // "07", so time keeps the six-digit yyyyMM form the adapter relies on.
                timeValue = format.format(calendar.getTime());
                yeah = timeValue.substring(0, 4);
                yue = timeValue.substring(timeValue.indexOf("年") + 1, timeValue.indexOf("月"));
                time = yeah + yue;
                Log.v("time", "这个日期是好多呢朋友" + time);
                nomalTv.setText(yeah + "年" + yue + "月");
                // Called after time is updated, so url() builds the request with the newly chosen
                // month.
                refresh();
                dlg.cancel();
            }
        });
        RelativeLayout cancel = (RelativeLayout) window.findViewById(R.id.NO);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });
    }

    PullToRefreshListView pullToRefreshListView;

    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        calendar = (ImageView) findViewById(R.id.calendarIv);
        rightsignIv = (ImageView) findViewById(R.id.rightsignIv);
        worsesignIv = (ImageView) findViewById(R.id.worsesignIv);
        head_title = (TextView) findViewById(R.id.head_title);
        nomalTv = (TextView) findViewById(R.id.timeTv);
        nomalTv.setText(nowDate);
        rightsignTv = (TextView) findViewById(R.id.rightsignTv);
        worsesignTv = (TextView) findViewById(R.id.worsesignTv);
        chuqinTv = (TextView) findViewById(R.id.chuqinTv);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.signList);
        // Pull-to-refresh is turned off, so a reload comes from the date dialog's refresh() call.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_signcard;
    }

    private SignCardListAdapter adapter;

    @Override
    protected AbstractAdapter getAdapter() {
        // Created on first request and reused after that, so every caller gets the same adapter.
        if (null == adapter) {
            adapter = new SignCardListAdapter(this);
        }
        return adapter;
    }

    @Override
    protected int getListId() {
        return R.id.signList;
    }

    @Override
    protected String url() {
        // Sends the class id from Session, the month from time, and an empty keyword.
        return URLUtils.url(ChildApplication.education.getRestUrl() + "/clock/stats?classesId=" + Session.getInstance().getClassesId() + "&queryMonth=" + time + "&keyword=");
    }

    @Override
    protected long row() {
        return 100;
    }


    @Subscriber(tag = "cn.com.minovio.child.module.classes.signcardactivity")
    public void refreshBroadCast(String chuqindays) {
        chuqinTv.setText("应出勤" + chuqindays + "天");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so the bus stops delivering to this activity once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

}
