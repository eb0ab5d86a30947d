/*
 * Robolectric tests follow a teacher through the school resource screens: the course list with its
 * grade and type filters, the school library and its folders, downloading, opening, copying the
 * link of and deleting a file, and the downloaded-files tabs. Downloads land in a folder under
 * external storage, and DownLoadList holds a comma-separated string of downloaded ids that the
 * screens read and update. For that reason the tests seed or check this string together with the
 * file on disk. Some tests plant the file, the id string and the preferences entry themselves
 * instead of downloading.
 */
package cn.com.minovio.child.module.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.minovio.child.Helper;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.TestSupport;
import cn.com.minovio.child.education.OfficialEducation;
import cn.com.minovio.child.module.classes.course.classroom.CourseClassroomDetailActivity;
import cn.com.minovio.child.module.school.source.CourceResDetailActivity;
import cn.com.minovio.child.module.school.source.DownLoadedActivity;
import cn.com.minovio.child.module.school.source.SchoolResDetailActivity;
import cn.com.minovio.child.module.school.source.SchoolSourceActivity;
import cn.com.minovio.child.module.school.source.adapter.VpFragmentPagerAdapter;
import cn.com.minovio.child.module.school.source.utils.DownLoadList;
import cn.com.minovio.child.module.school.source.utils.ResSearchWords;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;

/** Resources by course, school resources and folders, download/open/copy/delete, downloaded files. */
public class SchoolResourceTest extends SchoolTestBase {

	/**
	 * Store path of the resource attachments, whose downloadCount is checked after a download.
	 */
	private static final String RESOURCE = "/child_spring/rest/resourceAttachment";
	private static final byte[] PHOTO = "a photo".getBytes();

	@Before
	public void login() {
		TestSupport.login(TestSupport.TEACHER);
	}

	private static String name(ListView list, int position) {
		// Each row item is a JSON object whose attachment object holds the displayed file name.
		return ((JSONullableObject) rows(list).getItem(position)).getObject("attachment").getString("attachmentName");
	}

	private static File downloaded(String name) {
		// Where a finished download is expected, in the download folder under external storage.
		return new File(Environment.getExternalStorageDirectory() + "/child/1/download/" + name);
	}

	/** 校园全景.jpg, as a finished download leaves it on disk. */
	private static File downloadedPhoto() throws IOException {
		File file = downloaded("校园全景.jpg");
		// The parent folders are created first, since FileOutputStream fails when the directory is
		// missing.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(PHOTO);
		}
		return file;
	}

	@Test
	public void courseResourcesFilterByGradeAndType() {
		Intent menu = new Intent();
		menu.putExtra("title", "校园风采");
		SchoolSourceActivity source = start(SchoolSourceActivity.class, menu);
		ListView courses = (ListView) source.findViewById(R.id.source_list);
		TestSupport.waitFor(() -> courses.getAdapter().getCount() > 0);
		// Three courses are listed; tapping the third passes its title and records course id 4401
		// in the ResSearchWords singleton.
		assertEquals(3, courses.getAdapter().getCount());
		courses.getAdapter().getView(2, null, courses).performClick();
		Intent open = shadowOf(source).getNextStartedActivity();
		assertEquals("语文", open.getStringExtra("title"));
		assertEquals("4401", ResSearchWords.getInstance().getCourseId());

		CourceResDetailActivity course = start(CourceResDetailActivity.class, open);
		ListView list = list(course, R.id.list);
		TestSupport.waitFor(() -> rows(list).getCount() > 0);
		assertEquals(2, rows(list).getCount());
		ViewGroup tags = (ViewGroup) course.findViewById(R.id.tags_layout);
		assertEquals(3, tags.getChildCount()); // 全部 and the two tags

		ListView grades = (ListView) course.findViewById(R.id.lv_search);
		grades.getAdapter().getView(2, null, grades).performClick(); // 二年级
		// Picking the grade at position 2 reloads the list down to a single video, so the count is
		// awaited.
		TestSupport.waitFor(() -> rows(list).getCount() == 1);
		assertEquals("朗读示范.mp4", name(list, 0));
		// the video not yet downloaded can be previewed
		View video = rows(list).getView(0, null, list).findViewById(R.id.preview);
		assertEquals(View.VISIBLE, video.getVisibility());
		video.performClick();
		Intent preview = shadowOf(course).getNextStartedActivity();
		assertEquals(CourseClassroomDetailActivity.class.getName(), preview.getComponent().getClassName());
		// The preview URL is the file server base followed by the attachment's web address.
		assertEquals(OfficialEducation.CHILD_SPRING_FILE_IMGURL + "/1/resource/reading.mp4", preview.getStringExtra("videoUrl"));

		grades.getAdapter().getView(0, null, grades).performClick(); // 全部
		ViewGroup types = (ViewGroup) course.findViewById(R.id.lin_title);
		((ViewGroup) types.getChildAt(1)).getChildAt(0).performClick(); // 文档
		// The type choice takes effect only after the mask is tapped, and the list then holds just
		// the document.
		course.findViewById(R.id.mask).performClick();
		TestSupport.waitFor(() -> rows(list).getCount() == 1 && "古诗两首教案.doc".equals(name(list, 0)));
		((ViewGroup) types.getChildAt(0)).getChildAt(0).performClick(); // 全部 again: the video takes the document's row
		course.findViewById(R.id.mask).performClick();
		TestSupport.waitFor(() -> rows(list).getCount() == 2);
		// settle lets the list lay out its children, so getChildAt(1) is a drawn row and can show
		// that the reused row displays the video's preview.
		TestSupport.settle();
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.preview).getVisibility());

		// The add button opens the downloaded-files screen for the current course id.
		course.findViewById(R.id.add).performClick();
		Intent done = shadowOf(course).getNextStartedActivity();
		assertEquals(DownLoadedActivity.class.getName(), done.getComponent().getClassName());
		assertEquals("4401", done.getStringExtra("courseId"));
	}

	@Test
	public void schoolResourcesOpenAFolder() {
		Intent intent = new Intent();
		intent.putExtra("title", "校级资源");
		SchoolResDetailActivity school = start(SchoolResDetailActivity.class, intent);
		ListView list = list(school, R.id.list);
		TestSupport.waitFor(() -> rows(list).getCount() > 0);
		assertEquals(2, rows(list).getCount());
		assertEquals("教学计划", name(list, 1));
		View folder = rows(list).getView(1, rows(list).getView(0, null, list), list); // the file's row reused
		// Drawing the folder into the file's row must clear the left text and hide preview and
		// copy-link; otherwise the file's values would stay on the row.
		assertEquals("", ((TextView) folder.findViewById(R.id.left)).getText().toString());
		assertEquals(View.VISIBLE, folder.findViewById(R.id.tv_folder_name).getVisibility());
		assertEquals(View.GONE, folder.findViewById(R.id.preview).getVisibility()); // no file to preview or link to
		assertEquals(View.GONE, folder.findViewById(R.id.copy_link).getVisibility());
		folder.performClick();
		Intent open = shadowOf(school).getNextStartedActivity();
		assertEquals("教学计划", open.getStringExtra("title"));
		// Opening a folder passes its attachment id, and the same screen then lists the folder's
		// single file.
		assertEquals("4601", open.getStringExtra("attachmentId"));

		SchoolResDetailActivity inside = start(SchoolResDetailActivity.class, open);
		ListView files = list(inside, R.id.list);
		TestSupport.waitFor(() -> rows(files).getCount() > 0);
		assertEquals(1, rows(files).getCount());
		assertEquals("学期计划.pdf", name(files, 0));

		loginTeacher(1); // school 2's admin sees none of school 1's library
		SchoolResDetailActivity other = start(SchoolResDetailActivity.class, intent);
		TestSupport.settle();
		// settle is used instead of waitFor because the expected count is zero, which is already
		// true before any load.
		assertEquals(0, rows(list(other, R.id.list)).getCount());
	}

	@Test
	public void downloadOpenCopyAndDeleteAResource() {
		// The picture's bytes are put in the server's file store so the download has content to
		// fetch.
		TestSupport.server().store().putFile("1/resource/campus.jpg", PHOTO);
		Intent intent = new Intent();
		intent.putExtra("title", "校级资源");
		SchoolResDetailActivity school = start(SchoolResDetailActivity.class, intent);
		ListView list = list(school, R.id.list);
		TestSupport.waitFor(() -> rows(list).getCount() > 0);
		assertEquals("校园全景.jpg", name(list, 0));

		// Tapping a file that is not yet downloaded starts the download. Completion shows as the
		// id string becoming 4603, followed by the file on disk, a download count of 4 and a
		// preferences entry keyed by the id.
		rows(list).getView(0, null, list).performClick();
		File file = downloaded("校园全景.jpg");
		TestSupport.waitFor(() -> "4603".equals(DownLoadList.getInstance().getDownloadRes()));
		assertTrue(file.exists());
		assertEquals(4L, TestSupport.server().store().get(RESOURCE, 4603).get("downloadCount"));
		assertTrue(Helper.getSharedPreferences(school).getString("4603", "").contains("校园全景.jpg"));

		View row = rows(list).getView(0, null, list);
		// Once the file is downloaded, the row shows the complete mark, and a tap opens the local
		// file with a view intent instead of downloading again.
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_iscomplete).getVisibility());
		row.performClick();
		Intent view = shadowOf(school).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(file.getPath(), view.getData().getPath());

		row.findViewById(R.id.copy_link).performClick();
		ClipboardManager clipboard = (ClipboardManager) school.getSystemService(Context.CLIPBOARD_SERVICE);
		// Copy link puts the file's server URL on the clipboard, not the local path.
		assertEquals(OfficialEducation.CHILD_SPRING_FILE_IMGURL + "/1/resource/campus.jpg", clipboard.getText().toString());

		rows(list).getView(1, row, list); // the folder takes the downloaded picture's row: no offer to delete it
		assertNull(shadowOf(row).getOnLongClickListener());
		// Drawing the picture back into the same row must restore copy-link and the long-click
		// delete.
		rows(list).getView(0, row, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.copy_link).getVisibility());
		assertTrue(row.performLongClick()); // consumed: the release doesn't open the file too
		confirm();
		assertFalse(file.exists());
		// Deleting removes both the file and its id, which leaves an empty string.
		assertEquals("", DownLoadList.getInstance().getDownloadRes());
	}

	@Test
	public void anIdWithinAnotherIdIsItsOwnDownload() throws IOException {
		// 4603's file is on disk while the id string holds only 14603, which contains 4603 as a
		// substring.
		downloadedPhoto();
		DownLoadList.getInstance().setDownloadRes("14603");
		Intent intent = new Intent();
		intent.putExtra("title", "校级资源");
		SchoolResDetailActivity school = start(SchoolResDetailActivity.class, intent);
		ListView list = list(school, R.id.list);
		TestSupport.waitFor(() -> rows(list).getCount() > 0);
		View row = rows(list).getView(0, null, list); // 4603, found on disk
		// Drawing the row finds the file and appends 4603 as a separate entry, giving 14603,4603;
		// deleting then removes only that entry and leaves 14603.
		assertEquals("14603,4603", DownLoadList.getInstance().getDownloadRes());
		longClick(row);
		confirm();
		assertEquals("14603", DownLoadList.getInstance().getDownloadRes());
	}

	@Test
	public void downloadedTabsShowTheFilesByKind() throws IOException {
		File file = downloadedPhoto();
		DownLoadList.getInstance().setDownloadRes("4603");
		// The preferences entry keyed by 4603 holds the resource JSON that a real download stores
		// next to the file.
		Helper.getSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit().putString("4603",
				"{\"id\":4603,\"resourceId\":4603,\"schoolId\":1,\"attachmentId\":\"4603\",\"from\":\"王老师\",\"attachment\":"
						+ "{\"attachmentId\":\"4603\",\"attachmentName\":\"校园全景.jpg\",\"attachmentSuffix\":\"image/jpeg\","
						+ "\"attachmentContentType\":\"image\",\"attachmentWebAddr\":\"/1/resource/campus.jpg\"}}").commit();
		Intent intent = new Intent();
		intent.putExtra("type", "school");
		DownLoadedActivity activity = start(DownLoadedActivity.class, intent);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.vp);
		VpFragmentPagerAdapter tabs = (VpFragmentPagerAdapter) pager.getAdapter();
		// After moving to the images tab and settling, the photo is counted in the first tab and
		// the images tab but not in the documents tab.
		assertEquals(7, tabs.getCount());
		pager.setCurrentItem(2); // 图片
		TestSupport.settle();
		assertEquals(1, tab(tabs, 0).getAdapter().getCount());
		assertEquals(0, tab(tabs, 1).getAdapter().getCount()); // 文档
		ListView images = tab(tabs, 2);
		assertEquals(1, images.getAdapter().getCount());

		View row = images.getAdapter().getView(0, null, images);
		assertEquals("校园全景.jpg", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.preview).getVisibility()); // no dead 预览: a tap opens the file
		row.performClick();
		Intent view = shadowOf(activity).getNextStartedActivity();
		// The view intent's MIME type comes from the stored attachmentSuffix.
		assertEquals("image/jpeg", view.getType());
		assertTrue(row.performLongClick()); // consumed: the release doesn't open the file too
		confirm();
		assertFalse(file.exists());
		assertFalse(DownLoadList.getInstance().getDownloadRes().contains("4603"));
		// Deleting also drops the row from the images tab's adapter.
		assertEquals(0, images.getAdapter().getCount());
	}

	private static ListView tab(VpFragmentPagerAdapter tabs, int i) {
		// A tab's list is reached through the fragment the adapter returns, so that fragment's
		// view must already exist.
		return (ListView) tabs.getItem(i).getView().findViewById(R.id.list);
	}
}
