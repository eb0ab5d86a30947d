/*
 * Shows the signed-in user's own wrong-answer list for a course, using the same layout, list
 * adapter class and filter dropdowns as CourseAllFragment. The two header listeners put
 * typicalAdapter or selctAdapter on the shared mChooseList, isShowList records that it is open,
 * and setDefaultStatus() closes it. url() builds the "/wrong" request from Session and the
 * CourseUrlItems singleton, taking the user id from Session rather than from the filter state.
 * refresh() copies the selected filter names into the headers.
 */
package cn.com.minovio.child.module.classes.course.newwrong.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListFragment;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.module.classes.course.newwrong.CourseUrlItems;
import cn.com.minovio.child.module.classes.course.newwrong.adapter.AllFragmentListAdapter;
import cn.com.minovio.child.module.classes.course.newwrong.adapter.SelectDataAdapter;
import cn.com.minovio.child.module.classes.course.newwrong.adapter.TypicalDataAdapter;
import cn.com.minovio.child.module.classes.course.newwrong.listmodel.CourseExamModel;
import cn.com.minovio.child.module.classes.course.newwrong.listmodel.TypicalWrongModel;
import cn.com.minovio.child.util.URLUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class CourseMineFragment extends RefreshableListFragment {
	private static final int MINE = 1;
	private TypicalDataAdapter typicalAdapter;
	private SelectDataAdapter selctAdapter;
	private AbstractAdapter adapter;
	private boolean isShowList = false;
	private LinearLayout mLin_Typical;
	private LinearLayout mLin_Select;
	private TextView mTv_typical;
	private TextView mTv_select;
	private ListView mChooseList;
	private ImageView mIv_typical;
	private ImageView mIv_select;
	private List<TypicalWrongModel> typicalList;
	private List<CourseExamModel> examList;

	/**
	 * Starts with empty option lists, so both dropdowns open with no entries.
	 */
	public CourseMineFragment() {
		this(new ArrayList<TypicalWrongModel>(),
				new ArrayList<CourseExamModel>());
	}

	public CourseMineFragment(List<TypicalWrongModel> typicalList,
			List<CourseExamModel> examList) {
		this.typicalList = typicalList;
		this.examList = examList;
	}

	@Override
	public void refresh() {
		super.refresh();
		// Each label is changed only when CourseUrlItems holds a non-null name; this needs the
		// views bound in onCreateView.
		if (CourseUrlItems.getInstance().getTypicalName() != null) {
			mTv_typical.setText(CourseUrlItems.getInstance().getTypicalName());
		}
		if (CourseUrlItems.getInstance().getSelectedName() != null) {
			mTv_select.setText(CourseUrlItems.getInstance().getSelectedName());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This fragment shares the CourseUrlItems singleton with CourseAllFragment, so this
		// destroy() call affects the state that fragment reads too.
		CourseUrlItems.getInstance().destroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// There is no lin_from lookup here, so this fragment has no user-choice header.
		View v = super.onCreateView(inflater, container, savedInstanceState);
		typicalAdapter = new TypicalDataAdapter(getActivity(), this);
		selctAdapter = new SelectDataAdapter(getActivity(), this);
		mLin_Typical = (LinearLayout) v.findViewById(R.id.lin_typical);
		mLin_Select = (LinearLayout) v.findViewById(R.id.lin_select);
		mTv_typical = (TextView) v.findViewById(R.id.tv_typical);
		mTv_select = (TextView) v.findViewById(R.id.tv_select);
		mIv_typical = (ImageView) v.findViewById(R.id.iv_typical_more);
		mIv_select = (ImageView) v.findViewById(R.id.iv_select_more);
		mChooseList = (ListView) v.findViewById(R.id.lv_choose);

		mTv_typical.setText(CourseUrlItems.getInstance().getTypicalName());
		setListeners();
		return v;
	}

	private void setListeners() {
		// As in CourseAllFragment, a tap while either dropdown is open only closes it, and a
		// second tap opens the tapped list.
		mLin_Typical.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isShowList) {
					setDefaultStatus();
				} else {
					typicalAdapter.setList(typicalList);
					mIv_typical.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.ic_arrow_up));
					mChooseList.setAdapter(typicalAdapter);
					mChooseList.setVisibility(View.VISIBLE);
					// This always sets isShowList to true, since the branch runs only when it was
					// false.
					isShowList = !isShowList;
				}
			}
		});
		mLin_Select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isShowList) {
					setDefaultStatus();
				} else {
					selctAdapter.setList(examList);
					mIv_select.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.ic_arrow_up));
					mChooseList.setAdapter(selctAdapter);
					mChooseList.setVisibility(View.VISIBLE);
					isShowList = !isShowList;
				}
			}
		});
	}

	@Override
	public void setDefaultStatus() {
		super.setDefaultStatus();
		mChooseList.setVisibility(View.GONE);
		mIv_typical.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.ic_arrow_down));
		mIv_select.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.ic_arrow_down));
		isShowList = false;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_course_all;
	}

	@Override
	protected AbstractAdapter getAdapter() {
		// Built once and reused; it is the same adapter class CourseAllFragment uses, with 1
		// instead of 0.
		if (adapter == null) {
			adapter = new AllFragmentListAdapter(getActivity(), 1, this);
		}

		return adapter;
	}

	@Override
	protected int getListId() {
		return R.id.ptv_list;
	}

	@Override
	protected String url() {
		String baseUrl = ChildApplication.education.getRestUrl()
				+ "/wrong";

		Map<String, String> paramMap = new HashMap<>();
		paramMap.put("classesId", Session.getInstance().getClassesId());
		paramMap.put("courseId", CourseUrlItems.getInstance().getCourseId());
		if (Session.getInstance().isTeacher()) {
			paramMap.put("teacherId", Session.getInstance().getAuthedId() + "");
		} else {
			paramMap.put("studentId", Session.getInstance().getStudentId());
		}
		if (CourseUrlItems.getInstance().getTypicalCode() != null) {
			paramMap.put("typical", CourseUrlItems.getInstance()
					.getTypicalCode());
		}
		if (CourseUrlItems.getInstance().getSelectedCode() != null) {
			paramMap.put("examId", CourseUrlItems.getInstance()
					.getSelectedCode());
		}
		return URLUtils.url(baseUrl, paramMap);
	}

}
