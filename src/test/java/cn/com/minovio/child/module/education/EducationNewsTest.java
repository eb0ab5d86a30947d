/*
 * Covers the news lists, the news detail's web view with its JavaScript bridges, and collecting
 * and sharing a news item against the seeded server. List tests reach each list through its screen
 * or fragment, wait with Edu.rows, then click a row and check the detail intent's id and module.
 * The detail tests call the WebView's registered JavaScript interfaces directly, as the page's
 * script would, and read what the favorite post and share sheet received.
 */
package cn.com.minovio.child.module.education;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ToggleButton;

import cn.com.minovio.child.R;
import cn.com.minovio.child.SharedActivity;
import cn.com.minovio.child.TestSupport;
import cn.com.minovio.child.model.ShareObject;
import cn.com.minovio.child.module.education.homepage.menu.NewHomeItemActivity;
import cn.com.minovio.child.module.education.news.NewsDetailActivity;
import cn.com.minovio.child.module.education.news.NewsListSActivity;
import cn.com.minovio.child.module.education.news.NewsTeacherActivity;

import org.junit.Test;

import java.util.List;
import java.util.Map;

/** News lists, a news item, sharing and collecting it. */
public class EducationNewsTest extends Edu {

	/** The menu page's large list (tag 10, type 0) and custom column (tag -1, its subType); a row opens the news. */
	@Test
	public void menuPagesListTheirNewsType() {
		// Two children: tag 10 is the large list, tag -1 a custom column whose news type comes
		// from subType "6" and module news_education.
		NewHomeItemActivity page = Edu.start(NewHomeItemActivity.class, Edu.intent("title", "资讯", "childenList",
				"[{\"title\":\"通知\",\"tag\":10},{\"title\":\"专题\",\"tag\":-1,\"module\":\"news_education\",\"subType\":\"6\"}]"));
		FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) page.findViewById(R.id.vp)).getAdapter();
		// Each tab's list is reached through its fragment's view.
		View large = pages.getItem(0).getView().findViewById(R.id.list);
		View custom = pages.getItem(1).getView().findViewById(R.id.list);
		Edu.rows(large, 1);
		Edu.rows(custom, 1);
		// Index 1, because the adapter's positions include a header row ahead of the one counted
		// news row.
		assertEquals(5005L, ((cn.com.minovio.child.JSONullableObject) Edu.adapter(large).getItem(1)).getLong("id"));

		// The custom column passes its module on with the news id.
		Intent open = Edu.clickRow(page, Edu.adapter(custom), 0);
		assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(5006L, open.getLongExtra("id", 0));
		assertEquals("news_education", open.getStringExtra("module"));
	}

	/** The list activities started with the extras they read: a small list (type 5) and the teacher grid (type 3). */
	@Test
	public void newsActivitiesListTheirType() {
		// Type 5 arrives as a string extra; the teacher grid is started with an empty intent and
		// still lists one item.
		NewsListSActivity list = Edu.start(NewsListSActivity.class, Edu.intent("title", "平台通报", "module", "news_education", "type", "5"));
		Edu.rows(list.findViewById(R.id.list), 1);
		NewsTeacherActivity grid = Edu.start(NewsTeacherActivity.class, new Intent());
		Edu.rows(grid.findViewById(R.id.grid), 1);
		Intent open = Edu.clickRow(grid, Edu.adapter(grid.findViewById(R.id.grid)), 0);
		assertEquals(5007L, open.getLongExtra("id", 0));
	}

	/** The detail loads the article page of that news; a tapped picture opens among the article's pictures. */
	@Test
	public void newsDetailLoadsTheArticle() {
		NewsDetailActivity detail = Edu.start(NewsDetailActivity.class, Edu.intent("id", 5001L, "module", "news_education"));
		WebView web = (WebView) detail.findViewById(R.id.description);
		TestSupport.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		// userId=0 because nobody is logged in after the reset.
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/child_spring_education/file/news.html?id=5001&from=app&m=news&userId=0"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.submit).getVisibility());
		// Logged out, the share button shows and the collect toggle is hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.favorite).getVisibility());

		String page = "<head></head><img src=\"http://x.example/a.jpg\"><img src=\"http://x.example/b.jpg\">";
		// Interfaces registered on the WebView are fetched from its shadow by their JavaScript
		// names.
		NewsDetailActivity.InJavaScriptLocalObj source = (NewsDetailActivity.InJavaScriptLocalObj) shadowOf(web).getJavascriptInterface("local_obj");
		source.showSource(page);
		source.showSource(page); // loaded again: onStop reloads the page
		((NewsDetailActivity.JavascriptInterface) shadowOf(web).getJavascriptInterface("imagelistner")).openImage("http://x.example/b.jpg");
		TestSupport.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent gallery = shadowOf(detail).getNextStartedActivity();
		// Two img tags give a two-entry urlList even though the source was delivered twice, and
		// b.jpg sits at index 1.
		assertEquals(2, ((List<?>) gallery.getSerializableExtra("urlList")).size());
		assertEquals(1, gallery.getIntExtra("index", -1));
	}

	/** Logged in, the detail's toggle collects the news; "更多" opens the share sheet with the article link. */
	@Test
	public void newsCanBeCollectedAndShared() {
		TestSupport.login(TestSupport.PARENT);
		NewsDetailActivity detail = Edu.start(NewsDetailActivity.class, Edu.intent("id", 5001L, "module", "news_education"));
		ToggleButton favorite = (ToggleButton) detail.findViewById(R.id.favorite);
		TestSupport.settle(); // the toggle answers once its state is loaded
		favorite.performClick();
		// The favorite goes to the general /child_spring/rest store, not the education one.
		List<Map<String, Object>> saved = Edu.records("/child_spring/rest/favorite");
		TestSupport.waitFor(() -> saved.size() == 1);
		assertEquals("news_education", saved.get(0).get("moduleName"));
		// moduleId is recorded as the string "5001".
		assertEquals("5001", saved.get(0).get("moduleId"));

		// R.id.submit is the "更多" button.
		detail.findViewById(R.id.submit).performClick();
		Intent share = shadowOf(detail).getNextStartedActivity();
		assertEquals(SharedActivity.class.getName(), share.getComponent().getClassName());
		ShareObject object = (ShareObject) share.getSerializableExtra("shareObject");
		assertEquals("新津区召开秋季开学工作会", object.getTitle());
		assertTrue(object.getUrl().contains("news.html?id=5001"));
		// The share sheet's own toggle reflects the favorite saved above, so it ends up visible
		// and checked.
		SharedActivity sheet = Edu.start(SharedActivity.class, share);
		ToggleButton collected = (ToggleButton) sheet.findViewById(R.id.favorite);
		TestSupport.waitFor(() -> collected.getVisibility() == View.VISIBLE && collected.isChecked());
	}
}
