/*
 * Shows one college's detail page in three switchable panels: admissions (a line chart of past
 * scores), an introduction (website, phones, campus, population, description, scenery photos) and
 * a list of majors. The school id comes from the launching intent as "schId". The base class's URL
 * is the school-intro request, and ok() parses its response. That handler fills the header, the
 * favorite state and the introduction panel. It then uses the first admission batch to fire two
 * more requests, one for the enroll list that feeds the chart and one for the major list. A bottom
 * popup lets the user pick another batch, which reruns those two requests.
 */
package cn.com.minovio.child.module.classes.voluntary;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.easemob.chatui.util.PreferenceManager;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.education.OfficialEducation;
import cn.com.minovio.child.module.classes.voluntary.adapter.CollegeDetailExpandableListAdapter;
import cn.com.minovio.child.module.classes.voluntary.adapter.SchoolSceneryGridViewAdapter;
import cn.com.minovio.child.module.classes.voluntary.utils.ChooseBatchPopupWindow;
import cn.com.minovio.child.module.classes.voluntary.utils.MyExpanableListView;
import cn.com.minovio.child.util.UIUtils;
import cn.com.minovio.child.widget.squarelayout.SquareGridView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.core.Arrays;

public class CollegeDetailActivity extends RefreshableActivity {

	int mIndex = 1;
	private int status = -1;//收藏状态： -1：未获取到状态 0：未收藏 1：已收藏
	/**
	 * Name and logo of the school, cached from the intro response so postCollections can send them
	 * with a favorite request; both fall back to "" when the field is missing.
	 */
	private String moduleTitle = "";
	private String moduleImage = "";

	private ImageView backIv;//后退按钮
	private ImageView rightIv;//收藏按钮
	private ImageView colleageLogoIv;//校logo图片
	private TextView collegeNameTv;//校名称
	private TextView collegeAddressTv;//校地址
	private LinearLayout tagsLL;//标签容器
	private TextView jianjieTv;//简介按钮
	private TextView luquTv;//录取按钮
	private TextView zhuanyeTv;//专业按钮
	private LinearLayout luquLL;//录取信息布局
	private TextView toudangxianBtn;//投档线按钮
	private TextView fenchaxianBtn;//分差线按钮
	private LineChart mLineChart;//线形折线图
	private LinearLayout jianjieLL;//简介布局
	private TextView jianjieWebSiteTv;//简介-网址
	private TextView jianjieTelTv1;//简介-电话1
	private TextView jianjieTelTv2;//简介-电话2
	private TextView jianjieTelTv3;//简介-电话3
	private TextView jianjieTelTv4;//简介-电话4
	private TextView jianjieZhuxiaoquTv;//简介-驻校区
	private TextView jianjiePopulationTv;//简介-人口
	private TextView jianjieDescriptionTv;//简介-描述
	private ImageView jianjieMoreIv;//详情展开按钮
	private TextView jianjieMoreTv;//详情展开文字
	private SquareGridView jianjiePicGridView;//简介-图片展示
	private LinearLayout zhuanyeLL;//专业栏布局
	private MyExpanableListView expandableListView;//显示专业的分类列表
	private LinearLayout bottomLL;//底部专业栏布局
	private TextView bottomTv;//底部文字

	private SchoolSceneryGridViewAdapter adapter;//学校风景照片展示布局的适配器
	private CollegeDetailExpandableListAdapter expandableListViewAdapter;//二级列表的适配器

	/**
	 * Set from the intent extra in onCreate and used by getUrl, the enroll, major and favorite
	 * requests, and the scenery-list intent.
	 */
	private String schId = "";//学校id
	/**
	 * Batch codes in the order the intro response lists them; the bottom popup is only built when
	 * this list is non-empty.
	 */
	private List<String> batchList = new ArrayList<>();//学校分批次录取列表
	/**
	 * Updated only by the popup's six choices; the first batch loaded from the intro is passed
	 * directly and is not stored here.
	 */
	private String currentBatch = "";//当前批次(bk1.bk2.bk3.zk1.zk2.zk3)
	private String jianjieWebSite = "";//学校网址
	private List<String> jianjieTelList = new ArrayList<>();//电话列表

	/**
	 * Toggled by the description's expand button; false means the description is capped at five
	 * lines.
	 */
	private boolean isExpanded = false;//是否全展开简介
	private List<String> tagsList = new ArrayList<>();//标签列表
	private List<String> yearList = new ArrayList<>();//录取的年份列表
	private List<String> minScoreList = new ArrayList<>();//录取的最低分数列表
	private List<String> toudangScoreList = new ArrayList<>();//录取的投档线列表
	private List<String> fenchaScoreList = new ArrayList<>();//录取的分差线列表
	/**
	 * Chart buffers that are cleared and refilled on every refreshLineChat call, so they hold only
	 * the data of the currently drawn tab.
	 */
	private List<String> xValuesList = new ArrayList<>();//折线图x轴的坐标数据
	/**
	 * One Entry per score row, with x positions starting at 1 so each point sits under its year
	 * label in xValuesList.
	 */
	private List<Entry> yValuesList = new ArrayList<>();//折线图y轴的坐标数据
	private List<ILineDataSet> ydataSetsList = new ArrayList<>();//折线图纵坐标数据列表
	private LineData lineData = null;//线形图数据
	private LineDataSet ydataSet = null;//线形图纵坐标数据

	/**
	 * Flat list of the "childs" rows of every major category, in response order; the expandable
	 * adapter and the child-click handler both read it.
	 */
	private List<JSONullableObject> secondList = new ArrayList<>();//第二级列表

	@Override
	protected int getLayoutId() {
		return R.layout.activity_college_detail;
	}

	@Override
	protected int getTitleId() {
		return R.string.null_title;
	}

	@Override
	protected String getUrl() {
		// School-intro request: common voluntary parameters plus the current schId appended as a
		// query parameter.
		return OfficialEducation.URL_VOLUNTARY_GET_SCH_INTRO+OfficialEducation.URL_VOLUNTARY_COMMON_PARAMS+ "&schId=" + schId;
	}

	@Override
	public void refresh() {
		super.refresh();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: initView must look up the views, mLineChart included, before
		// initLineChat configures the chart, and initListener attaches handlers to those same
		// views.
		super.onCreate(savedInstanceState);
		schId = getIntent().getStringExtra("schId");
		initView();
		initLineChat();
		initListener();
	}

	/**
	 * 获取录取列表
	 * @param batch
	 */
	private void getSchoolEnroll(String batch){
		// Requests admission rows for one batch and the user's "wl" value from PreferenceManager;
		// the parsed rows are drawn as the chart's default tab.
		HttpAsyncTask task = new HttpAsyncTask(this);
		task.setUrl(OfficialEducation.URL_VOLUNTARY_GET_ENROLL_LIST);
		OfficialEducation.addVoluntaryCommonParameters(task);
		task.addParameter("batch", batch);
		task.addParameter("wl", PreferenceManager.getInstance().getWenOrLi());
		task.addParameter("schId", schId);
		task.get(new HttpAsyncTask.Callback() {
			@Override
			public void success(int statusCode, byte[] bs) {
				// Each response row becomes one entry in each of the four score lists, so index i
				// of every list refers to the same year.
				JSONullableObject outObject = new JSONullableObject(bs);
				List<JSONullableObject> scoreList = null;
				if (outObject != null) {
					scoreList = outObject.getList("data");
				}
				// Cleared before parsing, even when the response has no "data", so a batch switch
				// never mixes rows, and an empty result redraws an empty chart.
				yearList.clear();
				minScoreList.clear();
				toudangScoreList.clear();
				fenchaScoreList.clear();

				if (scoreList != null && scoreList.size() > 0) {
					for (int i = 0; i < scoreList.size(); i++) {
						// Missing fields get the placeholder "0f"; Float.valueOf accepts a
						// trailing f, so the chart reads it as 0, and a missing year shows as the
						// label "0f".
						if (!TextUtils.isEmpty(scoreList.get(i).getString("year"))){
							yearList.add(scoreList.get(i).getString("year"));
						} else {
							yearList.add("0f");
						}
						if (!TextUtils.isEmpty(scoreList.get(i).getString("minScoreApp"))) {
							minScoreList.add(scoreList.get(i).getString("minScoreApp"));
						} else {
							minScoreList.add("0f");
						}
						if (!TextUtils.isEmpty(scoreList.get(i).getString("provToudangScoreApp"))) {
							toudangScoreList.add(scoreList.get(i).getString("provToudangScoreApp"));
						} else {
							toudangScoreList.add("0f");
						}
						// The gap is only computed when both fields are present: the absolute
						// difference of the two ints, e.g. 620 and 600 give "20". Otherwise "0f"
						// keeps the list aligned.
						if (!TextUtils.isEmpty(scoreList.get(i).getString("provToudangScoreApp")) && !TextUtils.isEmpty(scoreList.get(i).getString("minScoreApp"))) {
							int fencha = Math.abs(Integer.valueOf(scoreList.get(i).getInt("provToudangScoreApp")) - Integer.valueOf(scoreList.get(i).getInt("minScoreApp")));
							fenchaScoreList.add(String.valueOf(fencha));
						} else {
							fenchaScoreList.add("0f");
						}
					}
				}

				// The chart is redrawn through runOnUiThread; it always opens on tab 0, whichever
				// tab button was last selected.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshLineChat(0);
					}
				});
			}

			@Override
			public void failure(int statusCode, byte[] bs) {

			}
		});
	}

	/**
	 * Loads the majors offered by the school for a batch and rebuilds the expandable list. A new
	 * adapter is created on every successful load that has "data"; when "data" is absent,
	 * secondList is emptied but the old adapter stays set.
	 */
	private void getSchMajorList(String batch) {
		HttpAsyncTask task = new HttpAsyncTask(this);
		task.setUrl(OfficialEducation.URL_VOLUNTARY_GET_SCH_MAJOR_LIST);
		OfficialEducation.addVoluntaryCommonParameters(task);
		task.addParameter("schId",schId);
		task.addParameter("wl", PreferenceManager.getInstance().getWenOrLi());
		task.addParameter("batch", batch);
		task.get(new HttpAsyncTask.Callback() {
			@Override
			public void success(int statusCode, byte[] bs) {
				JSONullableObject outObject = new JSONullableObject(bs);
				if (outObject != null) {
					List<JSONullableObject> majorCateList = outObject.getList("data");
					// Cleared first, so repeated loads for different batches do not accumulate
					// rows.
					secondList.clear();
					// Flattens the categories: every category's "childs" list is appended in
					// order, e.g. categories with 3 and 2 children give 5 rows.
					for (int i = 0; majorCateList != null && i < majorCateList.size(); i++) {

						secondList.addAll(majorCateList.get(i).getList("childs"));
					}

					if (majorCateList != null) {
						expandableListViewAdapter = new CollegeDetailExpandableListAdapter(CollegeDetailActivity.this, secondList);
						expandableListView.setAdapter(expandableListViewAdapter);
					}
				}
			}

			@Override
			public void failure(int statusCode, byte[] bs) {

			}
		});
	}

	/**
	 * 初始化折线图
	 */
	private void initLineChat() {
		//是否显示右侧坐标轴
		mLineChart.getAxisRight().setEnabled(false);
		// Only the left axis is used, but its labels are hidden; values appear instead as text on
		// each point through the data set's formatter.
		mLineChart.getAxisLeft().setDrawLabels(false);
		mLineChart.getXAxis().setTextColor(Color.parseColor("#9D9D9D"));
		mLineChart.getXAxis().setTextSize(12);
		// Starting upper bound only; refreshLineChat replaces it with the data's maximum plus 100
		// on each redraw.
		mLineChart.getAxisLeft().setAxisMaxValue(1000);

		//网状线
		mLineChart.getAxisLeft().setDrawGridLines(false);
		mLineChart.getAxisRight().setDrawGridLines(false);
		mLineChart.getXAxis().setDrawGridLines(false);
		mLineChart.setGridBackgroundColor(Color.WHITE);//设置表格背景颜色
		// With touch and scaling off, the chart is a static picture and the full range is always
		// visible.
		mLineChart.setTouchEnabled(false);
		mLineChart.setScaleEnabled(false);//禁止缩放
		//设置坐标轴的颜色
		mLineChart.getAxisLeft().setAxisLineColor(getResources().getColor(R.color.text_gray));
		//x
		mLineChart.getXAxis().setAxisLineColor(getResources().getColor(R.color.text_gray));
		//设置坐标值的位置
		XAxis xAxis = mLineChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		//设置LineChart自带的描述信息，可自定义你喜欢的样式
		mLineChart.setDescription("");
		//没有数据的时显示的文字 可自定义你喜欢的样式
		mLineChart.setNoDataTextDescription("没有数据");

	}

	/**
	 * 刷新折线图
	 */
	private void refreshLineChat(int selectedTab) {
		// Drops the previous data set before a new one is built, so switching tabs replaces the
		// line rather than adding a second one.
		mLineChart.clear();
		//左侧坐标轴的颜色
		mLineChart.getAxisLeft().setAxisLineColor(Color.parseColor("#A7A7A7"));

		//X轴坐标值
		xValuesList.clear();
		// Pads the labels with an empty slot at each end. Example: years ["2014","2015"] give ["",
		// "2014", "2015", ""], so the points at x 1 and 2 are not drawn on the chart edges.
		for (int i = 0; i <= yearList.size() + 1; i++) {
			if (i == 0 || i == yearList.size() + 1) {
				xValuesList.add("");
			} else {
				xValuesList.add(yearList.get(i - 1));
			}
		}

		// Tracks the highest score, rounded up, to size the left axis.
		int maxSize = 0;
		//Y轴坐标
		yValuesList.clear();
		// Tab 0 plots minScoreList and tab 1 plots fenchaScoreList; any other value leaves
		// yValuesList empty and the axis maximum at 100.
		switch (selectedTab) {
			case 0:
				for (int i = 1; i <= minScoreList.size(); i++) {
					// The value is rounded to a whole number and placed at x index i, starting at
					// 1, to match the padded labels.
					yValuesList.add(new Entry(Math.round(Float.valueOf(minScoreList.get(i - 1))), i));
					float f = Float.valueOf(minScoreList.get(i - 1));
					int c = (int)Math.ceil(f);
					if (maxSize < c) {
						maxSize = c;
					}
				}
				break;
			case 1:
				for (int i = 1; i <= fenchaScoreList.size(); i++) {
					yValuesList.add(new Entry(Math.round(Float.valueOf(fenchaScoreList.get(i - 1))), i));
					float f = Float.valueOf(fenchaScoreList.get(i - 1));
					int c = (int)Math.ceil(f);
					if (maxSize < c) {
						maxSize = c;
					}
				}
				break;
		}

		// Leaves 100 points of headroom above the highest point so its value label fits. Example:
		// scores 580 and 601 give a maximum of 701.
		mLineChart.getAxisLeft().setAxisMaxValue(maxSize + 100);

		//LineDataSet每一个对象就是一条连接线，设置连接线的名称
		ydataSet = new LineDataSet(yValuesList, "往年一本录取分数线");
		ydataSet.setValueTextColor(Color.parseColor("#9D9D9D"));
		ydataSet.setValueTextSize(12f);
		ydataSet.setColor(getResources().getColor(R.color.blue_text_title));//顶点连接线颜色
		ydataSet.setLineWidth(1f);//顶点连接线宽度
		ydataSet.setCircleColorHole(getResources().getColor(R.color.blue_text_title));//顶点内环颜色
		ydataSet.setCircleSize(2f);//顶点圆环半径
		ydataSet.setCircleColor(getResources().getColor(R.color.blue_text_title));//顶点圆环颜色
		// Point labels show the value cut to an int with the unit 分 appended, e.g. 601.0 becomes
		// "601分".
		ydataSet.setValueFormatter(new ValueFormatter() {
			@Override
			public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
				int valueNew = (int) value;
				String v = valueNew + "分";
				return v;
			}
		});
		ydataSet.setDrawFilled(true);//是否填充颜色
		ydataSet.setFillColor(Color.parseColor("#E8F9FB"));//设置填充颜色

		ydataSetsList.clear();
		ydataSetsList.add(ydataSet);
		// The chart takes the padded year labels and the single data set; the legend is hidden
		// because only one line is drawn.
		lineData = new LineData(xValuesList, ydataSetsList);
		mLineChart.setData(lineData);
		mLineChart.getLegend().setEnabled(false);//隐藏图表legend
		// Replays a 2000 ms left-to-right draw animation on each refresh, including every tab
		// switch.
		mLineChart.animateX(2000);//数据加载动画

	}

	/**
	 * 根据tagsList 刷新tags界面布局
	 */
	private void refreshTags() {
		// Rebuilt from scratch on each call, so tags from an earlier load never remain.
		tagsLL.removeAllViews();
		for (int i = 0; i < tagsList.size(); i++) {
			View view = getLayoutInflater().inflate(R.layout.item_voluntary_tag, null);
			TextView tv = (TextView) view.findViewById(R.id.tv_college_detail_tag);
			tv.setText(tagsList.get(i));

			// The first tag sits flush at the start; each later tag gets an 8 dp left margin as
			// spacing.
			if (i == 0) {
				tagsLL.addView(tv);
			} else {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(UIUtils.dp2px(this, 8), 0, 0, 0);
				tv.setLayoutParams(layoutParams);
				tagsLL.addView(tv);
			}

		}
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		backIv = (ImageView) findViewById(R.id.back);//后退按钮
		rightIv = (ImageView) findViewById(R.id.add_image);//收藏按钮
		colleageLogoIv = (ImageView) findViewById(R.id.iv_college_detail_img);//校logo图片
		collegeNameTv = (TextView) findViewById(R.id.tv_college_detail_name);//校名称
		collegeAddressTv = (TextView) findViewById(R.id.tv_college_detail_city);//校地址
		tagsLL = (LinearLayout) findViewById(R.id.ll_college_detail_tags);//标签容器
		luquTv = (TextView) findViewById(R.id.tv_college_detail_luqu);//录取按钮
		jianjieTv = (TextView) findViewById(R.id.tv_college_detail_jianjie);//简介按钮
		zhuanyeTv = (TextView) findViewById(R.id.tv_college_detail_zhuanye);//专业按钮
		luquLL = (LinearLayout) findViewById(R.id.ll_college_detail_luqu);//录取信息布局
		toudangxianBtn = (TextView) findViewById(R.id.btn_college_detail_toudangxian);//投档线按钮
		fenchaxianBtn = (TextView) findViewById(R.id.btn_college_detail_fenchaxian);//分差线按钮
		mLineChart = (LineChart) findViewById(R.id.lineChart_college_detail);//线形折线图
		jianjieLL = (LinearLayout) findViewById(R.id.ll_college_detail_jianjie);//简介布局
		jianjieWebSiteTv = (TextView) findViewById(R.id.tv_college_detail_jianjie_webside);//简介-网址
		jianjieTelTv1 = (TextView) findViewById(R.id.tv_college_detail_jianjie_tel1);//简介-电话
		jianjieTelTv2 = (TextView) findViewById(R.id.tv_college_detail_jianjie_tel2);//简介-电话
		jianjieTelTv3 = (TextView) findViewById(R.id.tv_college_detail_jianjie_tel3);//简介-电话
		jianjieTelTv4 = (TextView) findViewById(R.id.tv_college_detail_jianjie_tel4);//简介-电话
		jianjieZhuxiaoquTv = (TextView) findViewById(R.id.tv_college_detail_jianjie_address);//简介-驻校区
		jianjiePopulationTv = (TextView) findViewById(R.id.tv_college_detail_jianjie_population);//简介-人口
		jianjieDescriptionTv = (TextView) findViewById(R.id.tv_college_detail_jianjie_description);//简介-描述
		jianjieMoreIv = (ImageView) findViewById(R.id.iv_college_detail_jianjie_more);//详情展开按钮
		jianjieMoreTv = (TextView) findViewById(R.id.tv_college_detail_more);//详情展开文字
		jianjiePicGridView = (SquareGridView) findViewById(R.id.college_detail_pic_gridview);//简介-图片展示
		// Keeps the photo grid from taking focus inside the page.
		jianjiePicGridView.setFocusable(false);
		zhuanyeLL = (LinearLayout) findViewById(R.id.ll_college_detail_zhuanye);//专业栏布局
		expandableListView = (MyExpanableListView) findViewById(R.id.expandablelistview);//显示专业的分类列表
		bottomLL = (LinearLayout) findViewById(R.id.ll_college_detail_bottom);//底部专业栏布局
		// Hidden until ok() finds more than one admission batch.
		bottomLL.setVisibility(View.GONE);
		bottomTv = (TextView) findViewById(R.id.tv_college_detail_bottom);//底部文字

		// The admissions panel is shown first.
		showView(1);
	}

	/**
	 * 初始化点击事件
	 */
	private void initListener() {
		backIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		});
		rightIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Favorite clicks are ignored while status is still -1, that is, before the intro
				// response has set it to 0 or 1.
				if (status == 0) {
					postCollections();
				} else if (status == 1) {
					deleteCollections();
				}
			}
		});

		luquTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showView(1);
			}
		});

		jianjieTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showView(2);
			}
		});

		zhuanyeTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showView(3);
			}
		});

		// The two score-tab buttons first restyle themselves, then redraw the chart with the
		// matching tab index.
		toudangxianBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setBtnClicked(0);
				refreshLineChat(0);
			}
		});

		fenchaxianBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setBtnClicked(1);
				refreshLineChat(1);
			}
		});
		jianjieWebSiteTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the raw website value from the intro response; the label shows the trimmed
				// text, but the intent uses the untrimmed string.
				Uri uri = Uri.parse(jianjieWebSite);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});

		jianjieTelTv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//直接拨打电话
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + jianjieTelList.get(0)));
				// Each phone view dials the entry at its own index in jianjieTelList, i.e. the raw
				// piece split from "schTel"; views are only visible when that entry exists.
				startActivity(intent);
			}
		});

		jianjieTelTv2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//直接拨打电话
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + jianjieTelList.get(1)));
				startActivity(intent);
			}
		});

		jianjieTelTv3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//直接拨打电话
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + jianjieTelList.get(2)));
				startActivity(intent);
			}
		});

		jianjieTelTv4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//直接拨打电话
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + jianjieTelList.get(3)));
				startActivity(intent);
			}
		});

		jianjieMoreIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Switches the description between five lines and unlimited lines
				// (Integer.MAX_VALUE), changing the arrow icon to match.
				if (isExpanded) {
					isExpanded = false;
					jianjieMoreIv.setImageResource(R.drawable.button_transparent_more);
					jianjieDescriptionTv.setMaxLines(5);
				} else {
					isExpanded = true;
					jianjieMoreIv.setImageResource(R.drawable.button_transparent_more_2);
					jianjieDescriptionTv.setMaxLines(Integer.MAX_VALUE);
				}
			}
		});

		jianjieMoreTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the full scenery list for the same school by passing schId along.
				Intent intent = new Intent(CollegeDetailActivity.this, SchoolSceneryListActivity.class);
				intent.putExtra("schId", schId);
				startActivity(intent);
			}
		});

		// Opens the major detail screen with the "majorId" of the tapped row. Returning false
		// leaves the click unconsumed by this handler.
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
				//点击子选项进入专业详情页面
				String majorId = secondList.get(groupPosition).getList("childs").get(childPosition).getString("majorId");

				Intent intent = new Intent(CollegeDetailActivity.this, MajorDetailActivity.class);
				intent.putExtra("majorId", majorId);
				startActivity(intent);
				return false;
			}
		});

		bottomLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Builds a fresh popup on each tap and offers the batches from the last intro
				// response.
				if (batchList != null && batchList.size() > 0) {
					final ChooseBatchPopupWindow popup = new ChooseBatchPopupWindow(CollegeDetailActivity.this, batchList);
					popup.setBackgroundDrawable(new BitmapDrawable());
					popup.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

					// Each of the six batch choices does the same thing: close the popup, remember
					// the code, relabel the bottom bar, and reload both the enroll chart and the
					// major list for that batch.
					popup.setBk1ClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							popup.dismiss();
							currentBatch = "bk1";
							bottomTv.setText(showTextByBatch(currentBatch));
							getSchoolEnroll(currentBatch);
							getSchMajorList(currentBatch);
						}
					});

					popup.setBk2ClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							popup.dismiss();
							currentBatch = "bk2";
							bottomTv.setText(showTextByBatch(currentBatch));
							getSchoolEnroll(currentBatch);
							getSchMajorList(currentBatch);
						}
					});

					popup.setBk3ClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							popup.dismiss();
							currentBatch = "bk3";
							bottomTv.setText(showTextByBatch(currentBatch));
							getSchoolEnroll(currentBatch);
							getSchMajorList(currentBatch);
						}
					});

					popup.setZk1ClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							popup.dismiss();
							currentBatch = "zk1";
							bottomTv.setText(showTextByBatch(currentBatch));
							getSchoolEnroll(currentBatch);
							getSchMajorList(currentBatch);
						}
					});

					popup.setZk2ClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							popup.dismiss();
							currentBatch = "zk2";
							bottomTv.setText(showTextByBatch(currentBatch));
							getSchoolEnroll(currentBatch);
							getSchMajorList(currentBatch);
						}
					});

					popup.setZk3ClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							popup.dismiss();
							currentBatch = "zk3";
							bottomTv.setText(showTextByBatch(currentBatch));
							getSchoolEnroll(currentBatch);
							getSchMajorList(currentBatch);
						}
					});
				}
			}
		});
	}

	/**
	 * 显示点击后的布局
	 */
	private void showView(int clickedBtnIndex) {
		// 1 shows admissions, 2 the introduction and 3 the majors. The chosen tab gets white text
		// on the title blue and the others get dark text on white; any other value behaves like 1.
		switch (clickedBtnIndex) {
			case 1://点击投档线以及录取界面布局
				luquTv.setTextColor(getResources().getColor(R.color.white));
				luquTv.setBackgroundColor(getResources().getColor(R.color.blue_text_title));
				jianjieTv.setTextColor(getResources().getColor(R.color.text_dark));
				jianjieTv.setBackgroundColor(getResources().getColor(R.color.white));
				zhuanyeTv.setTextColor(getResources().getColor(R.color.text_dark));
				zhuanyeTv.setBackgroundColor(getResources().getColor(R.color.white));

				luquLL.setVisibility(View.VISIBLE);
				jianjieLL.setVisibility(View.GONE);
				zhuanyeLL.setVisibility(View.GONE);
				break;
			case 2://点击简介布局
				luquTv.setTextColor(getResources().getColor(R.color.text_dark));
				luquTv.setBackgroundColor(getResources().getColor(R.color.white));
				jianjieTv.setTextColor(getResources().getColor(R.color.white));
				jianjieTv.setBackgroundColor(getResources().getColor(R.color.blue_text_title));
				zhuanyeTv.setTextColor(getResources().getColor(R.color.text_dark));
				zhuanyeTv.setBackgroundColor(getResources().getColor(R.color.white));

				luquLL.setVisibility(View.GONE);
				jianjieLL.setVisibility(View.VISIBLE);
				zhuanyeLL.setVisibility(View.GONE);
				break;
			case 3://点击专业布局
				luquTv.setTextColor(getResources().getColor(R.color.text_dark));
				luquTv.setBackgroundColor(getResources().getColor(R.color.white));
				jianjieTv.setTextColor(getResources().getColor(R.color.text_dark));
				jianjieTv.setBackgroundColor(getResources().getColor(R.color.white));
				zhuanyeTv.setTextColor(getResources().getColor(R.color.white));
				zhuanyeTv.setBackgroundColor(getResources().getColor(R.color.blue_text_title));

				luquLL.setVisibility(View.GONE);
				jianjieLL.setVisibility(View.GONE);
				zhuanyeLL.setVisibility(View.VISIBLE);
				break;
			default:
				luquTv.setTextColor(getResources().getColor(R.color.white));
				luquTv.setBackgroundColor(getResources().getColor(R.color.blue_text_title));
				jianjieTv.setTextColor(getResources().getColor(R.color.text_dark));
				jianjieTv.setBackgroundColor(getResources().getColor(R.color.white));
				zhuanyeTv.setTextColor(getResources().getColor(R.color.text_dark));
				zhuanyeTv.setBackgroundColor(getResources().getColor(R.color.white));

				luquLL.setVisibility(View.VISIBLE);
				jianjieLL.setVisibility(View.GONE);
				zhuanyeLL.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * 设置点击后的按钮状态
	 */
	private void setBtnClicked(int selectedTab) {
		// 0 highlights the left button and 1 the right one. Any other value falls back to 0; a
		// reset background of 0 removes the drawable.
		switch (selectedTab) {
			case 0:
				toudangxianBtn.setBackgroundResource(R.drawable.shape_blue_solid_left);
				toudangxianBtn.setTextColor(getResources().getColor(R.color.white));
				fenchaxianBtn.setBackgroundResource(0);
				fenchaxianBtn.setTextColor(getResources().getColor(R.color.blue_text_title));
				break;
			case 1:
				fenchaxianBtn.setBackgroundResource(R.drawable.shape_blue_solid_right);
				fenchaxianBtn.setTextColor(getResources().getColor(R.color.white));
				toudangxianBtn.setBackgroundResource(0);
				toudangxianBtn.setTextColor(getResources().getColor(R.color.blue_text_title));
				break;
			default:
				toudangxianBtn.setBackgroundResource(R.drawable.shape_blue_solid_left);
				toudangxianBtn.setTextColor(getResources().getColor(R.color.white));
				fenchaxianBtn.setBackgroundResource(0);
				fenchaxianBtn.setTextColor(getResources().getColor(R.color.blue_text_title));
				break;
		}
	}

	/**
	 * 获取数据成功后 加载数据
	 * @param bs
	 */
	@Override
	@SuppressLint("SimpleDateFormat")
	protected void ok(byte[] bs, boolean more) {
		// Overrides the base activity's data hook. Every section below is guarded so a missing
		// field clears its view instead of showing stale text.
		JSONullableObject outObject = new JSONullableObject(bs);
		JSONullableObject object = null;
		if (outObject != null) {
			object = outObject.getObject("data");
		}
		// Nothing is updated when "data" is absent, so the page keeps whatever it showed before.
		if (object != null) {
			List<JSONullableObject> schoolBatchsList = object.getList("schoolBatchs");
			// The first listed batch is the default. Its enroll list and major list are requested
			// here and the bottom bar is labeled with it, but only when its "batch" code is
			// non-empty.
			if (schoolBatchsList != null && schoolBatchsList.size() > 0) {
				if (!TextUtils.isEmpty(schoolBatchsList.get(0).getString("batch"))) {
					getSchoolEnroll(schoolBatchsList.get(0).getString("batch"));
					getSchMajorList(schoolBatchsList.get(0).getString("batch"));
					bottomTv.setText(showTextByBatch(schoolBatchsList.get(0).getString("batch")));
					// The batch picker is only offered when there is more than one batch to choose
					// from.
					if (schoolBatchsList.size() > 1) {
						bottomLL.setVisibility(View.VISIBLE);
					} else {
						bottomLL.setVisibility(View.GONE);
					}
				}

				// batchList is refilled whenever any batch exists, even if the first code was
				// empty.
				batchList.clear();
				for (int i = 0; i < schoolBatchsList.size(); i++) {
					batchList.add(schoolBatchsList.get(i).getString("batch"));
				}
			} else {
				bottomTv.setText("批次");
				bottomLL.setVisibility(View.GONE);
			}

			//收藏相关
			if (!TextUtils.isEmpty(object.getString("schName"))) {
				// Stored for the favorite POST; the same value is read again below for the visible
				// name.
				moduleTitle = object.getString("schName");
			} else {
				moduleTitle = "";
			}

			if (!TextUtils.isEmpty(object.getString("schLogo"))) {
				moduleImage = object.getString("schLogo");
			} else {
				moduleImage = "";
			}

			// Any status other than 1, including a missing one, counts as not favorited, so after
			// this the click handler always has 0 or 1.
			if (object.getInt("status") == 1) {
				status = 1;
				rightIv.setImageResource(R.drawable.ic_voluntary_fav);
			} else {
				status = 0;
				rightIv.setImageResource(R.drawable.ic_voluntary_unfav);
			}

			//学校信息相关
			//校名
			if (!TextUtils.isEmpty(object.getString("schName"))) {
				collegeNameTv.setText(object.getString("schName"));
			} else {
				collegeNameTv.setText("");
			}

			//校地址
			if (!TextUtils.isEmpty(object.getString("schLoc"))) {
				collegeAddressTv.setText(object.getString("schLoc"));
			} else {
				collegeAddressTv.setText("");
			}

			//校logo
			String path = "";
			if (!TextUtils.isEmpty(object.getString("schLogo"))) {
				path = object.getString("schLogo");
			}
			// The logo goes through UIUtils' rounded image options with a placeholder drawable. A
			// missing logo passes "" as the path.
			DisplayImageOptions optionHead = UIUtils.getDefaultRoundImageOptionWithOutAnimation(8, R.drawable.placeholder, true, true);
			ImageLoader.getInstance().displayImage(path, colleageLogoIv, optionHead);

			//标签情况 0：不是985/211 1：是985/211
			tagsList.clear();
			// Tags appear in a fixed order, 985 before 211, and only for fields equal to 1.
			if (object.getInt("is985") == 1) {
				tagsList.add("985");
			}
			if (object.getInt("is211") == 1) {
				tagsList.add("211");
			}
			refreshTags();

			//简介信息相关
			//学校网址
			if (!TextUtils.isEmpty(object.getString("schWebsite"))) {
				// The label shows the trimmed address while jianjieWebSite keeps the untrimmed
				// value for the browser intent.
				jianjieWebSiteTv.setText(object.getString("schWebsite").trim());
				jianjieWebSite = object.getString("schWebsite");
			} else {
				jianjieWebSiteTv.setText("");
				jianjieWebSite = "";
			}

			//学校电话
			jianjieTelList.clear();
			// All four phone views start hidden, so a school with fewer numbers never shows
			// leftovers from an earlier load.
			jianjieTelTv1.setVisibility(View.GONE);
			jianjieTelTv2.setVisibility(View.GONE);
			jianjieTelTv3.setVisibility(View.GONE);
			jianjieTelTv4.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(object.getString("schTel"))) {
				// Numbers are separated by ";", e.g. "010-1;010-2" gives two entries. The list is
				// replaced rather than refilled, so the click handlers read the new one.
				jianjieTelList = new ArrayList<>(Arrays.asList(object.getString("schTel").split(";")));
				if (jianjieTelList != null && jianjieTelList.size() > 0) {
					// Counts 1 to 4 reveal that many views in order. With more than four entries
					// the switch matches no case and all four stay hidden.
					switch (jianjieTelList.size()) {
						case 1:
							jianjieTelTv1.setVisibility(View.VISIBLE);
							jianjieTelTv1.setText(jianjieTelList.get(0).trim());
							break;
						case 2:
							jianjieTelTv1.setVisibility(View.VISIBLE);
							jianjieTelTv1.setText(jianjieTelList.get(0).trim());
							jianjieTelTv2.setVisibility(View.VISIBLE);
							jianjieTelTv2.setText(jianjieTelList.get(1).trim());
							break;
						case 3:
							jianjieTelTv1.setVisibility(View.VISIBLE);
							jianjieTelTv1.setText(jianjieTelList.get(0).trim());
							jianjieTelTv2.setVisibility(View.VISIBLE);
							jianjieTelTv2.setText(jianjieTelList.get(1).trim());
							jianjieTelTv3.setVisibility(View.VISIBLE);
							jianjieTelTv3.setText(jianjieTelList.get(2).trim());
							break;
						case 4:
							jianjieTelTv1.setVisibility(View.VISIBLE);
							jianjieTelTv1.setText(jianjieTelList.get(0).trim());
							jianjieTelTv2.setVisibility(View.VISIBLE);
							jianjieTelTv2.setText(jianjieTelList.get(1).trim());
							jianjieTelTv3.setVisibility(View.VISIBLE);
							jianjieTelTv3.setText(jianjieTelList.get(2).trim());
							jianjieTelTv4.setVisibility(View.VISIBLE);
							jianjieTelTv4.setText(jianjieTelList.get(3).trim());
							break;
					}
				}
			} else {
				jianjieTelTv1.setText("");
				jianjieTelTv2.setText("");
				jianjieTelTv3.setText("");
				jianjieTelTv4.setText("");
			}


			//驻校区
			if (!TextUtils.isEmpty(object.getString("address"))) {
				// Address, population and description are trimmed for display; population comes
				// from the nested "schoolLoc" object, which may be missing.
				jianjieZhuxiaoquTv.setText(object.getString("address").trim());
			} else {
				jianjieZhuxiaoquTv.setText("");
			}

			//人口
			JSONullableObject locInfoObect = object.getObject("schoolLoc");
			if (locInfoObect != null && !TextUtils.isEmpty(locInfoObect.getString("population"))) {
				jianjiePopulationTv.setText(locInfoObect.getString("population").trim());
			} else {
				jianjiePopulationTv.setText("");
			}

			//描述
			if (!TextUtils.isEmpty(object.getString("schIntro"))) {
				jianjieDescriptionTv.setText(object.getString("schIntro").trim());
			} else {
				jianjieDescriptionTv.setText("");
			}

			//风景图
			List<JSONullableObject> picListObjects = object.getList("schoolPics");
			// The grid is hidden when the response has no photos.
			if (picListObjects != null && picListObjects.size() > 0) {
				List<String> nameList = new ArrayList<>();
				List<String> cateList = new ArrayList<>();
				List<String> picUrlList = new ArrayList<>();
				// Every photo adds exactly one entry to each list, using "" for a missing field,
				// so names and URLs stay aligned by index for the adapter.
				for (int i = 0; i < picListObjects.size(); i++) {
					if (!TextUtils.isEmpty(picListObjects.get(i).getString("picName"))) {
						nameList.add(picListObjects.get(i).getString("picName"));
					} else {
						nameList.add("");
					}

					if (!TextUtils.isEmpty(picListObjects.get(i).getString("picCate"))) {
						cateList.add(picListObjects.get(i).getString("picCate"));
					} else {
						cateList.add("");
					}

					if (!TextUtils.isEmpty(picListObjects.get(i).getString("picUrl"))) {
						picUrlList.add(picListObjects.get(i).getString("picUrl"));
					} else {
						picUrlList.add("");
					}
				}

				jianjiePicGridView.setVisibility(View.VISIBLE);
				// The adapter is built only once, from the lists of the first load. Later loads
				// only call notifyDataSetChanged on it.
				if (adapter == null) {
					adapter = new SchoolSceneryGridViewAdapter(CollegeDetailActivity.this, nameList, picUrlList);
					jianjiePicGridView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}

			} else {
				jianjiePicGridView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 提交收藏
	 */
	private void postCollections() {
		// Posts a favorite for this school ("moduleName" school) with the logged-in user's id and
		// the cached title and image.
		HttpAsyncTask task = new HttpAsyncTask(CollegeDetailActivity.this);
		task.setUrl(OfficialEducation.URL_VOLUNTARY_COLLECTIONS);
		OfficialEducation.addVoluntaryCommonParameters(task);
		task.addParameter("moduleId", schId);
		task.addParameter("moduleName", "school");
		task.addParameter("userId", Session.getInstance().getAuthedId());
		task.addParameter("moduleTitle", moduleTitle);
		task.addParameter("moduleImage", moduleImage);
		task.post(new HttpAsyncTask.Callback() {
			@Override
			public void success(int statusCode, byte[] bs) {
				JSONullableObject object = new JSONullableObject(bs);
				if (object != null) {
					// Only a body "status" of the string "200" counts as success; any other body
					// leaves the icon and the state unchanged without a toast.
					if (object.getString("status").equals("200")) {
						status = 1;
						showToast("收藏成功");
						rightIv.setImageResource(R.drawable.ic_voluntary_fav);
					}
				}
			}

			@Override
			public void failure(int statusCode, byte[] bs) {
				showToast("收藏失败");
			}
		});
	}

	/**
	 * 删除收藏
	 */
	private void deleteCollections() {
		HttpAsyncTask task = new HttpAsyncTask(CollegeDetailActivity.this);
		// The DELETE target puts the user id and then the school id into the path, so no body
		// parameters identify the favorite.
		task.setUrl(OfficialEducation.URL_VOLUNTARY_COLLECTIONS + "/" + Session.getInstance().getAuthedId() + "/" + schId);
		OfficialEducation.addVoluntaryCommonParameters(task);
		// On success status becomes 0, so the next tap on the icon posts again.
		task.delete(new HttpAsyncTask.Callback() {
			@Override
			public void success(int statusCode, byte[] bs) {
				JSONullableObject object = new JSONullableObject(bs);
				if (object != null) {
					if (object.getString("status").equals("200")) {
						status = 0;
						showToast("取消收藏成功");
						rightIv.setImageResource(R.drawable.ic_voluntary_unfav);
					}
				}
			}

			@Override
			public void failure(int statusCode, byte[] bs) {
				showToast("取消收藏失败");
			}
		});
	}

	/**
	 * 根据批次返回相应的文字
	 * @param batch
	 * @return
	 */
	private String showTextByBatch(String batch) {
		// Maps a batch code to its display label, e.g. "zk2" gives 专科二批.
		String s = "";
		switch (batch) {
			case "bk1":
				s = "本科一批";
				break;
			case "bk2":
				s = "本科二批";
				break;
			case "bk3":
				s = "本科三批";
				break;
			case "zk1":
				s = "专科一批";
				break;
			case "zk2":
				s = "专科二批";
				break;
			case "zk3":
				s = "专科三批";
				break;
			// Unknown codes get the generic placeholder label 批次, the same one ok() uses when
			// there are no batches.
			default:
				s = "批次";
				break;
		}
		return s;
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
