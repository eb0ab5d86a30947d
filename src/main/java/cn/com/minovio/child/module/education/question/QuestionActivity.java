/*
 * Shows an education service's questions in two lists: the signed-in user's own questions and
 * everyone else's. refresh reads the user's id from the Session before the base class loads.
 * getUrl then adds that id to the question request when logged in, and ok splits the returned
 * array by comparing each item's userId with it. The add button opens QuestionAddActivity, or
 * LoginActivity for guests; onActivityResult then reveals the own-questions section if a login has
 * happened and reloads on result code 0.
 */
package cn.com.minovio.child.module.education.question;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.LoginActivity;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.util.JSONUtils;
import cn.com.minovio.child.util.UIUtils;
import cn.com.minovio.child.util.URLUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QuestionActivity extends RefreshableActivity {
	
	private Context context;
	private ListView selfList;
	private ListView openList;
	
	private TextView myQuestion;
	private TextView otherQuestion;
	
	private QuestionAdapter Adapter;
	private QuestionSelfAdapter SelfAdapter;
	
	/**
	 * Id of the logged-in teacher or parent. It stays 0 until a logged-in refresh sets it, and ok
	 * matches each item against it.
	 */
	private int userId;
	static final String NAME = "qustion";
	
	private AbstractAdapter QuestionSelfAdapter(){
		return SelfAdapter;
	}
	
	private AbstractAdapter QuestionAdapter(){
		return Adapter;
	}
	
	@Override
	public void refresh() {
		// Session type 0 means a teacher account; any other type takes the id from the parents
		// record. Setting it before super.refresh makes getUrl and ok use the current user.
		if(Session.getInstance().isLogined()){
			userId = Session.getInstance().getType() == 0 ? Session.getInstance().getTeacher().getInt("id"):Session.getInstance().getParents().getInt("id");
		}
		super.refresh();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onEvent(this, "edc_4");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getContext();
		Adapter = new QuestionAdapter(context);;
		SelfAdapter = new QuestionSelfAdapter(context);
		TextView addImage = (TextView) findViewById(R.id.add);
		addImage.setVisibility(View.VISIBLE);
		addImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(Session.getInstance().isLogined()){
					Intent intent = new Intent(view.getContext(),
							QuestionAddActivity.class);
					// Both branches use request code 0, so onActivityResult cannot tell which
					// screen answered.
					intent.putExtra("flag", 1);
					startActivityForResult(intent, 0);
				}else{
					Intent i = new Intent();
					i.setClass(QuestionActivity.this.getContext(), LoginActivity.class);
					startActivityForResult(i, 0);
				}
			}
		});
		selfList = (ListView) findViewById(R.id.self_list);
		openList = (ListView) findViewById(R.id.open_list);
		selfList.setAdapter(SelfAdapter);
		openList.setAdapter(Adapter);
		myQuestion = (TextView) findViewById(R.id.my_question);
		otherQuestion = (TextView) findViewById(R.id.other_question);
		// Guests see only the open list; onActivityResult shows these views again once a login has
		// happened.
		if(!Session.getInstance().isLogined()){
			myQuestion.setVisibility(View.GONE);
			selfList.setVisibility(View.GONE);
			otherQuestion.setVisibility(View.GONE);
		}
	}

	@Override
	protected String getUrl() {
		return Session.getInstance().isLogined() ? URLUtils.url(
				ChildApplication.education.getEducationRestUrl()+"/question",
				"educationId", ChildApplication.education.getCode(),
				"userId",Integer.toString(userId)): URLUtils.url(
				ChildApplication.education.getEducationRestUrl()+"/question",
				"educationId", ChildApplication.education.getCode());
	}

	@Override
	protected void ok(byte[] bs, boolean more) {
		List<JSONullableObject> list = JSONUtils.nullableList(bs);
		List<JSONullableObject> mListSelf = new ArrayList<JSONullableObject>();
		List<JSONullableObject> mListOpen = new ArrayList<JSONullableObject>();
		Iterator<JSONullableObject> it = list.iterator();
		while(it.hasNext()){
			JSONullableObject object = it.next();
			// Example: with userId 12, an item whose userId is 12 goes to the self list and one
			// with 7 goes to the open list. With no one logged in userId is still 0, so items with
			// userId 0 fill the hidden self list.
			if(object.getInt("userId") == userId){
				mListSelf.add(object);
			}else{
				mListOpen.add(object);
			}
		}
		
		SelfAdapter.setList(mListSelf);
		SelfAdapter.notifyDataSetChanged();
		// Called after notifyDataSetChanged so the resize measures the new rows.
		UIUtils.setListViewHeightBasedOnChildren(selfList);
		
		Adapter.setList(mListOpen);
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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(Session.getInstance().isLogined()){
			myQuestion.setVisibility(View.VISIBLE);
			selfList.setVisibility(View.VISIBLE);
			otherQuestion.setVisibility(View.VISIBLE);
		}
		// Only result code 0 triggers a reload. That is the value of Activity.RESULT_CANCELED and
		// the default when a child sets no result.
		switch(resultCode){
			case 0:
				refresh();
				break;
			default:
				break;
		}
	}
}
