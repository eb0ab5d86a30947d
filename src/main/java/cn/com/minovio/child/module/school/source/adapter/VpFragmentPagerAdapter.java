package cn.com.minovio.child.module.school.source.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.com.minovio.child.RefreshableFragment;

import java.util.ArrayList;

/**
 * 已下载页面各文件类型标签的 Fragment
 */
public class VpFragmentPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<RefreshableFragment> fragments;

	public VpFragmentPagerAdapter(FragmentManager fm, ArrayList<RefreshableFragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	public void setFragments(ArrayList<RefreshableFragment> fragments) {
		this.fragments = fragments;
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments == null ? 0 : fragments.size();
	}
}
