package cn.com.minovio.child;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.com.minovio.child.callback.LoginCallback;
import cn.com.minovio.child.education.impl.Education510100;

import org.simple.eventbus.EventBus;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Helpers for the tests: the server stand-in with fresh seed data, waiting for the app's background work,
 * and logging in the way the app does.
 */
public class TestSupport {

	/**
	 * Seeded accounts; both use PASSWORD.
	 */
	public static final String TEACHER = "13800000001";
	public static final String PARENT = "13800000002";
	public static final String PASSWORD = "123456";

	public static StubServer server() {
		return StubServer.shared();
	}

	/**
	 * Fresh seed data, no session, the default education bureau, and no subscribers left on the event bus by the
	 * activities of earlier tests (Robolectric doesn't destroy them; the bus is static).
	 */
	public static void reset() {
		// This runs before the store reset and the session teardown, so late answers from earlier
		// tests still find their session.
		finishRequests();
		server().reset();
		Session.getInstance().destroy();
		ChildApplication.education = new Education510100();
		try {
			// The event bus has no public way to drop every subscriber, so its private map is
			// cleared. If the field is renamed, this throws at the catch below.
			Field registry = EventBus.class.getDeclaredField("registry");
			registry.setAccessible(true);
			((Map<?, ?>) registry.get(EventBus.getDefault())).clear();
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Waits until every request the app sent has answered and its callback has run (up to 5 s). reset() calls it first, so
	 * that the requests an earlier test left running (its screens outlive it) answer while its session is still there.
	 */
	public static void finishRequests() {
		try {
			Field f = HttpAsyncTask.class.getDeclaredField("EXECUTOR");
			f.setAccessible(true);
			// The cast is needed for getActiveCount and getQueue.
			ThreadPoolExecutor pool = (ThreadPoolExecutor) f.get(null);
			// Unlike waitFor, running past 5000 ms ends the loop quietly, and the test goes on
			// with whatever is still running.
			long end = System.currentTimeMillis() + 5000;
			do {
				// Idle first, so callbacks posted by requests that already answered run before the
				// check.
				shadowOf(Looper.getMainLooper()).idle();
				// Done only when no request is running, none is queued, and nothing is left on the
				// main looper.
				if (pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle()) {
					return;
				}
				// A real sleep gives the pool threads time; idling the looper doesn't move them.
				Thread.sleep(10);
			} while (System.currentTimeMillis() < end);
		} catch (ReflectiveOperationException | InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs the main looper (moving its clock on) until the condition holds; fails after 10 s. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Advances looper time by 100 ms per round so delayed posts come due. The condition is
			// checked only after idling, so even a true one costs a step.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) {
				return;
			}
			// The timeout is wall time, not looper time.
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Lets pending requests and posted work finish. */
	public static void settle() {
		// A fixed 20 rounds give 2 s of looper time and at least 400 ms of wall time. Work that
		// takes longer isn't waited for.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Logs in as the app does: the account's identities, then the chosen identity's session. */
	public static void login(String username) {
		// An array so the anonymous callback can set it.
		final boolean[] done = new boolean[1];
		LoginHelper.login(RuntimeEnvironment.getApplication(), username, PASSWORD, new LoginCallback() {
			@Override
			public void logined() {
				// The session login starts only after the identities login answered. If either
				// reports unlogin, done stays false and waitFor fails after 10 s.
				LoginHelper.login(RuntimeEnvironment.getApplication(), new LoginCallback() {
					@Override
					public void logined() {
						done[0] = true;
					}

					@Override
					public void unlogin() {
					}
				});
			}

			@Override
			public void unlogin() {
			}
		});
		waitFor(() -> done[0]);
	}
}
