/*
 * Drives the app from its launcher screen to the main screen under Robolectric and prints the
 * visible text of each screen; it asserts nothing. Each hop builds the next activity from the
 * intent the previous one started: splash to guide, the guide's login button to the login screen,
 * and the login to the main activity. Each hop waits on the main looper first, because that intent
 * appears only after posted or background work. The account comes from the start.user system
 * property and defaults to the teacher.
 */
package cn.com.minovio.child;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.minovio.child.adapter.MyPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The start (README): the launcher activity from the manifest, through the splash and the guide, logs in with a
 * seeded account and prints what each tab of the main screen shows. Run with
 * mvn -q test -Dtest=StartApp -Dstart.user=13800000001
 */
@RunWith(AppTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		// Resets first so that a run after other tests starts from the seed data, with no session
		// and no stale bus subscribers.
		TestSupport.reset();
		String user = System.getProperty("start.user", TestSupport.TEACHER);
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Activity guide = Robolectric.buildActivity(GuidenceActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		print("guide", guide);
		guide.findViewById(R.id.login).performClick();
		Activity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(guide).getNextStartedActivity()).setup().get();
		((EditText) login.findViewById(R.id.username)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText(TestSupport.PASSWORD);
		login.findViewById(R.id.login).performClick();
		TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent next = shadowOf(login).getNextStartedActivity();
		MainActivity main = (MainActivity) Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// Gives the main screen's first requests time to answer before any tab is read.
		TestSupport.settle();
		int[] tabs = { R.id.fragment_education, R.id.fragment_school, R.id.fragment_classes, R.id.fragment_user };
		for (int tab : tabs) {
			main.selectFragment(tab);
			TestSupport.settle();
			ViewPager pager = (ViewPager) main.findViewById(R.id.content_viewpager);
			System.out.println("==== " + ((TextView) main.findViewById(tab)).getText());
			// Prints only the page the pager currently shows for the selected tab, not the whole
			// window.
			print(((MyPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView(), "");
		}
	}

	private static void print(String title, Activity activity) {
		System.out.println("==== " + title);
		print(activity.getWindow().getDecorView(), "");
	}

	private static void print(View view, String indent) {
		// A hidden view ends its whole branch, so nothing inside a hidden container is printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are skipped, so blank labels add no lines.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			String more = indent;
			if (view instanceof AdapterView) {
				// An adapter view prints its item count, and its children are indented two more
				// spaces; other groups pass the indent on unchanged, so indentation only deepens
				// under lists.
				System.out.println(indent + "[" + ((AdapterView<?>) view).getAdapter().getCount() + " items]");
				more = indent + "  ";
			}
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), more);
			}
		}
	}
}
