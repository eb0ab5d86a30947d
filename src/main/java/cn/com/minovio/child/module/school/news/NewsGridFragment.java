/*
 * Shows news items for one module and type in a refreshable grid, loading them from the "/news"
 * address filtered by type. The three constructor values are saved to the instance state and read
 * back in onCreate, so they survive when the fragment is recreated.
 */
package cn.com.minovio.child.module.school.news;

import android.annotation.SuppressLint;
import android.os.Bundle;

import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableGridFragment;
import cn.com.minovio.child.module.education.news.NewsGridAdapter;
import cn.com.minovio.child.util.URLUtils;

@SuppressLint("ValidFragment")
public class NewsGridFragment extends RefreshableGridFragment {
	private String module;
	private int type;
	private int titleId;
	private NewsGridAdapter adapter;

	/**
	 * The no-argument constructor leaves module null and both ids zero until onCreate restores
	 * them from saved state.
	 */
	public NewsGridFragment() {
	}

	public NewsGridFragment(String module, int type, int titleId) {
		this.module = module;
		this.type = type;
		this.titleId = titleId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On first creation the bundle is null, so the constructor's values are kept.
		if (savedInstanceState != null) {
			module = savedInstanceState.getString("module");
			type = savedInstanceState.getInt("type");
			titleId = savedInstanceState.getInt("titleId");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("module", module);
		outState.putInt("type", type);
		outState.putInt("titleId", titleId);
	}

	@Override
	public int getTitleId() {
		return titleId;
	}

	@Override
	public NewsGridAdapter getAdapter() {
		// Built once on first call and reused afterwards.
		if (adapter == null)
			adapter = new NewsGridAdapter(context, module);
		return adapter;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.news_grid;
	}

	@Override
	protected int getGridId() {
		return R.id.grid;
	}

	@Override
	protected String url() {
		// For example, type 3 passes "/news" with the parameter "type" set to "3".
		return URLUtils.url("/news", "type", Integer.toString(type));
	}

}
