/*
 * Robolectric tests of the shared photo screens: album selection, the preview that removes photos
 * before posting, and the full-screen viewer. Intents are built by hand or taken from the screens
 * that start them. Each screen's answer is read back through its shadow's result code and result
 * intent, and where a caller exists it is fed to the caller, whose state is then checked.
 */
package cn.com.minovio.child.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import cn.com.minovio.child.AppTestRunner;
import cn.com.minovio.child.MainActivity;
import cn.com.minovio.child.R;
import cn.com.minovio.child.TestSupport;
import cn.com.minovio.child.module.DeleteImageActivity;
import cn.com.minovio.child.module.ImageActivity;
import cn.com.minovio.child.module.ImageAdapter;
import cn.com.minovio.child.module.SelectImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The shared photo screens: picking from the album, previewing and removing before posting, the viewer. */
@RunWith(AppTestRunner.class)
public class ImagesTest extends UserScreens {

	@Test
	public void albumSelectionKeepsTheLimitAndReportsTheChoice() throws Exception {
		List<File> files = Arrays.asList(photo("one"), photo("two"), photo("three"));
		ArrayList<String> urls = new ArrayList<>();
		for (File f : files) {
			urls.add(Uri.fromFile(f).toString());
		}
		// the extras CaptureImageAdapter sends
		Intent intent = new Intent().putExtra("urlList", urls).putExtra("fileList", new ArrayList<>(files)).putExtra("index", 1)
				.putExtra("selectedSet", new HashSet<>(Arrays.asList(0))).putExtra("isOriginalPic", false)
				.putExtra("isShowOriginal", true).putExtra("num", 2);
		// Index 1 opens on the second photo, with photo 0 already chosen and a limit of two, hence
		// the title's 2 of 3.
		SelectImageActivity select = start(SelectImageActivity.class, intent);
		assertEquals("相册(2/3)", text(select, R.id.head_title));
		// Selecting the shown photo brings the choice to two, which is the limit.
		select.findViewById(R.id.img).performClick();
		assertEquals("2", text(select, R.id.selected_num_tv));
		((ViewPager) select.findViewById(R.id.image)).setCurrentItem(2);
		assertEquals("相册(3/3)", text(select, R.id.head_title));
		// On the third photo, another selection would go past the limit of two, so it is refused
		// with a toast.
		select.findViewById(R.id.img).performClick();
		assertEquals("已超过可选图片数量", ShadowToast.getTextOfLatestToast());
		// Tapping the original toggle turns it on, and the label changes to its original-picture
		// form.
		select.findViewById(R.id.original_ll).performClick();
		assertTrue(text(select, R.id.original_tv).startsWith("原图("));

		select.findViewById(R.id.done_tv).performClick();
		// Done returns the changed-selection code with the set {0, 1}, the original flag on and
		// isBackClicked false; each default given below is the opposite of the expected value, so
		// each check means something.
		assertEquals(SelectImageActivity.RESULT_CODE_SELECT_CHANGED, shadowOf(select).getResultCode());
		Intent result = shadowOf(select).getResultIntent();
		assertEquals(new HashSet<>(Arrays.asList(0, 1)), (Set<?>) result.getSerializableExtra("newSelectedSet"));
		assertTrue(result.getBooleanExtra("isOriginalPic", false));
		assertEquals(false, result.getBooleanExtra("isBackClicked", true));
	}

	@Test
	public void previewRemovesAPhotoBeforePosting() throws Exception {
		TestSupport.login(TestSupport.PARENT);
		FeedbackActivity feedback = start(FeedbackActivity.class, new Intent());
		GridView grid = feedback.findViewById(R.id.pic_grid);
		File first = photo("first");
		File second = photo("second");
		// Three photos picked at once give four cells: the three photos and the add tile.
		shadowOf(feedback).receiveResult(started(feedback, row(grid.getAdapter(), 0).findViewById(R.id.image)), 1, picked(first, second, photo("third")));
		assertEquals(4, grid.getAdapter().getCount());

		// Tapping the second photo opens the preview on it, showing 2 of 3.
		Intent preview = started(feedback, row(grid.getAdapter(), 1).findViewById(R.id.image));
		DeleteImageActivity delete = start(DeleteImageActivity.class, preview);
		assertEquals("预览(2/3)", text(delete, R.id.head_title));
		delete.findViewById(R.id.img).performClick(); // the 3rd shows in its place, and goes next
		assertEquals("预览(2/2)", text(delete, R.id.head_title));
		// Removing again leaves only the first photo, 1 of 1.
		delete.findViewById(R.id.img).performClick();
		assertEquals("预览(1/1)", text(delete, R.id.head_title));
		delete.findViewById(R.id.done_tv).performClick();
		assertEquals(DeleteImageActivity.RESULT_CODE_DELETE_CHANGED, shadowOf(delete).getResultCode());
		// Passing the preview's answer back to the feedback screen removes the two photos there,
		// leaving the first photo and the add tile.
		shadowOf(feedback).receiveResult(preview, shadowOf(delete).getResultCode(), shadowOf(delete).getResultIntent());
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(first, grid.getAdapter().getItem(0));
	}

	@Test
	public void serverImagesOpenInTheViewer() throws Exception {
		MainActivity main = main(TestSupport.PARENT);
		ImageAdapter grid = new ImageAdapter(main, R.layout.weibo_pic_list);
		// These are three server images of one weibo item, and the last argument comes back as the
		// query of each URL.
		grid.setSchoolImage("weibo", 5101, 3, 1700000000000L);
		// Tapping image 1 opens the viewer in a new task with all three URLs.
		Intent open = started(main, row(grid, 1).findViewById(R.id.image));
		assertEquals(ImageActivity.class.getName(), open.getComponent().getClassName());
		assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		@SuppressWarnings("unchecked")
		List<String> urls = (List<String>) open.getSerializableExtra("urlList");
		// The second URL carries index 1 in its path and the timestamp passed above as its query.
		assertTrue(urls.get(1).endsWith("/file/1/weibo/202311/5101/1.jpg?1700000000000"));

		ImageActivity viewer = start(ImageActivity.class, open);
		ViewPager pager = viewer.findViewById(R.id.pager);
		// The viewer opens on the tapped image, so the title reads 2 of 3 and then follows the
		// pager.
		assertEquals(1, pager.getCurrentItem());
		assertEquals("图片(2/3)", text(viewer, R.id.head_title));
		pager.setCurrentItem(2);
		assertEquals("图片(3/3)", text(viewer, R.id.head_title));
		// Tapping a page closes the viewer.
		pager.getChildAt(pager.getChildCount() - 1).performClick();
		assertTrue(viewer.isFinishing());
	}
}
