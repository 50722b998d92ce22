/*
 * Robolectric tests that run the event screens against a stub web service. Each test starts an
 * activity and drives it with clicks, swipes and typed text. It then asserts on the laid-out rows,
 * the intents started, the sport preferences and the parameters the stub recorded per method in
 * service.lastCall. The helpers build Tournaments from the stub's "events" rows, wait for lists to
 * lay out, and click rows by the text they show. Tests that add stub rows or replace stub handlers
 * undo this in finally blocks, so later tests see the stub's original data.
 */
package com.dravalix.DravaLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravalix.Objects.Team;
import com.dravalix.Objects.Tournament;
import com.dravalix.Objects.Venue;
import com.dravalix.StubTest;
import com.dravalix.wlax.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import stubservice.StubService;

/** Jobs J9-J17: event lists and filter, saved events, the event page and what its options open. */
@Config(qualifiers = "h2000dp") // tall enough to lay out every row of the lists
public class EventTest extends StubTest {

	/**
	 * Turns the stub's event row for this tournid into a Tournament, the object the screens
	 * receive in their "tourn" extra.
	 */
	private static Tournament tourn(String id) {
		return new Gson().fromJson(service.first("events", "tournid", id), Tournament.class);
	}

	/** The list once it shows n rows (laid out, so its children are the shown rows). */
	private static ListView rows(Activity a, int id, int n) {
		ListView l = a.findViewById(id);
		// getCount reaches n as soon as the adapter holds n items, but the child count lags until
		// the next layout pass, so the test waits for both.
		waitFor(() -> l.getAdapter() != null && l.getCount() == n && l.getChildCount() == n);
		return l;
	}

	private static void tap(ListView l, String text) {
		for (int i = 0; i < l.getChildCount(); i++) {
			if (texts(l.getChildAt(i)).contains(text)) {
				// i serves as both position and id. This matches the adapter position only while
				// the list is unscrolled, which the tall screen keeps true.
				l.performItemClick(l.getChildAt(i), i, i);
				return;
			}
		}
		// Fails naming the text it looked for, rather than passing without a click.
		throw new AssertionError("no row " + text);
	}

	/** The options of event id's page, opened as from a tournament list row, once its n options are listed. */
	private ListView options(String id, int n) {
		return rows(start(EventDetails.class, new Intent().putExtra("tourn", tourn(id)).putExtra("ListType", "T")), R.id.lstEventItems, n);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String day(int n) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, n);
		// Gives today plus n days in MM/dd/yyyy, so the filter dates and expected event dates stay
		// valid as the calendar moves.
		return new SimpleDateFormat("MM/dd/yyyy").format(c.getTime());
	}

	@Test
	public void menuTournamentsListsThemAndKeepsTheListForADay() {
		ListView menu = start(Main.class, new Intent()).findViewById(R.id.lstMenu);
		// Row 2 of the side menu opens the tournaments list; getView builds the row view that the
		// click handler receives.
		menu.performItemClick(menu.getAdapter().getView(2, null, menu), 2, 2);
		TournList list = next(TournList.class);
		ListView l = rows(list, R.id.lstTournaments, 2);
		assertEquals("Tournaments", text(list, R.id.tvHeader));
		assertEquals(Arrays.asList("Spring Classic", tourn("2001").tourndate, "San Diego, CA"), texts(l.getChildAt(0)));
		// The fetched list is cached in the sport preferences under TLIST, with a TDATE key beside
		// it.
		assertTrue(sportPrefs().getString("TLIST", "").contains("Lone Star Invitational") && sportPrefs().contains("TDATE"));
		JsonObject added = StubService.obj("tournid", "2099", "tyear", "2027", "tournname", "Late Cup", "location", "Reno, NV",
				"tourndate", day(20), "logo", "", "state", "NV", "eventType", "T");
		service.rows("events").add(added);
		try {
			list = start(TournList.class, new Intent().putExtra("ListType", "T"));
			rows(list, R.id.lstTournaments, 2);
			list.onRefresh();
			// Reopening the list still shows 2 rows although the stub now holds 3, so those rows
			// come from the cache. onRefresh fetches again and shows 3.
			rows(list, R.id.lstTournaments, 3);
		} finally {
			service.rows("events").remove(added);
		}
		// l belongs to the first list, which stays laid out. The tap must carry event 2001 to
		// EventDetails.
		tap(l, "Spring Classic");
		assertEquals("2001", ((Tournament) nextIntent(EventDetails.class).getSerializableExtra("tourn")).tournid);
	}

	@Test
	public void filterSavesStateAndDatesForTheListType() {
		TournList list = start(TournList.class, new Intent().putExtra("ListType", "C"));
		rows(list, R.id.lstTournaments, 2);
		list.findViewById(R.id.btnSettings).performClick();
		Intent toFilter = nextIntent(EventFilter.class);
		// The settings button passes this list's ListType on to the filter.
		assertEquals("C", toFilter.getStringExtra("ListType"));
		EventFilter filter = start(EventFilter.class, toFilter);
		((EditText) filter.findViewById(R.id.etState)).setText("TX");
		filter.findViewById(R.id.btnCancelFilter).performClick();
		assertTrue(filter.isFinishing());
		// Cancel finishes without writing CSTATE, although "TX" was typed.
		assertFalse(sportPrefs().contains("CSTATE"));

		filter = start(EventFilter.class, toFilter);
		((EditText) filter.findViewById(R.id.etState)).setText("CA");
		((EditText) filter.findViewById(R.id.etStartDate)).setText(day(0));
		((EditText) filter.findViewById(R.id.etEndDate)).setText(day(60));
		filter.findViewById(R.id.btnSaveFilter).performClick();
		// Saving drops the cached CDATE, so the list that reopens fetches again with the filter.
		assertFalse(sportPrefs().contains("CDATE"));
		list = next(TournList.class);
		assertEquals("C", list.getIntent().getStringExtra("ListType"));
		ListView l = rows(list, R.id.lstTournaments, 1);
		assertEquals("West Coast Showcase", texts(l.getChildAt(0)).get(0));
		assertEquals("State: CA Dates: " + day(0) + " - " + day(60), text(list, R.id.tvFilterDetails));
		// The reopened list has one row, the filter line shows the state and both dates, and the
		// state was sent to FindEvents.
		assertEquals("CA", service.lastCall.get("FindEvents").get("state"));
		// A new filter screen starts with the saved state.
		assertEquals("CA", ((EditText) start(EventFilter.class, toFilter).findViewById(R.id.etState)).getText().toString());
	}

	@Test
	public void listStartedWithoutExtrasOpensAndSoDoesItsFilter() {
		TournList list = start(TournList.class, new Intent());
		rows(list, R.id.lstTournaments, 0);
		list.findViewById(R.id.btnSettings).performClick();
		// With no ListType extra, the list opens empty and its filter screen starts; the test
		// passes as long as nothing throws.
		start(EventFilter.class, nextIntent(EventFilter.class));
	}

	@Test
	public void favoritesOptionSavesTheEventForSavedEvents() {
		TournList saved = start(TournList.class, new Intent().putExtra("ListType", "Events"));
		// An empty saved-events list shows this hint instead of rows.
		assertTrue(texts(saved.findViewById(R.id.mainBg)).contains("Find events and save them to your favorites for quick access"));
		ListView options = options("2001", 9);
		tap(options, "Add to Saved Events");
		// The first option is the favourites toggle. Its label and icon change in place after each
		// tap.
		View row = options.getChildAt(0);
		assertEquals("Remove from Saved", ((TextView) row.findViewById(R.id.tvItemName)).getText().toString());
		assertEquals(R.drawable.fav_active, shadowOf(((ImageView) row.findViewById(R.id.ivItemIcon)).getDrawable()).getCreatedFromResId());
		// A fresh saved-events list now holds the event.
		ListView l = rows(start(TournList.class, new Intent().putExtra("ListType", "Events")), R.id.lstTournaments, 1);
		assertEquals("Spring Classic", texts(l.getChildAt(0)).get(0));
		tap(options, "Remove from Saved");
		assertEquals("Add to Saved Events", ((TextView) row.findViewById(R.id.tvItemName)).getText().toString());
		// Removing the event leaves an empty JSON array under Favorites, not a missing key.
		assertEquals("[]", sportPrefs().getString("Favorites", ""));
	}

	@Test
	public void eventPageShowsTheOptionsWithIconsAndAccessGrantsWeatherEditing() {
		// With user 1001 the Weather option passes hasAccess "1", and with 1002 it passes "0".
		login("1001");
		ListView options = options("2001", 9);
		Activity page = (Activity) options.getContext();
		assertEquals(Arrays.asList("Spring Classic", tourn("2001").tourndate, "San Diego, CA"), Arrays.asList(text(page, R.id.tvEventName), text(page, R.id.tvEventDate), text(page, R.id.tvEventLocation)));
		// The expected icon for each of the nine options, in order; the sixth and ninth both use
		// wap.
		int[] icons = { R.drawable.fav, R.drawable.clock, R.drawable.location_gray, R.drawable.couple, R.drawable.clipboard,
				R.drawable.wap, R.drawable.weather, R.drawable.communicate, R.drawable.wap };
		for (int i = 0; i < icons.length; i++) {
			ImageView icon = options.getChildAt(i).findViewById(R.id.ivItemIcon);
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
		assertFalse(texts(options).contains("Access"));
		tap(options, "Weather");
		assertEquals("1", ((Tournament) nextIntent(WeatherController.class).getSerializableExtra("tourn")).hasAccess);
		login("1002");
		tap(options("2001", 9), "Weather");
		assertEquals("0", ((Tournament) nextIntent(WeatherController.class).getSerializableExtra("tourn")).hasAccess);
	}

	@Test
	public void eventPageOpenedWithOnlyTheIdFetchesTheEvent() {
		EventDetails d = start(EventDetails.class, new Intent().putExtra("tournid", "2002"));
		// Given only a tournid, the page fetches the event itself; event 2002 lists three options.
		rows(d, R.id.lstEventItems, 3);
		assertEquals("Lone Star Invitational", text(d, R.id.tvEventName));
		assertEquals("Austin, TX", text(d, R.id.tvEventLocation));
		TextView name = start(EventDetails.class, new Intent().putExtra("tournid", "9999")).findViewById(R.id.tvEventName);
		// An unknown id ends with "Event Not Found" as the name.
		waitFor(() -> name.getText().toString().equals("Event Not Found"));
	}

	@Test
	public void registerWebsiteAndLinkOptionsOpenTheirPages() {
		login("1002");
		String base = service.httpsUrl();
		// The Register url carries the event id, the year and the user's code from
		// StubService.code; the other two pages depend only on the event.
		String[][] pages = { { "Register", base + "jqm/qregister.aspx?tid=2001&year=2027&mbl=" + StubService.code("1002") + "&mtype=android" },
				{ "Event Website", base + "jqm/eventmain.aspx?tid=2001&year=2027" }, { "Event Rules", base + "pages/rules.html" } };
		for (String[] page : pages) {
			tap(options("2001", 9), page[0]);
			Web web = next(Web.class);
			assertEquals(page[1], shadowOf((android.webkit.WebView) web.findViewById(R.id.sincWeb)).getLastLoadedUrl());
			// Each page opens Web with the event's name as its header.
			assertEquals("Spring Classic", text(web, R.id.tvHeader));
		}
	}

	@Test
	public void venuesListAndAVenueMapWithItsSponsors() {
		tap(options("2001", 9), "Venues");
		VenueList venues = next(VenueList.class);
		tap(rows(venues, R.id.lstVenues, 2), "Harbor Fields");
		VenueMap map = next(VenueMap.class);
		GoogleMap gm = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.mapView)).getMap();
		// There are three markers: the venue first, then its two sponsors.
		waitFor(() -> gm.getMarkers().size() == 3);
		Marker venue = gm.getMarkers().get(0);
		assertEquals("Harbor Fields", venue.getTitle());
		assertEquals("100 Harbor Dr San Diego, CA 92101", venue.getSnippet());
		assertEquals(32.71, gm.getCamera().target.latitude, 1e-4);
		// The camera centres on the venue's latitude at zoom 15.
		assertEquals(15f, gm.getCamera().zoom, 0);
		assertEquals(Arrays.asList("Harbor Grill", "Bay Sports"), Arrays.asList(gm.getMarkers().get(1).getTitle(), gm.getMarkers().get(2).getTitle()));
		waitFor(() -> gm.getMarkers().get(1).getIcon() != null);
		// The first sponsor's icon arrives only after a wait, and the second sponsor has no icon.
		assertNull(gm.getMarkers().get(2).getIcon());
		map.findViewById(R.id.btnHeader).performClick();
		// The back button returns to VenueList for the same event.
		assertEquals("2001", nextIntent(VenueList.class).getStringExtra("tournid"));
	}

	@Test
	public void venueMapWhoseFragmentGaveNoMapTakesTheSponsorsWithoutCrashing() {
		StubService.Handler h = service.methods.get("GetSponsorForVenue");
		CountDownLatch answer = new CountDownLatch(1);
		// The wrapped handler holds the sponsor reply until the latch opens, so the test can clear
		// mapView while the task is still waiting.
		service.methods.put("GetSponsorForVenue", p -> {
			try {
				answer.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			return h.handle(p);
		});
		try {
			Venue venue = new Gson().fromJson(service.first("venues", "venueid", "301"), Venue.class);
			VenueMap map = start(VenueMap.class, new Intent().putExtra("venue", venue).putExtra("tournid", "2001"));
			map.mapView = null; // what onCreate and onResume keep when the map fragment has no map yet
			answer.countDown();
			// The task must finish and keep both sponsors even when there is no map to draw them
			// on.
			waitFor(() -> map.bgSponsorTask.getStatus() == AsyncTask.Status.FINISHED);
			assertEquals(2, map.sponsors.size());
		} finally {
			// Opening the latch again in finally releases a handler still waiting if an earlier
			// step failed; a second countDown does nothing.
			answer.countDown();
			service.methods.put("GetSponsorForVenue", h);
		}
	}

	@Test
	public void teamsOfADivisionAndATeamsPage() {
		tap(options("2001", 9), "Teams");
		TeamList prompt = next(TeamList.class);
		assertTrue(texts(prompt.findViewById(R.id.mainBg)).contains("Select the division by clicking on FILTER above"));
		// Teams first shows a prompt list, and TeamFilter follows it.
		TeamFilter filter = next(TeamFilter.class);
		tap(rows(filter, R.id.lstTeamFilter, 2), "U16 Boys");
		ListView teams = rows(next(TeamList.class), R.id.lstTeams, 2);
		// The chosen row "U16 Boys" is sent to GetTeams as age U16 and gender B.
		assertEquals(Arrays.asList("U16", "B"), Arrays.asList(service.lastCall.get("GetTeams").get("age"), service.lastCall.get("GetTeams").get("gender")));
		tap(teams, "Bay Bears");
		Team team = (Team) nextIntent(TeamView.class).getSerializableExtra("team");
		assertEquals("505", team.teamId);
		// A team opened from this list carries accessLevel "-1".
		assertEquals("-1", team.accessLevel);
	}

	@Test
	public void teamsOfADivisionWithoutTeamsStopLoading() {
		TeamList tl = start(TeamList.class, new Intent().putExtra("tourn", tourn("2001")).putExtra("age", "U10").putExtra("gender", "G"));
		waitFor(() -> text(tl, R.id.tvTeamMsg).equals("No teams available"));
		assertEquals("Teams", text(tl, R.id.tvHeader));
		// U10 girls have no teams, so the message shows and the pull-to-refresh spinner has
		// stopped.
		assertFalse(((SwipeRefreshLayout) tl.findViewById(R.id.header_swipe)).isRefreshing());
	}

	@Test
	public void weatherListsUpdatesAndWithAccessAddsAndDeletes() {
		WeatherController none = start(WeatherController.class, new Intent().putExtra("tourn", tourn("2002")).putExtra("tournid", "2002"));
		waitFor(() -> none.findViewById(R.id.tvWeather).isShown() && text(none, R.id.tvWeather).equals("There are no weather updates at this time."));
		// Event 2002 has no updates, and with no login the ADD button is hidden.
		assertFalse(none.findViewById(R.id.btnSettings).isShown());
		login("1001");
		tap(options("2001", 9), "Weather");
		WeatherController weather = next(WeatherController.class);
		rows(weather, R.id.lstWeather, 2);
		assertEquals("ADD", text(weather, R.id.btnSettings));
		weather.findViewById(R.id.btnSettings).performClick();
		AddWeatherController add = next(AddWeatherController.class);
		((EditText) add.findViewById(R.id.etWeather)).setText("Field 3 closed");
		add.findViewById(R.id.btnAddWeather).performClick();
		// Waits until the add task has started the next screen before the stub's data is read.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		JsonObject update = service.first("weather", "update", "Field 3 closed");
		assertNotNull(update);
		weather = next(WeatherController.class);
		ListView l = rows(weather, R.id.lstWeather, 3);
		View row = l.getChildAt(2);
		assertEquals("Field 3 closed", texts(row).get(1));
		long t = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 10, 0));
		// A leftward drag of 200 px from x 400 opens the delete confirmation.
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 10, 0));
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		rows(weather, R.id.lstWeather, 2);
		assertFalse(service.rows("weather").contains(update));
		// The delete call names the update by its sequence number.
		assertEquals(StubService.str(update, "sequence"), service.lastCall.get("DeleteWeather").get("sequence"));
	}

	private static void swipeLeft(View row) {
		long t = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 10, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 10, 0));
	}

	@Test
	public void weatherDeleteDialogCancelledPutsTheRowBackAndSwipesAgain() {
		login("1001");
		tap(options("2001", 9), "Weather");
		ListView l = rows(next(WeatherController.class), R.id.lstWeather, 2);
		View row = l.getChildAt(0);
		swipeLeft(row);
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		first.cancel();
		// Cancelling slides the row back to zero left padding.
		waitFor(() -> row.getPaddingLeft() == 0);
		swipeLeft(row);
		AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
		// A second swipe must open a new dialog that is showing, not the cancelled one again.
		assertTrue(second != first && second.isShowing());
		second.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> row.getPaddingLeft() == 0);
	}

	@Test
	public void weatherUpdateThatFailsStaysWithItsText() {
		login("1001");
		AddWeatherController add = start(AddWeatherController.class, new Intent().putExtra("tourn", tourn("2001")).putExtra("tournid", "2001"));
		((EditText) add.findViewById(R.id.etWeather)).setText("Field 4 closed");
		// With the handler removed, the AddWeather call fails; the handler is put back in finally.
		StubService.Handler h = service.methods.remove("AddWeather");
		try {
			add.findViewById(R.id.btnAddWeather).performClick();
			waitFor(() -> "The weather update could not be saved".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			service.methods.put("AddWeather", h);
		}
		// After the failure no screen starts and the typed update stays in place.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		assertEquals("Field 4 closed", text(add, R.id.etWeather));
	}

	@Test
	public void messageThatFailsStaysWithItsText() {
		login("1002");
		SendMessageController send = start(SendMessageController.class, new Intent().putExtra("tourn", tourn("2001")).putExtra("tournid", "2001"));
		((EditText) send.findViewById(R.id.etSendText)).setText("Is parking free?");
		// With the handler removed, SendEventMessage fails; the handler is restored in finally.
		StubService.Handler h = service.methods.remove("SendEventMessage");
		try {
			send.findViewById(R.id.btnSendText).performClick();
			waitFor(() -> "Your message could not be sent".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			service.methods.put("SendEventMessage", h);
		}
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		assertEquals("Is parking free?", text(send, R.id.etSendText));
	}

	@Test
	public void messageIsSentToTheEvent() {
		login("1002");
		tap(options("2001", 9), "Message");
		SendMessageController send = next(SendMessageController.class);
		((EditText) send.findViewById(R.id.etSendText)).setText("Is parking free?");
		send.findViewById(R.id.btnSendText).performClick();
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		// After the message is sent, EventDetails reopens for the same event.
		assertEquals("2001", nextIntent(EventDetails.class).getStringExtra("tournid"));
		List<JsonObject> sent = service.where("eventMessages", "message", "Is parking free?");
		assertEquals("1002", StubService.str(sent.get(0), "userid"));
		// The sent row is deleted so that later tests see only the original messages.
		service.rows("eventMessages").remove(sent.get(0));
	}

	@Test
	public void withNoSportStoredASavedEventShowsAsSaved() {
		// With no sport stored, saving and reading favourites must still agree, so the page that
		// reopens shows the event as saved.
		mainPrefs().edit().remove("mySport").commit();
		tap(options("2001", 9), "Add to Saved Events");
		assertTrue(texts(options("2001", 9).getChildAt(0)).contains("Remove from Saved"));
	}
}
