/*
 * Shows a pull-to-refresh list of news items from the news-list endpoint and pages through it:
 * refreshMore() raises the page counter num and fetches again, and ok() merges each response's
 * "result" array into the adapter's list.
 */
package cn.com.minovio.child.module.classes.voluntary;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListActivity;
import cn.com.minovio.child.module.classes.voluntary.adapter.VolNewsAdapter;
import cn.com.minovio.child.module.classes.voluntary.utils.VoluntaryUrlUtils;

import java.util.List;

public class VolNewsListActivity extends RefreshableListActivity
{

	private VolNewsAdapter VolNewsAdapter;

	@Override
	protected AbstractAdapter getAdapter()
	{
		if (VolNewsAdapter == null)
		{
			VolNewsAdapter = new VolNewsAdapter(this);
		}
		return VolNewsAdapter;
	}

	@Override
	protected int getListId()
	{
		return R.id.list;
	}

	@Override
	protected String url()
	{
		return VoluntaryUrlUtils.getSchool_NewsList();
	}

	@Override
	protected String getTitleText()
	{
		return "资讯";
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_vol_news_list;
	}

	@Override
	public void refreshMore()
	{
		// num goes up before the request and back down on failure, so a failed load leaves the
		// counter on the last page that loaded.
		num += 1;
		HttpAsyncTask task = new HttpAsyncTask(this);
		task.setMessage("Loading...");
		task.setUrl(getUrl());
		task.get(new HttpAsyncTask.Callback()
		{

			@Override
			public void success(int statusCode, byte[] b)
			{
				ok(b, true);
			}

			@Override
			public void failure(int statusCode, byte[] b)
			{
				num -= 1;
				if (listView != null)
					listView.onRefreshComplete();
			}
		});
	}

	@Override
	protected void ok(byte[] b, boolean ifMore)
	{
		if (listView != null)
			listView.onRefreshComplete();
		JSONullableObject json = new JSONullableObject(b);
		try
		{
			List<JSONullableObject> listMore = json.getList("result");
			List<JSONullableObject> listBefore = getAdapter().getList();
			// If there is no list yet, the page becomes the list. A load-more appends in place, or
			// only shows a toast when the page is empty. A plain refresh replaces the list. For
			// example, 10 rows shown plus a page of 10 gives 20.
			if (listBefore == null)
			{
				if (listMore.size() == 0)
					showToast("没有数据");
				getAdapter().setList(listMore);
			} else if (ifMore)
			{
				if (listMore.size() == 0)
					showToast("没有更多了~");
				else
					listBefore.addAll(listMore);
			} else
				getAdapter().setList(listMore);
			getAdapter().notifyDataSetChanged();
		} catch (Exception e)
		{
		}
	}

}
