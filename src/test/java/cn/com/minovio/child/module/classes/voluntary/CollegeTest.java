/*
 * Drives the college screens under Robolectric against a test server: the filterable college list,
 * the search screen with paging, and a college's detail screen with its profile, admission chart,
 * majors tab, favourite star and scenery wall. Each test starts an activity, clicks views as a
 * user would, and polls with TestSupport.waitFor until the asynchronously loaded rows or texts
 * match the server's data. It then checks the intents the screen fires, and often starts the next
 * screen from such an intent. setUp calls Vol.choose before every test, so each screen starts from
 * the same choice. Some tests edit the server store first, so the screen loads the changed
 * records.
 */
package cn.com.minovio.child.module.classes.voluntary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import cn.com.minovio.child.AppTestRunner;
import cn.com.minovio.child.R;
import cn.com.minovio.child.TestSupport;
import cn.com.minovio.child.module.ImageActivity;
import cn.com.minovio.child.module.classes.vgs.Vgs;

import com.github.mikephil.charting.charts.LineChart;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Colleges with filters, search, a college's profile, admission lines, majors, favourite, photos. */
@RunWith(AppTestRunner.class)
public class CollegeTest {

	/**
	 * Runs before each test, so the state Vol.choose sets is in place before any screen is
	 * started.
	 */
	@Before
	public void setUp() {
		Vol.choose("li", "600");
	}

	/**
	 * Reads the college_name text of every row of the list's adapter, in adapter order, so a test
	 * can compare the whole list at once; an empty adapter gives an empty list.
	 */
	private static List<String> names(View list) {
		List<String> out = new ArrayList<>();
		ListAdapter a = Vgs.adapter(list);
		for (int i = 0; i < a.getCount(); i++) {
			out.add(Vgs.text(Vgs.row(a, i), R.id.college_name));
		}
		return out;
	}

	/**
	 * Polls until the names equal the expected ones exactly, with the same order and count; a list
	 * holding the expected names plus others keeps waiting.
	 */
	private static void waitNames(View list, String... expected) {
		TestSupport.waitFor(() -> names(list).equals(java.util.Arrays.asList(expected)));
	}

	/** 院校库 lists the colleges; region, major, level and batch filters narrow the list; a row opens the college. */
	@Test
	public void collegesAreFilteredByRegionMajorAndLevel() {
		CollegesListActivity screen = Vgs.start(CollegesListActivity.class, Vol.menu(0));
		View list = screen.findViewById(R.id.list);
		// Before any filter is touched, the list holds all four colleges in this order; each
		// filter below is checked against it.
		waitNames(list, "四川大学", "西南交通大学", "北京大学", "成都职业技术学院");
		// The rows clicked below come from these two columns: the left one holds regions, major
		// categories or filter kinds, and the right one the choices under the picked entry.
		View left = screen.findViewById(R.id.list_one);
		View right = screen.findViewById(R.id.list_two);

		// Each filter button is pressed again before a row is chosen. Choosing 北京 leaves only
		// 北京大学, and row 0 (不限) brings back all four.
		screen.findViewById(R.id.btn_loction).performClick();
		Vgs.row(Vgs.adapter(left), 2).performClick(); // 北京
		waitNames(list, "北京大学");
		screen.findViewById(R.id.btn_loction).performClick();
		Vgs.row(Vgs.adapter(left), 0).performClick(); // 不限
		waitNames(list, "四川大学", "西南交通大学", "北京大学", "成都职业技术学院");

		screen.findViewById(R.id.btn_major).performClick();
		// Picking 不限 when no major has been chosen must leave the list unfiltered.
		Vgs.row(Vgs.rows(left, 3), 0).performClick(); // 不限, before any major was chosen
		waitNames(list, "四川大学", "西南交通大学", "北京大学", "成都职业技术学院");
		screen.findViewById(R.id.btn_major).performClick();
		// Under 工学, choosing 计算机科学与技术 drops 成都职业技术学院 and leaves the three universities.
		Vgs.row(Vgs.rows(left, 3), 1).performClick(); // 工学
		Vgs.row(Vgs.rows(right, 2), 0).performClick(); // 计算机科学与技术
		waitNames(list, "四川大学", "西南交通大学", "北京大学");

		// The major filter stays on while the level filter is added, so 985 narrows the three
		// universities to 四川大学 and 北京大学.
		screen.findViewById(R.id.btn_search).performClick();
		Vgs.row(Vgs.adapter(left), 1).performClick(); // 学校级别
		Vgs.row(Vgs.rows(right, 4), 1).performClick(); // 985
		waitNames(list, "四川大学", "北京大学");
		// Row 1 of the narrowed list is 北京大学, so clicking it must open the college with schId
		// 7403.
		assertEquals("7403", Vgs.click(Vgs.adapter(list), 1).getStringExtra("schId"));
		screen.findViewById(R.id.btn_search).performClick();
		// Choosing the batch 专科第一批 changes the majors that the major filter offers.
		Vgs.row(Vgs.adapter(left), 0).performClick(); // 批次
		Vgs.row(Vgs.rows(right, 5), 3).performClick(); // 专科第一批
		screen.findViewById(R.id.btn_major).performClick(); // the second category of the 专科 majors
		assertEquals("软件技术", Vgs.text(Vgs.row(Vgs.rows(right, 1), 0), R.id.name));

		// The search button opens the search screen with type 0. The default of -1 makes a missing
		// extra fail instead of matching 0.
		screen.findViewById(R.id.search).performClick();
		assertEquals(0, Vgs.next().getIntExtra("type", -1));
	}

	/** The search finds colleges by name, and majors on the major tab; rows open their details. */
	@Test
	public void searchFindsCollegesAndMajors() {
		// Vgs.fromClassTab is called with TestSupport.PARENT and 6 before the screen starts, as
		// college() does for the detail tests.
		Vgs.fromClassTab(TestSupport.PARENT, 6);
		SearchCollegeActivity search = Vgs.start(SearchCollegeActivity.class, "type", 0);
		((EditText) search.findViewById(R.id.search_text)).setText("大学");
		// btn_right searches for the typed text. 大学 matches the three universities but not
		// 成都职业技术学院.
		search.findViewById(R.id.btn_right).performClick();
		View list = search.findViewById(R.id.list);
		waitNames(list, "四川大学", "西南交通大学", "北京大学");
		// Row 1 is 西南交通大学, so its detail must open with schId 7402.
		Intent college = Vgs.click(Vgs.adapter(list), 1);
		assertEquals(CollegeDetailActivity.class.getName(), college.getComponent().getClassName());
		assertEquals("7402", college.getStringExtra("schId"));

		((EditText) search.findViewById(R.id.search_text)).setText("软件");
		((RadioButton) search.findViewById(R.id.major)).setChecked(true);
		// Checking the major radio button runs the search again with no press of btn_right, and
		// the same list now shows majors whose names contain 软件.
		waitNames(list, "软件工程", "软件技术");
		Intent major = Vgs.click(Vgs.adapter(list), 1);
		assertEquals(MajorDetailActivity.class.getName(), major.getComponent().getClassName());
		// Row 1 is 软件技术, which opens MajorDetailActivity with majorId 7435.
		assertEquals("7435", major.getStringExtra("majorId"));
	}

	/** Pulling up the search's list loads the next page of colleges. */
	@Test
	public void searchLoadsTheNextPage() {
		Vgs.fromClassTab(TestSupport.PARENT, 6);
		// Adds 45 schools named 学院0 to 学院44, with schIds 80 to 844, so a search for 学院 returns
		// more than two pages of 20.
		for (int i = 0; i < 45; i++) {
			TestSupport.server().store().add("/newchild/college/schools", new java.util.HashMap<>(java.util.Map.of("schId", "8" + i, "schName", "学院" + i, "schRankIndex", 99)));
		}
		SearchCollegeActivity search = Vgs.start(SearchCollegeActivity.class, "type", 0);
		((EditText) search.findViewById(R.id.search_text)).setText("学院");
		search.findViewById(R.id.btn_right).performClick();
		PullToRefreshListView list = (PullToRefreshListView) search.findViewById(R.id.list);
		// The first page shows 20 rows. The next line reads the list's pull-up listener from its
		// private mOnRefreshListener2 field and calls it directly, instead of performing a drag
		// gesture.
		Vgs.rows(list, 20);
		((PullToRefreshBase.OnRefreshListener2<ListView>) ReflectionHelpers.getField(list, "mOnRefreshListener2")).onPullUpToRefresh(list);
		// The next page is added after the first rather than replacing it, giving 40 rows.
		Vgs.rows(list, 40);
	}

	/**
	 * Starts the detail screen of the college with this schId, after the same fromClassTab call
	 * that the search tests make.
	 */
	private static CollegeDetailActivity college(String schId) {
		Vgs.fromClassTab(TestSupport.PARENT, 6);
		return Vgs.start(CollegeDetailActivity.class, "schId", schId);
	}

	/** The profile shows name, tags, website, phones, address, population, intro and photos; it reloads. */
	@Test
	public void profileShowsTheCollegeAndReloads() {
		CollegeDetailActivity screen = college("7401");
		View root = screen.getWindow().getDecorView();
		// The profile loads asynchronously. Once the name shows, the other fields are read without
		// waiting again.
		TestSupport.waitFor(() -> "四川大学".equals(Vgs.text(root, R.id.tv_college_detail_name)));
		assertEquals("四川成都", Vgs.text(root, R.id.tv_college_detail_city));
		assertEquals(2, ((LinearLayout) screen.findViewById(R.id.ll_college_detail_tags)).getChildCount());
		assertEquals("http://www.scu.edu.cn", Vgs.text(root, R.id.tv_college_detail_jianjie_webside));
		// This college has two phone numbers, so only tel1 and tel2 are filled and tel3 stays
		// hidden.
		assertEquals("028-85402222", Vgs.text(root, R.id.tv_college_detail_jianjie_tel2));
		assertEquals(View.GONE, screen.findViewById(R.id.tv_college_detail_jianjie_tel3).getVisibility());
		assertEquals("成都市望江路29号", Vgs.text(root, R.id.tv_college_detail_jianjie_address));
		assertEquals("2100万", Vgs.text(root, R.id.tv_college_detail_jianjie_population));
		ListAdapter photos = Vgs.adapter(screen.findViewById(R.id.college_detail_pic_gridview));
		assertEquals(3, photos.getCount());

		// tel1 calls directly with ACTION_CALL, using the first number.
		screen.findViewById(R.id.tv_college_detail_jianjie_tel1).performClick();
		Intent call = Vgs.next();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:028-85401111", call.getDataString());
		// The third photo opens ImageActivity at index 2 with all 3 URLs, so the viewer can page
		// through the whole set.
		Vgs.row(photos, 2).findViewById(R.id.capture_pic).performClick();
		Intent photo = Vgs.next();
		assertEquals(ImageActivity.class.getName(), photo.getComponent().getClassName());
		assertEquals(2, photo.getIntExtra("index", 0));
		assertEquals(3, ((List<?>) photo.getSerializableExtra("urlList")).size());

		// The stored record gets three ';'-separated phones, and the refresh broadcast makes the
		// screen load again. 028-3 then fills tel3, which becomes visible.
		TestSupport.server().store().first("/newchild/college/schools", "schId", "7401").put("schTel", "028-1;028-2;028-3");
		screen.sendBroadcast(new Intent("refresh"));
		TestSupport.waitFor(() -> "028-3".equals(Vgs.text(root, R.id.tv_college_detail_jianjie_tel3)));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_college_detail_jianjie_tel3).getVisibility());
	}

	/**
	 * Returns the y values of the chart's first data set, in order. It needs chart data to be set,
	 * which is why the wait below checks getData for null first.
	 */
	private static List<Float> line(LineChart chart) {
		List<Float> out = new ArrayList<>();
		for (Entry e : ((LineDataSet) chart.getData().getDataSets().get(0)).getYVals()) {
			out.add(e.getVal());
		}
		return out;
	}

	/** The admission tab charts the lowest scores of the track per year, the gap to the line, and other batches. */
	@Test
	public void admissionLinesAreChartedPerBatch() {
		CollegeDetailActivity screen = college("7402");
		LineChart chart = (LineChart) screen.findViewById(R.id.lineChart_college_detail);
		// For college 7402 the track has a single year of lowest scores, 590.
		TestSupport.waitFor(() -> chart.getData() != null && line(chart).equals(java.util.Arrays.asList(590f)));
		// The single year 2023 is padded with an empty label on each side.
		assertEquals(java.util.Arrays.asList("", "2023", ""), chart.getData().getXVals());
		// fenchaxian redraws the same chart with the gap to the line, 70 for that year.
		screen.findViewById(R.id.btn_college_detail_fenchaxian).performClick();
		assertEquals(java.util.Arrays.asList(70f), line(chart));

		// The bottom bar is shown on this tab. Tapping it opens a popup, and picking 本科二批 redraws
		// the chart with 540 and updates the bar's label.
		View bottom = screen.findViewById(R.id.ll_college_detail_bottom);
		assertEquals(View.VISIBLE, bottom.getVisibility());
		bottom.performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.ll_choose_batch_bk2).performClick();
		TestSupport.waitFor(() -> line(chart).equals(java.util.Arrays.asList(540f)));
		assertEquals("本科二批", Vgs.text(screen.getWindow().getDecorView(), R.id.tv_college_detail_bottom));
	}

	/** The majors tab groups the college's majors of the batch; a major opens its detail. */
	@Test
	public void majorsTabListsTheCollegesMajors() {
		CollegeDetailActivity screen = college("7401");
		screen.findViewById(R.id.tv_college_detail_zhuanye).performClick();
		ExpandableListView majors = (ExpandableListView) screen.findViewById(R.id.expandablelistview);
		// The adapter is set only once the majors have loaded, so it is checked for null before
		// its 2 groups are counted.
		TestSupport.waitFor(() -> majors.getExpandableListAdapter() != null
				&& majors.getExpandableListAdapter().getGroupCount() == 2);
		majors.expandGroup(0);
		// With group 0 expanded, flat position 0 is the group header and position 1 is its first
		// child, which opens majorId 7431.
		majors.performItemClick(null, 1, 0);
		Intent major = Vgs.next();
		assertEquals(MajorDetailActivity.class.getName(), major.getComponent().getClassName());
		assertEquals("7431", major.getStringExtra("majorId"));
	}

	/** The star collects the college for the user and, tapped again, uncollects it. */
	@Test
	public void starCollectsAndUncollectsTheCollege() {
		CollegeDetailActivity screen = college("7401");
		// The profile must finish loading before the star is pressed, because the record must
		// carry the title 四川大学.
		TestSupport.waitFor(() -> "四川大学".equals(Vgs.text(screen.getWindow().getDecorView(), R.id.tv_college_detail_name)));
		screen.findViewById(R.id.add_image).performClick();
		// One tap must create exactly one record, holding the college id, the module name school,
		// user 2000 and the title.
		TestSupport.waitFor(() -> Vgs.records(Vol.COLLECTIONS).size() == 1);
		java.util.Map<String, Object> fav = Vgs.records(Vol.COLLECTIONS).get(0);
		assertEquals("7401", fav.get("moduleId"));
		assertEquals("school", fav.get("moduleName"));
		assertEquals("2000", fav.get("userId"));
		assertEquals("四川大学", fav.get("moduleTitle"));

		// Pending work is allowed to finish, so the second tap sees the collected state and
		// removes the record instead of adding a second one.
		TestSupport.settle();
		screen.findViewById(R.id.add_image).performClick();
		TestSupport.waitFor(() -> Vgs.records(Vol.COLLECTIONS).isEmpty());
	}

	/** "more" opens the scenery wall of the college; a photo opens the viewer at it. */
	@Test
	public void sceneryWallShowsThePhotos() {
		CollegeDetailActivity screen = college("7401");
		screen.findViewById(R.id.tv_college_detail_more).performClick();
		// more passes the college's schId, and the wall is then started from that same intent.
		Intent open = Vgs.next();
		assertEquals("7401", open.getStringExtra("schId"));
		SchoolSceneryListActivity wall = Vgs.start(SchoolSceneryListActivity.class, open);
		// The wall lists 3 photos. Row 1 is captioned 江安校区 and opens the viewer at index 1, with
		// every caption in nameList.
		ListAdapter photos = Vgs.rows(wall.findViewById(R.id.ptr_gridview_school_scennery), 3);
		assertEquals("江安校区", Vgs.text(Vgs.row(photos, 1), R.id.capture_tv));
		Vgs.row(photos, 1).findViewById(R.id.capture_pic).performClick();
		Intent photo = Vgs.next();
		assertEquals(1, photo.getIntExtra("index", -1));
		assertTrue(((List<?>) photo.getSerializableExtra("nameList")).contains("华西校区"));
	}
}
