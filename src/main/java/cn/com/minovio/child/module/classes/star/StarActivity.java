/*
 * Shows the current class's star entries in a pull-to-refresh grid backed by a StarAdapter,
 * loading them from the "/star" URL built with the session's class id. Pulling down calls
 * refresh() and pulling up calls refreshMore(). The overridden ok() callback passes each response
 * to the base class and then ends the grid's refresh spinner. Teachers get an add button that
 * opens StarAddActivity for a result, and a result code of 0 triggers another refresh.
 */
package cn.com.minovio.child.module.classes.star;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.util.URLUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.umeng.analytics.MobclickAgent;

public class StarActivity extends RefreshableListActivity {
	private AbstractAdapter adapter;
	private PullToRefreshGridView gridView;
	final static String NAME = "star";

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, not only on first creation, so the analytics
		// event counts each visit.
		MobclickAgent
				.onEvent(this, "class_6");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView addImage = (TextView) this.findViewById(R.id.add);
		// Only teachers have the add button made visible; for everyone else it keeps the
		// visibility set in the layout.
		if (Session.getInstance().isTeacher()) {
			addImage.setVisibility(View.VISIBLE);
		}
		addImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(view.getContext(),
						StarAddActivity.class);
				// StarAddActivity calls setResult(0) after a successful post, and onActivityResult
				// below reloads on that code.
				StarActivity.this.startActivityForResult(intent, 0);
			}
		});
		gridView = (PullToRefreshGridView) findViewById(R.id.star_list);
		// BOTH enables the pull-down and pull-up gestures, which OnRefreshListener2 reports
		// through its two separate callbacks.
		gridView.setMode(PullToRefreshBase.Mode.BOTH);
		// getAdapter() creates the adapter lazily, so the grid and the base class share one
		// instance.
		gridView.setAdapter(getAdapter());

		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			public void onPullDownToRefresh(
					final PullToRefreshBase<GridView> refreshView) {
				String label = DateUtils.formatDateTime(
						refreshView.getContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				refresh();

			}

			public void onPullUpToRefresh(
					final PullToRefreshBase<GridView> refreshView) {
				String label = DateUtils.formatDateTime(
						refreshView.getContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// Unlike the pull-down case, this calls the base class's refreshMore() instead of
				// refresh().
				refreshMore();
			}
		});
	}

	@Override
	public void ok(byte[] body, boolean more) {
		super.ok(body, more);
		// gridView is assigned only after super.onCreate returns, so a response that arrives
		// before then finds it null and skips the spinner.
		if (gridView != null) {
			gridView.onRefreshComplete();
		}
	}

	@Override
	public int getTitleId() {
		return R.string.classes_star;
	}

	@Override
	protected String getTitleText() {
		// Returns null if the launching intent did not put a "title" extra.
		return getIntent().getStringExtra("title");
	}

	@Override
	public AbstractAdapter getAdapter() {
		// Created once and reused; the activity is passed both as the Context and as the owner
		// that long-press deletes refresh.
		if (adapter == null)
			adapter = new StarAdapter(this, this);
		return adapter;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.star_activity;
	}

	@Override
	protected int getListId() {
		return 0;
	}

	@Override
	protected String url() {
		// The query carries the class id from the session, so the list always follows the class
		// the session currently has selected.
		return URLUtils.url("/star",
				"classesId",
				Session.getInstance().getClassesId());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This switches on resultCode, not requestCode. Since 0 is also the value of
		// Activity.RESULT_CANCELED, backing out of the add screen reloads the list too.
		switch (resultCode) {
		case 0:
			refresh();
		default:
			break;
		}
	}

}
