/*
 * Covers the education modules opened as NewHomeItemActivity pages by tag: recruitment news, the
 * admission guide with its FAQ, the school directory for a county and for a city, school search,
 * school profiles, and the 看学校 web page. Each test opens a page or activity, waits for rows from
 * the test server, clicks one and checks the intent extras. It often starts the next screen from
 * that intent to follow the flow one level deeper. Some tests first change
 * ChildApplication.education's region code or the stored school record, which changes what the
 * screens load.
 */
package cn.com.minovio.child.module.education;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.R;
import cn.com.minovio.child.TestSupport;
import cn.com.minovio.child.module.education.homepage.menu.NewHomeItemActivity;
import cn.com.minovio.child.module.education.news.NewsDetailActivity;
import cn.com.minovio.child.module.education.news.guidence.FaqFragment;
import cn.com.minovio.child.module.education.news.guidence.GuidenceDetailActivity;
import cn.com.minovio.child.module.education.news.guidence.NewsGuidenceActivity;
import cn.com.minovio.child.module.education.news.recruit.NewsRecruitActivity;
import cn.com.minovio.child.module.education.news.recruit.NewsRecruitTypeActivity;
import cn.com.minovio.child.module.education.school.NewsSchoolDetailActivity;
import cn.com.minovio.child.module.education.school.SchoolActivity;
import cn.com.minovio.child.module.education.school.SchoolDetailActivity;
import cn.com.minovio.child.module.education.school.YearsActivity;

import org.junit.Test;

import java.util.Map;

/** Recruitment news, the admission guide, the school directory, search and profile, "看学校". */
public class EducationSchoolTest extends Edu {

	/** The recruitment page lists the recruitment news; the grouped screen shows each type and opens its full list. */
	@Test
	public void recruitmentNews() {
		// The intent from the recruitment page must carry news id 5013 as a long.
		NewHomeItemActivity page = Edu.page("招聘", 6);
		Intent open = Edu.open(page, page.findViewById(R.id.list), 3, 0, NewsDetailActivity.class);
		assertEquals(5013L, open.getLongExtra("id", 0));

		NewsRecruitActivity grouped = Edu.start(NewsRecruitActivity.class, new Intent());
		View list = grouped.findViewById(R.id.list);
		Edu.rows(list, 5); // 考试信息 + 1 news, 教师招聘 + 2 news
		// The more button sits inside the row view, so row 2 (the 教师招聘 header, after 考试信息 and its
		// news) is inflated through the adapter and its button is clicked directly. It opens the
		// type list for type 11.
		Edu.adapter(list).getView(2, null, new FrameLayout(grouped)).findViewById(R.id.more).performClick();
		Intent more = shadowOf(grouped).getNextStartedActivity();
		assertEquals("11", more.getStringExtra("type"));
		assertEquals(NewsRecruitTypeActivity.class.getName(), more.getComponent().getClassName());
		NewsRecruitTypeActivity type = Edu.start(NewsRecruitTypeActivity.class, more);
		// The 教师招聘 type shows its 2 news rows.
		Edu.rows(type.findViewById(R.id.recruit_type_list), 2);
	}

	/** The admission guide lists the phones (a tap dials) and, on its FAQ tab, the questions with their answers. */
	@Test
	public void admissionGuide() {
		NewHomeItemActivity page = Edu.page("入学指南", 9);
		View phones = page.findViewById(R.id.list);
		Edu.rows(phones, 2);
		// Tapping a phone uses ACTION_DIAL, so the dialer opens with 028-82554321 instead of
		// calling.
		Intent dial = Edu.clickRow(page, Edu.adapter(phones), 0);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:028-82554321", dial.getDataString());

		NewsGuidenceActivity guide = Edu.start(NewsGuidenceActivity.class, new Intent());
		// mycourse_layout switches to the FAQ tab. settle lets the fragment transaction run before
		// the fragments are searched.
		guide.findViewById(R.id.mycourse_layout).performClick();
		TestSupport.settle();
		Fragment faq = null;
		// Keeps the last FaqFragment in the manager; if there were none, faq would stay null and
		// the next step would fail.
		for (Fragment f : guide.getSupportFragmentManager().getFragments()) {
			faq = f instanceof FaqFragment ? f : faq;
		}
		// An FAQ row opens GuidenceDetailActivity, whose title loads to the question text.
		Intent answer = Edu.open(guide, faq.getView().findViewById(R.id.list), 1, 0, GuidenceDetailActivity.class);
		GuidenceDetailActivity detail = Edu.start(GuidenceDetailActivity.class, answer);
		TestSupport.waitFor(() -> Edu.text(detail, R.id.title).equals("入学需要哪些材料？"));
	}

	/** In a county the directory lists the school stages, then the stage's schools, then a school. */
	@Test
	public void schoolDirectoryOfACounty() {
		NewHomeItemActivity page = Edu.page("区域", 1);
		// The 小学 stage carries years 6 and the county code 510132 to the school list.
		Intent stage = Edu.open(page, page.findViewById(R.id.list), 2, 1, SchoolActivity.class);
		assertEquals("6", stage.getStringExtra("years"));
		assertEquals("510132", stage.getStringExtra("regionCode"));
		SchoolActivity schools = Edu.start(SchoolActivity.class, stage);
		assertEquals("小学", Edu.text(schools, R.id.head_title));
		// The school row carries id 1 and the name 新津实验小学 to the profile.
		Intent school = Edu.open(schools, schools.findViewById(R.id.list), 1, 0, SchoolDetailActivity.class);
		assertEquals("1", school.getStringExtra("id"));
		assertEquals("新津实验小学", school.getStringExtra("name"));
	}

	/** In a city the directory shows its counties; a county opens its school stages. */
	@Test
	public void schoolDirectoryOfACity() {
		// Region code 510100 makes this a city directory, showing a grid of counties instead of a
		// list of stages.
		ChildApplication.education.setRegionCode("510100");
		NewHomeItemActivity page = Edu.page("区域", 1);
		// The county at position 2 is 510132, which opens its stages.
		Intent county = Edu.open(page, page.findViewById(R.id.grid_list), 3, 2, YearsActivity.class);
		assertEquals("510132", county.getStringExtra("regionCode"));
		YearsActivity stages = Edu.start(YearsActivity.class, county);
		Edu.rows(stages.findViewById(R.id.list), 2);
	}

	/** A city search finds the schools of all its counties; searching again from the results keeps it city-wide. */
	@Test
	public void searchSchools() {
		// The region is set to the city code, so the search below covers all counties.
		ChildApplication.education.setRegionCode("510100");
		NewHomeItemActivity page = Edu.page("区域", 1);
		Edu.rows(page.findViewById(R.id.grid_list), 3);
		((EditText) page.findViewById(R.id.searchText)).setText("新津");
		page.findViewById(R.id.submitSearch).performClick();
		Intent search = shadowOf(page).getNextStartedActivity();
		// A search from the city page sends global "true"; 新津 finds 2 schools.
		assertEquals("true", search.getStringExtra("global"));
		SchoolActivity found = Edu.start(SchoolActivity.class, search);
		Edu.rows(found.findViewById(R.id.list), 2);

		((EditText) found.findViewById(R.id.searchText)).setText("中学");
		found.findViewById(R.id.submitSearch).performClick();
		Intent again = shadowOf(found).getNextStartedActivity();
		// A search from the results page sends global "false" and no years extra; 中学 leaves 1
		// school.
		assertEquals("false", again.getStringExtra("global"));
		assertNull(again.getStringExtra("years"));
		SchoolActivity narrowed = Edu.start(SchoolActivity.class, again);
		Edu.rows(narrowed.findViewById(R.id.list), 1);
	}

	/** The school profile shows the school's contacts and description. */
	@Test
	public void schoolProfile() {
		// School record 1 is edited in the store before the screen starts, so the profile loads
		// the new address, two phones and description.
		Map<String, Object> school = TestSupport.server().store().get("/child_spring/rest/school", 1);
		school.put("address", "新津区五津镇");
		school.put("phone", "028-82511111、028-82522222");
		school.put("description", "百年老校");
		SchoolDetailActivity profile = Edu.start(SchoolDetailActivity.class, Edu.intent("id", "1", "name", "新津实验小学"));
		TestSupport.waitFor(() -> Edu.text(profile, R.id.tv_description).equals("百年老校"));
		assertEquals("新津实验小学", Edu.text(profile, R.id.head_title));
		assertEquals("新津区五津镇", Edu.text(profile, R.id.tv_address));
		assertEquals(View.VISIBLE, profile.findViewById(R.id.tv_phone).getVisibility());

		// For an id the server does not hold, the profile finishes itself.
		SchoolDetailActivity removed = Edu.start(SchoolDetailActivity.class, Edu.intent("id", "9999", "name", "无"));
		TestSupport.waitFor(removed::isFinishing);
	}

	/** A school's summary shows its name and description, with or without a phone. */
	@Test
	public void schoolSummaryWithoutAPhone() {
		// Only a description is set here, and no phone.
		TestSupport.server().store().get("/child_spring/rest/school", 1).put("description", "百年老校");
		NewsSchoolDetailActivity summary = Edu.start(NewsSchoolDetailActivity.class, Edu.intent("id", "1"));
		TestSupport.waitFor(() -> "新津实验小学".equals(Edu.text(summary, R.id.title)));
		WebView description = (WebView) summary.findViewById(R.id.description);
		// The description is passed to the WebView through loadDataWithBaseURL, and the loaded
		// data must begin with the stored text.
		assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.startsWith("百年老校"));
	}

	/** "看学校" (tag 7) shows the digital school site. */
	@Test
	public void lookAtSchools() {
		NewHomeItemActivity page = Edu.page("看学校", 7);
		WebView web = (WebView) page.findViewById(R.id.webview);
		// The URL is loaded asynchronously; the test waits for it and checks only its prefix.
		TestSupport.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://cdds.cdedu.com/"));
	}
}
