/*
 * Base list adapter over a replaceable list of JSONullableObject rows. Subclasses write getView
 * and can build rows through getLayoutInflater, while selectedIdex records which row an action is
 * working on.
 */
package cn.com.minovio.child;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class AbstractAdapter extends BaseAdapter {

	protected Context context;
	private List<JSONullableObject> list;
	private int selectedIdex;

	public AbstractAdapter(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	protected LayoutInflater getLayoutInflater() {
		return LayoutInflater.from(context);
	}

	public List<JSONullableObject> getList() {
		return list;
	}

	public void setList(List<JSONullableObject> list) {
		// This only swaps the reference, so the caller still has to call notifyDataSetChanged
		// before the list view redraws.
		this.list = list;
	}

	/**
	 * 当前操作的条目位置
	 */
	public int getSelectedIdex() {
		return selectedIdex;
	}

	public void setSelectedIdex(int selectedIdex) {
		this.selectedIdex = selectedIdex;
	}

	@Override
	public int getCount() {
		// A list that was never set counts as empty. getItem has no such guard and needs a list to
		// be set.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
