/*
 * Robolectric tests for class broadcasts and school notices: listing, posting, recording and
 * playing voice, signing, commenting and deleting. Each test resets the stub server and logs in as
 * a seeded parent, teacher or school admin. It starts screens from a tapped menu cell, a started
 * intent or a push-style intent, then checks rows, toasts, dialogs and the records and files the
 * server holds. openRow, notice and push build the usual starting points, and background reports
 * which drawable a row was drawn with, which is how signed and unsigned rows differ.
 */
package cn.com.minovio.child.module.classes;

import static cn.com.minovio.child.module.classes.Classes.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.minovio.child.AppTestRunner;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.R;
import cn.com.minovio.child.TestSupport;
import cn.com.minovio.child.module.ImageActivity;
import cn.com.minovio.child.module.classes.broadcast.BroadcastAddActivity;
import cn.com.minovio.child.module.classes.broadcast.BroadcastListActivity;
import cn.com.minovio.child.module.classes.broadcast.BroadcastNoticeDetailActivity;
import cn.com.minovio.child.module.classes.broadcast.NewestBroadcastActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The tests share no fields; all state lives on the stub server and in the session, which setUp
 * clears.
 */
@RunWith(AppTestRunner.class)
public class BroadcastTest {

	private static final int LIST = R.id.list;

	@Before
	public void setUp() {
		// Each test starts from the seed data: the broadcast store holds three records before
		// anything is posted.
		TestSupport.reset();
	}


	/** The class tab's broadcast list, then the detail of row i as a tap opens it. */
	private static BroadcastNoticeDetailActivity openRow(int i) {
		// Menu cell 7 of the class tab opens the broadcast list; the list is read with two rows
		// before a row is tapped.
		BroadcastListActivity list = start(BroadcastListActivity.class, tapMenu(7));
		row(rows(list(list, LIST), 2), i).performClick();
		// The detail is built from the intent the tap started, so it gets exactly the extras the
		// list set.
		return start(BroadcastNoticeDetailActivity.class, shadowOf(list).getNextStartedActivity());
	}

	/** A school notice for parents, as the school's notice screen posts it. */
	private static long notice() {
		// Stored directly on the stub server under notice2 with pushParents and sign set, so it
		// reaches the parent's list and the push screen as a school notice.
		Map<String, Object> n = new HashMap<>();
		n.put("schoolId", 1);
		n.put("title", "开学通知");
		n.put("description", "九月一日开学");
		n.put("pushParents", true);
		n.put("sign", true);
		// This createTime sorts it between the two seeded broadcasts in the newest-first list.
		n.put("createTime", 1700050000000L);
		// The store returns the saved map with its new id, which callers use as the notice id.
		return (Long) TestSupport.server().store().add(REST + "/notice2", n).get("id");
	}

	private static Intent push(long id, int type) {
		// NEW_TASK is set as it is on an intent started from outside an activity, as a push would
		// start it.
		return new Intent().putExtra("id", id).putExtra("type", type).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	/** The Class tab's broadcast cell lists the class's broadcasts and the school's notices, newest first; a row opens its detail. */
	@Test
	public void listsTheClassBroadcasts() {
		// Added before login so that the first load of the list already includes the notice.
		notice();
		TestSupport.login(TestSupport.PARENT);
		BroadcastListActivity a = start(BroadcastListActivity.class, tapMenu(7));
		// Two seeded broadcasts plus the notice give three rows.
		Adapter rows = rows(list(a, LIST), 3);
		assertEquals("家长会", text(row(rows, 0), R.id.broadcast_title));
		assertEquals("开学通知", text(row(rows, 1), R.id.broadcast_title));
		assertEquals("本周五春游，请带好水和午餐。", text(row(rows, 2), R.id.broadcast_content));
		row(rows, 2).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(BroadcastNoticeDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(5001, detail.getLongExtra("id", 0));
		// Type 1 marks a class broadcast; the notice row checked below starts the detail with type
		// 0.
		assertEquals(1, detail.getIntExtra("type", -1));
		assertTrue(detail.getBooleanExtra("sign", false)); // the parent signed it already
		row(rows, 1).performClick();
		assertEquals(0, shadowOf(a).getNextStartedActivity().getIntExtra("type", -1));
	}

	/** A teacher posts a broadcast with a title, text, a photo and a voice; the list shows it on return. */
	@Test
	public void teacherPostsABroadcastWithPhotoAndVoice() throws Exception {
		TestSupport.login(TestSupport.TEACHER);
		BroadcastListActivity list = start(BroadcastListActivity.class, tapMenu(7));
		// Read first, so that the later count of three shows the new broadcast was added.
		rows(list(list, LIST), 2);
		list.findViewById(R.id.notice_add).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		// Built by hand from the started intent, so the same intent can be handed back to
		// receiveResult.
		BroadcastAddActivity add = Robolectric.buildActivity(BroadcastAddActivity.class, intent).setup().get();
		((TextView) add.findViewById(R.id.broadcast_add_title)).setText("运动会");
		((TextView) add.findViewById(R.id.broadcast_add_description)).setText("周三上午开运动会");
		pick(add, (GridView) add.findViewById(R.id.broadcast_add_pic_grid), photo("sport.jpg"));
		// A recorded length of 1 is what comes back as voiceLength "1" on the stored record.
		record(add.findViewById(R.id.broadcast_add_voice), 1);
		add.findViewById(R.id.submit).performClick();
		TestSupport.waitFor(add::isFinishing);

		Map<String, Object> posted = newest("/broadcast");
		assertEquals("运动会", posted.get("title"));
		// classesId and voiceLength are compared as strings, while pic is the number of photos,
		// compared as an int.
		assertEquals("10", posted.get("classesId"));
		assertEquals("1", posted.get("voiceLength"));
		assertEquals(1, posted.get("pic"));
		assertNotNull(TestSupport.server().store().file("1/broadcast/" + posted.get("id") + "/0.jpg"));
		// The voice file holds the bytes the recording step wrote, read back as UTF-8.
		assertEquals("recorded voice", new String(TestSupport.server().store().file("1/broadcast/" + posted.get("id") + "/voice.amr"), "UTF-8"));
		// The add screen's result code is handed back to the list by hand; the list reloads on it
		// and shows three rows.
		shadowOf(list).receiveResult(intent, shadowOf(add).getResultCode(), null);
		assertEquals("运动会", text(row(rows(list(list, LIST), 3), 0), R.id.broadcast_title));
	}

	/** A school admin who adds from the class list chooses between a school notice and a class broadcast. */
	@Test
	public void schoolAdminChoosesWhatToPost() {
		loginSchoolAdmin();
		BroadcastListActivity list = start(BroadcastListActivity.class, tapMenu(7));
		assertEquals("高一军训", text(row(rows(list(list, LIST), 1), 0), R.id.broadcast_title));
		list.findViewById(R.id.notice_add).performClick();
		AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 0 of the choice is the school notice; clicking item 1 picks the class broadcast,
		// which opens the add screen.
		assertEquals("学校公告", choice.getListView().getAdapter().getItem(0));
		shadowOf(choice).clickOnItem(1);
		assertEquals(BroadcastAddActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	/** From the School tab a teacher posts a broadcast to the school; the school's list shows it on return. */
	@Test
	public void schoolBroadcastComesBack() {
		TestSupport.login(TestSupport.TEACHER);
		// The fromSchool extra switches the list to the school's broadcasts.
		BroadcastListActivity list = start(BroadcastListActivity.class, new Intent().putExtra("fromSchool", true));
		list.findViewById(R.id.notice_add).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		BroadcastAddActivity add = Robolectric.buildActivity(BroadcastAddActivity.class, intent).setup().get();
		((TextView) add.findViewById(R.id.broadcast_add_title)).setText("校运会");
		((TextView) add.findViewById(R.id.broadcast_add_description)).setText("全校运动会");
		add.findViewById(R.id.submit).performClick();
		TestSupport.waitFor(add::isFinishing);
		shadowOf(list).receiveResult(intent, shadowOf(add).getResultCode(), null);
		// The school list reloads on the result and shows the new post as its one row.
		assertEquals("校运会", text(row(rows(list(list, LIST), 1), 0), R.id.broadcast_title));
	}

	/** A broadcast needs a title, and a text, a photo or a voice. */
	@Test
	public void refusesABroadcastWithoutContent() {
		TestSupport.login(TestSupport.TEACHER);
		BroadcastAddActivity add = Robolectric.buildActivity(BroadcastAddActivity.class).setup().get();
		add.findViewById(R.id.submit).performClick();
		// With no title the form sets an error on the title field and sends nothing.
		assertNotNull(((TextView) add.findViewById(R.id.broadcast_add_title)).getError());
		((TextView) add.findViewById(R.id.broadcast_add_title)).setText("空通知");
		add.findViewById(R.id.submit).performClick();
		// With a title but no text, photo or voice, it shows this toast instead.
		assertEquals("内容、语音或图片必须输入一个", ShadowToast.getTextOfLatestToast());
		TestSupport.settle();
		// After settling, the store still holds only its seeded three broadcasts, so neither tap
		// posted anything.
		assertEquals(3, store("/broadcast").size());
	}

	/** Holding "按住 说话" records a voice with its length; too short a press keeps nothing; a long press on play deletes it. */
	@Test
	public void recordsAVoiceMessage() throws Exception {
		TestSupport.login(TestSupport.TEACHER);
		BroadcastAddActivity add = Robolectric.buildActivity(BroadcastAddActivity.class).setup().get();
		Button play = (Button) add.findViewById(R.id.broadcast_add_voice_display);
		// The recording is written to this fixed file on external storage, so the test can check
		// that it is created and deleted.
		File voice = new File(android.os.Environment.getExternalStorageDirectory(), "child/child.amr");

		// A zero-length recording is refused with a toast and leaves no file.
		record(add.findViewById(R.id.broadcast_add_voice), 0);
		assertEquals("时间太短", ShadowToast.getTextOfLatestToast());
		assertFalse(voice.exists());

		record(add.findViewById(R.id.broadcast_add_voice), 1);
		assertEquals(View.VISIBLE, play.getVisibility());
		// The play button shows the recorded length in seconds.
		assertEquals("播放(1\")", play.getText().toString());
		assertEquals("recorded voice", new String(Files.readAllBytes(voice.toPath()), "UTF-8"));

		play.performLongClick();
		confirm();
		assertFalse(voice.exists());
		// Checked as not visible, so either hidden state passes.
		assertNotEquals(View.VISIBLE, play.getVisibility());
	}

	/** A broadcast's detail shows its text, sender and photos; a photo opens the viewer; a long press copies the text. */
	@Test
	public void readsABroadcastInDetail() {
		Map<String, Object> b = TestSupport.server().store().get(REST + "/broadcast", 5001);
		// Setting pic to 2 on the stored record makes the detail show two images without posting
		// any files.
		b.put("pic", 2);
		TestSupport.login(TestSupport.PARENT);
		// Without the extra notice, row 1 of the parent's list is broadcast 5001.
		BroadcastNoticeDetailActivity a = openRow(1);
		assertEquals("春游通知", text(a.getWindow().getDecorView(), R.id.broadcast_title));
		assertEquals("王老师", text(a.getWindow().getDecorView(), R.id.broadcast_teacher));
		assertEquals("班级通知", text(a.getWindow().getDecorView(), R.id.broadcast_scope));
		LinearLayout images = (LinearLayout) a.findViewById(R.id.images);
		assertEquals(2, images.getChildCount());
		images.getChildAt(1).performClick();
		Intent viewer = shadowOf(a).getNextStartedActivity();
		assertEquals(ImageActivity.class.getName(), viewer.getComponent().getClassName());
		// Tapping the second image opens the viewer at index 1, with every image's URL in the
		// list.
		assertEquals(1, viewer.getIntExtra("index", -1));
		List<?> urls = (List<?>) viewer.getSerializableExtra("urlList");
		assertTrue(urls.get(1).toString().contains("/child_spring/file/1/broadcast/5001/1.jpg"));

		// A long press on the text copies it to the clipboard.
		a.findViewById(R.id.broadcast_content).performLongClick();
		ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("本周五春游，请带好水和午餐。", clip.getPrimaryClip().getItemAt(0).getText().toString());
	}

	/** Tapping a broadcast's voice downloads it from the file server and plays it. */
	@Test
	public void playsAVoiceAttachment() throws Exception {
		TestSupport.server().store().get(REST + "/broadcast", 5001).put("voiceLength", 4);
		TestSupport.server().store().putFile("1/broadcast/5001/voice.amr", "teacher's voice".getBytes());
		final List<MediaPlayer> players = new ArrayList<>();
		// Every media source reports 4000 ms and no preparation delay, so the player can start at
		// once; each player created is captured.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		TestSupport.login(TestSupport.PARENT);
		BroadcastNoticeDetailActivity a = openRow(1);
		View voice = a.findViewById(R.id.broadcast_voice);
		assertEquals(View.VISIBLE, voice.getVisibility());
		voice.performClick();
		// The voice is downloaded in the background, so the test waits until a player exists.
		TestSupport.waitFor(() -> !players.isEmpty());
		assertTrue(players.get(0).isPlaying());
		assertEquals("加载完毕，正在播放", ShadowToast.getTextOfLatestToast());
		// The download is cached by broadcast id and holds the bytes put on the file server.
		File cached = new File(Helper.getPath("broadcast", "5001.amr"));
		assertEquals("teacher's voice", new String(Files.readAllBytes(cached.toPath())));
	}

	/** A parent who reads an unsigned broadcast signs it; the list then shows it as signed. */
	@Test
	public void parentSignsABroadcastByReadingIt() {
		TestSupport.login(TestSupport.PARENT);
		BroadcastListActivity list = start(BroadcastListActivity.class, tapMenu(7));
		Adapter rows = rows(list(list, LIST), 2);
		// Before reading, unsigned row 0 uses broadcast_list_border_signed and signed row 1 uses
		// broadcast_list_border; after signing, row 0 switches to the latter.
		assertEquals(R.drawable.broadcast_list_border_signed, background(row(rows, 0)));
		assertEquals(R.drawable.broadcast_list_border, background(row(rows, 1)));
		row(rows, 0).performClick();
		BroadcastNoticeDetailActivity a = start(BroadcastNoticeDetailActivity.class, shadowOf(list).getNextStartedActivity());
		// Opening the detail signs the broadcast in the background, and the wait ends when the
		// top-right label reads 已签收.
		TestSupport.waitFor(() -> "已签收".equals(text(a.getWindow().getDecorView(), R.id.add)));
		Map<String, Object> sign = newest("/broadcastSign");
		assertEquals("5002", sign.get("broadcastId"));
		assertEquals(2000L, ((Number) sign.get("createUserId")).longValue());
		// The list refreshes by itself after signing, so the test waits for row 0 to change
		// drawables.
		TestSupport.waitFor(() -> background(row(adapter(list(list, LIST)), 0)) == R.drawable.broadcast_list_border);
	}

	/** From a push: the newest-broadcast screen signs a short broadcast at once, and a school notice with the child's id. */
	@Test
	public void pushedBroadcastsAndNoticesAreSigned() {
		long notice = notice();
		TestSupport.login(TestSupport.PARENT);
		// Opened as a push would open it: id 5002 with type 1, a class broadcast.
		NewestBroadcastActivity b = start(NewestBroadcastActivity.class, push(5002, 1));
		TestSupport.waitFor(() -> "已签收".equals(text(b.getWindow().getDecorView(), R.id.add)));
		assertEquals("5002", newest("/broadcastSign").get("broadcastId"));

		// Type 0 makes the same screen treat the id as a school notice; its sign record carries
		// the student id 100.
		start(NewestBroadcastActivity.class, push(notice, 0));
		TestSupport.waitFor(() -> !store("/noticeSign").isEmpty());
		assertEquals(String.valueOf(notice), newest("/noticeSign").get("noticeId"));
		assertEquals("100", newest("/noticeSign").get("studentId"));
	}

	private static int background(View row) {
		// getCreatedFromResId gives the drawable resource the background was inflated from, which
		// is how the tests tell signed rows from unsigned ones.
		return shadowOf(row.findViewById(R.id.rl_context).getBackground()).getCreatedFromResId();
	}

	/** A parent comments on a broadcast; the comment is listed and its author can delete it. */
	@Test
	public void commentsOnABroadcastAndDeletesTheComment() {
		TestSupport.login(TestSupport.PARENT);
		BroadcastNoticeDetailActivity a = openRow(1);
		// The logged-in parent gets the comment box.
		assertEquals(View.VISIBLE, a.findViewById(R.id.comment_add).getVisibility());
		ListView comments = (ListView) a.findViewById(R.id.broadcast_detail_comment);
		// One seeded comment before posting.
		rows(comments, 1);
		((TextView) a.findViewById(R.id.broadcast_detail_comment_add)).setText("一定准时到");
		a.findViewById(R.id.broadcast_detail_comment_submit).performClick();
		// The new comment is listed first, and the list grows to two.
		Adapter rows = rows(comments, 2);
		Map<String, Object> posted = newest("/broadcastComment");
		assertEquals("5001", posted.get("broadcastId"));
		assertEquals("一定准时到", text(row(rows, 0), R.id.comment_content));
		assertEquals("张爸爸", text(row(rows, 0), R.id.comment_title));

		View delete = row(rows, 0).findViewById(R.id.comment_delete);
		// The delete control is visible on the parent's own comment.
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		confirm();
		// Waits until the server is back to the one seeded comment; the list must then match it.
		TestSupport.waitFor(() -> store("/broadcastComment").size() == 1);
		assertEquals(1, adapter(comments).getCount());
	}

	/** The teacher sees who signed, then deletes the broadcast; the list drops that row, not another. */
	@Test
	public void teacherSeesWhoSignedAndDeletesTheBroadcast() {
		TestSupport.login(TestSupport.TEACHER);
		BroadcastListActivity list = start(BroadcastListActivity.class, tapMenu(7));
		// The teacher opens row 1, broadcast 5001, which the parent has already signed.
		row(rows(list(list, LIST), 2), 1).performClick();
		BroadcastNoticeDetailActivity a = start(BroadcastNoticeDetailActivity.class, shadowOf(list).getNextStartedActivity());
		TextView more = (TextView) a.findViewById(R.id.add);
		// For the teacher the top-right label opens a menu instead of showing a sign state.
		assertEquals("更多", more.getText().toString());
		more.performClick();
		// The menu is a popup window, taken from the application's shadow.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.sign_item).performClick();
		// The dialog titled with the sign count names the one parent who signed.
		assertEquals("张爸爸", alert("已签收（1）"));

		popup.getContentView().findViewById(R.id.delete_item).performClick();
		confirm();
		// After the delete is confirmed, the list reloads down to one row.
		TestSupport.waitFor(() -> adapter(list(list, LIST)).getCount() == 1);
		assertNull(TestSupport.server().store().get(REST + "/broadcast", 5001));
		// The remaining row is 家长会, so the deleted broadcast's row, not its neighbour, was
		// removed; the detail screen also finishes.
		assertEquals("家长会", text(row(adapter(list(list, LIST)), 0), R.id.broadcast_title));
		assertTrue(a.isFinishing());
	}
}
