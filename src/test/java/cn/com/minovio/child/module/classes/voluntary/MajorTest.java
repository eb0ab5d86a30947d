/*
 * Robolectric tests of the major screens: browsing majors by category, a major's detail and the
 * colleges teaching it, the favourite star, and the 我的收藏 list. Each test starts with track "li"
 * and score 600 stored and the choice dialog turned off. Screens are reached through Vol.menu or
 * Vgs.fromClassTab, which reset the server and log in, so records the test needs are seeded only
 * after that call. Asynchronous loads are awaited with TestSupport.waitFor before anything is
 * read.
 */
package cn.com.minovio.child.module.classes.voluntary;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.RadioButton;

import cn.com.minovio.child.AppTestRunner;
import cn.com.minovio.child.R;
import cn.com.minovio.child.TestSupport;
import cn.com.minovio.child.module.classes.vgs.Vgs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.LinkedHashMap;
import java.util.Map;

/** Majors by category, a major's detail and colleges, favourite a major, my favourites. */
@RunWith(AppTestRunner.class)
public class MajorTest {

	@Before
	public void setUp() {
		Vol.choose("li", "600");
	}

	/**
	 * Waits until the tree has an adapter with exactly n groups. Switching tabs changes the group
	 * count, so this also detects the reload.
	 */
	private static ExpandableListAdapter groups(ExpandableListView tree, int n) {
		TestSupport.waitFor(() -> tree.getExpandableListAdapter() != null
				&& tree.getExpandableListAdapter().getGroupCount() == n);
		return tree.getExpandableListAdapter();
	}

	/** 查专业 shows the undergraduate tree (category, class, major), the college one, and a major's detail. */
	@Test
	public void majorsAreBrowsedByCategory() {
		// Menu position 1 is 查专业. The undergraduate tab opens first, with two categories.
		MajorSearchListActivity screen = Vgs.start(MajorSearchListActivity.class, Vol.menu(1));
		ExpandableListView tree = (ExpandableListView) screen.findViewById(R.id.expandablelistview);
		ExpandableListAdapter bk = groups(tree, 2);
		assertEquals("工学", bk.getGroup(0));
		assertEquals(2, bk.getChildrenCount(0)); // 计算机类, 土木类
		// The vocational tab shows its own single category; switching back restores the two
		// undergraduate ones.
		screen.findViewById(R.id.tv_major_search_zhuanke).performClick();
		assertEquals("电子信息大类", groups(tree, 1).getGroup(0));
		screen.findViewById(R.id.tv_major_search_benke).performClick();
		groups(tree, 2);
		TestSupport.waitFor(() -> "工学".equals(tree.getExpandableListAdapter().getGroup(0)));

		// Each category's child is itself an ExpandableListView holding its classes and majors.
		ExpandableListView second = (ExpandableListView) tree.getExpandableListAdapter().getChildView(0, 0, false, null, tree);
		second.expandGroup(0);
		// After expanding class 0, position 0 is the class header and position 2 is its second
		// major, 软件工程, with majorId 7432.
		second.performItemClick(null, 2, 0); // 计算机类 > 软件工程
		Intent major = Vgs.next();
		assertEquals(MajorDetailActivity.class.getName(), major.getComponent().getClassName());
		assertEquals("7432", major.getStringExtra("majorId"));

		screen.findViewById(R.id.add_image).performClick();
		// On this screen the add_image button starts the search in major mode, type 1.
		assertEquals(1, Vgs.next().getIntExtra("type", -1));
	}

	private static MajorDetailActivity major(String majorId) {
		Vgs.fromClassTab(TestSupport.PARENT, 6);
		return Vgs.start(MajorDetailActivity.class, "majorId", majorId);
	}

	/** A major shows its name, code and introduction, and the colleges teaching it with their scores. */
	@Test
	public void majorShowsItsDetailAndColleges() {
		MajorDetailActivity screen = major("7431");
		View root = screen.getWindow().getDecorView();
		TestSupport.waitFor(() -> "计算机科学与技术".equals(Vgs.text(root, R.id.majorNameTv)));
		assertEquals("专业代码：80901", Vgs.text(root, R.id.majorCodeTv));
		assertEquals("培养计算机软硬件人才。", Vgs.text(root, R.id.majorIntroTv));
		screen.findViewById(R.id.openMajorTv).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.openMajorll).getVisibility());
		// Three colleges teach the major. Each row shows the lowest score with a 分 suffix, and
		// tapping the name opens that college.
		ListAdapter colleges = Vgs.rows(screen.findViewById(R.id.getEnrollList), 3);
		View row = Vgs.row(colleges, 1);
		assertEquals("西南交通大学", Vgs.text(row, R.id.schoolNameListTv));
		assertEquals("595分", Vgs.text(row, R.id.minScoreListTv));
		row.findViewById(R.id.schoolNameListTv).performClick();
		assertEquals("7402", Vgs.next().getStringExtra("schId"));
	}

	/** The star collects the major for the user and, tapped again, uncollects it. */
	@Test
	public void starCollectsAndUncollectsTheMajor() {
		// Mirrors the college star, but the record's moduleName is "major".
		MajorDetailActivity screen = major("7431");
		TestSupport.waitFor(() -> "计算机科学与技术".equals(Vgs.text(screen.getWindow().getDecorView(), R.id.majorNameTv)));
		screen.findViewById(R.id.mfav).performClick();
		TestSupport.waitFor(() -> Vgs.records(Vol.COLLECTIONS).size() == 1);
		Map<String, Object> fav = Vgs.records(Vol.COLLECTIONS).get(0);
		assertEquals("7431", fav.get("moduleId"));
		assertEquals("major", fav.get("moduleName"));
		assertEquals("2000", fav.get("userId"));
		assertEquals("计算机科学与技术", fav.get("moduleTitle"));

		TestSupport.settle();
		screen.findViewById(R.id.mfav).performClick();
		TestSupport.waitFor(() -> Vgs.records(Vol.COLLECTIONS).isEmpty());
	}

	/**
	 * Adds one collection record directly to the store. moduleImage is left empty.
	 */
	private static void collected(String userId, String module, String id, String title) {
		Map<String, Object> c = new LinkedHashMap<>();
		c.put("userId", userId);
		c.put("moduleName", module);
		c.put("moduleId", id);
		c.put("moduleTitle", title);
		c.put("moduleImage", "");
		TestSupport.server().store().add(Vol.COLLECTIONS, c);
	}

	/** 我的收藏 lists the user's colleges and, on the other tab, majors; rows open their details. */
	@Test
	public void favouritesListTheUsersCollegesAndMajors() {
		// Taken first because reaching the menu resets the store, which would drop records seeded
		// earlier.
		Intent open = Vol.menu(4);
		collected("2000", "school", "7401", "四川大学");
		collected("2000", "major", "7431", "计算机科学与技术");
		// A college collected by another user must not appear, so a count of 1 shows the list is
		// filtered to user 2000.
		collected("1000", "school", "7403", "北京大学");
		VolFavoursActivity screen = Vgs.start(VolFavoursActivity.class, open);
		View list = screen.findViewById(R.id.list);
		TestSupport.waitFor(() -> Vgs.adapter(list).getCount() == 1
				&& "四川大学".equals(Vgs.text(Vgs.row(Vgs.adapter(list), 0), R.id.textName)));
		Intent college = Vgs.click(Vgs.adapter(list), 0);
		assertEquals(CollegeDetailActivity.class.getName(), college.getComponent().getClassName());
		assertEquals("7401", college.getStringExtra("schId"));

		((RadioButton) screen.findViewById(R.id.majorbtn)).setChecked(true);
		TestSupport.waitFor(() -> Vgs.adapter(list).getCount() == 1
				&& "计算机科学与技术".equals(Vgs.text(Vgs.row(Vgs.adapter(list), 0), R.id.textName)));
		assertEquals("7431", Vgs.click(Vgs.adapter(list), 0).getStringExtra("majorId"));
	}
}
