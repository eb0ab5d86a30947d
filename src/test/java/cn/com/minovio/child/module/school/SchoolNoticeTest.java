/*
 * Robolectric tests that drive the school notice screens and check their effects in the test
 * server's store, reached through TestSupport.server().store(). Each test logs in as a parent or a
 * teacher, starts an activity and waits for its asynchronous loads before asserting on views,
 * popups or dialogs. Writes are verified by polling the store until the record appears or
 * disappears. The start, list, rows, popup, confirm and loginTeacher helpers are inherited from
 * SchoolTestBase.
 */
package cn.com.minovio.child.module.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.TestSupport;
import cn.com.minovio.child.module.classes.broadcast.BroadcastNoticeDetailActivity;
import cn.com.minovio.child.module.school.notice.NoticeActivity;
import cn.com.minovio.child.module.school.notice.NoticeAddActivity;
import cn.com.minovio.child.module.school.notice.NoticeSchoolActivity;
import cn.com.minovio.child.module.school.notice.SchoolNoticeDetailActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The notice lists, reading a notice, its "more" menu and posting a school notice. */
public class SchoolNoticeTest extends SchoolTestBase {

	/**
	 * Collection key of the school notices in the store; the delete tests poll it until notice
	 * 4102 is gone.
	 */
	private static final String NOTICE = "/child_spring/rest/notice";

	/**
	 * Starts the detail screen for a notice and returns only after its title has text, so callers
	 * can read fields the load fills in. The "notice_child" module extra is what later appears as
	 * the favourite's moduleName.
	 */
	private SchoolNoticeDetailActivity openNotice(long id) {
		Intent intent = new Intent();
		intent.putExtra("id", id);
		intent.putExtra("module", "notice_child");
		SchoolNoticeDetailActivity detail = start(SchoolNoticeDetailActivity.class, intent);
		TextView title = (TextView) detail.findViewById(R.id.notice_title);
		TestSupport.waitFor(() -> title.getText().length() > 0);
		return detail;
	}

	@Test
	public void noticeListOpensANotice() {
		TestSupport.login(TestSupport.PARENT);
		NoticeActivity notices = start(NoticeActivity.class, null);
		ListView list = list(notices, R.id.school_notice_list);
		TestSupport.waitFor(() -> rows(list).getCount() > 0);
		// The list query is limited to the logged-in parent's school, so only one of the seeded
		// notices shows.
		assertEquals(1, rows(list).getCount()); // not school 2's notice 4101
		assertEquals("家长会通知", ((JSONullableObject) rows(list).getItem(0)).getString("title"));
		// A parent gets no add button on this list.
		assertEquals(View.GONE, notices.findViewById(R.id.add).getVisibility());
		rows(list).getView(0, null, list).performClick();
		// Reads the intent the row click fired without launching that screen.
		Intent detail = shadowOf(notices).getNextStartedActivity();
		assertEquals(SchoolNoticeDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(4102L, detail.getLongExtra("id", 0));
	}

	@Test
	public void readCopyAndDeleteANotice() {
		// Teacher 0 wrote notice 4102, and the delete button checked below depends on that.
		loginTeacher(0); // the author of notice 4102
		SchoolNoticeDetailActivity detail = openNotice(4102);
		assertEquals("家长会通知", ((TextView) detail.findViewById(R.id.notice_title)).getText().toString());
		assertEquals("王老师", ((TextView) detail.findViewById(R.id.notice_userName)).getText().toString());
		TextView content = (TextView) detail.findViewById(R.id.notice_content);
		assertEquals("本周五下午三点召开家长会。", content.getText().toString());
		assertEquals(View.GONE, detail.findViewById(R.id.notice_voice_text).getVisibility()); // no voice

		// A long click on the content copies its text to the system clipboard.
		content.performLongClick();
		ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("本周五下午三点召开家长会。", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		TextView delete = (TextView) detail.findViewById(R.id.notice_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		// Accepts the confirmation dialog; the delete is sent asynchronously, so the next line
		// polls the store.
		confirm();
		TestSupport.waitFor(() -> TestSupport.server().store().get(NOTICE, 4102) == null);
		// The screen's result code is still 0 after the delete.
		assertEquals(0, shadowOf(detail).getResultCode());
	}

	@Test
	public void moreMenuSignsFavouritesCountsAndDeletes() {
		TestSupport.login(TestSupport.PARENT);
		SchoolNoticeDetailActivity detail = openNotice(4102);
		detail.findViewById(R.id.more).performClick();
		View menu = popup().getContentView();
		TextView sign = (TextView) menu.findViewById(R.id.sign);
		assertEquals(View.GONE, menu.findViewById(R.id.delete).getVisibility());
		assertEquals("请签收", sign.getText().toString());
		sign.performClick();
		// The label changes only once the server has answered the sign request.
		TestSupport.waitFor(() -> "已签收".contentEquals(sign.getText()));
		Map<String, Object> signed = TestSupport.server().store().first("/child_spring/rest/noticeSign", "noticeId", "4102");
		// The sign record stores the id of the parent's child as a string.
		assertEquals("100", signed.get("studentId"));

		// Lets the menu's favourite request finish first, so the save click acts on the loaded
		// state.
		TestSupport.finishRequests(); // the menu's favourite state has loaded
		menu.findViewById(R.id.save).performClick();
		TestSupport.waitFor(() -> TestSupport.server().store().first("/child_spring/rest/favorite", "moduleId", "4102") != null);
		assertEquals("notice_child", TestSupport.server().store().first("/child_spring/rest/favorite", "moduleId", "4102").get("moduleName"));
		// A new detail screen fetches the notice again, and the server now reports it as signed by
		// this user.
		SchoolNoticeDetailActivity again = openNotice(4102); // opened again, the menu knows it is signed
		again.findViewById(R.id.more).performClick();
		assertEquals("已签收", ((TextView) popup().getContentView().findViewById(R.id.sign)).getText().toString());

		// the school's admin sees who signed, and deletes the notice
		TestSupport.server().store().get("/child_spring/rest/teacher", 1000).put("type", 6);
		// Logs in again and reopens the notice after the type change, because the earlier detail
		// belongs to the parent's session.
		loginTeacher(0);
		detail = openNotice(4102);
		detail.findViewById(R.id.more).performClick();
		menu = popup().getContentView();
		TextView stats = (TextView) menu.findViewById(R.id.sign);
		// For this teacher the sign item shows the sign statistics instead of a sign action.
		assertEquals("签收情况", stats.getText().toString());
		stats.performClick();
		String message = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
		// One parent has signed, out of the one parent with a child in the school.
		assertTrue(message, message.startsWith("家长已签收1人  (1/1)"));
		menu.findViewById(R.id.delete).performClick();
		confirm();
		TestSupport.waitFor(() -> TestSupport.server().store().get(NOTICE, 4102) == null);
		assertTrue(detail.isFinishing());
	}

	@Test
	public void adminPostsANoticeThatTheListShows() throws IOException {
		// Teacher 1 is the school admin, the only one here who is shown the add button.
		loginTeacher(1);
		NoticeSchoolActivity notices = start(NoticeSchoolActivity.class, null);
		// Lets the screen's startup requests finish before its add button is checked.
		TestSupport.settle();
		View add = notices.findViewById(R.id.broadcast_add);
		assertEquals(View.VISIBLE, add.getVisibility());
		add.performClick();
		// The captured form intent is reused at the end to hand the form's result back to this
		// list.
		Intent form = shadowOf(notices).getNextStartedActivityForResult().intent;
		assertEquals(NoticeAddActivity.class.getName(), form.getComponent().getClassName());

		NoticeAddActivity adding = start(NoticeAddActivity.class, form);
		((TextView) adding.findViewById(R.id.broadcast_add_title)).setText("运动会通知");
		((TextView) adding.findViewById(R.id.broadcast_add_description)).setText("下周一举行运动会。");
		// Writes a small file that is passed to the form as if a picker had returned it in the
		// fileList extra.
		File photo = new File(adding.getCacheDir(), "notice.jpg");
		Files.write(photo.toPath(), "a photo".getBytes());
		adding.onActivityResult(1, 1, new Intent().putExtra("fileList", new ArrayList<>(Arrays.asList(photo))));
		((CheckBox) adding.findViewById(R.id.push_parents)).performClick(); // both start ticked: teachers only
		((CheckBox) adding.findViewById(R.id.sign_off)).performClick();
		adding.findViewById(R.id.submit).performClick();
		TestSupport.waitFor(adding::isFinishing);
		Map<String, Object> posted = TestSupport.server().store().first("/child_spring/rest/notice2", "title", "运动会通知");
		// With push to parents unticked only teachers are targeted, which the server stores as
		// targetIds "0".
		assertEquals("0", posted.get("targetIds"));
		assertEquals("1", posted.get("sign"));
		assertEquals("group", posted.get("targetType"));
		assertEquals(0, shadowOf(adding).getResultCode());
		// The server takes schoolId from the poster's session, and the admin belongs to school 2.
		assertEquals(2, ((Number) posted.get("schoolId")).intValue());
		// The path is worked out as {schoolId}/notice/{id}/ plus the photo's index, so the first
		// photo of school 2 lands at 2/notice/{id}/0.jpg.
		assertEquals("a photo", new String(TestSupport.server().store().file("2/notice/" + posted.get("id") + "/0.jpg")));

		// the School tab's notice detail: the admin sees who signed
		BroadcastNoticeDetailActivity read = start(BroadcastNoticeDetailActivity.class,
				new Intent().putExtra("id", ((Number) posted.get("id")).longValue()).putExtra("type", 0));
		// Waits for the detail to load before opening its menu.
		TestSupport.waitFor(() -> ((TextView) read.findViewById(R.id.broadcast_title)).getText().length() > 0);
		read.findViewById(R.id.add).performClick();
		popup().getContentView().findViewById(R.id.sign).performClick();
		String message = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
		// No teacher has signed yet, out of one teacher in school 2.
		assertTrue(message, message.startsWith("教师已签收0人  (0/1)\n\n"));

		// Delivers the form's result to the list, which then reloads and shows the new notice.
		shadowOf(notices).receiveResult(form, 0, null);
		ListView list = list(notices, R.id.school_notice_list);
		TestSupport.waitFor(() -> rows(list).getCount() == 1);
		assertEquals("运动会通知", ((JSONullableObject) rows(list).getItem(0)).getString("title"));
	}
}
