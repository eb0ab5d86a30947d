/*
 * Exercises the school weibo screens through the test server: the feed list, one weibo's detail
 * screen, its comment popup, and the add screen. Each test starts screens through the base
 * helpers, acts on their views, then waits until the screen or the server store shows the result.
 * List items are read from the adapters as JSONullableObject. Posting is also checked through an
 * EventBus subscriber on this test object, which must be registered before the add screen submits.
 */
package cn.com.minovio.child.module.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.TestSupport;
import cn.com.minovio.child.module.school.weibo.SchoolWeiboAddActivity;
import cn.com.minovio.child.module.school.weibo.WeiboDetailActivity;
import cn.com.minovio.child.module.school.weibo.WeiboSchoolActivity;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/** The school weibo feed, one weibo, its comments and posting a weibo. */
public class SchoolWeiboTest extends SchoolTestBase {

	/**
	 * Store paths used to check which weibos and comments the screens sent or removed.
	 */
	private static final String WEIBO = "/child_spring/rest/weibo";
	private static final String COMMENT = "/child_spring/rest/weiboComment";

	@Before
	public void login() {
		// This runs after the base class's reset, because superclass @Before methods go first.
		TestSupport.login(TestSupport.TEACHER); // 王老师 (teacher 1000), the author of the seeded weibos
	}

	/**
	 * Reads the likes from the adapter's data rather than from a row view, so a wait on it sees
	 * the model change.
	 */
	private static List<JSONullableObject> zans(Adapter rows, int position) {
		return ((JSONullableObject) rows.getItem(position)).getList("zanList");
	}

	@Test
	public void feedShowsWeibosAndLikes() {
		WeiboSchoolActivity feed = start(WeiboSchoolActivity.class, null);
		ListView list = list(feed, R.id.weibo_list);
		TestSupport.waitFor(() -> rows(list).getCount() > 0);
		Adapter rows = rows(list);
		// The seeded feed holds two weibos, and the second one carries one comment.
		assertEquals(2, rows.getCount());
		assertEquals("校园里的樱花开了。", ((JSONullableObject) rows.getItem(0)).getString("description"));
		assertEquals(1, ((JSONullableObject) rows.getItem(1)).getList("commentList").size());
		assertEquals(View.VISIBLE, feed.findViewById(R.id.weibo_add).getVisibility());

		// Rows are rebuilt through getView each time, so the like label is read again after the
		// click instead of from the old row.
		View row = rows.getView(0, null, list);
		assertEquals("赞", ((TextView) row.findViewById(R.id.zan)).getText().toString());
		row.findViewById(R.id.zan).performClick();
		TestSupport.waitFor(() -> zans(rows, 0).size() == 1);
		assertEquals("王老师", zans(rows, 0).get(0).getString("userName"));
		assertEquals("已赞", ((TextView) rows.getView(0, null, list).findViewById(R.id.zan)).getText().toString());

		rows.getView(0, null, list).performClick();
		// Tapping a row starts the detail screen for a result, so the intent comes from
		// getNextStartedActivityForResult; the id extra is read as a long.
		Intent detail = shadowOf(feed).getNextStartedActivityForResult().intent;
		assertEquals(WeiboDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(4202L, detail.getLongExtra("id", 0));
		feed.findViewById(R.id.weibo_add).performClick();
		Intent add = shadowOf(feed).getNextStartedActivity();
		assertEquals(SchoolWeiboAddActivity.class.getName(), add.getComponent().getClassName());
		// flag 1 is the school mode, the same value the post test gives for a school weibo.
		assertEquals(1, add.getIntExtra("flag", 0));
	}

	/**
	 * Returns once the content text is non-empty, meaning the weibo has loaded.
	 */
	private WeiboDetailActivity openWeibo(long id) {
		Intent intent = new Intent();
		intent.putExtra("id", id);
		WeiboDetailActivity detail = start(WeiboDetailActivity.class, intent);
		TextView content = (TextView) detail.findViewById(R.id.weibo_content);
		TestSupport.waitFor(() -> content.getText().length() > 0);
		return detail;
	}

	@Test
	public void detailLikesFavouritesAndDeletes() {
		WeiboDetailActivity detail = openWeibo(4201);
		assertEquals("今天的升旗仪式很隆重。", ((TextView) detail.findViewById(R.id.weibo_content)).getText().toString());
		TextView zan = (TextView) detail.findViewById(R.id.zan);
		zan.performClick();
		// contentEquals is used because getText returns a CharSequence rather than a String.
		TestSupport.waitFor(() -> "已赞".contentEquals(zan.getText()));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.zans).getVisibility());

		TestSupport.finishRequests(); // the reloaded weibo's favourite state has answered
		detail.findViewById(R.id.favorite).performClick();
		TestSupport.waitFor(() -> TestSupport.server().store().first("/child_spring/rest/favorite", "moduleName", "weibo") != null);
		// The favourite record stores the weibo id as a string moduleId.
		assertEquals("4201", TestSupport.server().store().first("/child_spring/rest/favorite", "moduleName", "weibo").get("moduleId"));

		detail.findViewById(R.id.weibo_delete).performClick();
		// confirm presses the dialog's positive button and idles the main looper; only then does
		// the screen finish and the record disappear.
		confirm();
		TestSupport.waitFor(detail::isFinishing);
		assertNull(TestSupport.server().store().get(WEIBO, 4201));
	}

	@Test
	public void commentReplyAndDeleteAComment() {
		WeiboDetailActivity detail = openWeibo(4201);
		ListView comments = (ListView) detail.findViewById(R.id.comments);
		detail.findViewById(R.id.comment).performClick();
		View popup = popup().getContentView();
		((EditText) popup.findViewById(R.id.description)).setText("谢谢家长！");
		popup.findViewById(R.id.submit).performClick();
		// Two rows means the seeded comment plus the one just sent.
		TestSupport.waitFor(() -> comments.getAdapter().getCount() == 2);

		// a tap on someone else's comment replies to it
		int parent = "张爸爸".equals(((JSONullableObject) comments.getAdapter().getItem(0)).getString("userName")) ? 0 : 1;
		// The seeded comment is found by its author's name, because its position depends on the
		// order the server returns.
		comments.getAdapter().getView(parent, null, comments).findViewById(R.id.description).performClick();
		popup = popup().getContentView();
		EditText reply = (EditText) popup.findViewById(R.id.description);
		assertEquals("回复张爸爸：", reply.getHint().toString());
		reply.setText("好的");
		popup.findViewById(R.id.submit).performClick();
		TestSupport.waitFor(() -> comments.getAdapter().getCount() == 3);
		TestSupport.finishRequests(); // the reloaded list gives the reply its id (the row added at once has none)
		Map<String, Object> replied = TestSupport.server().store().first(COMMENT, "description", "好的");
		// toUserId is stored as a string while userId is a number, hence the Number conversion
		// below.
		assertEquals("2000", replied.get("toUserId"));
		assertEquals("张爸爸", replied.get("toUserName"));
		assertEquals(1000L, ((Number) replied.get("userId")).longValue());

		// one's own comment: a tap can't reply to it, a long press deletes it
		int mine = 0;
		// Positions are searched again after the reload, which may have reordered the rows.
		while (!"好的".equals(((JSONullableObject) comments.getAdapter().getItem(mine)).getString("description"))) {
			mine++;
		}
		int other = 0;
		while (!"张爸爸".equals(((JSONullableObject) comments.getAdapter().getItem(other)).getString("userName"))) {
			other++;
		}
		View row = comments.getAdapter().getView(mine, null, comments); // reused for another's comment: no delete there
		// Reusing one's own row as convertView checks that getView resets the long-press handling;
		// performLongClick returns false when nothing consumes the press.
		assertFalse(comments.getAdapter().getView(other, row, comments).findViewById(R.id.description).performLongClick());
		// The popup seen before the tap is kept, so the test can show that tapping one's own
		// comment opened no new one.
		PopupWindow replyPopup = popup();
		View own = comments.getAdapter().getView(mine, null, comments).findViewById(R.id.description);
		own.performClick();
		assertEquals("不能回复自己的评论", ShadowToast.getTextOfLatestToast());
		assertSame(replyPopup, popup());
		own.performLongClick();
		confirm();
		TestSupport.waitFor(() -> TestSupport.server().store().first(COMMENT, "description", "好的") == null);
	}

	/**
	 * JUnit makes a new test instance for each test, so this flag starts false in every test.
	 */
	private boolean refreshed;

	/**
	 * Called when the add screen posts on this tag; the boolean payload is ignored.
	 */
	@Subscriber(tag = "cn.com.minovio.child.module.classes.weibo_add_refresh")
	public void added(boolean b) {
		refreshed = true;
	}

	@Test
	public void postSchoolAndClassWeibos() {
		// Registration must come before the add screen submits, or the refresh event is missed.
		EventBus.getDefault().register(this);
		Intent intent = new Intent();
		intent.putExtra("flag", 1);
		SchoolWeiboAddActivity school = start(SchoolWeiboAddActivity.class, intent);
		assertEquals("添加校园微博", ((TextView) school.findViewById(R.id.head_title)).getText().toString());
		EditText text = (EditText) school.findViewById(R.id.weibo_add_description);
		// Builds 301 copies of one character, one more than the 300 the screen accepts.
		text.setText(new String(new char[301]).replace('\0', '字'));
		school.findViewById(R.id.submit).performClick();
		// settle is used rather than waitFor, since nothing should happen: the screen stays open.
		TestSupport.settle();
		assertFalse(school.isFinishing()); // over 300 characters: not sent
		text.setText("运动会开幕了！");
		school.findViewById(R.id.submit).performClick();
		TestSupport.waitFor(school::isFinishing);
		assertTrue(refreshed);
		Map<String, Object> posted = TestSupport.server().store().first(WEIBO, "description", "运动会开幕了！");
		assertFalse(posted.containsKey("classesId"));

		// Reusing the intent with flag 0 opens the class mode, and the stored weibo then carries
		// classesId "10".
		intent.putExtra("flag", 0);
		SchoolWeiboAddActivity classes = start(SchoolWeiboAddActivity.class, intent);
		((EditText) classes.findViewById(R.id.weibo_add_description)).setText("班级读书会");
		classes.findViewById(R.id.submit).performClick();
		TestSupport.waitFor(classes::isFinishing);
		assertEquals("10", TestSupport.server().store().first(WEIBO, "description", "班级读书会").get("classesId"));
		EventBus.getDefault().unregister(this);
	}
}
