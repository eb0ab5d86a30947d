/*
 * Tests the class weibo: the feed opened from the Class tab's cell with tag 0, the add screen,
 * likes, comments typed into a popup, the detail page and a poster's page. Expected feed sizes are
 * computed by feedSize() from the store, so they follow whatever the store is seeded with. Each
 * test logs in as a parent, a teacher or a school admin and waits for the feed. It then acts on
 * rows rebuilt by row() and checks both the views and the records in the server's store.
 */
package cn.com.minovio.child.module.classes;

import static cn.com.minovio.child.module.classes.Classes.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.com.minovio.child.AppTestRunner;
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.R;
import cn.com.minovio.child.TestSupport;
import cn.com.minovio.child.model.user.ChatUserInfo;
import cn.com.minovio.child.module.classes.weibo.ClassesWeiboAddActivity;
import cn.com.minovio.child.module.classes.weibo.WeiboClassesActivity;
import cn.com.minovio.child.module.classes.weibo.WeiboDetailActivity;
import cn.com.minovio.child.module.user.ChatUserCenterActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import stubserver.Store;

@RunWith(AppTestRunner.class)
public class WeiboTest {

	/**
	 * The id of the feed's list, also used for the posts list on a person's page.
	 */
	private static final int LIST = R.id.weibo_list;

	@Before
	public void setUp() {
		// The fixed post ids used below, such as 5101 and 2000, assume each test starts from the
		// same seeded store.
		TestSupport.reset();
	}


	private static WeiboClassesActivity feed() {
		// Tag 0 selects the weibo cell of the Class tab.
		return start(WeiboClassesActivity.class, tapMenu(0));
	}

	/** The feed's rows as the teacher sees them. */
	private static Adapter teacherFeed() {
		TestSupport.login(TestSupport.TEACHER);
		// The teacher is counted against class 10 in school 1. Only the adapter is returned, not
		// the feed activity.
		return rows(list(feed(), LIST), feedSize(10, 1));
	}

	/** How many posts a class's feed lists: the class's own and its school's (those without a class), as in the store. */
	private static int feedSize(long classesId, long schoolId) {
		// A post counts when it has no class or has this class, and also has this school's id. For
		// example, with class 10 and school 1, a school-1 post without a class counts, while a
		// post in school 2 does not.
		int n = 0;
		for (Map<String, Object> w : TestSupport.server().store().where(REST + "/weibo")) {
			// Store.same compares the stored value with the long id passed in; the assertions
			// elsewhere show ids stored as strings such as "10".
			boolean mine = w.get("classesId") == null || Store.same(w.get("classesId"), classesId);
			n += mine && Store.same(w.get("schoolId"), schoolId) ? 1 : 0;
		}
		return n;
	}

	private static PopupWindow popup() {
		// Popups are tracked by the application's shadow; the latest one is the popup just opened.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Types a comment into the open comment popup and sends it. */
	private static void send(String comment) {
		// A comment popup must already be open.
		View popup = popup().getContentView();
		((EditText) popup.findViewById(R.id.description)).setText(comment);
		popup.findViewById(R.id.submit).performClick();
	}

	/** The Class tab's weibo cell shows the class's posts with their likes and comments; a post opens its detail. */
	@Test
	public void browsesTheClassWeibo() {
		TestSupport.login(TestSupport.PARENT);
		WeiboClassesActivity a = feed();
		Adapter rows = rows(list(a, LIST), feedSize(10, 1));
		View newest = row(rows, 0);
		assertEquals("孩子的画", text(newest, R.id.weibo_content));
		assertEquals("张爸爸", text(newest, R.id.weibo_title));
		assertEquals("一年级1班", text(newest, R.id.weibo_classes));
		// The avatar is asked for with the post's time
		String avatar = ImageLoader.getInstance().getLoadingUriForView((android.widget.ImageView) newest.findViewById(R.id.weibo_image));
		// The avatar path is school 1, parents, user 2000, with the post's time added as a query.
		assertTrue(avatar, avatar.contains("/file/1/parents/2000.jpg?time=1700100000000"));
		View older = row(rows, 1);
		// Row 1 is the older post, which already has a like naming the parent and one comment.
		assertTrue(text(older, R.id.zans).contains("张爸爸"));
		assertEquals(1, ((ListView) older.findViewById(R.id.comments)).getAdapter().getCount());
		older.performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(WeiboDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail receives the post id, 5101, as a long extra.
		assertEquals(5101, detail.getLongExtra("id", 0));
	}

	/** A parent posts a weibo with a photo to the class; the feed shows it. */
	@Test
	public void parentPostsAWeibo() throws Exception {
		TestSupport.login(TestSupport.PARENT);
		WeiboClassesActivity feed = feed();
		rows(list(feed, LIST), feedSize(10, 1));
		feed.findViewById(R.id.add).performClick();
		Intent intent = shadowOf(feed).getNextStartedActivity();
		assertEquals(ClassesWeiboAddActivity.class.getName(), intent.getComponent().getClassName());
		ClassesWeiboAddActivity add = Robolectric.buildActivity(ClassesWeiboAddActivity.class, intent).setup().get();
		((TextView) add.findViewById(R.id.weibo_add_description)).setText("运动会上的小明");
		pick(add, (GridView) add.findViewById(R.id.weibo_add_pic_grid), photo("run.jpg"));
		add.findViewById(R.id.submit).performClick();
		TestSupport.waitFor(add::isFinishing);
		Map<String, Object> posted = newest("/weibo");
		assertEquals("10", posted.get("classesId"));
		// The classes id is stored as the string "10", and pic holds the number of photos, 1.
		assertEquals(1, posted.get("pic"));
		String month = new SimpleDateFormat("yyyyMM").format(new Date((Long) posted.get("createTime")));
		// Weibo photos sit in a folder named by the record id inside the month folder and are
		// numbered from 0.
		assertNotNull(TestSupport.server().store().file("1/weibo/" + month + "/" + posted.get("id") + "/0.jpg"));
		// feedSize() now counts the new post too, so rows() waits for the reloaded feed before the
		// first row is read.
		assertEquals("运动会上的小明", text(row(rows(list(feed, LIST), feedSize(10, 1)), 0), R.id.weibo_content));
	}

	/** A school admin chooses between a class weibo and a school weibo. */
	@Test
	public void schoolAdminChoosesClassOrSchoolWeibo() {
		// As the school admin of school 2 the feed covers class 20, and that school's newest post
		// is first.
		loginSchoolAdmin();
		WeiboClassesActivity feed = feed();
		assertEquals("军训第一天", text(row(rows(list(feed, LIST), feedSize(20, 2)), 0), R.id.weibo_content));
		feed.findViewById(R.id.add).performClick();
		// The add button opens a popup with a class choice and a school choice. The class choice
		// starts the add screen with flag 0.
		popup().getContentView().findViewById(R.id.classes_weibo_item).performClick();
		// The default of -1 tells a missing extra apart from flag 0.
		assertEquals(0, shadowOf(feed).getNextStartedActivity().getIntExtra("flag", -1));
		feed.findViewById(R.id.add).performClick();
		popup().getContentView().findViewById(R.id.school_weibo_item).performClick();
		Intent school = shadowOf(feed).getNextStartedActivity();
		assertEquals(ClassesWeiboAddActivity.class.getName(), school.getComponent().getClassName());
		// The school choice starts the same add screen with flag 1.
		assertEquals(1, school.getIntExtra("flag", -1));
	}

	/** The add screen refuses a text over 300 characters. */
	@Test
	public void refusesAWeiboOverTheLimit() {
		TestSupport.login(TestSupport.PARENT);
		// The post count is taken first, so the store can be checked for no change.
		int posts = store("/weibo").size();
		ClassesWeiboAddActivity add = Robolectric.buildActivity(ClassesWeiboAddActivity.class,
				new Intent().putExtra("flag", 0)).setup().get();
		((TextView) add.findViewById(R.id.weibo_add_description)).setText(new String(new char[301]).replace('\0', '字'));
		add.findViewById(R.id.submit).performClick();
		TestSupport.settle();
		assertFalse(add.isFinishing());
		// Once settled, the add screen is still open and the store holds no new post.
		assertEquals(posts, store("/weibo").size());
	}

	/** A teacher likes a post in the feed, then takes the like back. */
	@Test
	public void likesAndUnlikesAWeibo() {
		Adapter rows = teacherFeed();
		// Row 1 is post 5101, which already has one like. A new like makes two records and turns
		// the button's label into the liked text.
		row(rows, 1).findViewById(R.id.zan).performClick();
		TestSupport.waitFor(() -> text(row(rows, 1), R.id.zan).equals("已赞"));
		assertEquals(2, store("/weiboZan").size());
		assertTrue(text(row(rows, 1), R.id.zans).contains("王老师"));
		// A second tap takes the like back, leaving one record.
		row(rows, 1).findViewById(R.id.zan).performClick();
		TestSupport.waitFor(() -> text(row(rows, 1), R.id.zan).equals("赞"));
		assertEquals(1, store("/weiboZan").size());
	}

	/** A teacher comments on a post, replies to a parent's comment, and deletes the own comment. */
	@Test
	public void commentsRepliesAndDeletesAComment() {
		Adapter rows = teacherFeed();
		// Two comments get added and the first one deleted, so the store should end with one
		// comment more than this count.
		int comments0 = store("/weiboComment").size();
		row(rows, 1).findViewById(R.id.comment).performClick();
		send("谢谢家长");
		// The row's inner comment list grows from the one seeded comment to two.
		TestSupport.waitFor(() -> ((ListView) row(rows, 1).findViewById(R.id.comments)).getAdapter().getCount() == 2);
		Map<String, Object> comment = newest("/weiboComment");
		assertEquals("5101", comment.get("weiboId"));

		ListView comments = (ListView) row(rows, 1).findViewById(R.id.comments);
		// Tapping another user's comment opens the popup in reply mode, with a hint naming the
		// person replied to.
		row(comments.getAdapter(), 0).findViewById(R.id.description).performClick(); // the parent's comment
		assertEquals("回复张爸爸：", ((EditText) popup().getContentView().findViewById(R.id.description)).getHint().toString());
		send("不客气");
		TestSupport.waitFor(() -> ((ListView) row(rows, 1).findViewById(R.id.comments)).getAdapter().getCount() == 3);
		Map<String, Object> reply = newest("/weiboComment");
		// The reply stores the target user's id "2000" and name.
		assertEquals("2000", reply.get("toUserId"));
		assertEquals("张爸爸", reply.get("toUserName"));

		comments = (ListView) row(rows, 1).findViewById(R.id.comments);
		// The reply in row 2 reads commenter, reply word, target, colon, then the text.
		assertTrue(text(row(comments.getAdapter(), 2), R.id.description).contains("王老师回复张爸爸:不客气"));
		// Row 1 is the teacher's first comment, the one kept in comment; a long press then confirm
		// deletes it.
		row(comments.getAdapter(), 1).findViewById(R.id.description).performLongClick();
		confirm();
		TestSupport.waitFor(() -> store("/weiboComment").size() == comments0 + 1);
		// Looking it up by its own id shows that exactly that record was removed.
		assertNull(TestSupport.server().store().get(REST + "/weiboComment", comment.get("id")));
	}

	/** The detail shows a post; it can be kept as a favourite, its text copied, and its author deletes it. */
	@Test
	public void weiboDetailFavouriteCopyAndDelete() {
		TestSupport.login(TestSupport.TEACHER);
		// Post 5101 is the teacher's own here, so the delete view must be visible.
		WeiboDetailActivity a = start(WeiboDetailActivity.class, new Intent().putExtra("id", 5101L));
		assertEquals("今天的手工课", text(a.getWindow().getDecorView(), R.id.weibo_content));
		assertEquals("王老师", text(a.getWindow().getDecorView(), R.id.weibo_title));
		assertEquals("赞", text(a.getWindow().getDecorView(), R.id.zan));

		ToggleButton favorite = (ToggleButton) a.findViewById(R.id.favorite);
		// The favourite toggle becomes visible only later, so it is clicked only after this wait.
		TestSupport.waitFor(() -> favorite.getVisibility() == View.VISIBLE);
		favorite.performClick();
		TestSupport.waitFor(() -> !store("/favorite").isEmpty());
		// A favourite is keyed by module name and module id.
		assertEquals("5101", newest("/favorite").get("moduleId"));
		assertEquals("weibo", newest("/favorite").get("moduleName"));

		// A long press on the text copies it to the clipboard.
		a.findViewById(R.id.weibo_content).performLongClick();
		ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("今天的手工课", clip.getPrimaryClip().getItemAt(0).getText().toString());

		View delete = a.findViewById(R.id.weibo_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		confirm();
		TestSupport.waitFor(a::isFinishing);
		assertNull(TestSupport.server().store().get(REST + "/weibo", 5101));
	}

	/** Tapping a poster's avatar opens the person's page with their posts; the profile is kept in the local database. */
	@Test
	public void opensAPersonsPage() throws Exception {
		TestSupport.login(TestSupport.TEACHER);
		WeiboClassesActivity feed = feed();
		// Tapping the first row's avatar opens the page of that post's author.
		row(rows(list(feed, LIST), feedSize(10, 1)), 0).findViewById(R.id.weibo_image).performClick();
		Intent intent = shadowOf(feed).getNextStartedActivity();
		assertEquals(ChatUserCenterActivity.class.getName(), intent.getComponent().getClassName());
		ChatUserCenterActivity a = start(ChatUserCenterActivity.class, intent);
		// The person's page lists one post.
		Adapter rows = rows(list(a, LIST), 1);
		assertEquals("孩子的画", text(row(rows, 0), R.id.weibo_content));
		// The profile reaches the local database asynchronously, and its update_time is kept as a
		// string of milliseconds.
		TestSupport.waitFor(() -> ChildApplication.DB.findById(2000L, ChatUserInfo.class) != null);
		assertEquals("1700000000000", ChildApplication.DB.findById(2000L, ChatUserInfo.class).getUpdate_time());
		assertEquals("张爸爸", text(a.getWindow().getDecorView(), R.id.head_title));
		String head = ImageLoader.getInstance().getLoadingUriForView((android.widget.ImageView) a.findViewById(R.id.iv_user_head));
		assertTrue(head, head.contains("/file/1/parents/2000.jpg"));
	}
}
