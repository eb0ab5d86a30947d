/*
 * Searches schools or majors by keyword and lists the results twenty at a time in a
 * pull-to-refresh list. The checked radio button picks the search URL. Checking a button, pressing
 * the right button or pulling down calls refresh; pulling up calls refreshMore. Both do nothing
 * while the text box is empty. searchText follows the box through the TextWatcher and is what gets
 * sent as the keyword. The right button acts as both search and close: its label is switched
 * between two strings, and onClick reads the label back to decide. Responses reach ok, which
 * either replaces the adapter's list or appends to it.
 */
package cn.com.minovio.child.module.classes.voluntary;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.module.classes.voluntary.adapter.SchoolSearchListAdapter;
import cn.com.minovio.child.module.classes.voluntary.utils.VoluntaryUrlUtils;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/**
 *  填报志愿查询页面
 */
public class SearchCollegeActivity extends RefreshableActivity implements View.OnClickListener {
	private PullToRefreshListView List;
	private RadioButton school, major;
	private EditText search_text;
	private Button btn_right;
	private String searchText = null;
	private SchoolSearchListAdapter adapter;
	/**
	 * Number of extra pages loaded since the last fresh search; the start offset sent is 20 * num.
	 */
	private long num =0;
	/**
	 * Intent extra "type": 0 preselects the school search, any other value the major search.
	 */
	private int type=0;
	@Override
	protected int getLayoutId() {
		return R.layout.layout_activity_college_search;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getIntent().getIntExtra("type", 0);
		btn_right = (Button) findViewById(R.id.btn_right);
		search_text = (EditText) findViewById(R.id.search_text);
		school = (RadioButton) findViewById(R.id.school);
		major = (RadioButton) findViewById(R.id.major);
		List = (PullToRefreshListView) findViewById(R.id.list);
		setListPullListeners();
		adapter = new SchoolSearchListAdapter(SearchCollegeActivity.this);
		List.setAdapter(adapter);
		major.setOnCheckedChangeListener(new PagerChangeListener());
		school.setOnCheckedChangeListener(new PagerChangeListener());
		// Checking a button that was not already checked fires PagerChangeListener, which calls
		// refresh; with the box still empty that only shows the prompt toast.
		if (type == 0) {
			school.setChecked(true);
		}else{
			major.setChecked(true);
		}
		// searchText is still null at this point, so the button starts with the search label.
		btn_right.setText(TextUtils.isEmpty(searchText) ? "搜索" : "取消");
		btn_right.setOnClickListener(this);
		search_text.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any edit turns the button back into search, so a changed keyword is searched
				// instead of closing the screen.
				btn_right.setText("搜索");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Updated after every edit; getCollegeList sends this field, not the EditText's
				// current text.
				searchText = s.toString();
			}
		});
	}

	private void setListPullListeners() {
		List.setMode(PullToRefreshBase.Mode.BOTH);
		ILoadingLayout startLabels = List.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在刷新中...");// 刷新时
		startLabels.setReleaseLabel("放开以刷新");// 下来达到一定距离时，显示的提示

		ILoadingLayout endLabels = List.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载更多");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在加载更多...");// 刷新时
		endLabels.setReleaseLabel("放开以加载");// 上拉达到一定距离时，显示的提示
		List.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						DateUtils.formatDateTime(refreshView.getContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
				refresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						DateUtils.formatDateTime(refreshView.getContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
				refreshMore();
			}
		});
	}

	class PagerChangeListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Switching tabs reruns the search. With text present, the button becomes close. With
			// none, the user is prompted and the refresh below does nothing.
			if (TextUtils.isEmpty(search_text.getText().toString())) {
				showToast("请输入需要搜索的内容");
			}else{
				btn_right.setText("取消");
			}
			if (isChecked) {
				buttonView.setTextColor(getResources().getColor(R.color.white));
			} else {
				buttonView.setTextColor(getResources().getColor(R.color.gray_text));
			}
			refresh();
		}
	}

	@Override
	public void refresh() {
		if (!TextUtils.isEmpty(search_text.getText().toString())) {
			getCollegeList(false);
			// The base refresh is reached only when a search was actually started.
			super.refresh();
		}
	}

	private void refreshMore() {
		if (!TextUtils.isEmpty(search_text.getText().toString())) {
			getCollegeList(true);
		}
	}

	private void getCollegeList(final boolean more) {
		HttpAsyncTask task = new HttpAsyncTask(this);
		task.setMessage("Loading...");
		// If neither button is checked, no URL is set on the task.
		if (school.isChecked()) {
			task.setUrl(VoluntaryUrlUtils.getSchool_Search());
		} else if (major.isChecked()) {
			task.setUrl(VoluntaryUrlUtils.getMajor_Search());
		}
		task.addParameter("keyword", searchText);
		if (more) {
			// The first pull-up makes num 1, so start is 20 with count 20, covering items 20 to
			// 39; a fresh search resets num and start to 0.
			num++;
			task.addParameter("start", 20 * num);
			task.addParameter("count", 20);
		} else {
			num = 0;
			task.addParameter("start", 0);
			task.addParameter("count", 20);
		}
		task.addParameter("_appid", "gaokao");
		task.addParameter("_platform", "Android");
		task.addParameter("_vcode", "270");
		task.addParameter("_vinterface", "1");
		task.addParameter("loc_name", "四川");
		task.get(new HttpAsyncTask.Callback() {

			@Override
			public void success(int statusCode, byte[] bs) {
				ok(bs, more);
			}

			@Override
			public void failure(int statusCode, byte[] bs) {
				// Roll back the page counter so the next pull-up retries the same offset.
				if (more) {
					num--;
				}
				List.onRefreshComplete();
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void ok(byte[] bs, boolean more) {
		if (List != null) {
			List.onRefreshComplete();
		}
		JSONullableObject obj = new JSONullableObject(bs);
		List<JSONullableObject> listMore;
		// Any exception while reading "data" or merging it is caught, and then the adapter is not
		// notified.
		try {
			listMore = (List<JSONullableObject>) obj.getList("data");
			List<JSONullableObject> listBefore = adapter.getList();
			// With no list yet, the first response becomes the list, whether it is a fresh search
			// or a further page.
			if (listBefore == null) {
				if (listMore.size() == 0) {
					showToast("没有数据");
				}
				adapter.setList(listMore);
			} else if (more) {
				if (listMore.size() == 0) {
					showToast("没有更多了~");
				} else {

					// Appends into the adapter's own list object, so notifyDataSetChanged below is
					// enough to show the new rows.
					listBefore.addAll(listMore);
				}
			} else {
				adapter.setList(listMore);
			}
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
		}

	}

	@Override
	public void onClick(View v) {
		if (v==btn_right) {
			// The label decides the action: close leaves the screen; search checks the keyword and
			// then refreshes.
			if (btn_right.getText().toString().equals("取消")) {
				finish();
			}else{
				if (TextUtils.isEmpty(searchText)) {
					showToast("请输入要搜索的内容");
				}else{
					btn_right.setText("取消");
					refresh();
				}
			}
		}
	}
	
	
}
