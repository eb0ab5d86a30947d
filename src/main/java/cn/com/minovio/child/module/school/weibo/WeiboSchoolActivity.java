/*
 * Shows a pull-to-refresh list of school weibo posts. The base class loads the data through url(),
 * getAdapter() and the layout and list ids returned below. onCreate wires an add button that only
 * teachers can see. It also attaches a scroll listener to the inner ListView, which hides the
 * back-to-top image when scrolling stops at one position.
 */
package cn.com.minovio.child.module.school.weibo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.util.URLUtils;

public class WeiboSchoolActivity extends RefreshableListActivity {

	static final String NAME = "weibo";
	private AbstractAdapter adapter;
	private ImageView backToTop;
	private ListView listView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The add button opens SchoolWeiboAddActivity with the extra "flag" set to 1. Visibility
		// is set after the listener, so non-teachers keep the listener on a view that is gone and
		// cannot be tapped.
		ImageView addImage = (ImageView) findViewById(R.id.weibo_add);
		addImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), SchoolWeiboAddActivity.class);
				intent.putExtra("flag", 1);
				startActivity(intent);
			}
		});
		if (Session.getInstance().isTeacher()) {
			addImage.setVisibility(View.VISIBLE);
		} else {
			addImage.setVisibility(View.GONE);
		}
		backToTop = (ImageView) findViewById(R.id.back_to_top);
		// Takes the plain ListView wrapped by the base class's pull-to-refresh list, so the scroll
		// listener sits on the view that actually scrolls.
		listView = (ListView) super.listView.getRefreshableView();
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
					case SCROLL_STATE_IDLE :
						// The image is hidden only when the last visible position is exactly 5
						// once scrolling comes to rest; any other resting position leaves its
						// visibility unchanged.
						if (listView.getLastVisiblePosition() == 5) {
							backToTop.setVisibility(View.GONE);
						}
						if (listView.getFirstVisiblePosition() == 0) {
						} 
						break;
				}
			}
					
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		
	}
	
	@Override
	protected String url() {
		// Requests "/weibo" with classesId passed as the string "0".
		return URLUtils.url("/weibo", "classesId", "0");
	}

	@Override
	public AbstractAdapter getAdapter() {
		// Builds one WeiboAdapter on first use and returns that same instance on every later call.
		if (adapter == null) {
			adapter = new WeiboAdapter(this, this);
		}
		return adapter;
	}

	@Override
	protected int getTitleId() {
		return R.string.school_weibo;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.weibo;
	}

	@Override
	protected int getListId() {
		return R.id.weibo_list;
	}

}
