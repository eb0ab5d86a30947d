package cn.com.minovio.child.module.education;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import cn.com.minovio.child.LoginActivity;
import cn.com.minovio.child.R;
import cn.com.minovio.child.TestSupport;
import cn.com.minovio.child.module.education.homepage.menu.NewHomeItemActivity;
import cn.com.minovio.child.module.education.notice.EducationNoticeDetailActivity;
import cn.com.minovio.child.module.education.notice.NoticeActivity;
import cn.com.minovio.child.module.education.question.QuestionAddActivity;
import cn.com.minovio.child.module.education.question.QuestionDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** The bureau's notices, and questions with their answers. */
public class EducationQuestionTest extends Edu {

	/** The notice screen lists the notices of the current region; a row opens that notice. */
	@Test
	public void noticesOfTheRegion() {
		NoticeActivity notices = Edu.start(NoticeActivity.class, Edu.intent("title", "通知公告"));
		assertEquals("通知公告", Edu.text(notices, R.id.head_title));
		// Region 510132 has one notice, at row 0.
		Intent open = Edu.open(notices, notices.findViewById(R.id.edu_list), 1, 0, EducationNoticeDetailActivity.class);
		assertEquals(5301L, open.getLongExtra("id", 0));
	}

	/** The notice detail shows its title and author; a removed notice says so and closes. */
	@Test
	public void noticeDetail() {
		EducationNoticeDetailActivity notice = Edu.start(EducationNoticeDetailActivity.class,
				Edu.intent("id", 5301L, "module", "notice_education"));
		TestSupport.waitFor(() -> Edu.text(notice, R.id.title).equals("关于做好寒假安全工作的通知"));
		assertEquals("新津教育局", Edu.text(notice, R.id.name));

		// There is no module extra, and the id is unknown; the screen toasts and closes.
		EducationNoticeDetailActivity removed = Edu.start(EducationNoticeDetailActivity.class, Edu.intent("id", 9999L));
		TestSupport.waitFor(removed::isFinishing);
		assertEquals("内容获取失败(消息是否已被删除？)", ShadowToast.getTextOfLatestToast());
	}

	/** Logged in, the question page splits my questions from the others'; a row opens the question. */
	@Test
	public void questionsSplitIntoMineAndOthers() {
		TestSupport.login(TestSupport.PARENT);
		NewHomeItemActivity page = Edu.page("问答", 4);
		// Logged in, the two questions split: one in the others' list, one in the self list.
		Edu.rows(page.findViewById(R.id.open_list), 1);
		Intent open = Edu.open(page, page.findViewById(R.id.self_list), 1, 0, QuestionDetailActivity.class);
		assertEquals(5401L, open.getLongExtra("id", 0));
	}

	/** Rule: without a login every question is among the others' and the "mine" block is hidden. */
	@Test
	public void anonymousSeesEveryQuestionAsOthers() {
		NewHomeItemActivity page = Edu.page("问答", 4);
		// Logged out, both questions appear among the others'.
		Edu.rows(page.findViewById(R.id.open_list), 2);
		assertEquals(View.GONE, page.findViewById(R.id.my_question).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.self_list).getVisibility());
	}

	/** Asking needs a login; logged in, the add screen posts the question with its asker and bureau, and my questions list it. */
	@Test
	public void askAQuestion() {
		NewHomeItemActivity anonymous = Edu.page("问答", 4);
		// Logged out, "add" leads to the login screen, not to the form.
		anonymous.findViewById(R.id.tv_add).performClick();
		Intent login = shadowOf(anonymous).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

		TestSupport.login(TestSupport.PARENT);
		// Result code 0 (RESULT_CANCELED); the page still reloads and shows the logged-in user's
		// questions.
		shadowOf(anonymous).receiveResult(login, 0, null); // back from the login: my questions are shown
		Edu.rows(anonymous.findViewById(R.id.self_list), 1);
		assertEquals(View.VISIBLE, anonymous.findViewById(R.id.self_list).getVisibility());
		// A new page for the add flow, started while logged in.
		NewHomeItemActivity page = Edu.page("问答", 4);
		page.findViewById(R.id.tv_add).performClick();
		Intent add = shadowOf(page).getNextStartedActivity();
		assertEquals(QuestionAddActivity.class.getName(), add.getComponent().getClassName());
		QuestionAddActivity form = Edu.start(QuestionAddActivity.class, add);
		((EditText) form.findViewById(R.id.broadcast_add_title)).setText("入学要体检吗？");
		((EditText) form.findViewById(R.id.broadcast_add_description)).setText("一年级");
		form.findViewById(R.id.submit).performClick();
		TestSupport.waitFor(form::isFinishing);
		// Result 4 is what the page takes as "question added"; it is fed back further down.
		assertEquals(4, shadowOf(form).getResultCode());
		// Two questions already exist, so the new one is the third record.
		Map<String, Object> asked = Edu.records(Edu.EDU + "/question").get(2);
		assertEquals("入学要体检吗？", asked.get("title"));
		// "2000" is the user id of TestSupport.PARENT.
		assertEquals("2000", asked.get("userId"));
		assertEquals("张爸爸", asked.get("userName"));
		assertEquals("47", asked.get("educationId"));
		shadowOf(page).receiveResult(add, 4, null);
		// After result 4 the self list reloads: the earlier question plus the new one.
		Edu.rows(page.findViewById(R.id.self_list), 2);
	}

	/** The question detail shows the question and its answers; a removed question says so and closes. */
	@Test
	public void questionDetailWithAnswers() {
		QuestionDetailActivity detail = Edu.start(QuestionDetailActivity.class, Edu.intent("id", 5401L));
		TestSupport.waitFor(() -> Edu.text(detail, R.id.question_detail_title).equals("一年级什么时候报名？"));
		assertEquals("张爸爸", Edu.text(detail, R.id.question_detail_name));
		assertEquals(1, Edu.adapter(detail.findViewById(R.id.question_detail_comments)).getCount());

		QuestionDetailActivity removed = Edu.start(QuestionDetailActivity.class, Edu.intent("id", 9999L));
		TestSupport.waitFor(removed::isFinishing);
	}

	/** "我来回答" opens the answer box; sending it posts the answer, which the question then lists. */
	@Test
	public void answerAQuestion() {
		// Question 5402 starts without answers, so one record and one row are expected.
		QuestionDetailActivity detail = Edu.start(QuestionDetailActivity.class, Edu.intent("id", 5402L));
		TestSupport.waitFor(() -> Edu.text(detail, R.id.question_detail_title).equals("学校有课后服务吗？"));
		detail.findViewById(R.id.comment).performClick();
		PopupWindow box = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(box.isShowing());
		((EditText) box.getContentView().findViewById(R.id.description)).setText("有，放学后到五点半。");
		box.getContentView().findViewById(R.id.submit).performClick();
		// Answers are stored under the question's id.
		List<Map<String, Object>> answers = Edu.records(Edu.EDU + "/answer/5402");
		TestSupport.waitFor(() -> answers.size() == 1);
		assertEquals("有，放学后到五点半。", answers.get(0).get("description"));
		TestSupport.waitFor(() -> Edu.count(Edu.adapter(detail.findViewById(R.id.question_detail_comments))) == 1);
	}
}
