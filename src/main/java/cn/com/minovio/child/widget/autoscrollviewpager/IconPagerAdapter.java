package cn.com.minovio.child.widget.autoscrollviewpager;

/**
 * Implemented by pager adapters that supply one icon per page; getCount gives the number of pages.
 */
public interface IconPagerAdapter {
	/**
	 * Get icon representing the page at {@code index} in the adapter.
	 */
	int getIconResId(int index);

	// From PagerAdapter
	int getCount();

}
