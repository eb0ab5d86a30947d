/*
 * Narrows the constructor to a list of RefreshableFragment and otherwise behaves exactly as
 * FragmentAdapter, which supplies paging, ids and replacement.
 */
package cn.com.minovio.child.module.school.source.adapter;

import android.support.v4.app.FragmentManager;

import cn.com.minovio.child.RefreshableFragment;
import cn.com.minovio.child.module.education.homepage.menu.FragmentAdapter;

import java.util.ArrayList;

/**
 * 已下载页面各文件类型标签的 Fragment
 */
public class VpFragmentPagerAdapter extends FragmentAdapter {

	public VpFragmentPagerAdapter(FragmentManager fm, ArrayList<RefreshableFragment> fragments) {
		super(fm, fragments);
	}
}
