/*
 * List fragment that loads phone entries for the current education code from the education REST
 * endpoint and shows them through a phoneAdapter created on first request.
 */
package cn.com.minovio.child.module.education.news.guidence;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListFragment;

public class phoneFragment extends RefreshableListFragment {

	private AbstractAdapter adapter;

	@Override
	protected AbstractAdapter getAdapter() {
		if (adapter == null) {
			adapter = new phoneAdapter(getActivity());
		}
		return adapter;
	}

	@Override
	protected int getListId() {
		return R.id.list;
	}

	@Override
	protected String url() {
		// Example: with REST root R and code C the result is R/phone?educationId=C.
		return ChildApplication.education.getEducationRestUrl() + "/phone" + "?educationId=" + ChildApplication.education.getCode();
	}

	@Override
	protected int getTitleId() {
		return 0;
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.education_news_phone_fragment;
	}

}
