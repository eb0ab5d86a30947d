/*
 * Shows a teacher's grade book for the class held in Session: it loads scores for every exam,
 * fills a summary panel for one exam and plots class average, highest and lowest score per exam as
 * three lines. ok parses the loaded bytes into dataList and also keeps the raw "data" text, then
 * selects the last exam, fills the panel through refreshData and rebuilds the chart through
 * refreshLineChat. mIndex is the shared selection and is a 1-based chart x index, so dataList
 * position is always mIndex - 1. Chart taps, the header button and the panel rows read mIndex to
 * open detail, student-list or ranking screens; the highest and lowest rows show or hide their
 * lines.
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
import cn.com.minovio.child.module.classes.course.score.activity.StudentScoreListActivity;
import cn.com.minovio.child.util.CommonUtils;
import cn.com.minovio.child.widget.MyMarkerView;

import com.github.mikephil.charting.charts.LineChart;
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
 * 成绩册详情 (老师身份)
 */
@SuppressWarnings("deprecation")
public class GradeBookDetailForTeacherActivity extends RefreshableActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_grade_book_detail_for_teacher;
	}

	@Override
	protected int getTitleId() {
		return R.string.grade_book;
	}

	@Override
	protected String getUrl() {
		// The class id from Session is appended straight to the teacher score base URL, so the
		// request is scoped to the current class.
		return OfficialEducation.URL_SCORE_TEACHER + Session.getInstance().getClassesId();
	}

	@Override
	public void refresh() {
		super.refresh();
	}

	private ImageView backIv;
	private TextView rightBtn;
	private TextView examNameTv;
	private RelativeLayout averageRl;
	private TextView averageTv;
	private TextView totalPeopleTv;
	private LinearLayout gradeankingLL;
	private TextView gradeankingTv;
	private ImageView gradeankingIv;
	private LinearLayout classAverageScoreLL;
	private TextView classAverageScoreTitleTv;
	private TextView classAverageScoreTv;
	private LinearLayout highestScoreLL;
	private TextView highestScoreTitleTv;
	private TextView highestScoreTv;
	private LinearLayout lowestScoreLL;
	private TextView lowestScoreTitleTv;
	private TextView lowestScoreTv;
	private LineChart mLineChart;
	/**
	 * True means the highest-score line is hidden and its row is grayed, not that it is shown.
	 */
	private boolean isHighestScoreSelected = false;
	private boolean isLowestScoreSelected = false;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initLineChat();
		initListener();
	}

	/**
	 * Runs once before any data exists; the y maximum of 1000 is provisional and refreshLineChat
	 * replaces it with the largest class maximum.
	 */
	private void initLineChat() {
		mLineChart.getAxisRight().setEnabled(false);
		mLineChart.getAxisLeft().setEnabled(false);
		mLineChart.getAxisLeft().setDrawLabels(false);// 指定y轴标签的显示
		mLineChart.getXAxis().setTextColor(Color.parseColor("#9D9D9D"));
		mLineChart.getXAxis().setTextSize(10f);
		mLineChart.getXAxis().setAvoidFirstLastClipping(true);
		mLineChart.getAxisLeft().setAxisMaxValue(1000);// 指定y坐标最大值
		mLineChart.getAxisLeft().setDrawGridLines(false);
		mLineChart.getAxisRight().setDrawGridLines(false);
		mLineChart.getXAxis().setDrawGridLines(false);
		mLineChart.setGridBackgroundColor(Color.WHITE);
		mLineChart.setTouchEnabled(true);
		mLineChart.setDragEnabled(true);// 设置是否可以拖拽
		mLineChart.setScaleEnabled(false);// 设置是否可以缩放
		mLineChart.setPinchZoom(false);
		mLineChart.getAxisLeft().setAxisLineColor(getResources().getColor(R.color.text_gray));
		mLineChart.getXAxis().setAxisLineColor(getResources().getColor(R.color.text_gray));
		// 设置描述
		mLineChart.setDescription("");
		mLineChart.setNoDataTextDescription("暂无数据");
		XAxis xAxis = mLineChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		mLineChart.fitScreen();
		mLineChart.setHighlightPerDragEnabled(false);
		mLineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

			@Override
			public void onValueSelected(Entry entry, int arg1, Highlight arg2) {

				if (dataList != null && dataList.size() > 0) {
					if (entry != null) {
						int index = entry.getXIndex();
						// Compared before mIndex is overwritten, so this detects a second tap on
						// the same exam.
						if (mIndex == index) {
							if (!TextUtils.isEmpty(dataList.get(mIndex - 1).getString("examId"))) {
								Intent intent = new Intent(GradeBookDetailForTeacherActivity.this, NewScoreDetailActivity.class);
								intent.putExtra("data", dataString);
								intent.putExtra("position", mIndex - 1);
								// position is the 0-based list position that matches the raw data
								// string sent alongside it.
								intent.putExtra("type", 20);
								startActivity(intent);
							} else {
								showToast("暂无数据");
							}
						}
						mIndex = index;
						refreshData(dataList.get(entry.getXIndex() - 1));
					}
				}
			}

			@Override
			public void onNothingSelected() {
				// Tapping away clears the library highlight, so it is put back on the current exam
				// (dataset 0, the average line) and treated like a repeat tap.
				mLineChart.highlightValue(mIndex, 0);

				if (dataList != null && dataList.size() > 0) {
					if (!TextUtils.isEmpty(dataList.get(mIndex - 1).getString("examId"))) {
						Intent intent = new Intent(GradeBookDetailForTeacherActivity.this, NewScoreDetailActivity.class);
						intent.putExtra("data", dataString);
						intent.putExtra("position", mIndex - 1);
						intent.putExtra("type", 20);
						startActivity(intent);
					} else {
						showToast("暂无数据");
					}
				}
			}
		});

		// The marker view is drawn at the highlighted point, which is how the selected exam is
		// shown, since highlight lines are made transparent below.
		markerView = new MyMarkerView(this, R.layout.view_grade_book_tip);
		mLineChart.setMarkerView(markerView);
		mLineChart.invalidate();
	}

	/**
	 * Starts at 1; ok resets it to dataList.size() so the newest exam is selected, and an empty
	 * list leaves it at 0.
	 */
	private int mIndex = 1;

	@SuppressWarnings("unchecked")
	private void refreshLineChat() {
		if (dataList != null) {
			if (dataList.size() > 0) {
				((TextView) findViewById(R.id.tv_nodata)).setVisibility(View.GONE);
			} else {
				((TextView) findViewById(R.id.tv_nodata)).setVisibility(View.VISIBLE);
			}
			mLineChart.clear();
			List<String> xValuesList = new ArrayList<String>();
			List<String> y2TempValuesList = new ArrayList<String>();
			List<String> y3TempValuesList = new ArrayList<String>();
			List<String> y4TempValuesList = new ArrayList<String>();
			int maxSize = 0;
			for (int i = 0; i < dataList.size(); i++) {
				if (!TextUtils.isEmpty(dataList.get(i).getString("examName"))) {
					xValuesList.add(dataList.get(i).getString("examName"));
				} else {
					xValuesList.add("");
				}
				if (!TextUtils.isEmpty(dataList.get(i).getString("classAvg"))) {
					y2TempValuesList.add(dataList.get(i).getString("classAvg"));
				} else {
					y2TempValuesList.add("0");
				}
				if (!TextUtils.isEmpty(dataList.get(i).getString("classMax"))) {
					y3TempValuesList.add(dataList.get(i).getString("classMax"));
					float f = Float.valueOf(dataList.get(i).getString("classMax"));
					// Rounded up so the top point is never clipped: classMax values "87.5" and
					// "92.1" give 88 and 93, so the axis maximum becomes 93.
					int i2 = (int) Math.ceil(f);
					if (maxSize < i2) {
						maxSize = i2;
					}
				} else {
					y3TempValuesList.add("0");
				}
				if (!TextUtils.isEmpty(dataList.get(i).getString("classMin"))) {
					y4TempValuesList.add(dataList.get(i).getString("classMin"));
				} else {
					y4TempValuesList.add("0");
				}
			}
			// With no classMax in any exam this stays 0.
			mLineChart.getAxisLeft().setAxisMaxValue(maxSize);// 指定y坐标最大值
			// x轴首尾各留一个空位
			xValuesList.add(0, "");
			xValuesList.add(dataList.size() + 1, "");
			List<Entry> y2ValuesList = new ArrayList<Entry>();
			// Entry x index i takes the value at list position i - 1, keeping the 1-based scheme
			// used by mIndex.
			for (int i = 1; i <= y2TempValuesList.size(); i++)
				y2ValuesList.add(new Entry(Float.valueOf(y2TempValuesList.get(i - 1)), i));
			// y轴的数据集合
			ydataSet2 = new LineDataSet(y2ValuesList, "我的成绩");
			ydataSet2.setValueTextColor(Color.parseColor("#9D9D9D"));
			ydataSet2.setValueTextSize(10f);
			ydataSet2.setColor(getResources().getColor(R.color.blue_text_title));
			ydataSet2.setLineWidth(2);
			ydataSet2.setCircleColorHole(getResources().getColor(R.color.blue_text_title));
			ydataSet2.setCircleSize(3);
			ydataSet2.setCircleColor(getResources().getColor(R.color.blue_text_title));

			ydataSet2.setValueFormatter(new ValueFormatter() {

				@Override
				public String getFormattedValue(float value, Entry arg1, int arg2, ViewPortHandler arg3) {
					String s = "";
					// Any value whose integer part is 0, including every missing score plotted as
					// 0, shows as "-分"; others are cut to one decimal by CommonUtils and get the 分
					// suffix.
					if ((int) value != 0) {
						s = CommonUtils.getCaculatedOneDecimalPoint(String.valueOf(value)) + "分";
					} else {
						s = "-分";
					}
					return s;
				}
			});
			// Colour 0 is fully transparent, so no highlight crosshair is drawn on this line.
			ydataSet2.setHighLightColor(0);
			List<Entry> y3ValuesList = new ArrayList<Entry>();
			for (int i = 1; i <= y3TempValuesList.size(); i++)
				y3ValuesList.add(new Entry(Float.valueOf(y3TempValuesList.get(i - 1)), i));
			// y轴的数据集合
			ydataSet3 = new LineDataSet(y3ValuesList, "最高分数");
			// Zero text size and circle size leave only the bare line for the highest and lowest
			// scores.
			ydataSet3.setValueTextSize(0f);
			ydataSet3.setColor(getResources().getColor(R.color.color_highest_score));
			ydataSet3.setLineWidth(1);
			ydataSet3.setCircleSize(0);
			ydataSet3.setHighLightColor(0);

			List<Entry> y4ValuesList = new ArrayList<Entry>();
			for (int i = 1; i <= y4TempValuesList.size(); i++)
				y4ValuesList.add(new Entry(Float.valueOf(y4TempValuesList.get(i - 1)), i));
			// y轴的数据集合
			ydataSet4 = new LineDataSet(y4ValuesList, "最低分数");
			ydataSet4.setValueTextSize(0f);
			ydataSet4.setColor(getResources().getColor(R.color.color_lowest_score));
			ydataSet4.setLineWidth(1);
			ydataSet4.setCircleSize(0);
			ydataSet4.setHighLightColor(0);

			// The list field is reused on every refresh, so it is cleared first; the average set
			// must stay first because highlightValue targets dataset index 0.
			ydataSetsList.clear();
			ydataSetsList.add(ydataSet2);
			ydataSetsList.add(ydataSet3);
			ydataSetsList.add(ydataSet4);
			lineData = new LineData(xValuesList, ydataSetsList);
			mLineChart.setData(lineData);// 设置数据
			mLineChart.getLegend().setEnabled(false);// 隐藏图例
			mLineChart.animateX(2000);
			// At most three x slots are visible at a time; dragging, enabled in initLineChat,
			// scrolls to the rest.
			mLineChart.setVisibleXRangeMaximum(3);
			// Re-highlights the exam picked by ok, which set mIndex before this method ran.
			setChartHighlight(mIndex);
			mLineChart.setNoDataTextDescription("暂无数据");
			mLineChart.invalidate();

		}
	}

	/**
	 * Skipped until setData has run, because a highlight needs data on the chart.
	 */
	private void setChartHighlight(int index) {
		if (mLineChart.getData() != null) {
			mLineChart.highlightValue(index, 0);
			mLineChart.invalidate();
		}
	}

	/**
	 * Every value text starts as "-" until data arrives, and the rank-change icon starts hidden.
	 */
	private void initView() {
		backIv = (ImageView) findViewById(R.id.back);
		rightBtn = (TextView) findViewById(R.id.add);
		// The shared title bar's right button is relabelled here to open the student score list.
		rightBtn.setText("学生成绩");
		rightBtn.setVisibility(View.VISIBLE);
		examNameTv = (TextView) findViewById(R.id.tv_grade_book_detail_exam_name);
		examNameTv.setText("-");
		averageRl = (RelativeLayout) findViewById(R.id.rl_grade_book_detail_average);
		averageTv = (TextView) findViewById(R.id.tv_grade_book_detail_average);
		averageTv.setText("-");
		totalPeopleTv = (TextView) findViewById(R.id.tv_grade_book_detail_total_people);
		totalPeopleTv.setText("-");
		gradeankingLL = (LinearLayout) findViewById(R.id.ll_grade_book_detail_grade_ranking);
		gradeankingTv = (TextView) findViewById(R.id.tv_grade_book_detail_grade_ranking);
		gradeankingTv.setText("-");
		gradeankingIv = (ImageView) findViewById(R.id.iv_grade_book_detail_grade_ranking);
		gradeankingIv.setVisibility(View.INVISIBLE);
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
		backIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// The slide animation runs in the reverse direction of a forward transition.
				finish();
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		});

		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				// Needs both a loaded list and an examId at the selected position; only that
				// examId is passed on.
				if (dataList != null && dataList.size() > 0) {
					if (!TextUtils.isEmpty(dataList.get(mIndex - 1).getString("examId"))) {
						Intent intent = new Intent(GradeBookDetailForTeacherActivity.this, StudentScoreListActivity.class);
						intent.putExtra("examId", dataList.get(mIndex - 1).getString("examId"));
						System.out.println("examId:" + dataList.get(mIndex - 1).getString("examId"));
						startActivity(intent);
					} else {
						showToast("暂无数据");
					}
				} else {
					showToast("暂无数据");
				}
			}
		});
		averageRl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				if (dataList != null && dataList.size() > 0) {
					if (!TextUtils.isEmpty(dataList.get(mIndex - 1).getString("examId"))) {
						Intent intent = new Intent(GradeBookDetailForTeacherActivity.this, NewScoreDetailActivity.class);
						intent.putExtra("data", dataString);
						intent.putExtra("position", mIndex - 1);
						intent.putExtra("type", 20);
						startActivity(intent);
					} else {
						showToast("暂无数据");
					}
				}
			}
		});
		gradeankingLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				if (dataList != null && dataList.size() > 0) {
					// Tapping the ranking row counts as seeing the rank change, so the indicator
					// is cleared.
					if (gradeankingIv.getVisibility() == View.VISIBLE) {
						gradeankingIv.setVisibility(View.INVISIBLE);
					}

					if (!TextUtils.isEmpty(dataString)) {
						Intent i = new Intent(v.getContext(), RankingActivity.class);
						i.putExtra("type", 2);
						i.putExtra("data", dataString);
						// RankingActivity gets the whole raw data text plus the 0-based position
						// rather than a single exam.
						i.putExtra("position", mIndex - 1);
						startActivity(i);
					}
				}
			}
		});
		highestScoreLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// First tap hides the highest-score line and grays its row; the next tap restores
				// both. Before the chart is built ydataSet3 is null, so only the colours change.
				if (!isHighestScoreSelected) {
					isHighestScoreSelected = true;
					highestScoreTitleTv.setTextColor(getResources().getColor(R.color.text_gray));
					highestScoreTv.setTextColor(getResources().getColor(R.color.text_gray));
					if (ydataSet3 != null) {
						ydataSet3.setVisible(false);
					}
					mLineChart.invalidate();
				} else {
					isHighestScoreSelected = false;
					highestScoreTitleTv.setTextColor(getResources().getColor(R.color.black));
					highestScoreTv.setTextColor(getResources().getColor(R.color.text_dark));
					if (ydataSet3 != null) {
						ydataSet3.setVisible(true);
					}
					mLineChart.invalidate();
				}
			}
		});
		lowestScoreLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Same toggle as the highest-score row, applied to the lowest-score line.
				if (!isLowestScoreSelected) {
					isLowestScoreSelected = true;
					lowestScoreTitleTv.setTextColor(getResources().getColor(R.color.text_gray));
					lowestScoreTv.setTextColor(getResources().getColor(R.color.text_gray));
					if (ydataSet4 != null) {
						ydataSet4.setVisible(false);
					}
					mLineChart.invalidate();
				} else {
					isLowestScoreSelected = false;
					lowestScoreTitleTv.setTextColor(getResources().getColor(R.color.black));
					lowestScoreTv.setTextColor(getResources().getColor(R.color.text_dark));
					if (ydataSet4 != null) {
						ydataSet4.setVisible(true);
					}
					mLineChart.invalidate();
				}
			}
		});
	}

	/**
	 * Holds the three datasets handed to LineData, in the order average, highest, lowest.
	 */
	private List<ILineDataSet> ydataSetsList = new ArrayList<ILineDataSet>();
	private LineData lineData = null;
	private LineDataSet ydataSet = null;
	private MyMarkerView markerView = null;
	/**
	 * Replaced wholesale by each ok call; every reader checks for null and empty before indexing
	 * with mIndex - 1.
	 */
	private List<JSONullableObject> dataList = new ArrayList<>();
	private LineDataSet ydataSet2 = null;
	private LineDataSet ydataSet3 = null;
	private LineDataSet ydataSet4 = null;
	/**
	 * Raw text of the "data" field, forwarded to the detail and ranking screens together with a
	 * position.
	 */
	private String dataString = "";

	@Override
	@SuppressLint("SimpleDateFormat")
	protected void ok(byte[] bytes, boolean more) {
		JSONullableObject outObject = new JSONullableObject(bytes);
		if (outObject != null) {
			dataList = outObject.getList("data");
			dataString = outObject.getString("data");
		}
		if (dataList != null) {
			if (dataList.size() > 0) {
				refreshData(dataList.get(dataList.size() - 1));
			}
			mIndex = dataList.size();
			refreshLineChat();
		}
	}

	/**
	 * Fills the summary panel for one exam; also called on each chart tap, so it must accept any
	 * list element. Empty fields show "-", and scores go through CommonUtils for one decimal while
	 * studentNum and gradeRank are shown as received.
	 */
	private void refreshData(JSONullableObject object) {
		if (!TextUtils.isEmpty(object.getString("examName"))) {
			examNameTv.setText(object.getString("examName"));
		} else {
			examNameTv.setText("-");
		}
		if (!TextUtils.isEmpty(object.getString("score"))) {
			averageTv.setText(CommonUtils.getCaculatedOneDecimalPoint(object.getString("score")));
		} else {
			averageTv.setText("-");
		}
		if (!TextUtils.isEmpty(object.getString("studentNum"))) {
			totalPeopleTv.setText(object.getString("studentNum"));
		} else {
			totalPeopleTv.setText("-");
		}

		if (!TextUtils.isEmpty(object.getString("gradeRank"))) {
			gradeankingTv.setText(object.getString("gradeRank"));
		} else {
			gradeankingTv.setText("-");
		}

		// 排名与上次保存的不同时显示提示图标
		if (!TextUtils.isEmpty(Session.getInstance().getClassesId()) && !TextUtils.isEmpty(object.getString("examId"))) {
			SharedPreferences sharedPreferences = Helper.getSharedPreferences(this);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			String rank = sharedPreferences.getString(Session.getInstance().getClassesId() + "_" + object.getString("examId"), "");

			if (!TextUtils.isEmpty(rank)) {
				if (!TextUtils.isEmpty(object.getString("gradeRank"))) {
					if (!object.getString("gradeRank").equals(rank)) {
						gradeankingIv.setVisibility(View.VISIBLE);
						String key = Session.getInstance().getClassesId() + "_" + object.getString("examId");
						String value = object.getString("gradeRank");
						editor.putString(key, value);
						// commit writes synchronously, so the new rank is in place before the next
						// refreshData compares against it.
						editor.commit();
					} else {
						gradeankingIv.setVisibility(View.INVISIBLE);
					}
				} else {
					gradeankingIv.setVisibility(View.INVISIBLE);
				}
			} else {
				gradeankingIv.setVisibility(View.INVISIBLE);
				String key = Session.getInstance().getClassesId() + "_" + object.getString("examId");
				String value = object.getString("gradeRank");
				editor.putString(key, value);
				editor.commit();
			}

		} else {
			gradeankingIv.setVisibility(View.INVISIBLE);
		}

		if (!TextUtils.isEmpty(object.getString("classAvg"))) {
			classAverageScoreTv.setText(CommonUtils.getCaculatedOneDecimalPoint(object.getString("classAvg")));
		} else {
			classAverageScoreTv.setText("-");
		}
		if (!TextUtils.isEmpty(object.getString("classMax"))) {
			highestScoreTv.setText(CommonUtils.getCaculatedOneDecimalPoint(object.getString("classMax")));
		} else {
			highestScoreTv.setText("-");
		}
		if (!TextUtils.isEmpty(object.getString("classMin"))) {
			lowestScoreTv.setText(CommonUtils.getCaculatedOneDecimalPoint(object.getString("classMin")));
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
