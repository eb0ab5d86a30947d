package cn.com.minovio.child.widget.listview.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A {@link ListAdapter} interface which is compatible with
 * {@link StickyListHeadersListView}.
 * 
 */
public interface StickyListHeadersAdapter extends ListAdapter {

	public abstract View getHeaderView(int position, View convertView,
			ViewGroup parent);

	/**
	 * Rows that return the same id share one header view.
	 */
	public abstract long getHeaderId(int position);

}
