/*
 * Two-tab screen that swaps between a FAQ list fragment at index 0 and a phone list fragment at
 * index 1 inside one container. The tab headers live in the shared TopViewItem holder, which
 * initViews binds to this activity's views; onClick maps a clicked header to its index, and
 * setTabSelection restyles both headers, hides every fragment created so far, creates the chosen
 * one on first use and shows it. The screen opens on tab 1, and refresh forwards to each fragment
 * created so far.
 */
package cn.com.minovio.child.module.education.news.guidence;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.RefreshableFragment;
import cn.com.minovio.child.Session;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class NewsGuidenceActivity extends RefreshableActivity implements OnClickListener{

	/**
	 * Fragments by tab index, filled lazily so each tab's fragment is created and added once and
	 * afterwards only hidden or shown.
	 */
	private Map<Integer, RefreshableFragment> fragmentMap;
	private RelativeLayout headLayout;
	private TopViewItem item;
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onEvent(this, "edc_9");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.news_guidence);
		super.onCreate(savedInstanceState);
		
		headLayout = (RelativeLayout)findViewById(R.id.course_head);
		headLayout.setVisibility(View.GONE);
		item = TopViewItem.getInstance();
		fragmentMap = new HashMap<Integer, RefreshableFragment>();
		initViews();
		
		// The change header is made visible when electives are not available or the session user
		// is a teacher; otherwise its state from the layout is left as it is.
		if (!ChildApplication.education.isElectiveAvailable() || Session.getInstance().isTeacher()) {
			((LinearLayout)findViewById(R.id.head_change)).setVisibility(View.VISIBLE);
		}
		setTabSelection(1);
	}
	private void initViews() {
		// The holder is a static singleton, so each new activity overwrites its arrays with its
		// own views; they must be bound before any tab is selected.
		for (int i = 0; i < item.itemNum; i++) {
			item.linears[i] = (LinearLayout) findViewById(item.linears_id[i]);
			item.linears[i].setOnClickListener(this);
			item.texts[i] = (TextView) findViewById(item.texts_id[i]);
		}
	}
	@Override
	public void onClick(View v) {
		// Checks every header id; a click on a view matching none of them changes nothing.
		for (int i = 0; i < item.linears_id.length; i++) {
			if (v.getId() == item.linears_id[i]) {
				setTabSelection(i);
			}
		}
	}
	
	@SuppressLint("NewApi")
	private void setTabSelection(int index) {
		// Both headers are reset to the unselected look first, so only the chosen one ends up
		// highlighted.
		clearSelection();
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		// Hiding every existing fragment before showing the chosen one keeps exactly one of them
		// visible in the shared container.
		hideFragments(transaction);
		item.texts[index].setTextColor(getResources().getColor(R.color.top_text_selected));
		if (index == 0) {
			item.texts[index].setBackgroundDrawable(getResources().getDrawable(R.drawable.head_text_selected_left));
			headLayout.setBackgroundColor(getResources().getColor(R.color.white));
			if (!fragmentMap.containsKey(index)) {
				FaqFragment newFragment = new FaqFragment();
				fragmentMap.put(index, newFragment);
				transaction.add(R.id.main_fragment, newFragment);
			}
		}
		
		if (index == 1) {
			item.texts[index].setBackgroundDrawable(getResources().getDrawable(R.drawable.head_text_selected_right));
			headLayout.setBackgroundColor(getResources().getColor(R.color.white));
			if (!fragmentMap.containsKey(index)) {
				phoneFragment newFragment = new phoneFragment();
				fragmentMap.put(index, newFragment);
				transaction.add(R.id.main_fragment, newFragment);
			}
		}
		// Only indices 0 and 1 create a fragment, so this relies on the index coming from one of
		// the two header ids.
		transaction.show(fragmentMap.get(index));
		transaction.commit();
	}
	
	@SuppressLint("NewApi")
	private void clearSelection() {
		item.texts[0].setTextColor(getResources().getColor(R.color.top_text_unselected));
		item.texts[0].setBackgroundDrawable(getResources().getDrawable(R.drawable.head_text_unselected_left));
		
		item.texts[1].setTextColor(getResources().getColor(R.color.top_text_unselected));
		item.texts[1].setBackgroundDrawable(getResources().getDrawable(R.drawable.head_text_unselected_right));
	}
	
	/**
	 * Null entries are skipped because tabs not yet visited have no fragment.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		for (int i = 0; i < item.itemNum; i++) {
			if (fragmentMap.get(i) != null) {
				transaction.hide(fragmentMap.get(i));
			}
		}
	}
	
	@Override
	protected int getTitleId() {
		return R.string.education_guidence;
	}
	@Override
	protected int getLayoutId() {
		return R.layout.news_guidence;
	}
	
	@Override
	protected String getUrl() {
		return null;
	}
	
	@Override
	protected void ok(byte[] data, boolean more) {
		
	}
	@Override
	public void refresh(){     //刷新所有已创建的fragment
		for (RefreshableFragment fragment : fragmentMap.values()) {
			fragment.refresh();
		}
	}
	
	
		//顶部标签的视图及其资源id
	static class TopViewItem {
		public static TopViewItem instance;

		public int itemNum = 2;
		public TextView[] texts = new TextView[itemNum];
		public LinearLayout[] linears = new LinearLayout[itemNum];
		public int[] linears_id = { R.id.mycourse_layout,R.id.elective_layout};

		public int[] texts_id = { R.id.text_mycourse,R.id.text_elective};
		public int[] layouts_id = { R.layout.curriculum,R.layout.elective_fragment};

		public static TopViewItem getInstance() {
			if (instance == null) {
				instance = new TopViewItem();
			}
			return instance;
		}
	}
}
