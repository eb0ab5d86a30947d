/*
 * Shows a list of Fragments in list order. getItemId uses each fragment's hashCode, so
 * FragmentPagerAdapter keys the fragments it keeps by instance rather than by position.
 * getItemPosition answers POSITION_NONE for any fragment missing from the current list, so after
 * setFragments the pager drops those fragments.
 */
package cn.com.minovio.child.module.education.homepage.menu;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager中按顺序显示一组Fragment
 */
public class FragmentAdapter extends FragmentPagerAdapter {

	private List<? extends Fragment> fragments;

	public FragmentAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	public void setFragments(List<? extends Fragment> fragments) {
		this.fragments = fragments;
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		// A null list gives zero pages.
		return fragments == null ? 0 : fragments.size();
	}

	@Override
	public long getItemId(int position) {
		return fragments.get(position).hashCode();
	}

	@Override
	public int getItemPosition(Object object) {
		int index = fragments == null ? -1 : fragments.indexOf(object);
		return index >= 0 ? index : POSITION_NONE;
	}
}
