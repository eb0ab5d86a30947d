/*
 * Fills one score-detail row per list entry, with a big score, the item name and four comparison
 * cells, each with a text, a trend icon and a label. The layout of those cells depends on the
 * mode. The teacher exam view is chosen by setType(TeachersExamList) and shows class average,
 * maximum, minimum and grade rank. Every other type value falls to the parent and student view,
 * which reads the Session. Parents outside high school get previous score, class average, maximum
 * and minimum. Everyone else gets previous score, class average, class rank and grade rank.
 * CommonUtils formats the numbers in two text sizes and picks each icon by comparing two values.
 */
package cn.com.minovio.child.module.classes.course.score.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.util.CommonUtils;

/**
 * 成绩信息详情的适配器
 * 
 */
public class ScoreDetailAdapter extends AbstractAdapter {

	/**
	 * Mode codes for setType; only TeachersExamList is tested in getView, so the other two, like
	 * any unset value (0), take the parent and student branch.
	 */
	final static int ParentsExamList = 10;
	final static int TeachersExamList = 20;
	final static int TeachersStudentList = 21;

	private int type;

	public void setType(int type) {
		this.type = type;
	}

	public ScoreDetailAdapter(Context context) {
		super(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A new row looks up all fourteen child views once and keeps them in a ViewHolder tag, so
		// recycled rows skip the findViewById calls.
		if (convertView == null) {
			convertView = super.getLayoutInflater().inflate(R.layout.score_detail_item, null);
			viewHolder = new ViewHolder();
			viewHolder.mTv_Score = (TextView) convertView.findViewById(R.id.score);
			viewHolder.mTv_ItemName = (TextView) convertView.findViewById(R.id.item_name);
			viewHolder.mTv_One = (TextView) convertView.findViewById(R.id.tv_last_score);
			viewHolder.mTv_Two = (TextView) convertView.findViewById(R.id.tv_class_avg);
			viewHolder.mTv_Three = (TextView) convertView.findViewById(R.id.tv_class_rank);
			viewHolder.mTv_Four = (TextView) convertView.findViewById(R.id.tv_grade_rank);

			viewHolder.mIv_First = (ImageView) convertView.findViewById(R.id.iv_last_score);
			viewHolder.mIv_Second = (ImageView) convertView.findViewById(R.id.iv_class_avg);
			viewHolder.mIv_Thrid = (ImageView) convertView.findViewById(R.id.iv_class_rank);
			viewHolder.mIv_Fourth = (ImageView) convertView.findViewById(R.id.iv_grade_rank);

			viewHolder.mTv_First = (TextView) convertView.findViewById(R.id.tv_one);
			viewHolder.mTv_Second = (TextView) convertView.findViewById(R.id.tv_two);
			viewHolder.mTv_Thrid = (TextView) convertView.findViewById(R.id.tv_three);
			viewHolder.mTv_Fourth = (TextView) convertView.findViewById(R.id.tv_four);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The list holds JSONullableObject items, one per row, in display order.
		JSONullableObject itemData = (JSONullableObject) getList().get(position);

		// Teacher mode sets all four labels, since these cells show class statistics rather than
		// one student's score.
		if (type == TeachersExamList) {
			viewHolder.mTv_First.setText("上次平均分");
			viewHolder.mTv_Second.setText("最高分");
			viewHolder.mTv_Thrid.setText("最低分");
			viewHolder.mTv_Fourth.setText("年级排名");

			String course = itemData.getString("course");
			String avgScore = itemData.getString("avgScore");
			String maxScore = itemData.getString("maxScore");
			String minScore = itemData.getString("minScore");
			String gradeRank = itemData.getString("gradeRank");
			String preAvgScore = itemData.getString("preAvgScore");
			String preMaxScore = itemData.getString("preMaxScore");
			String preMinScore = itemData.getString("preMinScore");
			String preGradeRank = itemData.getString("preGradeRank");

			// The headline number is the class average, drawn in the blue big and small styles.
			CommonUtils.setDiffSizeTextInTextView(viewHolder.mTv_Score, avgScore, convertView.getContext(),
					R.style.TextBlueBig, R.style.TextBlueSmall);
			viewHolder.mTv_ItemName.setText(course);

			CommonUtils.setDiffSizeTextInTextView(viewHolder.mTv_One, preAvgScore, convertView.getContext(),
					R.style.TextBlackBig, R.style.TextBlackSmall);
			CommonUtils.setDiffSizeTextInTextView(viewHolder.mTv_Two, maxScore, convertView.getContext(),
					R.style.TextBlackBig, R.style.TextBlackSmall);
			CommonUtils.setDiffSizeTextInTextView(viewHolder.mTv_Three, minScore, convertView.getContext(),
					R.style.TextBlackBig, R.style.TextBlackSmall);
			viewHolder.mTv_Four.setText(gradeRank);

			// The average's icon compares it with the previous average, while the maximum and
			// minimum use the teacher variant, which compares each with its own previous value.
			CommonUtils.setDrawableByScore(preAvgScore, avgScore, viewHolder.mIv_First, viewHolder.mTv_One);
			CommonUtils.setTeacherDrawableByScore(preMaxScore, maxScore, viewHolder.mIv_Second, viewHolder.mTv_Two);
			CommonUtils.setTeacherDrawableByScore(preMinScore, minScore, viewHolder.mIv_Thrid, viewHolder.mTv_Three);
			// Grade rank is compared with the previous grade rank through the rank helper rather
			// than the score one, since rank values are compared differently from scores.
			CommonUtils.setDrawableByRank(preGradeRank, gradeRank, viewHolder.mIv_Fourth, viewHolder.mTv_Four);

		} else {// 家长，学生端成绩
			// Parents whose session is not high school see class maximum and minimum in the last
			// two cells instead of ranks, so only those two labels are overwritten here.
			if (Session.getInstance().isParents()&&!Session.getInstance().isHighSchool()) {
				viewHolder.mTv_Thrid.setText("最高分");
				viewHolder.mTv_Fourth.setText("最低分");

				String score = itemData.getString("score");
				String course = itemData.getString("course");
				String classAvg = itemData.getString("classAvg");
				String classMax = itemData.getString("classMax");
				String classMin = itemData.getString("classMin");
				String preScore = itemData.getString("preScore");

				CommonUtils.setDiffSizeTextInTextView(viewHolder.mTv_Score, score, convertView.getContext(),
						R.style.TextBlueBig, R.style.TextBlueSmall);
				viewHolder.mTv_ItemName.setText(course);
				CommonUtils.setDiffSizeTextInTextView(viewHolder.mTv_One, preScore, convertView.getContext(),
						R.style.TextBlackBig, R.style.TextBlackSmall);
				CommonUtils.setDiffSizeTextInTextView(viewHolder.mTv_Two, classAvg, convertView.getContext(),
						R.style.TextBlackBig, R.style.TextBlackSmall);
				CommonUtils.setDiffSizeTextInTextView(viewHolder.mTv_Three, classMax, convertView.getContext(),
						R.style.TextBlackBig, R.style.TextBlackSmall);
				CommonUtils.setDiffSizeTextInTextView(viewHolder.mTv_Four, classMin, convertView.getContext(),
						R.style.TextBlackBig, R.style.TextBlackSmall);


				// Each icon compares the student's score with a reference value, e.g. previous
				// score 85 against score 90 for the first cell, and class average against score
				// for the second.
				CommonUtils.setDrawableByScore(preScore, score, viewHolder.mIv_First, viewHolder.mTv_One);
				CommonUtils.setDrawableByScore(classAvg, score, viewHolder.mIv_Second, viewHolder.mTv_Two);
				CommonUtils.setDrawableByScore(classMax, score, viewHolder.mIv_Thrid, viewHolder.mTv_Three);
				CommonUtils.setDrawableByScore(classMin, score, viewHolder.mIv_Fourth, viewHolder.mTv_Four);

			} else {
				// Remaining users keep the layout's own labels; the last two cells show class and
				// grade rank, as plain text rather than two-size numbers.
				String score = itemData.getString("score");
				String course = itemData.getString("course");
				String classAvg = itemData.getString("classAvg");
				String classRank = itemData.getString("classRank");
				String gradeRank = itemData.getString("gradeRank");
				String preScore = itemData.getString("preScore");
				String preClassRank = itemData.getString("preClassRank");
				String preGradeRank = itemData.getString("preGradeRank");

				CommonUtils.setDiffSizeTextInTextView(viewHolder.mTv_Score, score, convertView.getContext(),
						R.style.TextBlueBig, R.style.TextBlueSmall);
				viewHolder.mTv_ItemName.setText(course);
				CommonUtils.setDiffSizeTextInTextView(viewHolder.mTv_One, preScore, convertView.getContext(),
						R.style.TextBlackBig, R.style.TextBlackSmall);
				CommonUtils.setDiffSizeTextInTextView(viewHolder.mTv_Two, classAvg, convertView.getContext(),
						R.style.TextBlackBig, R.style.TextBlackSmall);
				viewHolder.mTv_Three.setText(classRank);

				viewHolder.mTv_Four.setText(gradeRank);

				CommonUtils.setDrawableByScore(preScore, score, viewHolder.mIv_First, viewHolder.mTv_One);
				CommonUtils.setDrawableByScore(classAvg, score, viewHolder.mIv_Second, viewHolder.mTv_Two);
				// Ranks are compared with their previous values through setDrawableByRank, the
				// same helper the teacher branch uses for grade rank.
				CommonUtils.setDrawableByRank(preClassRank, classRank, viewHolder.mIv_Thrid, viewHolder.mTv_Three);
				CommonUtils.setDrawableByRank(preGradeRank, gradeRank, viewHolder.mIv_Fourth, viewHolder.mTv_Four);
			}
		}

		return convertView;
	}

	/**
	 * Caches the row's child views: mTv_One to mTv_Four hold the values, mIv_First to mIv_Fourth
	 * the icons, and mTv_First to mTv_Fourth the labels above them.
	 */
	class ViewHolder {
		TextView mTv_Score;
		TextView mTv_ItemName;

		TextView mTv_One;
		TextView mTv_Two;
		TextView mTv_Three;
		TextView mTv_Four;

		ImageView mIv_First;
		ImageView mIv_Second;
		ImageView mIv_Thrid;
		ImageView mIv_Fourth;

		TextView mTv_First;
		TextView mTv_Second;
		TextView mTv_Thrid;
		TextView mTv_Fourth;
	}
}
