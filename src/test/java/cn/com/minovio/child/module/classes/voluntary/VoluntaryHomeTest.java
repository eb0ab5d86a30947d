/*
 * Robolectric tests of the guidance home and its pages: the news banner and list, the 5-entry
 * menu, the track-and-score dialog, news articles, and the batch-line web pages. The home is
 * opened as a parent from the Class tab's menu entry 6 after a server reset. Each test begins with
 * track "li", score 600 and the dialog not forced, and the dialog test overrides this. The get
 * helper fetches served pages to check their content.
 */
package cn.com.minovio.child.module.classes.voluntary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;

import cn.com.easemob.chatui.util.PreferenceManager;
import cn.com.minovio.child.AppTestRunner;
import cn.com.minovio.child.R;
import cn.com.minovio.child.TestSupport;
import cn.com.minovio.child.module.classes.vgs.Vgs;
import cn.com.minovio.child.module.user.CopyrightActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The guidance home (news, banner, menu), the track and score, news, the batch-line pages. */
@RunWith(AppTestRunner.class)
public class VoluntaryHomeTest {

	@Before
	public void setUp() {
		// Runs before each test, so the home opens without the forced dialog unless a test turns
		// it back on.
		Vol.choose("li", "600");
	}

	/**
	 * Class-tab entry 6 opens the guidance home with the title 志愿填报.
	 */
	private static VoluntaryMenuActivity home() {
		Intent open = Vgs.fromClassTab(TestSupport.PARENT, 6);
		assertEquals("志愿填报", open.getStringExtra("title"));
		return Vgs.start(VoluntaryMenuActivity.class, open);
	}

	/** The home shows the recommended news as a banner, the other news as a list, and the 5-entry menu. */
	@Test
	public void homeShowsBannerNewsAndMenu() {
		VoluntaryMenuActivity home = home();
		assertEquals("志愿填报", Vgs.text(home.getWindow().getDecorView(), R.id.head_title));
		// Recommended news goes to the banner, so the list holds the other two items.
		ListAdapter news = Vgs.rows(home.findViewById(R.id.list), 2);
		assertEquals("新高考下如何选择专业", Vgs.text(Vgs.row(news, 0), R.id.title));
		assertEquals(7303, Vgs.click(news, 0).getIntExtra("id", 0));
		assertEquals(5, Vgs.adapter(home.findViewById(R.id.menu_list)).getCount());

		ViewPager banner = (ViewPager) home.findViewById(R.id.adv_pager);
		// Waits until the pager has created the page of its single recommended item.
		TestSupport.waitFor(() -> banner.getAdapter() != null && banner.getChildCount() == 1);
		assertEquals("2024年高考志愿填报指南", Vgs.text(banner.getChildAt(0), R.id.tv_text));
		banner.getChildAt(0).performClick();
		Intent article = Vgs.next();
		assertEquals(VolNewsDetailActivity.class.getName(), article.getComponent().getClassName());
		assertEquals(7301, article.getIntExtra("id", 0));
	}

	/** "more" lists all news; an article loads its page. */
	@Test
	public void moreListsAllNewsAndAnArticleLoadsItsPage() {
		VoluntaryMenuActivity home = home();
		home.findViewById(R.id.more).performClick();
		VolNewsListActivity all = Vgs.start(VolNewsListActivity.class, Vgs.next());
		ListAdapter news = Vgs.rows(all.findViewById(R.id.list), 3);
		VolNewsDetailActivity article = Vgs.start(VolNewsDetailActivity.class, Vgs.click(news, 1));
		WebView page = (WebView) article.findViewById(R.id.webview);
		TestSupport.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
		// The article page is loaded from the URL held in the news record.
		assertEquals("http://news.example/gaokao/7302.html", shadowOf(page).getLastLoadedUrl());
	}

	/** With no track yet the dialog opens by itself; closing it empty leaves; choosing 理科 and a score keeps them. */
	@Test
	public void trackAndScoreAreChosenInTheDialog() {
		// With an empty track and the forced flag set, the home opens the dialog by itself.
		Vol.choose("", "");
		PreferenceManager.getInstance().setForceShowWenLiDialog(true);
		VoluntaryMenuActivity home = home();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// Closing the dialog without a choice finishes the home screen.
		dialog.findViewById(R.id.iv_dialog_choose_wenli_delete).performClick();
		assertTrue(home.isFinishing());

		home = Vgs.start(VoluntaryMenuActivity.class, new Intent(home, VoluntaryMenuActivity.class));
		ShadowDialog shown = shadowOf(ShadowDialog.getLatestDialog());
		dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// Choosing 理科 with score 580 stores "li" and the score, clears the forced flag, dismisses
		// the dialog and shows 理科 on the home.
		dialog.findViewById(R.id.ll_dialog_choose_wenli_likesheng).performClick();
		((EditText) dialog.findViewById(R.id.et_dialog_choose_wenli)).setText("580");
		dialog.findViewById(R.id.tv_dialog_choose_wenli_ok).performClick();
		assertTrue(shown.hasBeenDismissed());
		assertEquals("li", PreferenceManager.getInstance().getWenOrLi());
		assertEquals("580", PreferenceManager.getInstance().getEvaluateScore());
		assertEquals(false, PreferenceManager.getInstance().getForceShowWenLiDialog());
		assertEquals("理科", Vgs.text(home.getWindow().getDecorView(), R.id.add));
	}

	/** 批次线 and 提前批 open the pages of the chosen track, which the server serves. */
	@Test
	public void batchLinesAndEarlyBatchPagesFollowTheTrack() throws Exception {
		ListAdapter menu = Vgs.rows(home().findViewById(R.id.menu_list), 5);
		// Menu position 2 builds the batch-line URL from the stored track: "li" gives sclk.htm.
		Intent lines = Vgs.click(menu, 2);
		assertEquals("批次线", lines.getStringExtra("title"));
		assertEquals(TestSupport.server().url() + "/fsx/sclk.htm", lines.getStringExtra("url"));
		assertTrue(get(lines.getStringExtra("url")).contains("理科批次线"));
		CopyrightActivity page = Vgs.start(CopyrightActivity.class, lines);
		assertEquals(lines.getStringExtra("url"), shadowOf((WebView) page.findViewById(R.id.copyright)).getLastLoadedUrl());

		// The menu adapter is reused. Each click reads the stored track at click time, so "wen"
		// switches the early-batch query to 文史 and the batch lines to scwk.htm.
		Vol.choose("wen", "600");
		Intent early = Vgs.click(menu, 3);
		assertEquals("提前批", early.getStringExtra("title"));
		assertEquals(TestSupport.server().url() + "/newchild/college/static/html/college_score_list.html?subjectsType=文史",
				early.getStringExtra("url"));
		assertTrue(get(early.getStringExtra("url")).contains("提前批"));
		assertEquals(TestSupport.server().url() + "/fsx/scwk.htm", Vgs.click(menu, 2).getStringExtra("url"));
	}

	private static String get(String url) throws Exception {
		// Builds a URI from the parts and takes its ASCII form, which percent-encodes the
		// non-ASCII query before the page is read as UTF-8.
		URL u = new URL(url); // as a browser sends it: non-ASCII percent-encoded
		String ascii = new URI(u.getProtocol(), null, u.getHost(), u.getPort(), u.getPath(), u.getQuery(), null).toASCIIString();
		try (InputStream in = new URL(ascii).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
