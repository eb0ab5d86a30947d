/*
 * Tests the class-star screens: the star grid opened from the Class tab's menu cell, the add
 * screen, the photo viewer and the detail page with its comments. Each test starts from the seeded
 * store holding one star, id 5401, with one photo and one comment. Because loads come back
 * asynchronously, the tests poll adapter counts before reading rows. Every addition and deletion
 * is checked both on screen and in the server's store.
 */
package cn.com.minovio.child.module.classes;

import static cn.com.minovio.child.module.classes.Classes.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.minovio.child.AppTestRunner;
import cn.com.minovio.child.R;
import cn.com.minovio.child.TestSupport;
import cn.com.minovio.child.module.StarImageActivity;
import cn.com.minovio.child.module.classes.star.StarActivity;
import cn.com.minovio.child.module.classes.star.StarAddActivity;
import cn.com.minovio.child.module.classes.star.StarDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(AppTestRunner.class)
public class StarTest {

	@Before
	public void setUp() {
		// The single-star and single-comment counts below assume each test starts from the same
		// seeded store.
		TestSupport.reset();
	}


	private static StarActivity stars() {
		// Tag 3 selects the star cell; tapMenu() hosts the Class tab fragment, clicks that cell
		// and returns the intent it started.
		return start(StarActivity.class, tapMenu(3));
	}

	/**
	 * Stars sit in the activity's own grid adapter, not a pull-to-refresh list, so the count is
	 * polled on getAdapter() directly.
	 */
	private static Adapter grid(StarActivity a, int n) {
		TestSupport.waitFor(() -> a.getAdapter().getCount() == n);
		return a.getAdapter();
	}

	/** The Class tab's star cell shows the class's stars; a star opens its photos with the name and honour. */
	@Test
	public void browsesStarsAndTheirPhotos() {
		TestSupport.login(TestSupport.PARENT);
		StarActivity a = stars();
		View star = row(grid(a, 1), 0);
		assertEquals("张小明", text(star, R.id.star_name));
		assertEquals("本周阅读之星", text(star, R.id.star_honor));
		// Parents see no add button.
		assertEquals(View.GONE, a.findViewById(R.id.add).getVisibility());
		star.performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(StarImageActivity.class.getName(), intent.getComponent().getClassName());
		// The viewer receives full URLs; the one seeded photo sits under school 1, star 5401,
		// index 0.
		List<?> urls = (List<?>) intent.getSerializableExtra("urlList");
		assertEquals(1, urls.size());
		assertTrue(urls.get(0).toString().contains("/file/1/star/5401/0.jpg"));
		StarImageActivity photos = Robolectric.buildActivity(StarImageActivity.class, intent).setup().get();
		// The header shows the current position, 1 of 1.
		assertEquals("详情(1/1)", text(photos.getWindow().getDecorView(), R.id.head_title));
		assertEquals("张小明", text(photos.getWindow().getDecorView(), R.id.star_image_students_name));
		assertEquals("本周阅读之星", text(photos.getWindow().getDecorView(), R.id.star_image_honor));
	}

	/** A teacher awards a star, which needs a photo; the star list shows it on return. */
	@Test
	public void teacherAwardsAStar() throws Exception {
		TestSupport.login(TestSupport.TEACHER);
		StarActivity a = stars();
		grid(a, 1);
		a.findViewById(R.id.add).performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		// The add screen is built directly, without start(), and used as soon as it is set up.
		StarAddActivity add = Robolectric.buildActivity(StarAddActivity.class, intent).setup().get();
		((TextView) add.findViewById(R.id.star_add_person_name)).setText("李小红");
		((TextView) add.findViewById(R.id.star_add_honor_description)).setText("劳动之星");
		add.findViewById(R.id.submit).performClick();
		// Submitting without a photo only shows this toast.
		assertEquals("请选择上传图片", ShadowToast.getTextOfLatestToast());
		// pick() taps the grid's last cell, the add cell, and hands back two photos.
		pick(add, (GridView) add.findViewById(R.id.star_add_gridview), photo("red.jpg"), photo("red2.jpg"));
		add.findViewById(R.id.submit).performClick();
		TestSupport.waitFor(add::isFinishing);

		Map<String, Object> posted = newest("/star");
		assertEquals("李小红", posted.get("name"));
		// pic holds the photo count as a number, here 2.
		assertEquals(2, posted.get("pic"));
		// The first photo is stored as <id>.jpg and the second as <id>/1.jpg, so index 0 is named
		// differently from later ones.
		assertNotNull(TestSupport.server().store().file("1/star/" + posted.get("id") + ".jpg"));
		assertNotNull(TestSupport.server().store().file("1/star/" + posted.get("id") + "/1.jpg"));
		// The add screen's result code is handed back to the grid by hand; after that the grid
		// shows two stars with the new one first.
		shadowOf(a).receiveResult(intent, shadowOf(add).getResultCode(), null);
		assertEquals("李小红", text(row(grid(a, 2), 0), R.id.star_name));
	}

	/** A long press on a star deletes it; the grid reloads without it. */
	@Test
	public void deletesAStar() {
		TestSupport.login(TestSupport.TEACHER);
		StarActivity a = stars();
		row(grid(a, 1), 0).performLongClick();
		// Inside this block, the progress dialog opened by the delete is checked while it is still
		// the latest dialog.
		synchronized (TestSupport.server().store()) { // the server is slow: the grid must not reload before the delete answers
			confirm();
			assertEquals("删除中...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
		}
		// The store is empty first; settle() then lets the grid's reload run before its count is
		// read.
		TestSupport.waitFor(() -> store("/star").isEmpty());
		TestSupport.settle();
		assertEquals(0, a.getAdapter().getCount());
	}

	/** A star's detail (started by id) shows it with its comments; a comment is added and deleted; the teacher deletes the star. */
	@Test
	public void starDetailWithComments() {
		TestSupport.login(TestSupport.TEACHER);
		// The detail is started with the star id alone, as a long extra.
		StarDetailActivity a = start(StarDetailActivity.class, new Intent().putExtra("id", 5401L));
		View page = a.getWindow().getDecorView();
		assertEquals("张小明", text(page, R.id.star_name));
		assertEquals("一年级1班", text(page, R.id.star_scope));
		assertEquals("王老师", text(page, R.id.star_teacher));
		ListView comments = (ListView) a.findViewById(R.id.star_detail_comment);
		// The one seeded comment.
		rows(comments, 1);
		((TextView) a.findViewById(R.id.star_detail_comment_add)).setText("向小明学习");
		a.findViewById(R.id.star_detail_comment_submit).performClick();
		// The new comment lists first.
		View mine = row(rows(comments, 2), 0);
		assertEquals("向小明学习", text(mine, R.id.comment_content));
		assertEquals("5401", newest("/starComment").get("starId"));
		// The delete icon is hidden on the seeded comment in row 1, while the teacher's own
		// comment in row 0 has one that is used next.
		assertEquals(View.GONE, row(adapter(comments), 1).findViewById(R.id.comment_delete).getVisibility());
		mine.findViewById(R.id.comment_delete).performClick();
		confirm();
		TestSupport.waitFor(() -> store("/starComment").size() == 1);

		a.findViewById(R.id.star_delete).performClick();
		confirm();
		// Deleting the star from its detail page closes the page, and the store then holds no
		// stars.
		TestSupport.waitFor(a::isFinishing);
		assertTrue(store("/star").isEmpty());
	}
}
