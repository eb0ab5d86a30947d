/*
 * Builds each student row of the score table: name, total score, class and grade rank, then one
 * 80dp cell per subject score. The cells are appended after the fixed children of the row's
 * title_context container. Each newly inflated row registers a listener on the header's scroll
 * view, taken from the header the activity hands over through setmHead. Scrolling the header then
 * smooth-scrolls that row to the same offset. Recycled rows keep their listener and only swap
 * their score cells, using the count stored in the ViewHolder.
 */
package cn.com.minovio.child.module.classes.course.score.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.util.UIUtils;
import cn.com.minovio.child.widget.horizonalscrolllist.MyHScrollView;

import java.util.ArrayList;
import java.util.List;

public class StudentScoreListAdapter extends AbstractAdapter {
	public List<ViewHolder> mHolderList = new ArrayList<ViewHolder>();
	/**
	 * The header view whose hsv scroll view rows follow; it must be set before the first getView.
	 */
	private RelativeLayout mHead;

	public void setmHead(RelativeLayout mHead) {
		this.mHead = mHead;
	}

	/**
	 * Cleaned scoreList text per row position, overwritten each time that position is drawn.
	 */
	private SparseArray<String> scoreList = new SparseArray<String>();

	public StudentScoreListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONullableObject nullableObject = (JSONullableObject) getList().get(
				position);

		String studentName = nullableObject.getString("studentName");// 姓名
		String totalScore = nullableObject.getString("totalScore");// 总成绩
		String classRank = nullableObject.getString("classRank");// 班级排名
		String gradeRank = nullableObject.getString("gradeRank");// 年级排名
		String tScoreList = nullableObject.getString("scoreList");// 各科成绩

		// Quotes and brackets are stripped from the JSON array text; a missing list becomes an
		// empty string, which splits into one empty item, so such a row still gets one blank cell.
		if(tScoreList!=null){
			tScoreList = tScoreList.replace("\"", "")
					.replace("[", "").replace("]", "");
		}else{
			tScoreList = "";
		}

		scoreList.put(position, tScoreList);

		String[] scoreStringList = scoreList.get(position).split(",");

		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = super.getLayoutInflater().inflate(
					R.layout.item_student_score, null);
			viewHolder = new ViewHolder();
			viewHolder.mName = (TextView) convertView.findViewById(R.id.name);
			viewHolder.mTotalScore = (TextView) convertView
					.findViewById(R.id.total_score);
			viewHolder.mClassRank = (TextView) convertView
					.findViewById(R.id.class_rank);
			viewHolder.mGradeRank = (TextView) convertView
					.findViewById(R.id.grade_rank);

			// 水平滚动控件设置
			MyHScrollView scrollView1 = (MyHScrollView) convertView
					.findViewById(R.id.hsv);
			MyHScrollView headSrcrollView = (MyHScrollView) mHead
					.findViewById(R.id.hsv);
			// Each new row adds its own listener to the header, so the header scroll view ends up
			// with one listener per inflated row view.
			headSrcrollView
					.AddOnScrollChangedListener(new OnScrollChangedListenerImp(
							scrollView1));

			viewHolder.title_context = (LinearLayout) convertView
					.findViewById(R.id.title_context);

			// 动态设置成绩
			for (int i = 0; i < scoreStringList.length; i++) {
				TextView mTextView = (TextView) super.getLayoutInflater()
						.inflate(R.layout.item_score_title_text, null);
				// Entries containing null, the text form of a missing score, show as a blank cell.
				if (scoreStringList[i].contains("null")) {
					mTextView.setText("");
				} else {
					mTextView.setText(scoreStringList[i]);
				}

				mTextView.setTextColor(convertView.getContext().getResources()
						.getColor(R.color.black));
				mTextView.setTextSize(16.0f);

				// 手动设置并设置边距，适配所有手机
				LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
						UIUtils.dp2px(convertView.getContext(), 80),
						LinearLayout.LayoutParams.MATCH_PARENT);

				// Width and margin match the header cells the activity builds, so each score sits
				// under its subject title.
				lp1.setMargins(0, 0,
						UIUtils.px2dp(convertView.getContext(), 1), 0);
				mTextView.setLayoutParams(lp1);

				viewHolder.title_context.addView(mTextView);
			}
			// Remembers how many score cells were appended, so a recycled row knows how many
			// trailing children to remove.
			viewHolder.scoreCount = scoreStringList.length;
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();

			// Score cells are always the last children, so removing scoreCount from the end leaves
			// the fixed cells; e.g. 7 children with scoreCount 4 removes indices 3 to 6 before the
			// new cells are added.
			viewHolder.title_context.removeViews(
					viewHolder.title_context.getChildCount()
							- viewHolder.scoreCount, viewHolder.scoreCount);
			viewHolder.scoreCount = scoreStringList.length;
			// 动态设置成绩
			for (int i = 0; i < scoreStringList.length; i++) {
				TextView mTextView = (TextView) super.getLayoutInflater()
						.inflate(R.layout.item_score_title_text, null);
				if (scoreStringList[i].contains("null")) {
					mTextView.setText("");
				} else {
					mTextView.setText(scoreStringList[i]);
				}

				mTextView.setTextColor(convertView.getContext().getResources()
						.getColor(R.color.black));
				mTextView.setTextSize(16.0f);

				// 手动设置并设置边距，适配所有手机
				LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
						UIUtils.dp2px(convertView.getContext(), 80),
						LinearLayout.LayoutParams.MATCH_PARENT);

				lp1.setMargins(0, 0,
						UIUtils.px2dp(convertView.getContext(), 1), 0);
				mTextView.setLayoutParams(lp1);

				viewHolder.title_context.addView(mTextView);
			}
		}

		viewHolder.mName.setText(studentName);
		viewHolder.mTotalScore.setText(totalScore);
		viewHolder.mClassRank.setText(classRank);
		viewHolder.mGradeRank.setText(gradeRank);

		return convertView;
	}

	// 设置滚动接口
	class OnScrollChangedListenerImp implements MyHScrollView.OnScrollChangedListener {
		MyHScrollView mScrollViewArg;

		public OnScrollChangedListenerImp(MyHScrollView scrollViewar) {
			mScrollViewArg = scrollViewar;
		}

		@Override
		public void onScrollChanged(int l, int t, int oldl, int oldt) {
			// Moves the row to the header's new offset, which keeps the row's subject cells under
			// the header titles.
			mScrollViewArg.smoothScrollTo(l, t);
		}
	}

	class ViewHolder {
		TextView mName;
		TextView mTotalScore;
		TextView mClassRank;
		TextView mGradeRank;
		LinearLayout title_context;
		int scoreCount;

		HorizontalScrollView mScrollView;
	}
}
