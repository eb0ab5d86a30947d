/*
 * Generic adapter over a replaceable list. A null list counts as empty, and setList redraws the
 * view at once.
 */
package cn.com.minovio.child.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 持有一个对象列表的 BaseAdapter，子类只写 getView
 */
public abstract class ABSBaseAdapter<T> extends BaseAdapter {

	protected Context context;
	protected List<T> alObjects;

	public ABSBaseAdapter(Context context, List<T> alObjects) {
		this.context = context;
		this.alObjects = alObjects;
	}

	public List<T> getList() {
		return alObjects;
	}

	public void setList(List<T> alObjects) {
		this.alObjects = alObjects;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return alObjects == null ? 0 : alObjects.size();
	}

	@Override
	public T getItem(int position) {
		// There is no null guard here, unlike getCount.
		return alObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change when the list changes.
		return position;
	}
}
