package cn.com.minovio.child.module.classes.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.TestSupport;
import cn.com.minovio.child.chat.domain.VideoEntity;
import cn.com.minovio.child.model.classes.classmate.upload.UploadBean;
import cn.com.minovio.child.module.classes.course.resource.ClassCourseResDetailActivity;
import cn.com.minovio.child.module.classes.course.resource.ClassDownLoadedActivity;
import cn.com.minovio.child.module.classes.course.resource.upload.BatchUploadActivity;
import cn.com.minovio.child.module.classes.course.resource.upload.UploadDailogActivity;
import cn.com.minovio.child.module.classes.course.resource.upload.UploadListActivity;
import cn.com.minovio.child.module.school.source.utils.DownLoadList;
import cn.com.minovio.child.module.school.source.utils.ResSearchWords;

import org.junit.Before;
import org.junit.Test;
import org.simple.eventbus.EventBus;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** Class course resources: jobs N to Q. */
public class CourseResourceTest extends CourseTests {

	/** Where the picture resource is downloaded to. */
	private static File downloaded() {
		// The file is named by the resource's title under external storage's child/1/download.
		return new File(Environment.getExternalStorageDirectory(), "child/1/download/静夜思.jpg");
	}

	@Before
	public void setUp() {
		// These singletons outlive a test. Without the reset, search words and downloads from one
		// test would leak into the next.
		ResSearchWords.getInstance().destroy();
		DownLoadList.getInstance().destroy();
		ChildApplication.DB.deleteAll(UploadBean.class); // the upload queue other tests left in the app's database
		TestSupport.login(TestSupport.TEACHER);
	}

	/** The resources of course 语文 as the course dialog opens them, once n rows show. */
	private static ClassCourseResDetailActivity resources(int n) {
		ClassCourseResDetailActivity a = start(ClassCourseResDetailActivity.class,
				new Intent().putExtra("courseId", 1L).putExtra("courseName", "语文"));
		rows(a.findViewById(R.id.list), n);
		return a;
	}

	/** Taps the picture resource (row 1, the older) and waits until its download is counted and the app has the answer. */
	private static void download(ClassCourseResDetailActivity a) {
		// Put on the server before the tap so the download has content. Its 4 bytes are what the
		// length check asserts.
		TestSupport.server().store().putFile("attachment/1200.jpg", new byte[] {1, 2, 3, 4});
		adapter(a.findViewById(R.id.list)).getView(1, null, null).performClick();
		// Resource 1100's download count goes from 0 to 1 on the server once the tap is handled.
		TestSupport.waitFor(() -> "1".equals(String.valueOf(stored("/resourceAttachment/classes", "id", 1100)
				.get(0).get("downloadCount"))));
		TestSupport.finishRequests(); // the answer to the count is where the app records the download
	}

	/** Job N: the class's resources of the course, narrowed by grade; a tap downloads one. */
	@Test
	public void teacherFiltersAndDownloadsAResource() throws Exception {
		ClassCourseResDetailActivity a = resources(2);
		a.findViewById(R.id.lin_grade).performClick();
		ListView grades = (ListView) a.findViewById(R.id.lv_search);
		grades.getAdapter().getView(2, null, grades).performClick(); // grade 2
		rows(a.findViewById(R.id.list), 1);
		// Picking a grade closes the search panel.
		assertEquals(View.GONE, a.findViewById(R.id.lin_search).getVisibility());
		grades.getAdapter().getView(0, null, grades).performClick(); // all grades
		BaseAdapter both = rows(a.findViewById(R.id.list), 2);
		// The test does not rely on row order. It finds the video's row by its .mp4 name.
		int video = ((JSONullableObject) both.getItem(0)).getObject("attachment").getString("attachmentName").endsWith(".mp4") ? 0 : 1;
		View reused = both.getView(1 - video, null, null); // the video takes the picture's row: it can be previewed
		// Passing the picture's row as convertView checks that a reused row gets 预览 shown again
		// for a video.
		assertEquals(View.VISIBLE, both.getView(video, reused, null).findViewById(R.id.preview).getVisibility());
		download(a);
		assertEquals(4, Files.readAllBytes(downloaded().toPath()).length);
	}

	/** The page i of the downloaded screen, once it lists n rows. */
	private static ListView page(ClassDownLoadedActivity d, int i, int n) {
		ViewPager pager = (ViewPager) d.findViewById(R.id.vp);
		// The page is selected and settled first, so its fragment's view exists before it is
		// looked up.
		pager.setCurrentItem(i);
		TestSupport.settle();
		ListView list = (ListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView().findViewById(R.id.list);
		rows(list, n);
		return list;
	}

	/** Job O: the downloaded resources by content type; one opens in a viewer and is deleted on a long press. */
	@Test
	public void teacherOpensAndDeletesADownload() {
		ClassCourseResDetailActivity a = resources(2);
		download(a);
		a.findViewById(R.id.resourse_download_img).performClick();
		ClassDownLoadedActivity d = follow(a, ClassDownLoadedActivity.class);
		// The video tab stays empty, since only the picture was downloaded.
		page(d, 3, 0); // 视频
		// Page 0 lists every downloaded type, so it holds the picture.
		ListView all = page(d, 0, 1);
		View row = all.getChildAt(0);
		// The picture row shows no 预览, so the test opens the file by tapping the row.
		assertEquals(View.GONE, row.findViewById(R.id.preview).getVisibility()); // no dead 预览: a tap opens the file
		row.performClick();
		Intent view = next(d);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getData().getPath().endsWith("静夜思.jpg"));
		// The long press asks first. Confirming removes both the file on storage and the row.
		row.performLongClick();
		confirm();
		assertFalse(downloaded().exists());
		assertEquals(0, all.getAdapter().getCount());
	}

	/** Job P: the teacher uploads pictures (and a video) from the upload dialog; each becomes a class resource. */
	@Test
	public void teacherUploadsResources() throws Exception {
		ClassCourseResDetailActivity a = resources(2);
		a.findViewById(R.id.resourse_upload_img).performClick();
		UploadDailogActivity dialog = follow(a, UploadDailogActivity.class);
		dialog.findViewById(R.id.upload_img).performClick();
		// The "module" extra names the picker's event tag, which the post below imitates.
		assertEquals("upload_img", next(dialog).getStringExtra("module"));
		File picture = File.createTempFile("lesson", ".jpg");
		Files.write(picture.toPath(), new byte[] {9, 9});
		// what the picture picker posts for the module "upload_img"
		EventBus.getDefault().post(Arrays.asList(picture), "cn.com.minovio.child.component.CaptureImageActivity_upload");
		// 2 seed resources plus the uploaded picture.
		rows(a.findViewById(R.id.list), 3);

		VideoEntity video = new VideoEntity();
		video.title = "lesson.mp4";
		video.filePath = File.createTempFile("lesson", ".mp4").getPath();
		EventBus.getDefault().post(video, "cn.com.minovio.child.chat_video"); // what the video picker posts
		// The video adds a fourth row.
		rows(a.findViewById(R.id.list), 4);
		// The picture was uploaded first, so its attachment is stored first.
		assertEquals(Arrays.asList("image", "video"), Arrays.asList(stored("/attachment").get(0).get("attachmentContentType"),
				stored("/attachment").get(1).get("attachmentContentType")));
		// Each upload also leaves an entry in the local queue.
		List<UploadBean> queue = ChildApplication.DB.findAll(UploadBean.class, "id desc");
		assertEquals(2, queue.size());
		for (UploadBean done : queue) {
			assertEquals(0, done.getState()); // done
		}
	}

	/** Job Q: the upload queue; a failed upload is started again from its row, then the queue is cleared. */
	@Test
	public void teacherRetriesAndClearsTheQueue() throws Exception {
		ClassCourseResDetailActivity a = resources(2);
		File picture = File.createTempFile("retry", ".jpg");
		// A queue entry as a failed upload leaves it: state 1, against 0 for a finished one.
		UploadBean failed = new UploadBean();
		failed.setFileName(picture.getName());
		failed.setLocalUrl(picture.getPath());
		failed.setUuid("u-1");
		failed.setType(0);
		failed.setState(1);
		ChildApplication.DB.save(failed);
		a.findViewById(R.id.resourse_upload_img).performClick();
		UploadDailogActivity dialog = follow(a, UploadDailogActivity.class);
		dialog.findViewById(R.id.upload_list).performClick();
		UploadListActivity queue = follow(dialog, UploadListActivity.class);
		ListView list = (ListView) queue.findViewById(R.id.listview);
		assertEquals(1, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).findViewById(R.id.play_upload).performClick();
		// The lookup uses null until the retried file's attachment is stored. After that it needs
		// one class resource linked to it.
		TestSupport.waitFor(() -> stored("/resourceAttachment/classes", "attachmentId", stored("/attachment").isEmpty() ? null
				: stored("/attachment").get(0).get("attachmentId")).size() == 1);
		// The retried entry stays in the queue but is marked done.
		TestSupport.waitFor(() -> ChildApplication.DB.findAll(UploadBean.class, "id desc").get(0).getState() == 0);

		queue.findViewById(R.id.submit).performClick();
		BatchUploadActivity batch = follow(queue, BatchUploadActivity.class);
		batch.findViewById(R.id.upload_list).performClick(); // 清空列表
		// Clearing empties both the database queue and the list on the queue screen behind.
		TestSupport.settle();
		assertTrue(ChildApplication.DB.findAll(UploadBean.class, "id desc").isEmpty());
		assertEquals(0, list.getAdapter().getCount());
	}
}
