/*
 * Robolectric tests open the School tab inside MainActivity as a teacher and check its home
 * screen. They cover the school name button, the horizontal menu, the news list, the banner, where
 * each menu entry leads, the footer shown after loading more, and switching to another school
 * identity. openSchoolTab must run first in each test, because it fills the main and fragment
 * fields that the view, list, news, menu and click helpers read. The news list is a
 * pull-to-refresh list with header and footer views, so the helpers unwrap its
 * HeaderViewListAdapter to reach the rows.
 */
package cn.com.minovio.child.module.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.minovio.child.Helper;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.MainActivity;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.TestSupport;
import cn.com.minovio.child.component.HorizontalListView;
import cn.com.minovio.child.fragment.school.SchoolFragment;
import cn.com.minovio.child.module.ImageActivity;
import cn.com.minovio.child.module.classes.broadcast.BroadcastListActivity;
import cn.com.minovio.child.module.classes.webview.NewsUrlActivity;
import cn.com.minovio.child.module.school.news.NewsListLActivity;
import cn.com.minovio.child.module.school.news.NewsListSActivity;
import cn.com.minovio.child.module.school.source.SchoolSourceActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import org.junit.Test;

/** The School tab home (banner, menu, latest news) and switching the school identity. */
public class SchoolTabTest extends SchoolTestBase {

	/**
	 * Set by openSchoolTab; click reads the started intents from this activity.
	 */
	private MainActivity main;
	private SchoolFragment fragment;

	/** The teacher's School tab, as MainActivity shows it, once its menu and news are loaded. */
	private void openSchoolTab() {
		TestSupport.login(TestSupport.TEACHER);
		main = start(MainActivity.class, null);
		TestSupport.finishRequests(); // MainActivity's own login has answered (it then selects the Class tab)
		((RadioButton) main.findViewById(R.id.fragment_school)).performClick();
		// After the tab's radio button is clicked, the School fragment is found by type in the
		// support fragment manager.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof SchoolFragment) {
				fragment = (SchoolFragment) f;
			}
		}
		// The tab counts as ready only once both the news and the menu adapters have rows.
		TestSupport.waitFor(() -> news().getCount() > 0 && menu().getCount() > 0);
	}

	private View view(int id) {
		return fragment.getView().findViewById(id);
	}

	private ListView list() {
		return ((PullToRefreshListView) view(R.id.list)).getRefreshableView();
	}

	private Adapter news() {
		// Unwrapping leaves out the header and footer views, so positions index news items only.
		return ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter();
	}

	private Adapter menu() {
		return ((HorizontalListView) view(R.id.menu_list)).getAdapter();
	}

	private String title(Adapter adapter, int position) {
		return ((JSONullableObject) adapter.getItem(position)).getString("title");
	}

	/** Clicks a row the adapter draws and returns the activity it starts. */
	private Intent click(Adapter adapter, int position) {
		// A freshly drawn row is clicked with the news list as parent; menu rows use the same
		// parent.
		adapter.getView(position, null, list()).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void homeShowsSchoolMenuNewsAndBanner() {
		// Setting the stored school's pic to 2 gives the banner two pages.
		TestSupport.server().store().get("/child_spring/rest/school", 1).put("pic", 2);
		openSchoolTab();

		assertEquals("新津实验小学", ((Button) view(R.id.left_classes)).getText().toString());
		assertEquals(7, menu().getCount());
		assertEquals("学校新闻", ((JSONullableObject) menu().getItem(0)).getString("name"));
		// the school's news only, newest first
		assertEquals(3, news().getCount());
		assertEquals("德育活动：走进敬老院", title(news(), 0));
		assertEquals("我校举行春季运动会", title(news(), 2));

		ViewPager banner = (ViewPager) view(R.id.adv_pager);
		assertEquals(2, banner.getAdapter().getCount());
		banner.getChildAt(0).performClick();
		Intent image = shadowOf(main).getNextStartedActivity();
		assertEquals(ImageActivity.class.getName(), image.getComponent().getClassName());
		// The image screen receives the whole URL list, whose second entry ends with the school's
		// second picture path.
		assertTrue(((List<?>) image.getSerializableExtra("urlList")).get(1).toString().endsWith("/1/image/1.jpg"));
		banner.setCurrentItem(1);
		banner.getChildAt(1).performClick(); // the second picture opens at itself
		assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("index", 0));
	}

	@Test
	public void menuTagsAndFooterOpenTheirScreens() {
		openSchoolTab();
		// Menu positions map to screens: 0 and 1 open the large and small news lists with types 0
		// and 1, 2 opens resources, 3 opens the broadcast list flagged as from school, 4 opens a
		// web page and 5 opens the small list with type 100.
		Intent i = click(menu(), 0);
		assertEquals(NewsListLActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("0", i.getStringExtra("type"));
		assertEquals("学校新闻", i.getStringExtra("title"));
		i = click(menu(), 1);
		assertEquals(NewsListSActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("1", i.getStringExtra("type"));
		assertEquals(SchoolSourceActivity.class.getName(), click(menu(), 2).getComponent().getClassName());
		i = click(menu(), 3);
		assertEquals(BroadcastListActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(i.getBooleanExtra("fromSchool", false));
		i = click(menu(), 4);
		assertEquals(NewsUrlActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("http://www.example.com/", i.getStringExtra("url"));
		i = click(menu(), 5);
		assertEquals(NewsListSActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("100", i.getStringExtra("type"));

		// pulling up shows the footer with the first two menu names
		fragment.refreshMore();
		// The wait is for a footer beyond the list's own, and its message gives 3 as the number of
		// latest items already shown.
		TestSupport.waitFor(() -> list().getFooterViewsCount() > 1);
		TextView alert = (TextView) ((HeaderViewListAdapter) list().getAdapter()).getView(list().getAdapter().getCount() - 1, null, list()).findViewById(R.id.line_one);
		assertEquals("最新的3条内容已经显示完了哦！", alert.getText().toString());
	}

	@Test
	public void switchingIdentityLogsIntoTheOtherSchool() {
		openSchoolTab();
		// Tapping the school name opens the identity popup, whose list holds two identities.
		view(R.id.left_classes).performClick();
		assertEquals(View.VISIBLE, view(R.id.pop_view).getVisibility());
		ListView ids = (ListView) view(R.id.id_list);
		Adapter rows = ((HeaderViewListAdapter) ids.getAdapter()).getWrappedAdapter();
		assertEquals(2, rows.getCount());
		assertEquals("新津实验小学", ((JSONullableObject) rows.getItem(0)).getString("schoolName"));

		// Choosing the second identity logs in again: the session's school id becomes 2, index 1
		// is stored as ruleIndex, the popup closes, and the other school's name and its single
		// news item are shown.
		rows.getView(1, null, ids).performClick();
		TestSupport.waitFor(() -> Session.getInstance().getSchoolId() == 2 && news().getCount() == 1);
		assertEquals(1, Helper.getSharedPreferences(main).getInt("ruleIndex", 0));
		assertEquals(View.GONE, view(R.id.pop_view).getVisibility());
		assertEquals("新津中学", ((Button) view(R.id.left_classes)).getText().toString());
		assertEquals("新津中学高一新生入学教育", title(news(), 0));
	}
}
