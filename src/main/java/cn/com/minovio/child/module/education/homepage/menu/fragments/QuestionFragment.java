/*
 * Shows the current education unit's questions in two lists, those posted by the signed-in user
 * and all others, plus an add button. onCreateView creates both adapters and lists and hides the
 * self section when no one is logged in. refresh first updates userId and section visibility from
 * Session, then lets RefreshableFragment fetch getUrl. ok splits the parsed response by each
 * item's userId. The add button opens QuestionAddActivity for a logged-in user and LoginActivity
 * otherwise.
 */
package cn.com.minovio.child.module.education.homepage.menu.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.LoginActivity;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.RefreshableFragment;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.module.education.question.QuestionAdapter;
import cn.com.minovio.child.module.education.question.QuestionAddActivity;
import cn.com.minovio.child.module.education.question.QuestionSelfAdapter;
import cn.com.minovio.child.util.JSONUtils;
import cn.com.minovio.child.util.UIUtils;
import cn.com.minovio.child.util.URLUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressLint("ValidFragment")
public class QuestionFragment extends RefreshableFragment {
	static final String NAME = "qustion";
	private QuestionAdapter Adapter;
	private QuestionSelfAdapter SelfAdapter;
	private Context context;
	private ListView selfList, openList;
	private TextView myQuestion, otherQuestion;
	/**
	 * Set only in refresh from the teacher or parent record, and 0 until refresh sees a login. It
	 * is sent in the URL and compared against each item in ok.
	 */
	private int userId;
	private TextView divider;
	private RelativeLayout head;
	/**
	 * Optional host used to start QuestionAddActivity; when it is null, the fragment's own
	 * activity is used instead.
	 */
	private RefreshableActivity activity;

	/**
	 * @param activity activity that starts the add-question screen
	 */
	public QuestionFragment(RefreshableActivity activity) {
		this.activity = activity;
	}

	public QuestionFragment() {
	}

	private AbstractAdapter QuestionSelfAdapter() {
		return SelfAdapter;
	}

	private AbstractAdapter QuestionAdapter() {
		return Adapter;
	}

	@Override
	public void refresh() {
		// Session type 0 selects the teacher record and any other type selects the parent record;
		// both read "id". This must run before super.refresh, because getUrl reads userId to build
		// the request.
		if (Session.getInstance().isLogined()) {
			userId = Session.getInstance().getType() == 0 ? Session.getInstance().getTeacher().getInt("id") : Session.getInstance()
					.getParents().getInt("id");
			myQuestion.setVisibility(View.VISIBLE);
			selfList.setVisibility(View.VISIBLE);
			otherQuestion.setVisibility(View.VISIBLE);
		}
		super.refresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		context = v.getContext();
		Adapter = new QuestionAdapter(context);
		SelfAdapter = new QuestionSelfAdapter(context);
		head = (RelativeLayout) v.findViewById(R.id.head);
		head.setVisibility(View.GONE);
		divider = (TextView) v.findViewById(R.id.divider);
		divider.setVisibility(View.VISIBLE);
		TextView addImage = (TextView) v.findViewById(R.id.tv_add);
		addImage.setVisibility(View.VISIBLE);
		addImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (Session.getInstance().isLogined()) {
					Intent intent = new Intent(view.getContext(), QuestionAddActivity.class);
					intent.putExtra("flag", 1);
					if (activity != null) {
						activity.startActivityForResult(intent, 0);
					} else {
						getActivity().startActivityForResult(intent, 0);
					}
				} else {	
					Intent i = new Intent();
					i.setClass(QuestionFragment.this.getContext(), LoginActivity.class);
					// Login is started from the fragment itself, so the result is delivered to
					// this fragment rather than only to the host activity.
					QuestionFragment.this.startActivityForResult(i,0);
				}
			}
		});
		selfList = (ListView) v.findViewById(R.id.self_list);
		openList = (ListView) v.findViewById(R.id.open_list);
		selfList.setAdapter(SelfAdapter);
		openList.setAdapter(Adapter);
		myQuestion = (TextView) v.findViewById(R.id.my_question);
		otherQuestion = (TextView) v.findViewById(R.id.other_question);
		// For guests, the two section headers and the self list are hidden; refresh makes them
		// visible again once a login is present.
		if (!Session.getInstance().isLogined()) {
			myQuestion.setVisibility(View.GONE);
			selfList.setVisibility(View.GONE);
			otherQuestion.setVisibility(View.GONE);
		}
		return v;
	}

	@Override
	protected String getUrl() {
		// Logged-in requests add userId to the query, while guests get the list filtered by
		// educationId alone.
		return Session.getInstance().isLogined() ?
				URLUtils.url(ChildApplication.education.getEducationRestUrl() + "/question", "educationId", ChildApplication.education.getCode(),
						"userId", Integer.toString(userId)) :
				URLUtils.url(ChildApplication.education.getEducationRestUrl() + "/question", "educationId", ChildApplication.education.getCode());
	}

	@Override
	protected void ok(byte[] bs, boolean more) {
		List<JSONullableObject> list = JSONUtils.nullableList(bs);
		List<JSONullableObject> listSelf = new ArrayList<JSONullableObject>();
		List<JSONullableObject> listOpen = new ArrayList<JSONullableObject>();

		Iterator<JSONullableObject> it = list.iterator();

		while (it.hasNext()) {
			JSONullableObject object = it.next();
			// Items whose userId equals the field go to the self list and the rest to the open
			// list. For example, with userId 7, an item by user 7 lands in selfList and one by
			// user 9 in openList.
			if (object.getInt("userId") == userId) {
				listSelf.add(object);
			} else {
				listOpen.add(object);
			}
		}
		SelfAdapter.setList(listSelf);
		SelfAdapter.notifyDataSetChanged();
		// Each ListView is re-measured after its adapter is notified, so its height matches the
		// new rows.
		UIUtils.setListViewHeightBasedOnChildren(selfList);
		Adapter.setList(listOpen);
		Adapter.notifyDataSetChanged();
		UIUtils.setListViewHeightBasedOnChildren(openList);
	}

	@Override
	protected int getTitleId() {
		return R.string.education_question;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.question_activity;
	}

}
