/*
 * Shows one student's growth records in a pull-to-refresh list, with a side panel of buttons that
 * filter the list by summary period, by a picked day or by tags. Each filter writes a query-string
 * suffix into items, and url() appends it to the /grow/summary request that refresh() reloads. The
 * flag field records which overlay is open, so the shared context mask knows how to close it and
 * whether to reload. The student comes from the constructor or, after recreation, from the saved
 * bundle.
 */
package cn.com.minovio.child.module.classes.grow;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableScrollFragment;
import cn.com.minovio.child.module.classes.grow.tools.GrowSummaryListAdapter;
import cn.com.minovio.child.module.classes.grow.tools.GrowTagAddAdapter;
import cn.com.minovio.child.util.JSONUtils;
import cn.com.minovio.child.util.UIUtils;
import cn.com.minovio.child.util.URLUtils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The one-argument constructor is not used on recreation; the empty constructor plus onCreate's
 * bundle restore covers that case.
 */
@SuppressLint("ValidFragment")
public class GrowFragment extends RefreshableScrollFragment {

	private TextView summary;
	private TextView calender;
	private TextView tags;
	private TextView back;
	private long time;
	private GrowTagAddAdapter tagsAdapter;
	private ListView tagsList;
	View tagsListView;
	private ListView growList;
	private ListView summaryList;
	private AbstractAdapter growListAdapter;
	private AbstractAdapter summaryAdapter;
	private TextView contextMask;
	private long startTime;
	private long endTime;

	/**
	 * Query suffix for the current filter; each filter assigns it outright, so only the most
	 * recent filter applies, and empty means unfiltered.
	 */
	String items = "";
	private LinearLayout buttons;
	View buttonsView;
	private View view;
	private String label;

	/**
	 * 0 means no overlay is open, 1 means the summary list is open, and 2 means the tag list is
	 * open.
	 */
	private int flag = 0;
	private JSONullableObject studentObject;
	private String studentId;
	private String name;

	public GrowFragment() {
	}

	public GrowFragment(JSONullableObject student) {
		studentObject = student;
		studentId = student.getString("id");
		name = student.getString("name");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A saved bundle means the empty constructor was used, so the student is rebuilt from the
		// JSON string stored under "student".
		if (savedInstanceState != null) {
			studentObject = new JSONullableObject(savedInstanceState.getString("student"));
			studentId = studentObject.getString("id");
			name = studentObject.getString("name");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the student as JSON text so that onCreate can rebuild the same id and name.
		outState.putString("student", studentObject.toString());
	}

	@Override
	protected long row() {
		return 20;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// addButtons must run before addTags and the listener setup, because both read the
		// adapter, list and buttons it creates.
		view = super.onCreateView(inflater, container, savedInstanceState);
		contextMask = (TextView) view.findViewById(R.id.context_mask);
		summaryList = (ListView) view.findViewById(getSummaryListId());
		listView = (PullToRefreshListView) view.findViewById(getScrollId());
		buttons = (LinearLayout) view.findViewById(R.id.buttons);
		addButtons();
		addTags();
		buttonsOnclickListeners();
		return view;
	}

	/**
	 * 刷新数据
	 */
	@Override
	public void refresh() {
		super.refresh();
	}

	@Override
	protected int getTitleId() {
		return R.string.classes_grow;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.grow_fragment;
	}

	/**
	 * 添加按钮
	 */
	private void addButtons() {
		// The tag list view is inflated here but only placed into the buttons container when the
		// tags button is tapped.
		buttonsView = LayoutInflater.from(getActivity()).inflate(
				R.layout.grow_side_buttons, null);
		tagsListView = LayoutInflater.from(getActivity()).inflate(
				R.layout.grow_tags_listview, null);
		// Slides the button panel in from the left each time it is attached.
		buttonsView.setAnimation(getAnimation());
		buttons.addView(buttonsView);
		summary = (TextView) buttonsView.findViewById(R.id.summary);
		calender = (TextView) buttonsView.findViewById(R.id.calender);
		tags = (TextView) buttonsView.findViewById(R.id.tags);
		back = (TextView) buttonsView.findViewById(R.id.back);
		tagsAdapter = new GrowTagAddAdapter(getActivity());
		tagsList = (ListView) tagsListView.findViewById(R.id.listview);
		tagsList.setAdapter(tagsAdapter);
	}

	/**
	 * 获取标签
	 */
	private void addTags() {
		HttpAsyncTask task = new HttpAsyncTask(getActivity());
		task.setPath("/value/list");
		task.setMessage("request tags...");
		task.addParameter("schoolId", "0");
		task.addParameter("keyword", "grow,label");
		task.get(new HttpAsyncTask.Callback() {

			@Override
			public void success(int statusCode, byte[] responseBody) {
				List<JSONullableObject> list = JSONUtils.nullableList(responseBody);
				tagsAdapter.setList(list);
				// Recomputes the list height after new data so every tag row gets room.
				UIUtils.setListViewHeightBasedOnChildren(tagsList);
			}

			@Override
			public void failure(int statusCode, byte[] responseBody) {
			}
		});
	}

	/**
	 * 设置按钮监听器
	 */
	private void buttonsOnclickListeners() {
		contextMask.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Closing the summary overlay restores the panel without reloading; the selection
				// handler is what reloads.
				if (flag == 1) {
					buttons.addView(buttonsView);
					summaryList.setVisibility(View.GONE);
					contextMask.setVisibility(View.GONE);
					flag = 0;
				}
				if (flag == 2) {
					// A selected list such as [a, b] prints as "[a, b]", and stripping brackets
					// and spaces leaves "a,b" for the label parameter.
					String labelStr = tagsAdapter.getSelectedList().toString();
					label = labelStr.replace("[", "").replace("]", "").replace(" ", "");
					// Removes the tag list before putting the button panel back.
					buttons.removeAllViews();
					buttons.addView(buttonsView);
					// An empty selection clears every filter instead of sending an empty label.
					if (label != null && !label.isEmpty()) {
						items = "&label=" + label;
						refresh();
					} else {
						items = "";
						refresh();
					}
					flag = 0;
					contextMask.setVisibility(View.GONE);
				}
			}
		});

		summary.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				flag = 1;
				buttons.removeAllViews();
				summaryList.setVisibility(View.VISIBLE);
				contextMask.setVisibility(View.VISIBLE);
			}
		});
		summaryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 clears the filter; other positions are offset by one, so position p
				// reads list entry p-1 and the entry after it.
				if (position == 0) {
					items = "";
					refresh();
				} else if (position > 0) {
					long currentPositionTime = ((JSONullableObject) summaryAdapter.getList()
							.get(position - 1)).getLong("time");
					// For the last entry there is no following time, so 0 acts as the lower bound.
					long nextPositionTime = 0;
					if (summaryAdapter.getList().size() > position) {
						nextPositionTime = ((JSONullableObject) summaryAdapter.getList()
								.get(position)).getLong("time");
					}

					// Orders the two times into a range. For times [300, 200, 100], position 1
					// gives start 200 and end 300, and position 3 gives start 0 and end 100.
					if (currentPositionTime > nextPositionTime) {
						startTime = nextPositionTime;
						endTime = currentPositionTime;
					} else {
						startTime = currentPositionTime;
						endTime = nextPositionTime;
					}
					items = "&endTime=" + endTime + "&startTime=" + startTime;

					refresh();
				}
				// The panel is restored and the overlay closed for any tapped row.
				buttons.addView(buttonsView);
				summaryList.setVisibility(View.GONE);
				flag = 0;
				contextMask.setVisibility(View.GONE);
			}
		});
		calender.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				selecteTime();
			}
		});
		tags.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				contextMask.setVisibility(View.VISIBLE);
				// The mask is shown first so that tapping outside the tag list runs the flag 2
				// branch and applies the selection.
				flag = 2;
				buttons.removeAllViews();
				tagsListView.setAnimation(getAnimation());
				buttons.addView(tagsListView);
			}
		});
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				backToTop();
			}
		});
	}

	/**
	 * 选择某天的成长记录
	 */
	public void selecteTime() {
		View timepickerview = LayoutInflater.from(getContext()).inflate(
				R.layout.date_picker, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(
				getContext());
		final DatePicker datePicker = (DatePicker) timepickerview
				.findViewById(R.id.date_picker);
		builder.setView(timepickerview);
		Calendar cal = Calendar.getInstance(Locale.CHINA);
		cal.setTimeInMillis(System.currentTimeMillis());
		// Starts the picker on today's date.
		datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH), null);
		builder.setTitle("选取时间");
		builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// DatePicker months are zero-based, so month 0 is written as 1 before parsing.
				String date = datePicker.getYear() + "-"
						+ (datePicker.getMonth() + 1) + "-"
						+ datePicker.getDayOfMonth();
				// Parsing uses the default time zone, so time becomes midnight of the chosen day
				// in milliseconds; if parsing fails, time keeps its previous value.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				try {
					time = sdf.parse(date).getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Replaces any period or tag filter with the single-day filter.
				items = "&time=" + time;

				dialog.cancel();
				refresh();
			}
		});
		builder.setNegativeButton("取  消", null);
		Dialog dialog = builder.create();
		dialog.show();
	}

	@Override
	protected int getScrollId() {
		return R.id.list;
	}

	@Override
	public AbstractAdapter getAdapter() {
		// Created once and reused, so list state survives later calls.
		if (growListAdapter == null) {
			growListAdapter = new GrowAdapter(getActivity(), this,
					studentObject);
		}
		return growListAdapter;
	}

	@Override
	protected String url() {
		// The filter suffix is appended raw after the student id parameter.
		return URLUtils.url("/grow/summary", "studentId", studentId) + items;
	}

	@Override
	protected AbstractAdapter getSummaryAdapter() {
		// Built once and reused; the item click handler reads its list to find period times.
		if (summaryAdapter == null) {
			summaryAdapter =  new GrowSummaryListAdapter(getContext());
			return summaryAdapter;
		} else {
			return summaryAdapter;
		}
	}

	@Override
	protected int getSummaryListId() {
		return R.id.summary_list;
	}

	@Override
	protected int getHeaderId() {
		return R.layout.grow_item_head;
	}

	@Override
	protected String getStudentId() {
		return studentId;
	}

	/**
	 * 设置动画
	 */
	private TranslateAnimation getAnimation() {
		// Moves from one own-width to the left back to the original position; fillAfter keeps the
		// final position once the 600 ms run ends.
		TranslateAnimation translateAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, -1,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		translateAnimation.setDuration(600);
		translateAnimation.setFillAfter(true);
		return translateAnimation;
	}

	/**
	 * Static and stateless: true for the back key and false for any other key.
	 */
	public static boolean onKeyDown(int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_BACK;
	}
}
