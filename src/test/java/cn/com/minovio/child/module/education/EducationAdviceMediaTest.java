/*
 * Drives the consultation, opinion, media-account and web-page screens under Robolectric against
 * the seeded test server that Edu's @Before resets before each test. Each test starts a screen
 * with Edu.start and a hand-built intent, waits for the asynchronous load through
 * TestSupport.waitFor or Edu.rows, then clicks a view. It then checks the next started activity's
 * intent, the screen's own text, or the records the server store has received.
 */
package cn.com.minovio.child.module.education;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;

import cn.com.minovio.child.R;
import cn.com.minovio.child.TestSupport;
import cn.com.minovio.child.module.education.advice.AdviceDetailActivity;
import cn.com.minovio.child.module.education.advice.AdviceRequstActivity;
import cn.com.minovio.child.module.education.homepage.menu.NewHomeItemActivity;
import cn.com.minovio.child.module.education.media.MediaDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/** Public consultations and opinions, the bureau's media accounts, an external page. */
public class EducationAdviceMediaTest extends Edu {

	/** The consultation page (tag 13) lists the bureau's consultations; a row opens one. */
	@Test
	public void consultationsList() {
		// Edu.page wraps the title and tag 13 into a one-child childenList, so the module page
		// shows that module alone.
		NewHomeItemActivity page = Edu.page("建议课", 13);
		// Waits for two rows, then clicks the second (index 1); the consultation behind it has id
		// 5701, passed on as a long extra.
		Intent open = Edu.open(page, page.findViewById(R.id.list), 2, 1, AdviceDetailActivity.class);
		assertEquals(5701L, open.getLongExtra("id", 0));
	}

	/** An open consultation offers "提意见" (with its id and the user's name); an expired one does not. */
	@Test
	public void consultationDetail() {
		TestSupport.login(TestSupport.PARENT);
		// The detail is given "id" as a Long, so Edu.intent takes its Long branch here; the
		// opinion form later receives string extras instead.
		AdviceDetailActivity open = Edu.start(AdviceDetailActivity.class, Edu.intent("id", 5701L));
		TestSupport.waitFor(() -> Edu.text(open, R.id.title).equals("课后服务方案征求意见"));
		assertEquals("提意见", Edu.text(open, R.id.add));
		open.findViewById(R.id.add).performClick();
		Intent opinion = shadowOf(open).getNextStartedActivity();
		assertEquals(AdviceRequstActivity.class.getName(), opinion.getComponent().getClassName());
		// The form gets the id as the string "5701", not the long the detail was opened with, plus
		// the logged-in parent's name.
		assertEquals("5701", opinion.getStringExtra("id"));
		assertEquals("张爸爸", opinion.getStringExtra("name"));

		// 5702 is the expired consultation: its button reads "已过期" and clicking it starts nothing.
		AdviceDetailActivity closed = Edu.start(AdviceDetailActivity.class, Edu.intent("id", 5702L));
		TestSupport.waitFor(() -> Edu.text(closed, R.id.add).equals("已过期"));
		closed.findViewById(R.id.add).performClick();
		assertNull(shadowOf(closed).getNextStartedActivity());

		// No seeded consultation has id 9999, and the screen is expected to finish itself.
		AdviceDetailActivity removed = Edu.start(AdviceDetailActivity.class, Edu.intent("id", 9999L));
		TestSupport.waitFor(removed::isFinishing);
	}

	/** The opinion is posted only with the right captcha, with the consultation id, mobile and bureau. */
	@Test
	public void giveAnOpinion() {
		// No login here; the name and id reach the posted record only through these extras.
		AdviceRequstActivity form = Edu.start(AdviceRequstActivity.class, Edu.intent("id", "5701", "name", "张爸爸"));
		((EditText) form.findViewById(R.id.text)).setText("建议延长到六点");
		((EditText) form.findViewById(R.id.phone)).setText("13800000002");
		EditText code = (EditText) form.findViewById(R.id.codetext);
		// "????" cannot match the code shown in R.id.code, so confirm sets the mismatch error on
		// the field and posts nothing.
		code.setText("????");
		form.findViewById(R.id.confirm).performClick();
		assertEquals(form.getString(R.string.error_code_notmatch), String.valueOf(code.getError()));

		// Copying the displayed code into the field passes the captcha without knowing it in
		// advance.
		code.setText(Edu.text(form, R.id.code));
		form.findViewById(R.id.confirm).performClick();
		assertTrue(form.isFinishing());
		// The test relies on this list filling in as the post arrives, so waitFor polls the same
		// reference until it holds one record.
		List<Map<String, Object>> sent = Edu.records(Edu.EDU + "/adviceComment");
		TestSupport.waitFor(() -> sent.size() == 1);
		assertEquals("5701", sent.get(0).get("adviceId"));
		assertEquals("13800000002", sent.get(0).get("mobile"));
		assertEquals("张爸爸", sent.get(0).get("userName"));
		// educationId "47" comes from the bureau the reset sets, not from anything the form was
		// given.
		assertEquals("47", sent.get(0).get("educationId"));
		assertEquals("建议延长到六点", sent.get(0).get("description"));
	}

	/** The media page lists the accounts; a tap copies a WeChat id, opens a lone Weibo, or offers a choice. */
	@Test
	public void mediaAccounts() {
		NewHomeItemActivity page = Edu.page("媒体关注", 5);
		View list = page.findViewById(R.id.list);
		// Of the three accounts, row 2 is a lone Weibo link and opens the web page screen with its
		// url and title.
		Intent weibo = Edu.open(page, list, 3, 2, MediaDetailActivity.class);
		assertEquals("http://weibo.example/xinjin", weibo.getStringExtra("url"));
		assertEquals("新津教育微博", weibo.getStringExtra("title"));

		// Row 1 is a WeChat account: the click copies its id to the clipboard instead of starting
		// a screen.
		Edu.clickRow(page, Edu.adapter(list), 1);
		ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("xinjinjiaoyu", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		// Row 0 offers a choice in a popup; its url entry starts the page with the website
		// address.
		Edu.clickRow(page, Edu.adapter(list), 0);
		PopupWindow choice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		choice.getContentView().findViewById(R.id.url).performClick();
		assertEquals("http://www.example.com/xj", shadowOf(page).getNextStartedActivity().getStringExtra("url"));
	}

	/** The web page screen shows the given title and loads the given address. */
	@Test
	public void externalPage() {
		MediaDetailActivity web = Edu.start(MediaDetailActivity.class, Edu.intent("url", "http://weibo.example/xinjin", "title", "新津教育微博"));
		assertEquals("新津教育微博", Edu.text(web, R.id.head_title));
		// The WebView shadow records the URL passed to loadUrl, which is what this reads.
		assertEquals("http://weibo.example/xinjin", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
