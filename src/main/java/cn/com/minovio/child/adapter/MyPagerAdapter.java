/*
 * Pager adapter that serves fragments from a SparseArray by index rather than by key.
 */
package cn.com.minovio.child.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

import cn.com.minovio.child.RefreshableFragment;

/**
 * 主页面四个标签的Fragment
 */
public class MyPagerAdapter extends FragmentPagerAdapter {

	private SparseArray<RefreshableFragment> fragments;

	public MyPagerAdapter(SparseArray<RefreshableFragment> fragments, FragmentManager fragmentManager) {
		super(fragmentManager);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// valueAt follows ascending key order, so with keys 3 and 1, page 0 is the fragment stored
		// under key 1.
		return fragments.valueAt(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
