/*
 * Robolectric tests of the landing flow against the stub service. They cover the featured-event
 * gallery and its ad, logo loading after a scroll, picking a sport in SportList, the no-connection
 * message, and the header menu with its swipe and tap toggles and entries. Featured flags set for
 * a test are removed in finally blocks so other tests see the stub's normal featured events.
 */
package com.dravalix.DravaLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravalix.Objects.Tournament;
import com.dravalix.SincMenu.Menu;
import com.dravalix.StubTest;
import com.dravalix.wlax.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import stubservice.StubService;

public class LandingTest extends StubTest {

	@Test
	public void mainShowsFeaturedEventsAndTheAd() {
		Main main = start(Main.class, new Intent());
		LinearLayout gallery = main.findViewById(R.id.mygallery);
		// One card per event the stub marks featured.
		waitFor(() -> gallery.getChildCount() == service.where("events", "featured", "1").size());
		JsonObject e = service.first("events", "tournid", "2001");
		// Each card holds name, date and place texts, with the logo as child 2.
		LinearLayout card = (LinearLayout) gallery.getChildAt(0);
		assertEquals(Arrays.asList("Spring Classic", StubService.str(e, "tourndate"), "San Diego, CA"), texts(card));
		ImageView logo = (ImageView) card.getChildAt(2);
		ImageView ad = main.findViewById(R.id.imgAd);
		waitFor(() -> logo.getDrawable() != null && ad.getDrawable() != null);
		assertTrue(ad.isShown());
		// Tapping a logo opens that event's details.
		logo.performClick();
		assertEquals("2001", ((Tournament) nextIntent(EventDetails.class).getSerializableExtra("tourn")).tournid);
	}

	@Test
	public void deferredLogosOfAFewFeaturedEventsLoadWhenScrolled() {
		List<JsonObject> more = Arrays.asList(service.first("events", "tournid", "2003"), service.first("events", "tournid", "2004"));
		// Featuring two more events makes five cards, enough that the last one lies past the
		// visible area.
		more.forEach(e -> e.addProperty("featured", "1"));
		try {
			Main main = start(Main.class, new Intent());
			LinearLayout gallery = main.findViewById(R.id.mygallery);
			waitFor(() -> gallery.getChildCount() == 5);
			HorizontalScrollView hsv = main.findViewById(R.id.hsvFeatured);
			// Scroll to the far end, then send a move touch; the fifth card's logo is expected to
			// load after that.
			hsv.scrollTo(gallery.getWidth(), 0);
			long t = SystemClock.uptimeMillis();
			hsv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 20, 20, 0));
			ImageView last = (ImageView) ((LinearLayout) gallery.getChildAt(4)).getChildAt(2);
			waitFor(() -> last.getDrawable() != null);
		} finally {
			more.forEach(e -> e.remove("featured"));
		}
	}

	@Test
	public void pickedSportIsStoredAndMainShowsItsPicture() {
		// With no sport stored, Main sends the user to SportList.
		useSport("");
		start(Main.class, new Intent());
		LinearLayout sports = next(SportList.class).findViewById(R.id.layoutSports);
		waitFor(() -> sports.getChildCount() == 3);
		Button lacrosse = (Button) sports.getChildAt(1);
		assertEquals("Lacrosse", lacrosse.getText().toString());
		lacrosse.performClick();
		assertEquals("Lacrosse", mainPrefs().getString("mySport", ""));
		// Picking a sport also stores the service base URL that screens use.
		assertEquals(service.httpsUrl(), mainPrefs().getString("url", ""));
		ImageView image = next(Main.class).findViewById(R.id.image);
		assertEquals(R.drawable.smt_lacrosse, shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void sportListWithoutServiceSaysNoConnection() {
		// Points the service URL at a local port where no connection is expected, so the sport
		// request fails.
		mainPrefs().edit().putString("url", "https://127.0.0.1:1/").commit();
		TextView header = start(SportList.class, new Intent()).findViewById(R.id.tvHeader);
		waitFor(() -> header.getText().toString().equals("No Connection"));
	}

	@Test
	public void headerTogglesTheMenuWhoseEntriesOpenTheirScreens() {
		Main main = start(Main.class, new Intent());
		View header = main.findViewById(R.id.tourneyHeader);
		// The touches use x positions around the header's middle, at y 20, clear of its buttons.
		int mid = header.getWidth() / 2;
		touch(header, mid, mid);
		assertTrue(Menu.isVisible);
		// A leftward swipe closes the menu and a rightward one opens it again.
		touch(header, mid + 60, mid - 60);
		assertTrue(!Menu.isVisible);
		touch(header, mid - 60, mid + 60);
		assertTrue(Menu.isVisible);
		main.findViewById(R.id.imgMenu).performClick();
		assertTrue(!Menu.isVisible);
		ListView lst = main.findViewById(R.id.lstMenu);
		// Each entry is a title, the screen it opens, and an optional "key=value" extra that
		// screen must get; the count must match the list exactly.
		Object[][] entries = { { "DRAVALIX", Main.class, null }, { "Sport - Lacrosse", SportList.class, null },
				{ "Tournaments", TournList.class, "ListType=T" }, { "Leagues", TournList.class, "ListType=L" },
				{ "College Showcases", TournList.class, "ListType=C" }, { "MY SINC", Main.class, null },
				{ "My Teams", MyTeamList.class, "listType=WEB" }, { "Saved Teams", MyTeamList.class, "listType=SAVED" },
				{ "Saved Events", TournList.class, "ListType=Events" }, { "Login", Login.class, null } };
		assertEquals(entries.length, lst.getCount());
		for (int i = 0; i < entries.length; i++) {
			// Rows are built from the adapter rather than read as children, so all ten are
			// reachable without scrolling.
			View row = lst.getAdapter().getView(i, null, lst);
			assertEquals(entries[i][0], ((TextView) row.findViewById(R.id.txtMenuTitle)).getText().toString());
			// Each click must start exactly the listed screen, taken off the started-activity
			// queue before the next entry.
			lst.performItemClick(row, i, i);
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(((Class<?>) entries[i][1]).getName(), started.getComponent().getClassName());
			String extra = (String) entries[i][2];
			if (extra != null) {
				assertEquals(extra.split("=")[1], started.getStringExtra(extra.split("=")[0]));
			}
		}
	}

	/** A touch on v from (x, 20) to (x2, 20), clear of its buttons: a tap when they are equal, else a swipe. */
	private static void touch(View v, float x, float x2) {
		// Both events share one down time; the up event comes 100 ms after the down.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, 20, 0));
	}
}
