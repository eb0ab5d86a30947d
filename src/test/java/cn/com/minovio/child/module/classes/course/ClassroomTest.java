/*
 * Robolectric tests of the classroom-records screens for a logged-in teacher. Each test goes
 * through records(), which starts the list activity directly with course id 1 and waits for the
 * fixture's single record. It then drives one flow: adding a record with a cover and a video,
 * opening a record in the player, or deleting one. Results are checked both in the widgets and in
 * the fake server's store, through the helpers inherited from CourseTests, in the order act, wait,
 * assert.
 */
package cn.com.minovio.child.module.classes.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import cn.com.minovio.child.R;
import cn.com.minovio.child.TestSupport;
import cn.com.minovio.child.module.classes.course.classroom.CourseClassroomActivity;
import cn.com.minovio.child.module.classes.course.classroom.CourseClassroomAddActivity;
import cn.com.minovio.child.module.classes.course.classroom.CourseClassroomDetailActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

/** Classroom records (job R): a screen nothing opens, started by Android with the course id it reads. */
public class ClassroomTest extends CourseTests {

	/**
	 * Does not return until the row count equals n exactly, not merely reaches it, so the caller
	 * must pass the count the fixture holds.
	 */
	private static CourseClassroomActivity records(int n) {
		TestSupport.login(TestSupport.TEACHER);
		CourseClassroomActivity a = start(CourseClassroomActivity.class, new Intent().putExtra("courseId", 1L));
		rows(a.findViewById(R.id.course_classroom_list), n);
		return a;
	}

	/** Job R: the teacher adds a record with a cover and a video; the list then shows it. */
	@Test
	public void teacherAddsARecord() throws Exception {
		CourseClassroomActivity a = records(1);
		a.findViewById(R.id.add).performClick();
		CourseClassroomAddActivity add = follow(a, CourseClassroomAddActivity.class);
		((EditText) add.findViewById(R.id.course_add_title)).setText("识字课");
		// The cover file stays empty while the video gets three bytes, which is what the length
		// check on the stored video compares against later.
		File cover = File.createTempFile("cover", ".jpg");
		File video = File.createTempFile("lesson", ".mp4");
		Files.write(video.toPath(), new byte[] {7, 7, 7});
		add.findViewById(R.id.course_add_pic_add).performClick();
		// The picture pick is answered with result code 1 and a File under "file", the video pick
		// with -1 (RESULT_OK) and a file Uri as data; each answer goes to the request that the
		// click just before it started.
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, 1,
				new Intent().putExtra("file", cover));
		add.findViewById(R.id.course_add_video_add).performClick();
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, -1,
				new Intent().setData(Uri.fromFile(video)));
		add.findViewById(R.id.course_add_submit).performClick();
		TestSupport.waitFor(add::isFinishing);
		Map<String, Object> r = stored("/courseClassroom", "title", "识字课").get(0);
		// The new record must name the logged-in teacher, id 1000, as its creator.
		assertEquals(1000L, r.get("createTeacherId"));
		// The video is stored under a path ending in the new record's id, and its 3 bytes match
		// what was written above.
		assertEquals(3, TestSupport.server().store().file("1/course/1/classroom/" + r.get("id") + ".mp4").length);
		// The first screen reloads to two rows: the fixture record plus the new one.
		rows(a.findViewById(R.id.course_classroom_list), 2);
	}

	/** Job R: a record's cover opens the player on the record's video; the detail shows its title and teacher. */
	@Test
	public void teacherWatchesARecord() {
		CourseClassroomActivity a = records(1);
		// A row is built straight from the adapter; its teacher name is filled in later, hence the
		// wait.
		View row = adapter(a.findViewById(R.id.course_classroom_list)).getView(0, null, null);
		TestSupport.waitFor(() -> "王老师".equals(((TextView) row.findViewById(R.id.teacherName)).getText().toString()));
		row.findViewById(R.id.classroom_cover).performClick();
		CourseClassroomDetailActivity d = follow(a, CourseClassroomDetailActivity.class);
		TestSupport.waitFor(() -> "古诗朗读课".equals(((TextView) d.findViewById(R.id.title)).getText().toString()));
		String video = shadowOf((VideoView) d.findViewById(R.id.video_view)).getVideoURIString();
		assertNotNull(video);
		// 1300 is the fixture record's id; the URL also carries start=0.
		assertTrue(video, video.endsWith("/file/1/course/1/classroom/1300.mp4?start=0"));
		// Only the first ten characters, the date, are compared, so any time part is ignored.
		assertEquals("2023/11/23", ((TextView) d.findViewById(R.id.createTime)).getText().toString().substring(0, 10));
	}

	/** Job R: the teacher deletes a record with a long press. */
	@Test
	public void teacherDeletesARecord() {
		CourseClassroomActivity a = records(1);
		// The pull-to-refresh list adds header rows, so the first record is the child at index
		// getHeaderViewsCount(), and it exists only once the list has laid out more children than
		// headers.
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.course_classroom_list)).getRefreshableView();
		TestSupport.waitFor(() -> list.getChildCount() > list.getHeaderViewsCount());
		list.getChildAt(list.getHeaderViewsCount()).performLongClick();
		confirm();
		assertTrue(stored("/courseClassroom").isEmpty());
		rows(a.findViewById(R.id.course_classroom_list), 0); // no longer listed
	}
}
