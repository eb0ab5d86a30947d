/*
 * Lists the school years of the region passed in the intent and offers a search box that opens
 * SchoolActivity with a URL-encoded keyword. refresh reads regionCode before the base refresh, and
 * url() puts that code into the query. The adapter is created on first request and reused after
 * that. Submitting a search replaces this screen with the results screen.
 */
package cn.com.minovio.child.module.education.school;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListActivity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class YearsActivity extends RefreshableListActivity {
	private String regionCode;
	private YearsAdapter adapter;
	@Override
	public void refresh(){
		// Read here, before calling the base refresh, because url() builds its query from this
		// field.
		regionCode = getIntent().getStringExtra("regionCode");
		super.refresh();
	}
	@Override
	protected String getTitleText() {
		return (getIntent().getStringExtra("name") != null ?  getIntent().getStringExtra("name") : null);
	}
	@Override
	protected int getLayoutId() {
		return R.layout.region_school_activity;
	}


	@Override
	protected AbstractAdapter getAdapter() {
		if (adapter == null) {
			// Created only once; later calls return the same adapter so the list keeps one data
			// source.
			adapter = new YearsAdapter(this,getIntent().getStringExtra("regionCode"));
		}
		return adapter;
	}

	@Override
	protected int getListId() {
		return R.id.list;
	}

	@Override
	protected long row() {
		return 1000;
	}

	@Override
	protected String url() {
		return "/school/years?region="+regionCode;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PullToRefreshListView listview = (PullToRefreshListView) findViewById(R.id.list);
		// Only pull-down refresh is enabled, so the list offers no pull-up gesture.
		listview.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		final LinearLayout search = (LinearLayout) findViewById(R.id.ll_search);
		final EditText textEdit = (EditText) findViewById(R.id.searchText);
		search.setVisibility(View.VISIBLE);
		final Button submit = (Button) findViewById(R.id.submitSearch);
		textEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The submit listener is attached only once the text first changes, and it is
				// replaced by a new one on each later change.
				submit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent();
						String s = textEdit.getText().toString();
						try {
							// Encoded as UTF-8 form data, so a space becomes "+". If encoding
							// throws, no keyword extra is set but SchoolActivity still starts.
							String ss = URLEncoder.encode(s, "UTF-8");
							i.putExtra("keyword",ss);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

						i.putExtra("regionCode", regionCode);
						i.setClass(YearsActivity.this, SchoolActivity.class);
						startActivity(i);
						// Finishing here means going back from the search results skips this
						// screen.
						YearsActivity.this.finish();
					}
				});
			}
		});
	}


}
