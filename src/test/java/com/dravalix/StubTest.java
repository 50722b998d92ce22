package com.dravalix;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import stubservice.StubService;

/**
 * Base of the tests that run the app against the replacement service: starts the service once,
 * points the app's preferences at it (sport "Lacrosse", no user) before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StubTest {
	protected static StubService service;
	protected Context ctx;

	@Before
	public void pointAtService() throws Exception {
		if (service == null) {
			service = new StubService();
		}
		ctx = RuntimeEnvironment.getApplication();
		useSport("Lacrosse");
	}

	/** The main preferences file (R.string.prefs_name): mySport, url, deviceid. */
	protected SharedPreferences mainPrefs() {
		return ctx.getSharedPreferences(ctx.getString(com.dravalix.wlax.R.string.prefs_name), 0);
	}

	/** The sport preferences file, named by mySport: userid, name, lists. */
	protected SharedPreferences sportPrefs() {
		return ctx.getSharedPreferences(mainPrefs().getString("mySport", ""), 0);
	}

	/** Stores mySport and the service's url, as SportList does when a sport is picked ("" = none). */
	protected void useSport(String sport) {
		mainPrefs().edit().putString("mySport", sport).putString("url", service.httpsUrl()).commit();
	}

	/** Stores the user of the service's data as logged in, as Login does. */
	protected void login(String id) {
		sportPrefs().edit().putString("userid", StubService.code(id))
				.putString("name", StubService.str(service.first("users", "id", id), "name")).commit();
	}

	/** Runs the main looper and waits until cond holds (AsyncTasks run on real threads); fails after 10 s. */
	protected static void waitFor(BooleanSupplier cond) {
		for (int n = 0; ; n++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (n == 200) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until the AsyncTasks started so far have run their background part (they run one after
	 * another), without running the main looper. */
	protected static void backgroundDone() throws Exception {
		FutureTask<Object> f = new FutureTask<Object>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(f);
		f.get(10, TimeUnit.SECONDS);
	}

	/** Has the service hold the calls of method that pass test until gate opens (10 s at most);
	 * gives the method's handler back, to put back. */
	protected static StubService.Handler hold(String method, Predicate<Map<String, String>> test, CountDownLatch gate) {
		StubService.Handler h = service.methods.get(method);
		service.methods.put(method, p -> {
			try {
				if (test.test(p)) {
					gate.await(10, TimeUnit.SECONDS);
				}
			} catch (InterruptedException e) {
			}
			return h.handle(p);
		});
		return h;
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Starts the latest activity of class cls that the app asked to start (earlier ones are dropped). */
	protected <T extends Activity> T next(Class<T> cls) {
		return start(cls, nextIntent(cls));
	}

	protected Intent nextIntent(Class<?> cls) {
		Intent found = null;
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
				found = i;
			}
		}
		assertNotNull("no start of " + cls.getSimpleName(), found);
		return found;
	}

	/** The texts of the shown TextViews (and Buttons) under v, in layout order. */
	public static List<String> texts(View v) {
		List<String> l = new ArrayList<String>();
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
			l.add(((TextView) v).getText().toString());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			l.addAll(texts(((ViewGroup) v).getChildAt(i)));
		}
		return l;
	}
}
