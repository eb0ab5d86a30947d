/*
 * Robolectric tests of the class tools, run as the teacher or the parent by switching the session
 * with TestSupport.login or the main helper. Where a case needs it, a test seeds or edits records
 * in the test server's store, then drives the screens through clicks and activity results. Each
 * test then checks both the views and what the store holds afterwards, such as uploaded file
 * bytes, parent links and saved preferences. The contacts helper opens the class contacts from the
 * main screen and returns only once the list holds two rows, which the contact tests then read by
 * position.
 */
package cn.com.minovio.child.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.minovio.child.AppTestRunner;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.MainActivity;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.TestSupport;
import cn.com.minovio.child.module.classes.classmate.ClassesClickPopManage;
import cn.com.minovio.child.module.classes.curriculum.CurriculumActivity;
import cn.com.minovio.child.module.classes.download.DownloadActivity;
import cn.com.minovio.child.module.classes.download.OnclickDownloadActivity;
import cn.com.minovio.child.module.classes.message.contact.MessageContactActivity;
import cn.com.minovio.child.module.classes.message.contact.SchoolDirectoryActivity;

import com.polites.android.GestureImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** The class's tools: timetable, contacts, school directory, cloud disk, switching class, removing a parent. */
@RunWith(AppTestRunner.class)
public class ClassToolsTest extends UserScreens {

	@Test
	public void teacherUploadsTheTimetableAndEveryoneSeesIt() throws Exception {
		TestSupport.login(TestSupport.TEACHER);
		CurriculumActivity timetable = start(CurriculumActivity.class, new Intent().putExtra("title", "课程"));
		ViewGroup layout = timetable.findViewById(R.id.layout);
		// As the teacher, the add button starts an image capture whose module extra tags the
		// upload as a timetable.
		Intent capture = started(timetable, timetable.findViewById(R.id.add));
		assertEquals("curriculum", capture.getStringExtra("module"));
		File png = File.createTempFile("timetable", ".png");
		// A real 40 by 30 PNG is written, so the upload has bytes to compare with the stored file.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		shadowOf(timetable).receiveResult(capture, 1, picked(png));
		// The layout must end up with exactly one child, a zoomable GestureImageView showing the
		// uploaded timetable.
		TestSupport.waitFor(() -> layout.getChildCount() == 1 && layout.getChildAt(0) instanceof GestureImageView);
		// The new timetable record's id names the stored file, and the stored bytes must equal the
		// PNG's, so the upload sends the picked file unchanged.
		Object id = records("/curriculum").get(0).get("id");
		assertTrue(Arrays.equals(Files.readAllBytes(png.toPath()), TestSupport.server().store().file("1/curriculum/" + id + ".jpg")));

		TestSupport.login(TestSupport.PARENT);
		CurriculumActivity seen = start(CurriculumActivity.class, new Intent());
		// A parent sees the timetable but gets no add button.
		assertEquals(View.GONE, seen.findViewById(R.id.add).getVisibility());
		ViewGroup shown = seen.findViewById(R.id.layout);
		TestSupport.waitFor(() -> shown.getChildCount() == 1);
		Intent big = started(seen, shown.getChildAt(0));
		// Tapping the image opens a full view whose image extra points at the same stored file.
		assertTrue(big.getStringExtra("image").contains("/1/curriculum/" + id + ".jpg"));
	}

	/** The class contacts, opened from the Class tab's head. */
	private static MessageContactActivity contacts(String user) throws Exception {
		MainActivity main = main(user);
		MessageContactActivity host = open(main, main.findViewById(R.id.contact), MessageContactActivity.class);
		// The list adapter may not exist yet, so the wait checks it for null before counting; the
		// two rows are a teacher and a student.
		TestSupport.waitFor(() -> rows(host, R.id.classmate_list) != null && rows(host, R.id.classmate_list).getCount() == 2);
		return host;
	}

	@Test
	public void classContactsCallATeacherOrAStudentsParent() throws Exception {
		MessageContactActivity host = contacts(TestSupport.TEACHER);
		ListAdapter rows = rows(host, R.id.classmate_list);
		// Teacher rows carry extra text after " - ", while student rows show only the name.
		assertTrue(text(row(rows, 0), R.id.classmate_name).startsWith("王老师 - "));
		assertEquals("张小明", text(row(rows, 1), R.id.classmate_name));
		assertEquals("一年级1班", text(host, R.id.class_name));

		// Calling a teacher dials at once, with no choice to make.
		row(rows, 0).findViewById(R.id.contact_call).performClick();
		TestSupport.settle();
		assertEquals("tel:13800000001", shadowOf(host).getNextStartedActivity().getDataString());

		// Linking a second parent to student 100 gives the student two numbers, so the call button
		// must offer a pop-up instead of dialling.
		Map<String, Object> mother = TestSupport.server().store().add("/child_spring/rest/parents", new HashMap<>(Map.of("name", "张妈妈", "mobile", "13800000003")));
		Map<String, Object> link = TestSupport.server().store().add("/child_spring/rest/studentParents", new HashMap<>(Map.of("studentId", 100, "parentsId", mother.get("id"))));
		PopupWindow pop = null;
		// On each of two taps a fresh pop-up must open and show, and cancel closes it before the
		// next tap.
		for (int tap = 0; tap < 2; tap++) {
			row(rows, 1).findViewById(R.id.contact_call).performClick();
			TestSupport.settle();
			// The left argument is read before the assignment, so each pop-up is compared with the
			// one before; on the first pass that is null.
			assertNotSame(pop, pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
			assertTrue(pop.isShowing());
			pop.getContentView().findViewById(R.id.cancel).performClick();
		}
		// Removing the link brings the student back to a single parent.
		records("/studentParents").remove(link);
		((View) row(rows, 1).findViewById(R.id.contact_call).getParent()).performClick(); // the row: one parent, no pop-up
		TestSupport.settle();
		// With one parent, the call button dials straight away using ACTION_DIAL.
		row(rows, 1).findViewById(R.id.contact_call).performClick();
		TestSupport.settle();
		Intent dial = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000002", dial.getDataString());
	}

	@Test
	public void schoolDirectorySortedByPinyinAndSearched() throws Exception {
		MessageContactActivity host = contacts(TestSupport.TEACHER);
		// The school directory opens from the contacts screen and loads three entries.
		SchoolDirectoryActivity directory = open(host, host.findViewById(R.id.school_contact), SchoolDirectoryActivity.class);
		ListAdapter rows = rows(directory, R.id.classmate_list);
		TestSupport.waitFor(() -> rows.getCount() == 3);
		// The first two rows are in pinyin order of the surname, each with further text after the
		// dash.
		assertEquals("陈主任 - 教务处", text(row(rows, 0), R.id.classmate_name));
		assertEquals("李校长 - 校长室", text(row(rows, 1), R.id.classmate_name));
		row(rows, 1).findViewById(R.id.contact_call).performClick();
		assertEquals("tel:13800000011", shadowOf(directory).getNextStartedActivity().getDataString());

		((EditText) directory.findViewById(R.id.search_edit_txt)).setText("王");
		ListAdapter found = rows(directory, R.id.classmate_list);
		assertEquals(1, found.getCount());
		assertEquals("王老师 - 一年级组", text(row(found, 0), R.id.classmate_name));

		// For a parent, the school directory entry is hidden.
		assertEquals(View.GONE, contacts(TestSupport.PARENT).findViewById(R.id.school_contact).getVisibility());
	}

	@Test
	public void cloudDiskDownloadsOpensAndDeletesAFile() throws Exception {
		MainActivity main = main(TestSupport.PARENT);
		DownloadActivity disk = open(main, main.findViewById(R.id.download), DownloadActivity.class);
		// The class disk lists one file.
		OnclickDownloadActivity classDisk = open(disk, disk.findViewById(R.id.classes_download), OnclickDownloadActivity.class);
		TestSupport.waitFor(() -> rows(classDisk, R.id.download_list).getCount() == 1);
		assertEquals("作息时间表.txt", text(row(rows(classDisk, R.id.download_list), 0), R.id.download_name));

		OnclickDownloadActivity schoolDisk = open(disk, disk.findViewById(R.id.school_download), OnclickDownloadActivity.class);
		// The same activity class serves the school disk, and its title tells the two apart.
		assertEquals("学校云盘", text(schoolDisk, R.id.head_title));
		ListAdapter files = rows(schoolDisk, R.id.download_list);
		TestSupport.waitFor(() -> files.getCount() == 1);
		View file = row(files, 0);
		assertEquals("校历.txt", text(file, R.id.download_name));
		assertEquals("李校长", text(file, R.id.download_teacher));
		assertEquals("2K", text(file, R.id.download_size));
		// The local copy's path is fixed by the app; deleting it first means that its existence
		// afterwards proves the tap downloaded it.
		File local = new File(Helper.getRootPath() + "/1/download/6201/校历.txt");
		local.delete();
		file.performClick();
		// Done means the file exists with content and the row's progress bar is no longer visible.
		TestSupport.waitFor(() -> local.exists() && local.length() > 0 && file.findViewById(R.id.download_progressbar).getVisibility() != View.VISIBLE);
		assertEquals("第一学期：9月1日开学，1月20日放假。", new String(Files.readAllBytes(local.toPath()), "UTF-8"));

		// Once the file is downloaded, a tap opens it with a text/plain view intent instead of
		// downloading again.
		row(files, 0).performClick();
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("text/plain", view.getType());
		// A long click and a confirmed dialog delete the local copy.
		row(files, 0).performLongClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		assertFalse(local.exists());

		// Emptying the links and the student's parent list, then logging in again, leaves the
		// parent with no school, so the school disk shows nothing.
		records("/studentParents").clear();
		((List<?>) record("/student", 100).get("parentsIds")).clear(); // the only child removed: a parent of no school
		TestSupport.login(TestSupport.PARENT);
		assertEquals(0, rows(open(disk, disk.findViewById(R.id.school_download), OnclickDownloadActivity.class), R.id.download_list).getCount());
	}

	@Test
	public void switchingClassChangesTheCurrentOne() throws Exception {
		// Giving the teacher two class ids makes the class button open a choice between them.
		TestSupport.server().store().get("/child_spring/rest/teacher", 1000).put("classIds", Arrays.asList(10L, 11L));
		MainActivity main = main(TestSupport.TEACHER);
		Button classes = main.findViewById(R.id.classes_btn);
		assertEquals("一年级1班", classes.getText().toString());
		classes.performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The pop-up's ListView wraps its adapter in a HeaderViewListAdapter, so the class rows
		// come from the wrapped adapter.
		ListAdapter choices = ((android.widget.HeaderViewListAdapter) ((ListView) pop.getContentView().findViewById(R.id.id_list)).getAdapter()).getWrappedAdapter();
		assertEquals(2, choices.getCount());
		// The first row's marker is visible, marking the current class.
		assertEquals(View.VISIBLE, row(choices, 0).findViewById(R.id.text).getVisibility());
		// Choosing the second class closes the pop-up, makes class 11 current, saves index 1 in
		// preferences and renames the button.
		row(choices, 1).performClick();
		TestSupport.settle();
		assertFalse(pop.isShowing());
		assertEquals("11", Session.getInstance().getClassesId());
		assertEquals(1, Helper.getSharedPreferences(main).getInt("index", 0));
		assertEquals("一年级2班", classes.getText().toString());

		classes.performClick(); // opened again, 2班 shown first: choosing it keeps index 1, also at the next start
		assertEquals("11", Session.getInstance().getClassesId());
		PopupWindow again = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		row(((android.widget.HeaderViewListAdapter) ((ListView) again.getContentView().findViewById(R.id.id_list)).getAdapter()).getWrappedAdapter(), 0).performClick();
		TestSupport.settle();
		assertEquals(1, Helper.getSharedPreferences(main).getInt("index", 0));
		// Logging in again must restore class 11 from the saved index.
		TestSupport.login(TestSupport.TEACHER);
		assertEquals("11", Session.getInstance().getClassesId());
	}

	@Test
	public void teacherRemovesAClassmatesParent() throws Exception {
		TestSupport.login(TestSupport.TEACHER);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The pop-up is built for parent 2000 and student 100.
		ClassesClickPopManage manage = new ClassesClickPopManage(main, 2000, 100);
		// The phone number loads in the background, so the test waits for the text before checking
		// it.
		TestSupport.waitFor(() -> ((TextView) manage.getContentView().findViewById(R.id.phone_num)).getText().length() > 0);
		assertEquals("手机号：13800000002", ((TextView) manage.getContentView().findViewById(R.id.phone_num)).getText().toString());
		manage.getContentView().findViewById(R.id.delete).performClick();
		TestSupport.settle();
		// Deleting removes the parent's link from the store, leaving no link for student 100.
		assertNull(TestSupport.server().store().first("/child_spring/rest/studentParents", "studentId", 100));
	}
}
