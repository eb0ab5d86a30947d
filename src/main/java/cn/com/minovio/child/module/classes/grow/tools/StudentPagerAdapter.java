/*
 * Pages the given fragments in a ViewPager, one page per child, using the list order as the page
 * order.
 */
package cn.com.minovio.child.module.classes.grow.tools;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.com.minovio.child.RefreshableFragment;

import java.util.List;

/**
 * 家长端成长记录：每个孩子一页
 */
public class StudentPagerAdapter extends FragmentPagerAdapter {
	/**
	 * The caller's list is held by reference, so page count and content follow any later changes
	 * to that list.
	 */
	private List<RefreshableFragment> fragmentList;

	public StudentPagerAdapter(FragmentManager fm, List<RefreshableFragment> fragmentList) {
		super(fm);
		this.fragmentList = fragmentList;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentList.size();
	}
}
