/*
 * Robolectric tests check the school news screens a teacher reaches. A large-style list and a
 * small-style list are each started with the extras the School menu passes, an article is tapped,
 * and the article detail is checked along with its share action. Each test logs in as the teacher
 * first. Every list check waits for rows from TestSupport's server before counting them.
 */
package cn.com.minovio.child.module.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.SharedActivity;
import cn.com.minovio.child.TestSupport;
import cn.com.minovio.child.model.ShareObject;
import cn.com.minovio.child.module.school.news.NewsListLActivity;
import cn.com.minovio.child.module.school.news.NewsListSActivity;
import cn.com.minovio.child.module.school.news.NewsSummaryDetailActivity;

import org.junit.Before;
import org.junit.Test;

/** School news lists by category and one school news article. */
public class SchoolNewsTest extends SchoolTestBase {

	@Before
	public void login() {
		TestSupport.login(TestSupport.TEACHER);
	}

	/** The extras SchoolMenuAdapter puts for a news menu entry. */
	private static Intent menuIntent(Class<? extends Activity> screen, String type, String title) {
		// The intent names its target class so the component can be checked; educationType and row
		// stay fixed, and only type and title vary between the lists.
		Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), screen);
		i.putExtra("module", "news_child");
		i.putExtra("type", type);
		i.putExtra("educationType", 1);
		i.putExtra("row", 100);
		i.putExtra("title", title);
		return i;
	}

	@Test
	public void newsListsShowTheirCategoryAndOpenAnArticle() {
		NewsListLActivity large = start(NewsListLActivity.class,
				menuIntent(NewsListLActivity.class, "0", "学校新闻"));
		ListView list = list(large, R.id.list);
		// Rows arrive asynchronously, so the count is awaited before the head title and the single
		// row are checked.
		TestSupport.waitFor(() -> rows(list).getCount() > 0);
		assertEquals("学校新闻", ((TextView) large.findViewById(R.id.head_title)).getText().toString());
		assertEquals(1, rows(list).getCount());
		assertEquals("我校举行春季运动会", ((JSONullableObject) rows(list).getItem(0)).getString("title"));
		rows(list).getView(0, null, list).performClick();
		Intent detail = shadowOf(large).getNextStartedActivity();
		assertEquals(NewsSummaryDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The article id is passed as a long, the same form the detail test below supplies.
		assertEquals(4001L, detail.getLongExtra("id", 0));

		// Type 100 selects another category, whose only article differs from the large list's.
		NewsListSActivity small = start(NewsListSActivity.class,
				menuIntent(NewsListSActivity.class, "100", "德育活动"));
		ListView smallList = list(small, R.id.list);
		TestSupport.waitFor(() -> rows(smallList).getCount() > 0);
		assertEquals(1, rows(smallList).getCount());
		assertEquals("德育活动：走进敬老院", ((JSONullableObject) rows(smallList).getItem(0)).getString("title"));
	}

	@Test
	public void articleShowsItsTitleAndShares() {
		Intent intent = new Intent();
		// The detail needs the long id and the module name; the module is carried into the share
		// object checked below.
		intent.putExtra("id", 4001L);
		intent.putExtra("module", "news_child");
		NewsSummaryDetailActivity detail = start(NewsSummaryDetailActivity.class, intent);
		TextView title = (TextView) detail.findViewById(R.id.title);
		TestSupport.waitFor(() -> title.getText().length() > 0);
		assertEquals("我校举行春季运动会", title.getText().toString());

		// Submit starts the share screen with a serializable ShareObject and a collect byte array
		// whose JSON holds the article id.
		detail.findViewById(R.id.submit).performClick();
		Intent share = shadowOf(detail).getNextStartedActivity();
		assertEquals(SharedActivity.class.getName(), share.getComponent().getClassName());
		ShareObject object = (ShareObject) share.getSerializableExtra("shareObject");
		assertEquals("全校师生参加了春季运动会。", object.getSummary());
		assertEquals("news_child", object.getModuleName()); // favourited from the share sheet, it opens as school news
		assertTrue(object.getUrl().contains("/news.html?id=4001"));
		assertTrue(new String(share.getByteArrayExtra("collect")).contains("\"id\":4001"));
	}
}
