/*
 * Shows one exam's score table for the session's class, with a header row whose subject columns
 * scroll sideways in step with every student row. RefreshableActivity drives loading: getUrl
 * supplies the endpoint and ok receives the response bytes. ok rebuilds the header's subject cells
 * from courseList and hands rowList to StudentScoreListAdapter. ok relies on mTitle_Context,
 * mTitleBaseCount and the adapter, which initView sets up. The adapter also needs mHead so each
 * row can follow the header's horizontal scroll view. Touches on the list and on the header are
 * replayed on that header scroll view, and tapping a row opens NewScoreDetailActivity.
 */
package cn.com.minovio.child.module.classes.course.score.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.module.classes.course.score.adapter.StudentScoreListAdapter;
import cn.com.minovio.child.util.UIUtils;
import cn.com.minovio.child.util.URLUtils;

import java.util.List;

public class StudentScoreListActivity extends RefreshableActivity {

	private ListView mListView;
	private StudentScoreListAdapter adapter;
	/**
	 * Touch points of the last ACTION_DOWN and ACTION_UP on the list, compared to tell a tap from
	 * a drag.
	 */
	float xDown, xUp;
	float yDown, yUp;
	// 头部控件
	private RelativeLayout mHead;
	/**
	 * Holds the raw rowList JSON text from the latest response, which is passed whole to the
	 * detail page together with the tapped position.
	 */
	private String dataString;// 点击单条，需传入上一个页面该条记录的position，以便进入详细页

	@Override
	protected int getLayoutId() {
		return R.layout.activity_students_score_list;
	}

	@Override
	protected String getTitleText() {
		return "学生成绩";
	}

	@Override
	protected String getUrl() {
		// examId comes from the launching intent and is passed to URLUtils.url as a named
		// parameter, while the path carries the session's class id.
		String examId = getIntent().getStringExtra("examId");
		return URLUtils.url(ChildApplication.education.getServiceUrl()
						+ "/courseScore/api/score/teacher/"+Session.getInstance().getClassesId()+"/score",
				"examId", examId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();
		setListeners();
	}

	private void setListeners() {
		mHead.setFocusable(true);
		mHead.setClickable(true);
		// Dragging the header itself also scrolls its subject columns through the same forwarding.
		mHead.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(StudentScoreListActivity.this,
						NewScoreDetailActivity.class);
				// The detail page gets the full row list text plus the tapped index, so it can
				// pick out the row itself; type 21 equals ScoreDetailAdapter's TeachersStudentList
				// value.
				intent.putExtra("data", dataString);
				intent.putExtra("position", position);
				intent.putExtra("examId",
						getIntent().getStringExtra("examId"));
				intent.putExtra("type", 21);

				startActivity(intent);

			}
		});
		mListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean isMove = false;

				HorizontalScrollView headSrcrollView = (HorizontalScrollView) mHead
						.findViewById(R.id.hsv);
				// Every list touch is replayed on the header's scroll view, so a sideways drag
				// over the rows scrolls the header, and the adapter's listeners then scroll each
				// row to match.
				headSrcrollView.onTouchEvent(event);

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					xDown = event.getX();
					yDown = event.getY();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					xUp = event.getX();
					yUp = event.getY();
					// An UP at a point other than its DOWN is consumed by returning true, so a
					// drag does not also fire the item click; e.g. down at (10,40) and up at
					// (60,40) counts as a move.
					if (yDown - yUp != 0 || xDown - xUp != 0) {
						isMove = true;
					}
				}
				return isMove;

			}
		});
	}

	private void initView() {
		mHead = (RelativeLayout) findViewById(R.id.score_title);
		mTitle_Context = (LinearLayout) mHead.findViewById(R.id.title_context);
		// Number of fixed header cells defined in the layout; ok removes only the children after
		// this index, so subject columns from an earlier response never pile up.
		mTitleBaseCount = mTitle_Context.getChildCount();
		mListView = (ListView) findViewById(R.id.list);
		adapter = new StudentScoreListAdapter(this);
		adapter.setmHead(mHead);
	}

	private LinearLayout mTitle_Context;
	private int mTitleBaseCount;

	@Override
	protected void ok(byte[] result, boolean isCache) {
		JSONullableObject resultObject = new JSONullableObject(result)
				.getObject("data");

		//Json数据转成String，并分割
		String courseList = resultObject.getString("courseList");
		// Strips quotes and brackets from the JSON array text and splits on commas, e.g.
		// ["Chinese","Math"] gives two header cells, Chinese and Math.
		String[] courseListArr = courseList.replace("\"", "")
				.replace("[", "").replace("]", "").split(",");

		// 动态设置标题部分
		mTitle_Context.removeViews(mTitleBaseCount, mTitle_Context.getChildCount() - mTitleBaseCount);
		for (int i = 0; i < courseListArr.length; i++) {
			TextView tView = (TextView) getLayoutInflater().inflate(
					R.layout.item_score_title_text, null);
			tView.setText(courseListArr[i]);
			
			//手动设置并设置边距，适配所有手机
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
					UIUtils.dp2px(this, 80), LinearLayout.LayoutParams.MATCH_PARENT);

			// Each header cell is 80dp wide, the same width as the score cells
			// StudentScoreListAdapter builds, which keeps header and row columns lined up.
			lp1.setMargins(0, 0, UIUtils.px2dp(this, 1), 0);
			tView.setLayoutParams(lp1);
			
			
			mTitle_Context.addView(tView);
		}
		
		//点击列表项时传给详情页
		dataString = resultObject.getString("rowList");

		List<JSONullableObject> list = resultObject.getList("rowList");
		mListView.setAdapter(adapter);
		adapter.setList(list);
		adapter.notifyDataSetChanged();
	}

	class ListViewAndHeadViewTouchLinstener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean isMove = false;

			HorizontalScrollView headSrcrollView = (HorizontalScrollView) mHead
					.findViewById(R.id.hsv);
			headSrcrollView.onTouchEvent(event);
			// Returning false lets the header's own touch handling run after the event has been
			// forwarded.
			return isMove;
		}
	}
}
