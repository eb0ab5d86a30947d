/*
 * Exercises the Education tab of MainActivity under Robolectric: the home page's menu, banner and
 * feed, the picker that switches the education bureau, the reload of a menu that failed, and the
 * module pages opened by menu items. Each test gets a freshly built MainActivity. It waits for
 * asynchronously loaded rows, clicks views, and checks the intents the tab starts. Several tests
 * change the server store or ChildApplication.education, the bureau the screens load for. Posting
 * the homepage_mask_update event makes the tab load again.
 */
package cn.com.minovio.child.module.education;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.minovio.child.ActiveDetialActivity;
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.MainActivity;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.TestSupport;
import cn.com.minovio.child.education.Education;
import cn.com.minovio.child.education.impl.Education510100;
import cn.com.minovio.child.module.education.homepage.MaskActivity;
import cn.com.minovio.child.module.education.homepage.menu.NewHomeItemActivity;
import cn.com.minovio.child.module.education.homepage.menu.fragments.NewsListSFragment;
import cn.com.minovio.child.module.education.news.NewsDetailActivity;
import cn.com.minovio.child.module.education.notice.EducationNoticeDetailActivity;
import cn.com.minovio.child.module.education.notice.NoticeActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.simple.eventbus.EventBus;

import java.util.LinkedHashMap;
import java.util.Map;

/** The Education tab (banner, menu, feed), switching the bureau, opening a menu module. */
public class EducationHomeTest extends Edu {

	/**
	 * Built fresh in startTheTab for every test; all view lookups go through it.
	 */
	private MainActivity main;

	@Before
	public void startTheTab() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private View menu() {
		return main.findViewById(R.id.menu_list);
	}

	/** The tab shows bureau 47's menu, banner and feed; banner and feed rows open their detail screens. */
	@Test
	public void homePageShowsMenuBannerAndFeed() {
		// Bureau 47 starts with 7 menu rows and 2 feed rows. The banner adapter appears only after
		// the banner loads, so it is awaited before its 2 pages are counted.
		Edu.rows(menu(), 7);
		Edu.rows(main.findViewById(R.id.list), 2);
		ViewPager banner = (ViewPager) main.findViewById(R.id.adv_pager);
		TestSupport.waitFor(() -> banner.getAdapter() != null);
		assertEquals(2, banner.getAdapter().getCount());

		// A news banner opens NewsDetailActivity and an activity banner opens
		// ActiveDetialActivity, each with its id as a long extra.
		bannerPage(banner, "秋季开学工作会").performClick();
		Intent news = shadowOf(main).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), news.getComponent().getClassName());
		assertEquals(5001L, news.getLongExtra("id", 0));
		bannerPage(banner, "读书月活动").performClick();
		Intent activity = shadowOf(main).getNextStartedActivity();
		assertEquals(ActiveDetialActivity.class.getName(), activity.getComponent().getClassName());
		assertEquals(5601L, activity.getLongExtra("id", 0));

		// Feed row 0 is a notice, which opens its detail with id 5301.
		Intent notice = Edu.clickRow(main, Edu.adapter(main.findViewById(R.id.list)), 0);
		assertEquals(EducationNoticeDetailActivity.class.getName(), notice.getComponent().getClassName());
		assertEquals(5301L, notice.getLongExtra("id", 0));
	}

	/**
	 * Finds a page by its title rather than by index, so the check does not depend on page order.
	 * Only pages the pager has created as child views are searched, and a missing title fails the
	 * test.
	 */
	private static View bannerPage(ViewPager banner, String title) {
		for (int i = 0; i < banner.getChildCount(); i++) {
			View page = banner.getChildAt(i);
			if (title.equals(((TextView) page.findViewById(R.id.tv_text)).getText().toString())) {
				return page;
			}
		}
		throw new AssertionError("no banner page " + title);
	}

	/** The head opens the bureau picker; picking a bureau sets it and the tab reloads for it; Back on the picker keeps it. */
	@Test
	public void pickingAnotherBureauReloadsTheTab() {
		// Adds a second bureau, id 48 in region 510122, before the picker loads.
		Map<String, Object> other = new LinkedHashMap<>();
		other.put("id", 48);
		other.put("name", "双流教育");
		other.put("region", "510122");
		other.put("available", true);
		TestSupport.server().store().add(Edu.EDU + "/education", other);
		Edu.rows(menu(), 7);

		// Tapping the title only records the picker's intent, so the picker is started by hand
		// from that intent.
		main.findViewById(R.id.head_title).performClick();
		Intent pick = shadowOf(main).getNextStartedActivity();
		MaskActivity mask = Edu.start(MaskActivity.class, pick);
		GridView grid = (GridView) mask.findViewById(R.id.list);
		Edu.rows(grid, 2);
		// Position 1 of the grid is the added bureau 48; picking it finishes the picker.
		grid.performItemClick(null, 1, 1);
		TestSupport.waitFor(mask::isFinishing);

		assertEquals("48", ChildApplication.education.getCode());
		assertEquals("510122", ChildApplication.education.getRegionCode());
		assertEquals("双流", ChildApplication.education.getRegionName());
		TextView title = (TextView) main.findViewById(R.id.head_title);
		TestSupport.waitFor(() -> "双流教育".equals(title.getText().toString()));
		// Bureau 48 has no menu rows and no banners. The banner count must drop to 0, which shows
		// the old pages were cleared.
		Edu.rows(menu(), 0);
		ViewPager banner = (ViewPager) main.findViewById(R.id.adv_pager);
		TestSupport.waitFor(() -> banner.getAdapter().getCount() == 0); // bureau 47's banner is not kept

		// Back on a second picker closes it and leaves the bureau unchanged.
		MaskActivity again = Edu.start(MaskActivity.class, pick);
		again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		TestSupport.waitFor(again::isFinishing);
		assertEquals("48", ChildApplication.education.getCode());
	}

	/** A menu that fails to load is asked for again on the next refresh. */
	@Test
	public void aFailedMenuIsLoadedAgain() {
		// Adds a menu item with tag 99 to bureau 47, so a successful reload shows 8 rows instead
		// of 7.
		Edu.rows(menu(), 7);
		Map<String, Object> item = new LinkedHashMap<>();
		item.put("id", 399);
		item.put("educationId", 47);
		item.put("tag", 99);
		item.put("name", "课程");
		TestSupport.server().store().add(Edu.EDU + "/menu/data", item);
		Education bureau = ChildApplication.education;
		// For one reload, the bureau's REST url points at a path the server answers with 404, so
		// the menu request fails and the failure toast appears.
		ChildApplication.education = new Education510100() {
			@Override
			public String getEducationRestUrl() {
				return TestSupport.server().url() + "/file/missing"; // answers 404
			}
		};
		// Sets the refresh flag and then posts the event the tab reloads on.
		Session.getInstance().setRefreshEducationMenu(true);
		EventBus.getDefault().post(true, "cn.com.minovio.child.module.education.homepage_mask_update");
		TestSupport.waitFor(() -> ShadowToast.showedToast("获取区域菜单失败"));
		// With the real bureau restored, the next event must load the menu again, now with the
		// added item: 8 rows.
		ChildApplication.education = bureau;
		EventBus.getDefault().post(true, "cn.com.minovio.child.module.education.homepage_mask_update");
		Edu.rows(menu(), 8);
	}

	/** A menu item with children opens the module page with one tab per child; tag 0 opens the notices. */
	@Test
	public void menuItemsOpenTheirModules() {
		Edu.rows(menu(), 7);
		// Row 1, 教育资讯, has children and opens NewHomeItemActivity. The start happens
		// asynchronously, so the test waits for it.
		Edu.clickRow(main, Edu.adapter(menu()), 1);
		TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent module = shadowOf(main).getNextStartedActivity();
		assertEquals(NewHomeItemActivity.class.getName(), module.getComponent().getClassName());
		assertEquals("教育资讯", module.getStringExtra("title"));

		NewHomeItemActivity page = Edu.start(NewHomeItemActivity.class, module);
		ViewPager pager = (ViewPager) page.findViewById(R.id.vp);
		// There is one tab per child, 4 here; the first is a NewsListSFragment whose list shows 2
		// rows.
		assertEquals(4, pager.getAdapter().getCount());
		assertTrue(((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0) instanceof NewsListSFragment);
		Edu.rows(page.findViewById(R.id.list), 2);

		// Row 0 has tag 0 and opens NoticeActivity with a title.
		Intent notices = Edu.clickRow(main, Edu.adapter(menu()), 0);
		assertEquals(NoticeActivity.class.getName(), notices.getComponent().getClassName());
		assertNotNull(notices.getStringExtra("title"));
	}

	/** Rules: a lone child named like the item hides the tab strip; an unknown tag gets the "not open yet" page; no child closes. */
	@Test
	public void modulePageRules() {
		// 课程 with tag 99 has a single child sharing its name, so the strip hsv is hidden. Tag 99
		// is unknown, so the placeholder text is shown.
		NewHomeItemActivity page = Edu.page("课程", 99);
		assertEquals(View.GONE, page.findViewById(R.id.hsv).getVisibility());
		assertEquals("暂未开放，敬请期待", Edu.text(page, R.id.tv_text));
		// Recreating the activity must still show the placeholder; the restored fragment has to
		// build its content again.
		NewHomeItemActivity recreated = Robolectric.buildActivity(NewHomeItemActivity.class, page.getIntent()).setup().recreate().get();
		assertEquals("暂未开放，敬请期待", Edu.text(recreated, R.id.tv_text)); // the system rebuilds the page's fragment

		// An empty childenList JSON array makes the page finish at once and show a toast asking
		// for the backend setting to be checked.
		NewHomeItemActivity empty = Edu.start(NewHomeItemActivity.class, Edu.intent("title", "空", "childenList", "[]"));
		assertTrue(empty.isFinishing());
		assertEquals("该模块没有相应的子菜单，请后台确认设置。", ShadowToast.getTextOfLatestToast());
	}
}
