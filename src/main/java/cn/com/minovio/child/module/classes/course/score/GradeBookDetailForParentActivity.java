/*
 * Shows a parent's view of one student's exam results: a line chart of every exam plus a header
 * panel with the currently chosen exam's score, ranks and class average, highest and lowest
 * scores. The fetch URL comes from getUrl, and ok receives the response bytes, fills dataList and
 * dataString, selects the last exam and rebuilds the chart. Taps on chart points, the total-score
 * row and the ranking rows change the chosen exam or open NewScoreDetailActivity or
 * RankingActivity, passing the raw data string and a 0-based position. mIndex is the shared state
 * that links the chart highlight, the header panel and the position sent to those screens.
 * onCreate must run initView before initLineChat and initListener, because both use the views it
 * looks up.
 */
package cn.com.minovio.child.module.classes.course.score;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.minovio.child.Helper;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.education.OfficialEducation;
import cn.com.minovio.child.module.classes.course.score.activity.NewScoreDetailActivity;
import cn.com.minovio.child.module.classes.course.score.activity.RankingActivity;
import cn.com.minovio.child.util.CommonUtils;
import cn.com.minovio.child.widget.MyMarkerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 成绩单详情 家长端
 * */
public class GradeBookDetailForParentActivity extends RefreshableActivity {
    private ImageView backIv;
    private TextView examNameTv;
    private RelativeLayout averageRl;
    private TextView scoreTv;
    private RelativeLayout rankingRL;
    private LinearLayout classRankingLL;
    private TextView classRankingTv;
    private LinearLayout gradeankingLL;
    private TextView gradeankingTv;
    private ImageView gradeankingIv;
    private TextView totalScoreTv;
    private LinearLayout classAverageScoreLL;
    private TextView classAverageScoreTitleTv;
    private TextView classAverageScoreTv;
    private LinearLayout highestScoreLL;
    private TextView highestScoreTitleTv;
    private TextView highestScoreTv;
    private LinearLayout lowestScoreLL;
    private TextView lowestScoreTitleTv;
    private TextView lowestScoreTv;
    /**
     * These flags work in reverse of their names: true means the matching chart line is hidden and
     * its labels are grayed. They start out matching the chart, with the average line shown and
     * the highest and lowest lines hidden.
     */
    private boolean isClassAverageScoreSelected = false;
    private boolean isHighestScoreSelected = true;
    private boolean isLowestScoreSelected = true;

    private LineChart mLineChart;
    /**
     * 1-based x index of the chosen exam on the chart. Index 0 and size+1 are blank padding slots,
     * so the matching dataList item is mIndex - 1. ok sets it to 0 when the list is empty.
     */
    private int mIndex = 1;
    private String schId = "";

    // 所有的数据线
    private List<ILineDataSet> ydataSetsList = new ArrayList<>();
    // 所有数据线合起来
    private LineData lineData = null;
    // 我的成绩
    private LineDataSet ydataSet1 = null;
    // 班级平均成绩
    private LineDataSet ydataSet2 = null;
    // 班级最高成绩
    private LineDataSet ydataSet3 = null;
    // 班级最低成绩
    private LineDataSet ydataSet4 = null;
    /**
     * One JSON object per exam, read from the "data" key of the response. The chart x order
     * follows this list order.
     */
    private List<JSONullableObject> dataList = new ArrayList<>();
    /**
     * Raw string of the same "data" value. It is sent whole to the detail and ranking screens,
     * which get the chosen exam as a position.
     */
    private String dataString = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_grade_book_detail_for_parent;
    }

    @Override
    protected int getTitleId() {
        return R.string.grade_book;
    }

    @Override
    protected String getUrl() {
        // The student id and classes id both come from the Session singleton, so the request
        // follows whichever student is active there when the fetch runs.
        return OfficialEducation.URL_SCORE_STUDENT
                + Session.getInstance().getStudentId() + "?classesId="
                + Session.getInstance().getClassesId();
    }

    public void refresh() {
        super.refresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only stores the extra. The field is not read anywhere else in this class.
        schId = getIntent().getStringExtra("schId");
        // initView must run first because it assigns mLineChart and the clickable views that the
        // next two calls use.
        initView();
        initLineChat();
        initListener();
    }

    /**
     * Sets up the chart's look, its tap handling and its marker once. Data and the real y maximum
     * are applied later by refreshLineChat.
     */
    private void initLineChat() {
        // x y 坐标轴都不显示
        mLineChart.getAxisRight().setEnabled(false);
        mLineChart.getAxisLeft().setEnabled(false);
        mLineChart.getAxisLeft().setDrawLabels(false);
        // x 坐标轴显示字符颜色
        mLineChart.getXAxis().setTextColor(Color.parseColor("#9D9D9D"));
        mLineChart.getXAxis().setTextSize(10);
        mLineChart.getXAxis().setAvoidFirstLastClipping(true);
        // y 坐标最大值先设为1000
        mLineChart.getAxisLeft().setAxisMaxValue(1000f);
        // x y 坐标轴都不显示网格线
        mLineChart.getAxisLeft().setDrawGridLines(false);
        mLineChart.getAxisRight().setDrawGridLines(false);
        mLineChart.getXAxis().setDrawGridLines(false);
        mLineChart.setGridBackgroundColor(Color.WHITE);
        mLineChart.setTouchEnabled(true);
        mLineChart.setDragEnabled(true);
        // 不支持缩放
        mLineChart.setScaleEnabled(false);
        // 不强制支持x和y轴同时缩放，没有缩放操作就给它设置为false
        mLineChart.setPinchZoom(false);
        // x y 坐标轴线颜色
        mLineChart.getAxisLeft().setAxisLineColor(
                getResources().getColor(R.color.text_gray));
        mLineChart.getXAxis().setAxisLineColor(
                getResources().getColor(R.color.text_gray));
        // 右下角description字符 可以自定义 没有数据显示 message设置
        mLineChart.setDescription("");
        mLineChart.setNoDataTextDescription("暂无数据");
        // x 坐标轴显示在下面
        XAxis xAxis = mLineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Resets any zoom or pan so the chart starts from its full range before data arrives.
        mLineChart.fitScreen();
        // With this off, dragging only scrolls the chart and does not move the highlight away from
        // the chosen exam.
        mLineChart.setHighlightPerDragEnabled(false);
        // 点击数据点时切换当前考试，再次点击同一点进入详情
        mLineChart
                .setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

                    @Override
                    public void onValueSelected(Entry entry, int arg1,
                                                Highlight arg2) {
                        // A selected entry's x index runs from 1 to dataList.size(), so
                        // subtracting 1 gives the list position. Example: with 3 exams, tapping
                        // the third point gives index 3, which is dataList.get(2).
                        if (dataList != null && dataList.size() > 0
                                && entry != null) {
                            int index = entry.getXIndex();
                            // A tap on the point that is already chosen opens the detail screen.
                            // In every case the tap then makes that point the chosen exam and
                            // refreshes the header.
                            if (mIndex == index) {
                                if (!TextUtils.isEmpty(dataList.get(
                                        mIndex - 1).getString("examId"))) {
                                    Intent intent = new Intent(
                                            GradeBookDetailForParentActivity.this,
                                            NewScoreDetailActivity.class);
                                    intent.putExtra("data", dataString);
                                    intent.putExtra("position", mIndex - 1);
                                    // Type 10 is the value passed on every path in this class that
                                    // opens NewScoreDetailActivity.
                                    intent.putExtra("type", 10);
                                    startActivity(intent);
                                } else {
                                    showToast("暂无数据");
                                }
                            }
                            mIndex = index;
                            refreshData(dataList.get(entry.getXIndex() - 1));
                        }
                    }

                    @Override
                    public void onNothingSelected() {
                        // Puts the highlight back on the chosen exam's "my score" point (data set
                        // 0), so a deselect never leaves the chart without a highlight, and then
                        // opens that exam's detail.
                        mLineChart.highlightValue(mIndex, 0);
                        if (dataList != null && dataList.size() > 0) {
                            if (!TextUtils.isEmpty(dataList.get(
                                    mIndex - 1).getString("examId"))) {
                                Intent intent = new Intent(
                                        GradeBookDetailForParentActivity.this,
                                        NewScoreDetailActivity.class);
                                intent.putExtra("data", dataString);
                                intent.putExtra("position", mIndex - 1);
                                intent.putExtra("type", 10);
                                startActivity(intent);
                            } else {
                                showToast("暂无数据");
                            }
                        }
                    }
                });
        // 点击数据点显示的view
        MyMarkerView mv = new MyMarkerView(this, R.layout.view_grade_book_tip);
        mLineChart.setMarkerView(mv);
        mLineChart.invalidate();
    }

    /**
     * Rebuilds all four lines from dataList. Empty strings become "0" before parsing, so every
     * exam gets a point on every line at the same x index.
     */
    private void refreshLineChat() {
        if (dataList != null) {
            // The separate no-data text view is shown only when the list is empty. The chart is
            // still cleared and rebuilt with empty lines.
            if (dataList.size() > 0) {
                ((TextView) findViewById(R.id.tv_nodata)).setVisibility(View.GONE);
            } else {
                ((TextView) findViewById(R.id.tv_nodata)).setVisibility(View.VISIBLE);
            }
            // 清除数据，重新显示
            mLineChart.clear();
            List<String> xValuesList = new ArrayList<String>();
            List<String> y1TempValuesList = new ArrayList<String>();
            List<String> y2TempValuesList = new ArrayList<String>();
            List<String> y3TempValuesList = new ArrayList<String>();
            List<String> y4TempValuesList = new ArrayList<String>();
            // Ends up as the largest classMax rounded up and is used as the y axis maximum.
            // Example: classMax values "98.5" and "100" give 99 and 100, so the axis tops out at
            // 100. If no exam has classMax, it stays 0.
            int maxSize = 0;
            for (int i = 0; i < dataList.size(); i++) {
                if (!TextUtils.isEmpty(dataList.get(i).getString("examName"))) {
                    xValuesList.add(dataList.get(i).getString("examName"));
                } else {
                    xValuesList.add("");
                }
                // 添加Y值
                if (!TextUtils.isEmpty(dataList.get(i).getString("score"))) {
                    y1TempValuesList.add(dataList.get(i).getString("score"));
                } else {
                    y1TempValuesList.add("0");
                }
                if (!TextUtils.isEmpty(dataList.get(i).getString("classAvg"))) {
                    y2TempValuesList
                            .add(dataList.get(i).getString("classAvg"));
                } else {
                    y2TempValuesList.add("0");
                }
                if (!TextUtils.isEmpty(dataList.get(i).getString("classMax"))) {
                    y3TempValuesList
                            .add(dataList.get(i).getString("classMax"));
                    // Float.valueOf needs a numeric string here, as in the later entry loops.
                    Float f = Float.valueOf(dataList.get(i).getString("classMax"));
                    int curMaxSize = (int)Math.ceil(f);
                    if (maxSize < curMaxSize)
                        maxSize= curMaxSize;
                } else {
                    y3TempValuesList.add("0");
                }
                if (!TextUtils.isEmpty(dataList.get(i).getString("classMin"))) {
                    y4TempValuesList
                            .add(dataList.get(i).getString("classMin"));
                } else {
                    y4TempValuesList.add("0");
                }
            }
            mLineChart.getAxisLeft().setAxisMaxValue((float) maxSize);
            // Blank labels at both ends pad the x axis so the first and last exams do not sit on
            // its edges. Example: exams A, B, C give labels "", A, B, C, "", with points at x 1 to
            // 3.
            xValuesList.add(0, "");
            // Must run after the index-0 insert, because it targets the list's new last slot,
            // dataList.size() + 1.
            xValuesList.add(dataList.size() + 1, "");
            List<Entry> y1ValuesList = new ArrayList<Entry>();
            // Starts at 1 so entry x positions line up with the padded labels and with mIndex.
            for (int i = 1; i <= y1TempValuesList.size(); i++) {
                y1ValuesList.add(new Entry(Float.valueOf(y1TempValuesList
                        .get(i - 1)), i));
            }
            // This must stay first in ydataSetsList because highlightValue(index, 0) always
            // targets data set 0.
            ydataSet1 = new LineDataSet(y1ValuesList, "我的成绩");
            ydataSet1.setValueTextColor(Color.parseColor("#9D9D9D"));
            ydataSet1.setValueTextSize(10);
            // 线颜色
            ydataSet1.setColor(getResources().getColor(
                    R.color.blue_text_title));
            ydataSet1.setLineWidth(2);
            // 数据点的颜色
            ydataSet1.setCircleColorHole(getResources().getColor(
                    R.color.blue_text_title));
            ydataSet1.setCircleSize(3);
            // 数据点外圈的颜色
            ydataSet1.setCircleColor(getResources().getColor(
                    R.color.blue_text_title));
            ydataSet1.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry,
                                                int dataSetIndex, ViewPortHandler viewPortHandler) {
                    String showData;
                    // The (int) cast truncates before the zero test, so a missing score (parsed
                    // from the "0" fallback) and any value below 1, such as 0.4, both show as
                    // "-分". Other values go through CommonUtils.getCaculatedOneDecimalPoint and
                    // get "分" appended.
                    if ((int) value != 0) {
                        showData = CommonUtils.getCaculatedOneDecimalPoint(value + "") + "分";
                    } else {
                        showData = "-" + "分";
                    }
                    return showData;
                }
            });
            // 去除线选中后变灰的效果
            ydataSet1.setHighLightColor(0);

            List<Entry> y2ValuesList = new ArrayList<Entry>();
            for (int i = 1; i <= y2TempValuesList.size(); i++) {
                y2ValuesList.add(new Entry(Float.valueOf(y2TempValuesList
                        .get(i - 1)), i));
            }
            ydataSet2 = new LineDataSet(y2ValuesList, "班平均分");
            // 不显示数字
            ydataSet2.setValueTextSize(0f);
            ydataSet2.setColor(getResources().getColor(
                    R.color.color_class_average_score));
            ydataSet2.setLineWidth(1);
            ydataSet2.setCircleSize(0);
            // 去除线选中后变灰的效果
            ydataSet2.setHighLightColor(0);

            List<Entry> y3ValuesList = new ArrayList<Entry>();
            for (int i = 1; i <= y3TempValuesList.size(); i++) {
                y3ValuesList.add(new Entry(Float.valueOf(y3TempValuesList
                        .get(i - 1)), i));
            }
            ydataSet3 = new LineDataSet(y3ValuesList, "最高分数");
            // 不显示数字
            ydataSet3.setValueTextSize(0f);
            ydataSet3.setColor(getResources().getColor(
                    R.color.color_highest_score));
            ydataSet3.setLineWidth(1);
            ydataSet3.setCircleSize(0);
            // 去除线选中后变灰的效果
            ydataSet3.setHighLightColor(0);
            // Starts hidden to match isHighestScoreSelected being true.
            ydataSet3.setVisible(false);

            List<Entry> y4ValuesList = new ArrayList<Entry>();
            for (int i = 1; i <= y4TempValuesList.size(); i++) {
                y4ValuesList.add(new Entry(Float.valueOf(y4TempValuesList
                        .get(i - 1)), i));
            }
            ydataSet4 = new LineDataSet(y4ValuesList, "最低分数");
            // 不显示数字
            ydataSet4.setValueTextSize(0f);
            ydataSet4.setColor(getResources().getColor(
                    R.color.color_lowest_score));
            ydataSet4.setLineWidth(1);
            ydataSet4.setCircleSize(0);
            // 去除线选中后变灰的效果
            ydataSet4.setHighLightColor(0);
            // Starts hidden to match isLowestScoreSelected being true.
            ydataSet4.setVisible(false);

            // The list is a field, so it is cleared first to keep a reload from stacking old data
            // sets in front of the new ones.
            ydataSetsList.clear();
            ydataSetsList.add(ydataSet1);
            ydataSetsList.add(ydataSet2);
            ydataSetsList.add(ydataSet3);
            ydataSetsList.add(ydataSet4);
            lineData = new LineData(xValuesList, ydataSetsList);
            mLineChart.setData(lineData);
            Legend mLegend = mLineChart.getLegend();
            mLegend.setEnabled(false);
            mLineChart.animateX(2000);
            // Shows at most three x slots at once, and the rest is reached by dragging. With the
            // two padding slots, a chart of three exams already needs scrolling.
            mLineChart.setVisibleXRangeMaximum(3);
            // ok sets mIndex before calling this method, so after a load the highlight lands on
            // the last exam.
            setChartHighlight(mIndex);
            mLineChart.setNoDataTextDescription("暂无数据");
            mLineChart.invalidate();
        }
    }

    /**
     * The null check skips highlighting while the chart has no data object, for example before the
     * first load.
     */
    private void setChartHighlight(int index) {
        if (mLineChart.getData() != null) {
            mLineChart.highlightValue(index, 0);
            mLineChart.invalidate();
        }
    }

    private void initView() {
        backIv = (ImageView) findViewById(R.id.back);
        examNameTv = (TextView) findViewById(R.id.tv_grade_book_detail_exam_name);
        examNameTv.setText("-");
        averageRl = (RelativeLayout) findViewById(R.id.rl_grade_book_detail_average);
        scoreTv = (TextView) findViewById(R.id.tv_grade_book_detail_score);
        scoreTv.setText("-");
        rankingRL = (RelativeLayout) findViewById(R.id.rl_grade_book_detail_ranking);
        // The ranking row starts hidden and is shown only for the high-school edition that Session
        // reports.
        rankingRL.setVisibility(View.GONE);
        // 如果为高中版
        if (Session.getInstance().isHighSchool()) {
            rankingRL.setVisibility(View.VISIBLE);
        }
        classRankingLL = (LinearLayout) findViewById(R.id.ll_grade_book_detail_class_ranking);
        classRankingTv = (TextView) findViewById(R.id.tv_grade_book_detail_class_ranking);
        classRankingTv.setText("-");
        gradeankingLL = (LinearLayout) findViewById(R.id.ll_grade_book_detail_grade_ranking);
        gradeankingTv = (TextView) findViewById(R.id.tv_grade_book_detail_grade_ranking);
        gradeankingTv.setText("-");
        gradeankingIv = (ImageView) findViewById(R.id.iv_grade_book_detail_grade_ranking);
        // The grade-rank marker stays hidden until refreshData finds a changed rank for the shown
        // exam.
        gradeankingIv.setVisibility(View.INVISIBLE);
        totalScoreTv = (TextView) findViewById(R.id.tv_grade_book_detail_total_score);
        totalScoreTv.setText("-");
        classAverageScoreLL = (LinearLayout) findViewById(R.id.ll_grade_book_detail_class_average_score);
        classAverageScoreTitleTv = (TextView) findViewById(R.id.tv_grade_book_detail_class_average_score_title);
        classAverageScoreTv = (TextView) findViewById(R.id.tv_grade_book_detail_class_average_score);
        classAverageScoreTv.setText("-");
        highestScoreLL = (LinearLayout) findViewById(R.id.ll_grade_book_detail_highest_score);
        highestScoreTitleTv = (TextView) findViewById(R.id.tv_grade_book_detail_highest_score_title);
        highestScoreTv = (TextView) findViewById(R.id.tv_grade_book_detail_highest_score);
        highestScoreTv.setText("-");
        lowestScoreLL = (LinearLayout) findViewById(R.id.ll_grade_book_detail_lowest_score);
        lowestScoreTitleTv = (TextView) findViewById(R.id.tv_grade_book_detail_lowest_score_title);
        lowestScoreTv = (TextView) findViewById(R.id.tv_grade_book_detail_lowest_score);
        lowestScoreTv.setText("-");
        mLineChart = (LineChart) findViewById(R.id.lineChart_grade_book_detail);
    }

    private void initListener() {
        // Closes the screen with a slide animation in the left-to-right direction.
        backIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
            }
        });

        /**
         * 总分详情
         * */
        averageRl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the detail for the chosen exam, the same way a second tap on its chart
                // point does. A toast is shown when there are no exams or the exam has no examId.
                if (dataList != null && dataList.size() > 0) {
                    if (!TextUtils.isEmpty(dataList.get(mIndex - 1)
                            .getString("examId"))) {
                        Intent intent = new Intent(
                                GradeBookDetailForParentActivity.this,
                                NewScoreDetailActivity.class);
                        intent.putExtra("data", dataString);
                        intent.putExtra("position", mIndex - 1);
                        intent.putExtra("type", 10);
                        startActivity(intent);
                    } else {
                        showToast("暂无数据");
                    }
                } else {
                    showToast("暂无数据");
                }
            }
        });

        /**
         * 班级排名
         */
        classRankingLL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens RankingActivity with type 1 and the chosen exam's 0-based position.
                // Nothing happens when the list or the raw data string is empty.
                if (dataList != null && dataList.size() > 0) {
                    if (!TextUtils.isEmpty(dataString)) {
                        Intent i = new Intent(v.getContext(),
                                RankingActivity.class);
                        i.putExtra("type", 1);
                        i.putExtra("data", dataString);
                        i.putExtra("position", mIndex - 1);
                        startActivity(i);
                    }
                }
            }
        });

        /**
         * 年级排名
         */
        gradeankingLL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dataList != null && dataList.size() > 0) {
                    // Opening the grade ranking counts as seeing the changed rank, so the marker
                    // is hidden. The new rank was already saved to preferences when the marker was
                    // shown.
                    if (gradeankingIv.getVisibility() == View.VISIBLE) {
                        gradeankingIv.setVisibility(View.INVISIBLE);
                    }
                    if (!TextUtils.isEmpty(dataString)) {
                        Intent i = new Intent(v.getContext(),
                                RankingActivity.class);
                        i.putExtra("type", 1);
                        i.putExtra("data", dataString);
                        i.putExtra("position", mIndex - 1);
                        startActivity(i);
                    }
                }
            }
        });

        /**
         * 班级平均分
         */
        classAverageScoreLL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                refreshAverageScoreLine();
            }
        });

        /**
         * 最高分数
         */
        highestScoreLL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                refreshHighestScoreLine();
            }
        });

        /**
         * 最低分数
         */
        lowestScoreLL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                refreshLowestScoreLine();
            }
        });
    }

    /**
     * 班级平均分折线图
     */
    private void refreshAverageScoreLine() {
        // Each tap flips the flag. Setting it hides the line and grays the labels, and clearing it
        // shows the line and restores dark text. The null check covers taps made before any chart
        // data exists.
        if (!isClassAverageScoreSelected) {
            isClassAverageScoreSelected = true;
            classAverageScoreTitleTv.setTextColor(getResources().getColor(
                    R.color.text_gray));
            classAverageScoreTv.setTextColor(getResources().getColor(
                    R.color.text_gray));
            if (ydataSet2 != null) ydataSet2.setVisible(false);
            mLineChart.invalidate();
        } else {
            isClassAverageScoreSelected = false;
            classAverageScoreTitleTv.setTextColor(getResources().getColor(
                    R.color.black));
            classAverageScoreTv.setTextColor(getResources().getColor(
                    R.color.text_dark));
            if (ydataSet2 != null) ydataSet2.setVisible(true);
            mLineChart.invalidate();
        }
    }

    /**
     * 最高分数折线图
     */
    private void refreshHighestScoreLine() {
        // Same toggle as the average line, applied to the highest-score line, ydataSet3.
        if (!isHighestScoreSelected) {
            isHighestScoreSelected = true;
            highestScoreTitleTv.setTextColor(getResources().getColor(
                    R.color.text_gray));
            highestScoreTv.setTextColor(getResources().getColor(
                    R.color.text_gray));
            if (ydataSet3 != null) ydataSet3.setVisible(false);
            mLineChart.invalidate();
        } else {
            isHighestScoreSelected = false;
            highestScoreTitleTv.setTextColor(getResources().getColor(
                    R.color.black));
            highestScoreTv.setTextColor(getResources()
                    .getColor(R.color.text_dark));
            if (ydataSet3 != null) ydataSet3.setVisible(true);
            mLineChart.invalidate();
        }
    }

    /**
     * 最低分数折线图
     */
    private void refreshLowestScoreLine() {
        // Same toggle as the average line, applied to the lowest-score line, ydataSet4.
        if (!isLowestScoreSelected) {
            isLowestScoreSelected = true;
            lowestScoreTitleTv.setTextColor(getResources().getColor(
                    R.color.text_gray));
            lowestScoreTv.setTextColor(getResources().getColor(
                    R.color.text_gray));
            if (ydataSet4 != null) ydataSet4.setVisible(false);
            mLineChart.invalidate();
        } else {
            isLowestScoreSelected = false;
            lowestScoreTitleTv.setTextColor(getResources().getColor(
                    R.color.black));
            lowestScoreTv
                    .setTextColor(getResources().getColor(R.color.text_dark));
            if (ydataSet4 != null) ydataSet4.setVisible(true);
            mLineChart.invalidate();
        }
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    protected void ok(byte[] bs, boolean more) {
        JSONullableObject outObject = new JSONullableObject(bs);
        if (outObject != null) {
            // Both fields come from the same "data" key: one as parsed objects for this screen and
            // one as a raw string to forward to other screens.
            dataList = outObject.getList("data");
            dataString = outObject.getString("data");
        }
        if (dataList != null) {
            if (dataList.size() > 0) {
                // The header shows the most recent exam first, which is the last item in the list.
                // It is skipped when the list is empty, so the header keeps its "-" placeholders.
                refreshData(dataList.get(dataList.size() - 1));
            }
            // Equal to the 1-based x index of the last exam. When the list is empty it becomes 0,
            // and the tap handlers guard against that with their size checks.
            mIndex = dataList.size();
            refreshLineChat();
        }
    }

    /**
     * Fills the header panel from one exam object and writes "-" for any empty field. It also
     * keeps the last seen grade rank per student and exam in shared preferences, to decide whether
     * to show the new-rank marker.
     */
    private void refreshData(JSONullableObject object) {
        // 考试名称
        if (!TextUtils.isEmpty(object.getString("examName"))) {
            examNameTv.setText(object.getString("examName"));
        } else {
            examNameTv.setText("-");
        }

        // 总分
        if (!TextUtils.isEmpty(object.getString("score"))) {
            // The same score string fills both scoreTv and, further down, totalScoreTv.
            scoreTv.setText(CommonUtils.getCaculatedOneDecimalPoint(object
                    .getString("score")));
        } else {
            scoreTv.setText("-");
        }

        // 班级排名
        if (!TextUtils.isEmpty(object.getString("classRank"))) {
            classRankingTv.setText(object.getString("classRank"));
        } else {
            classRankingTv.setText("-");
        }

        // 年级排名
        if (!TextUtils.isEmpty(object.getString("gradeRank"))) {
            gradeankingTv.setText(object.getString("gradeRank"));
        } else {
            gradeankingTv.setText("-");
        }
        // The preference key is studentId + "_" + examId, so both ids must be present. Otherwise
        // the marker is hidden and nothing is stored.
        if (!TextUtils.isEmpty(Session.getInstance().getStudentId())
                && !TextUtils.isEmpty(object.getString("examId"))) {
            SharedPreferences sharedPreferences = Helper.getSharedPreferences(this);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            String rank = sharedPreferences.getString(Session.getInstance().getStudentId() + "_"
                    + object.getString("examId"), "");
            // Shows the marker only when a rank was stored before and the current, non-empty rank
            // differs from it; the new rank is then saved. Example: stored "12" and current "9"
            // shows the marker and stores "9", and a later visit with "9" hides it.
            if (!TextUtils.isEmpty(rank)) {
                if (!TextUtils.isEmpty(object.getString("gradeRank"))) {
                    if (!object.getString("gradeRank").equals(rank)) {
                        gradeankingIv.setVisibility(View.VISIBLE);
                        String key = Session.getInstance().getStudentId() + "_"
                                + object.getString("examId");
                        String value = object.getString("gradeRank");
                        editor.putString(key, value);
                        editor.commit();
                    } else {
                        gradeankingIv.setVisibility(View.INVISIBLE);
                    }
                } else {
                    gradeankingIv.setVisibility(View.INVISIBLE);
                }
            } else {
                // On the first view of this exam there is nothing to compare with, so the marker
                // stays hidden and the current rank, which may be empty, becomes the stored value.
                gradeankingIv.setVisibility(View.INVISIBLE);
                String key = Session.getInstance().getStudentId() + "_"
                        + object.getString("examId");
                String value = object.getString("gradeRank");
                editor.putString(key, value);
                editor.commit();
            }
        } else {
            gradeankingIv.setVisibility(View.INVISIBLE);
        }
        // 总分数
        if (!TextUtils.isEmpty(object.getString("score"))) {
            // Same formatting as scoreTv above, applied to the separate total-score view in the
            // lower panel.
            totalScoreTv.setText(CommonUtils.getCaculatedOneDecimalPoint(object
                    .getString("score")));
        } else {
            totalScoreTv.setText("-");
        }

        // 班级平均分
        if (!TextUtils.isEmpty(object.getString("classAvg"))) {
            classAverageScoreTv.setText(CommonUtils
                    .getCaculatedOneDecimalPoint(object.getString("classAvg")));
        } else {
            classAverageScoreTv.setText("-");
        }

        // 最高分
        if (!TextUtils.isEmpty(object.getString("classMax"))) {
            highestScoreTv.setText(CommonUtils
                    .getCaculatedOneDecimalPoint(object.getString("classMax")));
        } else {
            highestScoreTv.setText("-");
        }

        // 最低分
        if (!TextUtils.isEmpty(object.getString("classMin"))) {
            lowestScoreTv.setText(CommonUtils.getCaculatedOneDecimalPoint(object
                    .getString("classMin")));
        } else {
            lowestScoreTv.setText("-");
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
