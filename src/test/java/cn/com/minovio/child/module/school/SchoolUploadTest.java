/*
 * Drives the school resource upload screens against the test server. Each test logs in as the
 * teacher, opens the resource list and waits for its rows. Uploads are fed in the way the picker
 * screens would send them, by posting files or a VideoEntity on the EventBus under the screens'
 * tags. Results are checked in three places: the rows the lists show, the records the server store
 * kept under the resource path, and the SchoolUploadBean or UploadBean rows in the app database.
 * In those rows the tests read state 0 as a finished upload and state 1 as a failed one. Uploads
 * finish asynchronously, so every check after a click or post first waits through
 * TestSupport.waitFor or settle.
 */
package cn.com.minovio.child.module.school;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.TestSupport;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.chat.domain.VideoEntity;
import cn.com.minovio.child.component.CaptureImageActivity;
import cn.com.minovio.child.model.classes.classmate.upload.SchoolUploadBean;
import cn.com.minovio.child.model.classes.classmate.upload.UploadBean;
import cn.com.minovio.child.module.classes.course.resource.upload.UploadListActivity;
import cn.com.minovio.child.module.school.source.SchoolResDetailActivity;
import cn.com.minovio.child.module.school.source.upload.BatchUploadActivity;
import cn.com.minovio.child.module.school.source.upload.SchoolImageGridActivity;
import cn.com.minovio.child.module.school.source.upload.SchoolUploadDailogActivity;
import cn.com.minovio.child.module.school.source.upload.SchoolUploadListActivity;
import cn.com.minovio.child.module.school.source.upload.SchoolUploadListAdapter;
import cn.com.minovio.child.module.school.source.utils.ResSearchWords;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.simple.eventbus.EventBus;

/** Uploading to the school resources, the school upload queue, retrying a class-course upload. */
public class SchoolUploadTest extends SchoolTestBase {

	/**
	 * Store path that upload records are looked up under; the class-course test appends /classes
	 * to it.
	 */
	private static final String RESOURCE = "/child_spring/rest/resourceAttachment";

	@Before
	public void login() {
		// JUnit runs superclass @Before methods first, so this login happens after the base class
		// has reset the data and filters.
		TestSupport.login(TestSupport.TEACHER);
	}

	/**
	 * Creates the named file in the app cache dir, or overwrites it, with 20000 bytes, so each
	 * upload has a real local path and some content to send.
	 */
	private static File file(String name) throws IOException {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[20000]);
		}
		return f;
	}

	/**
	 * Returns only once the wrapped adapter has at least one row, so callers start from a loaded
	 * first page rather than an empty list.
	 */
	private static SchoolResDetailActivity schoolResources(Intent intent) {
		SchoolResDetailActivity school = start(SchoolResDetailActivity.class, intent);
		ListView list = list(school, R.id.list);
		TestSupport.waitFor(() -> rows(list).getCount() > 0);
		return school;
	}

	/**
	 * The top-level list gets only a title extra, with no URL or attachmentId, unlike the folder
	 * intent built in the first test.
	 */
	private static Intent topLevel() {
		Intent intent = new Intent();
		intent.putExtra("title", "校级资源");
		return intent;
	}

	/**
	 * The cast is unchecked; a record without an attachment yields null, and the callers' get
	 * would then throw a NullPointerException.
	 */
	private static Map<String, Object> attachment(Map<String, Object> resource) {
		@SuppressWarnings("unchecked")
		Map<String, Object> a = (Map<String, Object>) resource.get("attachment");
		return a;
	}

	@Test
	public void uploadPicturesAndAVideoIntoAFolder() throws IOException {
		SchoolResDetailActivity school = schoolResources(topLevel());
		// Robolectric records started activities but does not launch them, so each screen the
		// click asks for is read from the intent and started by hand.
		school.findViewById(R.id.resourse_upload_img).performClick();
		Intent dialog = shadowOf(school).getNextStartedActivity();
		assertEquals(SchoolUploadDailogActivity.class.getName(), dialog.getComponent().getClassName());
		SchoolUploadDailogActivity choose = start(SchoolUploadDailogActivity.class, dialog);
		choose.findViewById(R.id.upload_img).performClick();
		Intent picker = shadowOf(choose).getNextStartedActivity();
		assertEquals(CaptureImageActivity.class.getName(), picker.getComponent().getClassName());
		assertEquals("school_upload_img", picker.getStringExtra("module"));
		// The picture option asks CaptureImageActivity for school uploads, passing 5 as num.
		assertEquals(5, picker.getIntExtra("num", 0));
		choose.findViewById(R.id.upload_video).performClick();
		Intent videos = shadowOf(choose).getNextStartedActivity();
		assertEquals(SchoolImageGridActivity.class.getName(), videos.getComponent().getClassName());
		assertEquals(1, videos.getIntExtra("type", 0));
		// The upload list option passes the same type 1 that the queue test below uses when it
		// opens SchoolUploadListActivity.
		choose.findViewById(R.id.upload_list).performClick();
		assertEquals(1, shadowOf(choose).getNextStartedActivity().getIntExtra("type", 0));

		// the picker hands its pictures over on the bus
		EventBus.getDefault().post(Arrays.asList(file("photo.jpg")), CaptureImageActivity.TAG_UPLOAD_SCHOOL);
		ListView list = list(school, R.id.list);
		// The wait is for an exact count rather than any change, so the checks below never read a
		// half-updated list.
		TestSupport.waitFor(() -> rows(list).getCount() == 3);
		TestSupport.settle(); // the row the folder had now shows the picture below the new one
		// getChildAt only counts laid-out child views, which is why settle has to run before this
		// row is read.
		assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.tv_folder_name).getVisibility());
		// Several fields are matched at once; createUserId 1000 ties the record to the logged-in
		// teacher.
		Map<String, Object> photo = TestSupport.server().store().first(RESOURCE, "type", "school", "from", "王老师", "createUserId", 1000);
		assertEquals("photo.jpg", attachment(photo).get("attachmentName"));
		assertEquals("image", attachment(photo).get("attachmentContentType"));
		// The newest SchoolUploadBean, taken by descending id, must be in state 0.
		assertEquals(0, ChildApplication.DB.findAll(SchoolUploadBean.class, "id desc").get(0).getState());

		// a video uploaded inside the folder 教学计划 (the top level still open behind it)
		Intent folder = topLevel();
		// A folder is opened by giving the screen its own list URL plus the parent attachmentId;
		// the id must match in both the query and the extra.
		folder.putExtra("URL", TestSupport.server().url()
				+ "/child_spring/rest/resourceAttachment/getByParentAttachmentId?type=school&attachmentId=4601&schoolId=1");
		folder.putExtra("attachmentId", "4601");
		SchoolResDetailActivity inside = schoolResources(folder);
		inside.findViewById(R.id.resourse_upload_img).performClick();
		VideoEntity video = new VideoEntity();
		video.title = "clip.mp4";
		video.filePath = file("clip.mp4").getPath();
		// Only title and filePath are filled on the VideoEntity before it is posted under
		// TAG_VIDEO.
		EventBus.getDefault().post(video, SchoolImageGridActivity.TAG_VIDEO);
		ListView files = list(inside, R.id.list);
		TestSupport.waitFor(() -> rows(files).getCount() == 2);
		// Matching on parentAttachmentId shows the video was filed under the folder and not at the
		// top level.
		Map<String, Object> clip = TestSupport.server().store().first(RESOURCE, "parentAttachmentId", "4601", "createUserId", 1000);
		assertEquals("video", attachment(clip).get("attachmentContentType"));
		// Both the folder screen and the top-level screen are open and subscribed, so counting
		// rows by file name checks that only one of them handled the post.
		assertEquals(1, ChildApplication.DB.findAllByWhere(SchoolUploadBean.class, "fileName = 'clip.mp4'").size()); // sent once
	}

	/**
	 * Seeds the school queue with one failed entry: state 1, type 0, and the file name reused as
	 * uuid_school. The local file exists, so a retry has something to send.
	 */
	private static SchoolUploadBean failed(String name) throws IOException {
		SchoolUploadBean bean = new SchoolUploadBean();
		bean.setFileName(name);
		bean.setLocalUrl(file(name).getPath());
		bean.setType(0);
		bean.setUuid_school(name);
		bean.setTime("2024-05-01");
		bean.setState(1);
		ChildApplication.DB.save(bean);
		return bean;
	}

	@Test
	public void queueRetriesShowsProgressStartsAllAndClears() throws IOException {
		failed("a.jpg");
		// b.jpg is saved second yet shows as row 0, because the queue lists the newest entries
		// first.
		failed("b.jpg");
		SchoolResDetailActivity school = schoolResources(topLevel());
		Intent intent = new Intent();
		intent.putExtra("type", 1);
		SchoolUploadListActivity queue = start(SchoolUploadListActivity.class, intent);
		ListView rows = (ListView) queue.findViewById(R.id.listview);
		SchoolUploadListAdapter<?> adapter = (SchoolUploadListAdapter<?>) rows.getAdapter();
		assertEquals(2, adapter.getCount());
		// A null convertView makes getView build a fresh row from current data, which is why it is
		// called again after the retry.
		View row = adapter.getView(0, null, rows);
		assertEquals("b.jpg", ((TextView) row.findViewById(R.id.file_name)).getText().toString());
		assertEquals("上传失败", ((TextView) row.findViewById(R.id.percent)).getText().toString());

		row.findViewById(R.id.play_upload).performClick(); // retry b.jpg
		ListView resources = list(school, R.id.list);
		// Waiting on the other screen's list guarantees the upload has finished before the
		// adapter's handler is inspected.
		TestSupport.waitFor(() -> rows(resources).getCount() == 3); // the resource list hears of the success
		// The adapter's upload handler keeps the last progress and uuid; 100 and b.jpg show that
		// the retried entry completed.
		assertEquals(100, adapter.getUthandler().getPercent());
		assertEquals("b.jpg", adapter.getUthandler().getUuid());
		row = adapter.getView(0, null, rows);
		assertEquals("已完成100%", ((TextView) row.findViewById(R.id.percent)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.play_upload).getVisibility()); // nothing more to upload
		// The retried record is stored with open set to 1, the same field the batch check below
		// counts.
		assertEquals("1", TestSupport.server().store().first(RESOURCE, "open", "1").get("open"));

		// back later: the queue shows what is left; 全部开始 sends the failed ones, 清空列表 empties it
		destroyStarted();
		queue = start(SchoolUploadListActivity.class, intent);
		// The submit button only opens BatchUploadActivity; its upload_video button is what sends
		// the failed entries.
		queue.findViewById(R.id.submit).performClick();
		Intent batch = shadowOf(queue).getNextStartedActivity();
		assertEquals(BatchUploadActivity.class.getName(), batch.getComponent().getClassName());
		start(BatchUploadActivity.class, batch).findViewById(R.id.upload_video).performClick();
		// The two open records are b.jpg from the earlier retry and a.jpg from the batch.
		TestSupport.waitFor(() -> TestSupport.server().store().where(RESOURCE, "open", "1").size() == 2);
		TestSupport.waitFor(() -> ChildApplication.DB.findAllByWhere(SchoolUploadBean.class, "state = 1").isEmpty());
		// A second BatchUploadActivity is built from the same intent; its upload_list button
		// empties the queue.
		start(BatchUploadActivity.class, batch).findViewById(R.id.upload_list).performClick();
		assertEquals(0, ChildApplication.DB.findAll(SchoolUploadBean.class, "id desc").size());
		// The queue screen opened before the batch is checked as well, so clearing has to reach an
		// open list and not only the database.
		assertEquals(0, ((ListView) queue.findViewById(R.id.listview)).getAdapter().getCount());
	}

	@Test
	public void aRefusedUploadIsMarkedFailed() throws IOException {
		SchoolResDetailActivity school = schoolResources(topLevel());
		school.findViewById(R.id.resourse_upload_img).performClick();
		// With a session id the server does not know, the upload request is refused, and the
		// newest bean is expected to move to state 1.
		Session.getInstance().setId("expired"); // the server no longer knows the session
		EventBus.getDefault().post(Arrays.asList(file("late.jpg")), CaptureImageActivity.TAG_UPLOAD_SCHOOL);
		TestSupport.waitFor(() -> ChildApplication.DB.findAll(SchoolUploadBean.class, "id desc").get(0).getState() == 1);
		SchoolUploadListActivity queue = start(SchoolUploadListActivity.class, null);
		ListView rows = (ListView) queue.findViewById(R.id.listview);
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("late.jpg", ((TextView) row.findViewById(R.id.file_name)).getText().toString());
		assertEquals("上传失败", ((TextView) row.findViewById(R.id.percent)).getText().toString());
		// The list keeps the two rows it had before the upload, so a refused upload adds nothing.
		assertEquals(2, rows(list(school, R.id.list)).getCount());
	}

	@Test
	public void classCourseUploadRetries() throws IOException {
		// The base's @Before destroys this singleton, so the course id has to be set here, after
		// the reset; the stored class resource must carry it.
		ResSearchWords.getInstance().setCourseId("4401");
		ChildApplication.DB.deleteAll(UploadBean.class); // the class upload queue other tests left in the app's database
		UploadBean bean = new UploadBean();
		bean.setFileName("c.jpg");
		bean.setLocalUrl(file("c.jpg").getPath());
		bean.setType(0);
		bean.setUuid("c.jpg");
		bean.setTime("2024-05-01");
		// Seeded as a failed entry, with uuid equal to the file name.
		bean.setState(1);
		ChildApplication.DB.save(bean);
		UploadListActivity queue = start(UploadListActivity.class, null);
		ListView rows = (ListView) queue.findViewById(R.id.listview);
		// Clicking play_upload on the only row retries it.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.play_upload).performClick();
		// Either result can arrive first, so the wait needs both the bean back in state 0 and the
		// class resource stored.
		TestSupport.waitFor(() -> ChildApplication.DB.findAll(UploadBean.class, "id desc").get(0).getState() == 0
				&& TestSupport.server().store().first(RESOURCE + "/classes", "courseId", "4401") != null);
		assertEquals("已完成100%", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.percent)).getText().toString());
		Map<String, Object> resource = TestSupport.server().store().first(RESOURCE + "/classes", "courseId", "4401");
		assertEquals("10", resource.get("classesId"));
		// The resource points to a separate attachment record through attachmentId; following that
		// link checks the file name arrived there.
		Map<String, Object> upload = TestSupport.server().store().first("/child_spring/rest/attachment",
				"attachmentId", resource.get("attachmentId"));
		assertEquals("c.jpg", upload.get("attachmentName"));
	}
}
