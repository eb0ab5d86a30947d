/*
 * Shows a student's exam ranking history as line charts, one point per exam, built from a JSON
 * list passed in the launching Intent. onCreate must call initView before initListener and
 * initData, because both use the views it looks up. initData parses the list into dataList and
 * sets the starting index before the chart methods read them. The class-rank chart is built only
 * when the extra "type" is 1; the grade-rank chart is always built. Tapping a grade-chart point
 * updates mIndex2 and the text line above the chart through refreshGradeRankingData.
 */
package cn.com.minovio.child.module.classes.course.score.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.minovio.child.BaseActivity;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.util.JSONUtils;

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
 * 成绩排名
 */
public class RankingActivity extends BaseActivity {


    private ImageView backBtn;
    private TextView titleTxt;
    private ImageView rightBtn;

    /**
     * Container of the class-rank chart; initData hides it for teacher sessions and shows it
     * otherwise.
     */
    private LinearLayout classanking;
    //班级排名
    private LineChart mLineChart1;

    //年级排名
    private TextView gradeRankingTv;
    private LineChart mLineChart2;

    /**
     * Chooses which index the right button forwards: 0 sends the launch position, 1 sends mIndex1
     * - 1, 2 sends mIndex2 - 1. The grade-chart listener sets it to 2.
     */
    private int flag = 0;
    /**
     * mIndex1 and mIndex2 are chart x indexes, one above the dataList index, because x slot 0
     * holds a blank placeholder label.
     */
    private int mIndex1 = 1;
    private int mIndex2 = 1;

    //额外需要的数据
    private String dataString = "";
    /**
     * Index into dataList read from the Intent extra "position", defaulting to 0.
     */
    private int position = 0;
    /**
     * Read from the Intent; 1 turns on the class-rank chart, and the value is forwarded unchanged
     * to ShowInfo2Activity.
     */
    private int type = 0;

    //成绩，名次数据
    private List<JSONullableObject> dataList = new ArrayList<JSONullableObject>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);
        initView();
        initListener();
        initData();
        // initData has to run before this point, since both refresh methods read dataList and the
        // grade chart highlights mIndex2. For any type other than 1, mLineChart1 is never
        // configured or filled.
        if (type == 1) {
            initLineChat1();
            refreshLineChat1();
        }
        initLineChat2();
        refreshLineChat2();

    }

    private void initView() {
        backBtn = (ImageView) findViewById(R.id.back);
        backBtn.setVisibility(View.VISIBLE);
        titleTxt = (TextView) findViewById(R.id.head_title);
        titleTxt.setText("排名");
        rightBtn = (ImageView) findViewById(R.id.add_image);
        rightBtn.setImageResource(R.drawable.ic_grand_book_weihao_blue);
        rightBtn.setVisibility(View.GONE);

        classanking = (LinearLayout) findViewById(R.id.ll_ranking_class_ranking);

        mLineChart1 = (LineChart) findViewById(R.id.lineChart_ranking_class_ranking);

        gradeRankingTv = (TextView) findViewById(R.id.tv_ranking_grade_ranking);

        mLineChart2 = (LineChart) findViewById(R.id.lineChart_ranking_grade_ranking);

    }

    private void initListener() {

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish runs first, then overridePendingTransition sets the slide used for this
                // exit.
                finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });

        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launches only when list data exists, since ShowInfo2Activity parses the data and
                // indexes into it without checking.
                if (!TextUtils.isEmpty(dataString)) {
                    Intent i = new Intent(v.getContext(), ShowInfo2Activity.class);
                    i.putExtra("type", type);
                    i.putExtra("data", dataString);
                    // Turns the 1-based chart index back into a list index, for example mIndex2 3
                    // becomes position 2.
                    if (flag == 0) {
                        i.putExtra("position", position);
                    } else if (flag == 1) {
                        i.putExtra("position", mIndex1 - 1);
                    } else if (flag == 2) {
                        i.putExtra("position", mIndex2 - 1);
                    }
                    startActivity(i);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }

            }
        });
    }

    private void initData() {
        // Null when the extra is absent; TextUtils.isEmpty treats null as empty, so later checks
        // still hold.
        dataString = getIntent().getStringExtra("data");
        position = getIntent().getIntExtra("position", 0);
        // Moves the list index to the chart x index: position 0 maps to x 1, the first real exam
        // after the blank slot.
        mIndex2 = position + 1;
        type = getIntent().getIntExtra("type", 0);
        if (Session.getInstance().isTeacher()) {//教师无班级排名
            classanking.setVisibility(View.GONE);
        } else {
            classanking.setVisibility(View.VISIBLE);
        }
        // With no data, dataList stays the initial empty list, so the charts get only the two
        // placeholder labels and no points, and the grade text is left as it is.
        if (!TextUtils.isEmpty(dataString)) {
            dataList = JSONUtils.nullableList(dataString);
        }

        refreshGradeRankingData(mIndex2 - 1);
    }

    /**
     * Builds the grade-rank line for dataList[position], using uploadNum as the denominator of the
     * rank and as the uploaded count. For example gradeRank "5", gradeNum "24", uploadNum "20"
     * gives "年级排名：5/20  年级班级共：24个  其中已上传：20个". position must lie in [0, size), or get throws
     * IndexOutOfBoundsException.
     */
    private void refreshGradeRankingData(int position) {
        if (dataList != null && dataList.size() > 0) {
            JSONullableObject dataObject = dataList.get(position);
            String showMsg = "";
            // A null list element produces the all-dash text, so the line is still written.
            if (dataObject != null) {
                if (!TextUtils.isEmpty(dataObject.getString("gradeRank")) && !TextUtils.isEmpty(dataObject.getString("uploadNum"))) {
                    showMsg = showMsg + "年级排名：" + dataObject.getString("gradeRank") + "/" + dataObject.getString("uploadNum");
                } else {
                    showMsg = showMsg + "年级排名：-";
                }
                if (!TextUtils.isEmpty(dataObject.getString("gradeNum")) && !TextUtils.isEmpty(dataObject.getString("uploadNum"))) {
                    showMsg = showMsg + "  年级班级共：" + dataObject.getString("gradeNum") + "个" + "  其中已上传：" + dataObject.getString("uploadNum") + "个";
                } else {
                    showMsg = showMsg + "  年级班级共：-个  其中已上传：-个";
                }
            } else {
                showMsg = showMsg + "年级排名：-  年级班级共：-个  其中已上传：-个";
            }

            gradeRankingTv.setText(showMsg);
        }
    }

    //班级排名折线图
    private void initLineChat1() {


        // Both y axes are disabled, so each point shows only through its x label and its value
        // text.
        mLineChart1.getAxisRight().setEnabled(false);
        mLineChart1.getAxisLeft().setEnabled(false);
        mLineChart1.getAxisLeft().setDrawLabels(false); //设置坐标轴的数字
        //修改字体颜色
        mLineChart1.getXAxis().setTextColor(Color.parseColor("#9D9D9D"));
        mLineChart1.getXAxis().setTextSize(10);
        //避免首尾标签被裁剪
        mLineChart1.getXAxis().setAvoidFirstLastClipping(true);

        // Starting ceiling only; refreshLineChat1 replaces it with the highest class rank.
        mLineChart1.getAxisLeft().setAxisMaxValue(1000f);
        //不绘制网格线
        mLineChart1.getAxisLeft().setDrawGridLines(false);
        mLineChart1.getAxisRight().setDrawGridLines(false);
        mLineChart1.getXAxis().setDrawGridLines(false);
        //设置背景网格色
        mLineChart1.setGridBackgroundColor(Color.WHITE);
        //使图表上下左右滑动可用
        mLineChart1.setTouchEnabled(true);

        //图表是否可以被拖拽
        mLineChart1.setDragEnabled(true);
        //缩放功能
        mLineChart1.setScaleEnabled(false);
        // Scaling is off while dragging stays on, so exams beyond the visible range are reached by
        // scrolling sideways.
        mLineChart1.setPinchZoom(false);


        //左侧y坐标轴的颜色
        mLineChart1.getAxisLeft().setAxisLineColor(getResources().getColor(R.color.text_gray));
        //x坐标轴的颜色
        mLineChart1.getXAxis().setAxisLineColor(getResources().getColor(R.color.text_gray));
        mLineChart1.setDescription("");
        mLineChart1.setNoDataTextDescription("暂无数据");
        //X轴显示在底部
        XAxis xAxis = mLineChart1.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);


        // Resets any zoom or offset before data is added.
        mLineChart1.fitScreen();

        //拖动的时候高亮不跟随
        mLineChart1.setHighlightPerDragEnabled(false);

        mLineChart1.invalidate();

    }

    /**
     * Rebuilds the class-rank chart from dataList: one x label per exam plus a blank slot at each
     * end, and one entry per exam holding its classRank.
     */
    private void refreshLineChat1() {
        if (dataList != null) {
            {
                // Drops the chart's earlier data before the new LineData is set.
                mLineChart1.clear();
                //设置X轴刻度
                List<String> xValuesList = new ArrayList<>();
                //Y轴数值
                List<String> tempYValuesList = new ArrayList<>();
                int maxSize = 0;
                for (int i = 0; i < dataList.size(); i++) {
                    //设置X轴刻度
                    if (!TextUtils.isEmpty(dataList.get(i).getString("examName"))) {
                        xValuesList.add(dataList.get(i).getString("examName"));//x轴数值
                    } else {
                        xValuesList.add("");
                    }
                    //Y轴数据
                    if (!TextUtils.isEmpty(dataList.get(i).getString("classRank"))) {
                        // A missing rank is stored as "0", which the value formatter shows as "-".
                        // A present rank must parse as a number, or Float.valueOf throws
                        // NumberFormatException.
                        tempYValuesList.add(dataList.get(i).getString("classRank"));
                        float f = Float.valueOf(dataList.get(i).getString("classRank")).floatValue();
                        // Rounds up so the axis ceiling covers fractional ranks. For ranks "3",
                        // "7.2" and "", maxSize becomes 8 and the y values are 3, 7.2 and 0.
                        int max = (int) Math.ceil(f);
                        if (maxSize < max) {
                            maxSize = max;
                        }
                    } else {
                        tempYValuesList.add("0");
                    }
                }
                // The axis top is the largest rank, so the highest point reaches the top. If every
                // rank is missing, the ceiling is 0.
                mLineChart1.getAxisLeft().setAxisMaxValue(maxSize);
                // Pads the labels: for 3 exams the list becomes ["", A, B, C, ""], giving 5 slots
                // with empty edges.
                xValuesList.add(0, "");
                // Index size() + 1 appends, because the insert at 0 has already made the list
                // size() + 1 long.
                xValuesList.add(dataList.size() + 1, "");
                //将Y轴的数据值添加到ArrayList中
                List<Entry> yValuesList = new ArrayList<>();
                for (int i = 1; i <= tempYValuesList.size(); i++) {
                    // Entry x index i belongs to dataList[i - 1], which matches the padded labels:
                    // exam A sits at slot 1.
                    yValuesList.add(new Entry(Float.valueOf(tempYValuesList.get(i - 1)).floatValue(), i));
                }

                LineDataSet ydataSet = new LineDataSet(yValuesList, "成绩");
                //修改数值文字的颜色
                ydataSet.setValueTextColor(Color.parseColor("#9D9D9D"));
                //修改数值文字的大小
                ydataSet.setValueTextSize(10);
                //设置折线的颜色
                ydataSet.setColor(getResources().getColor(R.color.blue_text_title));
                ydataSet.setLineWidth(1.0f);
                ydataSet.setCircleColorHole(getResources().getColor(R.color.blue_text_title));
                ydataSet.setCircleSize(2.0f);
                ydataSet.setCircleColor(getResources().getColor(R.color.blue_text_title));

                //设置线上的数字
                ydataSet.setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                        // Truncates to an int, so 7.2 is labelled "7", and a 0 (a missing rank) is
                        // labelled "-".
                        int temp = (int) value;
                        String tempStr = "";
                        if (temp != 0) {
                            tempStr = temp + "";
                        } else {
                            tempStr = "-";
                        }
                        return tempStr;
                    }
                });
                //折线下方填充的颜色
                ydataSet.setDrawFilled(true);
                ydataSet.setFillColor(Color.parseColor("#E8F9FB"));
                // Colour int 0 is fully transparent, so a highlighted point draws no visible
                // crosshair.
                ydataSet.setHighLightColor(0);
                List<ILineDataSet> ydataSetsList = new ArrayList<>();
                ydataSetsList.clear();//清除LineDataSet
                ydataSetsList.add(ydataSet);
                //将数据添加到LineData
                LineData lineData = new LineData(xValuesList, ydataSetsList);

                //将数据插入
                mLineChart1.setData(lineData);
                //图例
                Legend mLegend = mLineChart1.getLegend();
                // After the legend is hidden, the chart animates in along x over 2000 ms and
                // limits the view to 3 x slots at a time.
                mLegend.setEnabled(false);
                //绘制点动画
                mLineChart1.animateX(2000);
                //X轴显示距离
                mLineChart1.setVisibleXRangeMaximum(3);
                //暂无数据
                mLineChart1.setNoDataTextDescription("暂无数据");
                mLineChart1.invalidate();
            }
        }
    }

    /**
     * Highlights the entry at x slot index in data set 0; does nothing when the chart has no data.
     */
    private void setChartHighlight1(int index) {
        if (mLineChart1.getData() != null) {

            // The slot is 1-based because of the leading blank label, so pass mIndex1 and not a
            // list index.
            mLineChart1.highlightValue(index, 0);

            mLineChart1.invalidate();
        }
    }

    //年级排名折线图
    private void initLineChat2() {


        mLineChart2.getAxisRight().setEnabled(false);
        mLineChart2.getAxisLeft().setEnabled(false);
        mLineChart2.getAxisLeft().setDrawLabels(false); //设置坐标轴的数字
        //修改字体颜色
        mLineChart2.getXAxis().setTextColor(Color.parseColor("#9D9D9D"));
        mLineChart2.getXAxis().setTextSize(10);
        //避免首尾标签被裁剪
        mLineChart2.getXAxis().setAvoidFirstLastClipping(true);

        mLineChart2.getAxisLeft().setAxisMaxValue(1000f);
        //不绘制网格线
        mLineChart2.getAxisLeft().setDrawGridLines(false);
        mLineChart2.getAxisRight().setDrawGridLines(false);
        mLineChart2.getXAxis().setDrawGridLines(false);
        //设置背景网格色
        mLineChart2.setGridBackgroundColor(Color.WHITE);
        //使图表上下左右滑动可用
        mLineChart2.setTouchEnabled(true);

        //图表是否可以被拖拽
        mLineChart2.setDragEnabled(true);
        //缩放功能
        mLineChart2.setScaleEnabled(false);
        mLineChart2.setPinchZoom(false);


        //左侧y坐标轴的颜色
        mLineChart2.getAxisLeft().setAxisLineColor(getResources().getColor(R.color.text_gray));
        //x坐标轴的颜色
        mLineChart2.getXAxis().setAxisLineColor(getResources().getColor(R.color.text_gray));
        mLineChart2.setDescription("");
        mLineChart2.setNoDataTextDescription("暂无数据");
        //X轴显示在底部
        XAxis xAxis = mLineChart2.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        mLineChart2.fitScreen();

        //拖动的时候高亮不跟随
        mLineChart2.setHighlightPerDragEnabled(false);

        // entry.getXIndex() gives the padded slot, so tapping the second exam gives 2, stored in
        // mIndex2, and refreshes the text for dataList[1].
        mLineChart2.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, int i, Highlight highlight) {
                flag = 2;
                if(dataList != null && dataList.size() > 0 && entry != null){
                    int index = entry.getXIndex();
                    mIndex2 = index;
                    //刷新年级排名信息（X轴首位为占位，下标减一）
                    refreshGradeRankingData(mIndex2 - 1);
                }

            }

            @Override
            public void onNothingSelected() {
                // Clearing the selection keeps the last mIndex2, so the right button still
                // forwards the previously chosen exam.
                flag = 2;
            }
        });
        mLineChart2.invalidate();

    }

    /**
     * Same construction as refreshLineChat1 but plotting gradeRank, with the same blank end slots,
     * 1-based entries and "0" for missing ranks. It then highlights mIndex2.
     */
    private void refreshLineChat2() {
        if (dataList != null) {

            mLineChart2.clear();
            //设置X轴刻度
            List<String> xValuesList = new ArrayList<>();
            //Y轴数值
            List<String> tempYValuesList = new ArrayList<>();
            int maxSize = 0;
            for (int i = 0; i < dataList.size(); i++) {
                //设置X轴刻度
                if (!TextUtils.isEmpty(dataList.get(i).getString("examName"))) {
                    xValuesList.add(dataList.get(i).getString("examName"));//x轴数值
                } else {
                    xValuesList.add("");
                }
                //Y轴数据
                if (!TextUtils.isEmpty(dataList.get(i).getString("gradeRank"))) {
                    // Any gradeRank that is present must be numeric, or Float.valueOf throws
                    // NumberFormatException.
                    tempYValuesList.add(dataList.get(i).getString("gradeRank"));
                    float f = Float.valueOf(dataList.get(i).getString("gradeRank")).floatValue();
                    int max = (int) Math.ceil(f);
                    if (maxSize < max) {
                        maxSize = max;
                    }
                } else {
                    tempYValuesList.add("0");
                }
            }
            // The axis ceiling is the highest grade rank rounded up, for example 12.5 gives 13.
            mLineChart2.getAxisLeft().setAxisMaxValue(maxSize);
            xValuesList.add(0, "");
            xValuesList.add(dataList.size() + 1, "");
            //将Y轴的数据值添加到ArrayList中
            List<Entry> yValuesList = new ArrayList<>();
            for (int i = 1; i <= tempYValuesList.size(); i++) {
                yValuesList.add(new Entry(Float.valueOf(tempYValuesList.get(i - 1)).floatValue(), i));
            }

            LineDataSet ydataSet = new LineDataSet(yValuesList, "成绩");
            //修改数值文字的颜色
            ydataSet.setValueTextColor(Color.parseColor("#9D9D9D"));
            //修改数值文字的大小
            ydataSet.setValueTextSize(10);
            //设置折线的颜色
            ydataSet.setColor(getResources().getColor(R.color.blue_text_title));
            ydataSet.setLineWidth(1.0f);
            ydataSet.setCircleColorHole(getResources().getColor(R.color.blue_text_title));
            ydataSet.setCircleSize(2.0f);
            ydataSet.setCircleColor(getResources().getColor(R.color.blue_text_title));

            //设置线上的数字
            ydataSet.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    int temp = (int) value;
                    String tempStr = "";
                    if (temp != 0) {
                        tempStr = temp + "";
                    } else {
                        tempStr = "-";
                    }
                    return tempStr;
                }
            });
            //折线下方填充的颜色
            ydataSet.setDrawFilled(true);
            ydataSet.setFillColor(Color.parseColor("#E8F9FB"));
            ydataSet.setHighLightColor(0);
            List<ILineDataSet> ydataSetsList = new ArrayList<>();
            ydataSetsList.clear();//清除LineDataSet
            ydataSetsList.add(ydataSet);
            //将数据添加到LineData
            LineData lineData = new LineData(xValuesList, ydataSetsList);

            //将数据插入
            mLineChart2.setData(lineData);
            //图例
            Legend mLegend = mLineChart2.getLegend();
            // After the legend is hidden, the chart animates, shows at most 3 slots and highlights
            // mIndex2, the slot for the launch position. The highlight takes effect only because
            // setData has already run.
            mLegend.setEnabled(false);
            //绘制点动画
            mLineChart2.animateX(2000);
            //X轴显示距离
            mLineChart2.setVisibleXRangeMaximum(3);
            //高亮
            setChartHighlight2(mIndex2);
            //暂无数据
            mLineChart2.setNoDataTextDescription("暂无数据");
            mLineChart2.invalidate();

        }
    }

    /**
     * Marks x slot index in data set 0 and redraws; skipped while the chart has no data.
     */
    private void setChartHighlight2(int index) {
        if (mLineChart2.getData() != null) {
            mLineChart2.highlightValue(index, 0);

            mLineChart2.invalidate();
        }
    }

}
