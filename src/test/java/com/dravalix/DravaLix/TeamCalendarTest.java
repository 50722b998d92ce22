/*
 * Tests the team calendar and the screens it leads to. These are Calendar's paged and filtered
 * event list, AddEvent with its time and location overlays, EventDetails with its map and
 * assignments, and AddAssignment. Screens are opened with the intent that TeamPageTest's with and
 * team build for team 501: with a second argument of 4 they act as the manager's screens, while
 * with 1 the add button and the event page's bottom bar are hidden. Several tests swap a stub
 * handler for a failing or held one and restore it in finally, and tests that add or delete stub
 * rows put the rows back at the end.
 */
package com.dravalix.DravaLix;

import static com.dravalix.DravaLix.TeamPageTest.click;
import static com.dravalix.DravaLix.TeamPageTest.list;
import static com.dravalix.DravaLix.TeamPageTest.row;
import static com.dravalix.DravaLix.TeamPageTest.rows;
import static com.dravalix.DravaLix.TeamPageTest.team;
import static com.dravalix.DravaLix.TeamPageTest.vals;
import static com.dravalix.DravaLix.TeamPageTest.with;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dravalix.Adapters.Team.CalendarAdapter;
import com.dravalix.DravaLix.Team.AddAssignment;
import com.dravalix.DravaLix.Team.AddEvent;
import com.dravalix.DravaLix.Team.Calendar;
import com.dravalix.DravaLix.Team.EventDetails;
import com.dravalix.Objects.Teams.CalEvent;
import com.dravalix.StubTest;
import com.dravalix.wlax.R;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import stubservice.StubService;

/** J28-J31: the team calendar, adding an event, the event page and its assignments. */
public class TeamCalendarTest extends StubTest {

	/**
	 * Reads names from the adapter items in list order, not from the drawn rows.
	 */
	static List<String> names(ListView l) {
		List<String> s = new ArrayList<String>();
		for (int i = 0; i < l.getCount(); i++) {
			s.add(((CalEvent) l.getItemAtPosition(i)).name);
		}
		return s;
	}

	/**
	 * Today plus the given number of days, in MM/dd/yyyy like the stub's dates; Calendar.add rolls
	 * over month and year ends, and negative values go back.
	 */
	static String day(int days) {
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.add(java.util.Calendar.DATE, days);
		return new SimpleDateFormat("MM/dd/yyyy").format(c.getTime());
	}

	/** A touch on v at x, moved to x2 (a swipe) or, where x2 is x, lifted (a tap). */
	static void touch(View v, float x, float x2) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		// Both events carry the same time; when x equals x2 the second event is an ACTION_UP and
		// the pair is a tap, otherwise it is a move, so 300 to 100 drags 200 px to the left.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, x == x2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x2, 10, 0));
	}

	static String alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(d).getTitle() + ": " + shadowOf(d).getMessage();
	}

	static void pick(int item) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	static List<String> items(Spinner s) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < s.getCount(); i++) {
			// Each label is read from the view the spinner's adapter builds, so the test checks
			// the shown text rather than the item object.
			l.add(((TextView) s.getAdapter().getView(i, null, s)).getText().toString());
		}
		return l;
	}

	/** The overlay put over the screen (the last child of mainBg). */
	static View overlay(Activity a) {
		ViewGroup bg = a.findViewById(R.id.mainBg);
		return bg.getChildAt(bg.getChildCount() - 1);
	}

	/** Picks the date days from today, names the event and presses AddEvent's SAVE (the header's last
	 * view), then waits for the next screen, the missing name alert or a toast. */
	static void save(AddEvent add, int days, String name) {
		add.findViewById(R.id.btnDate).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// day gives month, day and year in that order, while updateDate takes year, zero-based
		// month and day, hence the reordering and the minus one.
		String[] d = day(days).split("/");
		picker.updateDate(Integer.parseInt(d[2]), Integer.parseInt(d[0]) - 1, Integer.parseInt(d[1]));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the picker's result reach AddEvent before the name is typed and the save is
		// pressed.
		shadowOf(Looper.getMainLooper()).idle();
		add.<EditText>findViewById(R.id.etName).setText(name);
		ViewGroup bar = add.findViewById(R.id.rlHeader);
		bar.getChildAt(bar.getChildCount() - 1).performClick();
		waitFor(() -> shadowOf(add).peekNextStartedActivity() != null || alert().startsWith("Event Name") || ShadowToast.getLatestToast() != null);
	}

	/** A manager's page of one of the team's events, as a Calendar row opens it. */
	static EventDetails eventPage(String eventId) {
		// The event is built from its stub row with Gson and passed under the event extra, the
		// form a Calendar row passes it in.
		CalEvent e = new Gson().fromJson(service.first("calendarEvents", "eventId", eventId), CalEvent.class);
		return start(EventDetails.class, with(team("501", "4")).putExtra("event", e));
	}

	static List<String> ids(ListView l) {
		List<String> s = new ArrayList<String>();
		for (int i = 0; i < l.getCount(); i++) {
			s.add(((CalEvent) l.getItemAtPosition(i)).eventId);
		}
		return s;
	}

	/** Waits until the AsyncTasks started so far have finished (execute runs them one at a time). */
	static void afterTasks() {
		// A one-element array gives the task and the wait lambda a flag both can change.
		boolean[] done = { false };
		// This empty task is queued behind every task started earlier, so its onPostExecute
		// setting the flag shows that their background work is over.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... v) {
				return null;
			}

			@Override
			protected void onPostExecute(Void v) {
				done[0] = true;
			}
		}.execute();
		waitFor(() -> done[0]);
	}

	@Test
	public void calendarPagesFiltersDeletesAndOpensEvents() {
		login("1001");
		Calendar cal = start(Calendar.class, with(team("501", "4")));
		ListView l = cal.findViewById(R.id.lstView);
		// Three events fill a page; the list's end shows, so the next page (from 3) is loaded.
		waitFor(() -> l.getCount() == 4 && service.lastCall.get("GetTeamEvents").get("start").equals("3"));
		// The second Practice is the first event of the second page.
		assertEquals(Arrays.asList("Practice", "Game vs Mustangs", "Team Dinner", "Practice"), names(l));
		// The first row reads the date as MM/dd, then the time, name and address.
		assertEquals(Arrays.asList(day(1).substring(0, 5), "5:00 PM", "Practice", "100 Harbor Dr, San Diego, CA"), rows(l).subList(0, 4));
		cal.findViewById(R.id.btnFilter).performClick();
		// Filter item 1 asks for event type R and leaves two events.
		pick(1);
		waitFor(() -> l.getCount() == 2);
		assertEquals("R", service.lastCall.get("GetTeamEvents").get("eventType"));
		// Event 704 is kept so its stub row can be put back after the delete.
		JsonObject last = service.first("calendarEvents", "eventId", "704");
		// A 200 px left swipe on the second row, event 704, opens the remove prompt.
		touch(row(l, 1), 300, 100);
		assertEquals("Remove Event: Would you like to remove this event?", alert());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> l.getCount() == 1);
		service.rows("calendarEvents").add(last);
		// A tap on the only row left opens EventDetails with event 701.
		touch(row(l, 0), 100, 100);
		assertEquals("701", ((CalEvent) nextIntent(EventDetails.class).getSerializableExtra("event")).eventId);
		// With the second argument 1, the add button is hidden.
		assertEquals(View.INVISIBLE, start(Calendar.class, with(team("501", "1"))).findViewById(R.id.btnAdd).getVisibility());
	}

	@Test
	public void calendarAddsTheNextPageOnlyWhenTheListHearsOfIt() {
		login("1001");
		CountDownLatch gate = new CountDownLatch(1);
		// Only the request for start 3 is held, so the first page of three loads at once.
		StubService.Handler h = hold("GetTeamEvents", p -> p.get("start").equals("3"), gate);
		try {
			ListView l = list(start(Calendar.class, with(team("501", "4"))), R.id.lstView);
			waitFor(() -> service.lastCall.get("GetTeamEvents").get("start").equals("3"));
			gate.countDown();
			// Until the page is handed to the UI thread, the list's adapter keeps the 3 rows it drew.
			for (int n = 0; n < 1000 && l.getAdapter().getCount() == 3 && shadowOf(Looper.getMainLooper()).isIdle(); n++) {
				SystemClock.sleep(10);
			}
			// The list is laid out again while the page is still pending; its rows must only grow
			// to four once the page is handed over.
			l.layout(l.getLeft(), l.getTop(), l.getRight(), l.getBottom() + 1);
			waitFor(() -> l.getCount() == 4);
			assertEquals(Arrays.asList("701", "702", "703", "704"), ids(l));
		} finally {
			// Counting down again in finally releases the held request if an assert failed before
			// the first release.
			gate.countDown();
			service.methods.put("GetTeamEvents", h);
		}
	}

	@Test
	public void calendarFilterChangedWhileAPageLoadsShowsOnlyTheNewFilter() {
		login("1001");
		CountDownLatch gate = new CountDownLatch(1);
		StubService.Handler h = hold("GetTeamEvents", p -> p.get("start").equals("3"), gate);
		try {
			Calendar cal = start(Calendar.class, with(team("501", "4")));
			ListView l = list(cal, R.id.lstView);
			waitFor(() -> service.lastCall.get("GetTeamEvents").get("start").equals("3"));
			// The filter is switched to R while the unfiltered page at start 3 is still held, so
			// that page comes back only after the change.
			cal.findViewById(R.id.btnFilter).performClick();
			pick(1);
			gate.countDown();
			// The next page of the new filter is asked for once its first page shows.
			waitFor(() -> service.lastCall.get("GetTeamEvents").get("eventType").equals("R") && !service.lastCall.get("GetTeamEvents").get("start").equals("0"));
			// Only the R events 701 and 704 may show; the late unfiltered page must not be mixed
			// in.
			assertEquals(Arrays.asList("701", "704"), ids(l));
		} finally {
			gate.countDown();
			service.methods.put("GetTeamEvents", h);
		}
	}

	@Test
	public void calendarKeepsItsEventsWhenALaterPageFails() {
		login("1001");
		StubService.Handler h = service.methods.get("GetTeamEvents");
		// Wraps the real handler so only the request for start 3 throws, while the first page
		// still loads.
		service.methods.put("GetTeamEvents", p -> {
			if (p.get("start").equals("3")) {
				throw new IllegalStateException("page failed");
			}
			return h.handle(p);
		});
		try {
			Calendar cal = start(Calendar.class, with(team("501", "4")));
			ListView l = list(cal, R.id.lstView);
			waitFor(() -> service.lastCall.get("GetTeamEvents").get("start").equals("3"));
			// Waits for the failing page's task to end before the list is checked.
			afterTasks();
			assertEquals(View.VISIBLE, l.getVisibility());
			// The no-events text stays hidden because the first page is kept.
			assertEquals(View.INVISIBLE, cal.findViewById(R.id.tvTeamCalendar).getVisibility());
			assertEquals(Arrays.asList("701", "702", "703"), ids(l));
		} finally {
			service.methods.put("GetTeamEvents", h);
		}
	}

	@Test
	public void calendarRemovePromptClosedByBackPutsTheRowBack() {
		login("1001");
		ListView l = list(start(Calendar.class, with(team("501", "4"))), R.id.lstView);
		View r = row(l, 0);
		touch(r, 300, 100);
		// Closing the prompt with back acts like a cancel: the row slides back to padding 0, and a
		// tap still opens event 701.
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, r.getPaddingLeft());
		touch(r, 100, 100);
		assertEquals("701", ((CalEvent) nextIntent(EventDetails.class).getSerializableExtra("event")).eventId);
	}

	@Test
	public void addEventSendsNewLocationAndAllDayThenCalendarShowsIt() {
		login("1001");
		start(Calendar.class, with(team("501", "4"))).findViewById(R.id.btnAdd).performClick();
		AddEvent add = next(AddEvent.class);
		Button date = add.findViewById(R.id.btnDate), time = add.findViewById(R.id.btnTime), loc = add.findViewById(R.id.btnLocation);
		// All Day is kept as "All Day", so it is shown again when the time overlay reopens.
		for (int i = 0; i < 2; i++) {
			time.performClick();
			assertTrue(overlay(add).<RadioButton>findViewById(R.id.rbAllDay).isChecked());
			overlay(add).findViewById(R.id.btnSaveTime).performClick();
		}
		loc.performClick();
		View over = overlay(add);
		// The add option shows the new location form, and its five fields are filled in order.
		over.findViewById(R.id.rbAdd).performClick();
		String[] fields = { "Field House", "12 Gym Rd", "Carlsbad", "CA", "92008" };
		int[] ids = { R.id.etName, R.id.etAddress, R.id.etCity, R.id.etState, R.id.etZip };
		for (int i = 0; i < ids.length; i++) {
			over.<EditText>findViewById(ids[i]).setText(fields[i]);
		}
		over.findViewById(R.id.btnAddLocation).performClick();
		// The overlay removes itself once the location is added, and the location button then
		// shows the new name.
		waitFor(() -> over.getParent() == null);
		assertEquals("Field House", loc.getText().toString());
		// The date, time and location buttons must be usable again once the overlay has closed.
		assertTrue(date.isEnabled() && time.isEnabled() && loc.isEnabled());
		add.<EditText>findViewById(R.id.etMessage).setText("Bring both jerseys");
		add.findViewById(R.id.rbOther).performClick();
		save(add, 2, "Scrimmage");
		JsonObject e = service.first("calendarEvents", "name", "Scrimmage");
		// The location id is read from the row that the stub's AddLocation created.
		assertEquals(Arrays.asList("Bring both jerseys", "All Day", "All Day", "O", service.first("locations", "name", "Field House").get("locationid").getAsString()),
				vals(e, "details", "startTime", "endTime", "reminder", "locationId"));
		ListView l = next(Calendar.class).findViewById(R.id.lstView);
		waitFor(() -> names(l).contains("Scrimmage"));
		List<String> shown = new ArrayList<String>();
		// The row shows All Day in the time slot and the address without the zip.
		TeamPageTest.rowTexts(row(l, names(l).indexOf("Scrimmage")), shown);
		assertEquals(Arrays.asList(day(2).substring(0, 5), "All Day", "Scrimmage", "12 Gym Rd, Carlsbad, CA"), shown);
		// Removes the new event so the stub rows are as they were before the test.
		service.rows("calendarEvents").remove(e);
	}

	@Test
	public void addEventChecksAndSendsSearchedLocationTimesAndRsvpMessage() {
		login("1001");
		AddEvent add = start(AddEvent.class, with(team("501", "4")));
		add.findViewById(R.id.btnTime).performClick();
		overlay(add).findViewById(R.id.rbStartEnd).performClick();
		// Hours 18 and 20 on the pickers show as 6:00 PM - 8:00 PM.
		overlay(add).<TimePicker>findViewById(R.id.tpStart).setCurrentHour(18);
		overlay(add).<TimePicker>findViewById(R.id.tpEnd).setCurrentHour(20);
		overlay(add).findViewById(R.id.btnSaveTime).performClick();
		assertEquals("6:00 PM - 8:00 PM", add.<Button>findViewById(R.id.btnTime).getText().toString());
		add.findViewById(R.id.btnLocation).performClick();
		View over = overlay(add);
		Spinner saved = over.findViewById(R.id.spinSaved);
		waitFor(() -> saved.getAdapter() != null);
		// The saved locations list opens with No Location, followed by the saved ones.
		assertEquals(Arrays.asList("No Location", "Harbor Fields", "Mesa Park"), items(saved).subList(0, 3));
		over.findViewById(R.id.rbSearch).performClick();
		// A search with no match raises an alert and leaves the overlay open for a second search.
		over.<EditText>findViewById(R.id.etSearch).setText("zzz");
		over.findViewById(R.id.btnSearch).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Search Results: We did not find any matches. Please search again or add a new location.", alert());
		over.<EditText>findViewById(R.id.etSearch).setText("ocean");
		over.findViewById(R.id.btnSearch).performClick();
		Spinner found = over.findViewById(R.id.spinSearch);
		// Two entries are expected, and the second one, picked here, is the one whose name then
		// shows on the button.
		waitFor(() -> found.getAdapter() != null && found.getCount() == 2);
		found.setSelection(1);
		over.findViewById(R.id.btnDone).performClick();
		assertEquals("Ocean Sports Complex", add.<Button>findViewById(R.id.btnLocation).getText().toString());
		add.findViewById(R.id.switchRSVP).performClick();
		add.<EditText>findViewById(R.id.etRSVPMessage).setText("Wear the home kit");
		add.findViewById(R.id.rbPractice).performClick();
		// An empty name stops the save with an alert and no next screen; the retry picks the date
		// again before saving.
		save(add, 4, "");
		assertEquals("Event Name: Please enter the event Name", alert());
		save(add, 4, "Team Photo");
		JsonObject e = service.first("calendarEvents", "name", "Team Photo");
		// Practice is stored as type R, the same code that calendar filter item 1 asks for, and
		// the searched location is sent with its id, address and latitude.
		assertEquals(Arrays.asList(day(4), "R", "6:00 PM", "8:00 PM", "603", "300 Ocean Blvd, Oceanside, CA", "33.19"),
				vals(e, "startDate", "type", "startTime", "endTime", "locationId", "address", "latitude"));
		// With RSVP switched on, the RSVP message is saved as a post with rsvp 1, found through
		// the event's rsvpPost id.
		JsonObject post = service.first("posts", "postId", e.get("rsvpPost").getAsString());
		assertEquals(Arrays.asList("Wear the home kit", "1"), vals(post, "message", "rsvp"));
		service.rows("calendarEvents").remove(e);
		service.rows("posts").remove(post);
	}

	@Test
	public void addEventThatFailsToSaveStaysAndSaysSo() {
		login("1001");
		AddEvent add = start(AddEvent.class, with(team("501", "4")));
		// With no AddEvent handler the save fails, so AddEvent must stay open and show a toast.
		StubService.Handler h = service.methods.remove("AddEvent");
		try {
			save(add, 2, "Scrimmage");
			assertNull(shadowOf(add).peekNextStartedActivity());
			assertEquals("Could not save the event", ShadowToast.getTextOfLatestToast());
		} finally {
			service.methods.put("AddEvent", h);
		}
	}

	@Test
	public void addEventLocationThatFailsToAddKeepsTheOverlayAndSaysSo() {
		login("1001");
		AddEvent add = start(AddEvent.class, with(team("501", "4")));
		Button loc = add.findViewById(R.id.btnLocation);
		loc.performClick();
		View over = overlay(add);
		over.findViewById(R.id.rbAdd).performClick();
		over.<EditText>findViewById(R.id.etName).setText("Field House");
		// With no AddLocation handler the add fails; the overlay must stay attached and the button
		// must keep its earlier text.
		StubService.Handler h = service.methods.remove("AddLocation");
		try {
			over.findViewById(R.id.btnAddLocation).performClick();
			waitFor(() -> over.getParent() == null || ShadowToast.getLatestToast() != null);
			assertEquals("Could not add the location", ShadowToast.getTextOfLatestToast());
			assertTrue(over.getParent() != null);
			assertFalse(loc.getText().toString().equals("Field House"));
		} finally {
			service.methods.put("AddLocation", h);
		}
	}

	@Test
	public void eventPageShowsMapAndAssignmentsAndAManagerDeletesOne() {
		login("1001");
		// Taps the second row of the calendar as a non-manager.
		click(list(start(Calendar.class, with(team("501", "1"))), R.id.lstView), 1);
		EventDetails page = next(EventDetails.class);
		// For a non-manager the event page's bottom bar is gone.
		assertEquals(View.GONE, page.findViewById(R.id.rlBottom).getVisibility());
		page = eventPage("702");
		LinearLayout rows = page.findViewById(R.id.llAssignments);
		// Each assignment takes two children of llAssignments, so event 702's one assignment gives
		// 2 and deleting it leaves 0.
		waitFor(() -> rows.getChildCount() == 2);
		// Reads the page's texts from the name's parent down: name, date with time, address,
		// details, then the assignment's person, task and description.
		assertEquals(Arrays.asList("Game vs Mustangs", day(3) + " 9:00 AM", "200 Mesa Rd, San Diego, CA", "Arrive 30 minutes early", "Jamie Hawk", "Snacks", "Oranges for halftime"),
				texts((View) page.findViewById(R.id.tvEventName).getParent()));
		Marker m = ((SupportMapFragment) page.getSupportFragmentManager().findFragmentById(R.id.mapEventLocation)).getMap().getMarkers().get(0);
		// Coordinates are cast to float so the check does not depend on the last digits of the
		// doubles.
		assertEquals("Game vs Mustangs 32.8 -117.15", m.getTitle() + " " + (float) m.getPosition().latitude + " " + (float) m.getPosition().longitude);
		// Assignment 1 is kept so its stub row can be put back after the delete.
		JsonObject a = service.first("assignments", "id", "1");
		touch(rows.getChildAt(0), 300, 100);
		assertEquals("Remove Assignment: Would you like to remove this assignment?", alert());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> rows.getChildCount() == 0);
		service.rows("assignments").add(a);
		page = eventPage("703");
		// Event 703 has no address, so the address button reads No Location and the map view is
		// gone.
		assertEquals("No Location", page.<Button>findViewById(R.id.btnAddress).getText().toString());
		assertEquals(View.GONE, page.getSupportFragmentManager().findFragmentById(R.id.mapEventLocation).getView().getVisibility());
	}

	@Test
	public void assignmentRemovePromptClosedByBackPutsTheRowBack() {
		login("1001");
		LinearLayout rows = eventPage("702").findViewById(R.id.llAssignments);
		waitFor(() -> rows.getChildCount() == 2);
		View r = rows.getChildAt(0);
		touch(r, 300, 100);
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		// Back closes the prompt like a cancel: the row's padding returns to 0, and the same row
		// can be swiped again for a new prompt.
		first.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, r.getPaddingLeft());
		touch(r, 300, 100);
		assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Remove Assignment: Would you like to remove this assignment?", alert());
	}

	/** AddAssignment for event 701, as the event page opens it. */
	static AddAssignment addAssignment() {
		CalEvent e = new Gson().fromJson(service.first("calendarEvents", "eventId", "701"), CalEvent.class);
		return start(AddAssignment.class, with(team("501", "4")).putExtra("event", e));
	}

	@Test
	public void addAssignmentSaveBeforeTheListsAreThereDoesNothing() {
		login("1001");
		CountDownLatch gate = new CountDownLatch(1);
		// With no GetAssignmentTypes handler the task list never loads, and the roster request is
		// held, so neither list exists at the first tap.
		StubService.Handler types = service.methods.remove("GetAssignmentTypes");
		StubService.Handler h = hold("GetTeamPersonnel", p -> true, gate);
		try {
			AddAssignment add = addAssignment();
			Spinner who = add.findViewById(R.id.spinWho);
			// The save task runs at the tap, so a failure in it is thrown here.
			ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
			add.findViewById(R.id.btnSaveAssignment).performClick();
			gate.countDown();
			// The roster is there, the assignment types failed to load.
			waitFor(() -> who.getAdapter() != null);
			add.findViewById(R.id.btnSaveAssignment).performClick();
			// With the roster loaded but no task types, a tap must still leave the screen open.
			assertFalse(add.isFinishing());
		} finally {
			gate.countDown();
			service.methods.put("GetTeamPersonnel", h);
			service.methods.put("GetAssignmentTypes", types);
		}
	}

	@Test
	public void addAssignmentThatFailsToSaveStaysAndSaysSo() {
		login("1001");
		AddAssignment add = addAssignment();
		Spinner who = add.findViewById(R.id.spinWho), task = add.findViewById(R.id.spinTask);
		waitFor(() -> who.getAdapter() != null && task.getAdapter() != null);
		StubService.Handler h = service.methods.remove("AddAssignment");
		try {
			add.findViewById(R.id.btnSaveAssignment).performClick();
			// The wait ends either when the screen finishes or when a toast shows; a failed save
			// must be the toast, with the screen still open.
			waitFor(() -> add.isFinishing() || ShadowToast.getLatestToast() != null);
			assertFalse(add.isFinishing());
			assertEquals("Could not save the assignment", ShadowToast.getTextOfLatestToast());
		} finally {
			service.methods.put("AddAssignment", h);
		}
	}

	@Test
	public void addAssignmentGivesATaskAndTheEventPageListsIt() {
		login("1001");
		EventDetails page = eventPage("701");
		page.findViewById(R.id.btnAddAssignment).performClick();
		// The intent the page asked for is started directly, and its result is later handed to the
		// page with receiveResult, as the system would do.
		Intent asked = nextIntent(AddAssignment.class);
		AddAssignment add = start(AddAssignment.class, asked);
		Spinner who = add.findViewById(R.id.spinWho), task = add.findViewById(R.id.spinTask);
		waitFor(() -> who.getAdapter() != null && task.getAdapter() != null);
		// Index 2 in each list picks the third person and the third task, which appear on the page
		// after the save.
		assertEquals(Arrays.asList("Other", "Snacks", "Scorekeeper"), items(task));
		assertEquals(Arrays.asList("Alex Morgan", "Pat Lee", "Riley Hawk", "Casey Hawk"), items(who));
		who.setSelection(2);
		task.setSelection(2);
		add.<EditText>findViewById(R.id.etDetails).setText("Book one");
		add.findViewById(R.id.btnSaveAssignment).performClick();
		waitFor(add::isFinishing);
		shadowOf(page).receiveResult(asked, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		LinearLayout rows = page.findViewById(R.id.llAssignments);
		// Once the result arrives the page reloads, and the one new assignment takes two children.
		waitFor(() -> rows.getChildCount() == 2);
		assertEquals(Arrays.asList("Riley Hawk", "Scorekeeper", "Book one"), texts(rows));
		// Removes the new assignment's stub row.
		service.rows("assignments").remove(service.first("assignments", "description", "Book one"));
	}

	@Test
	public void aReusedRowOfAnEventWithNoAddressShowsNoLocation() {
		// Two events share a start date; the first has an address and the second has none.
		CalEvent before = new CalEvent(), noAddress = new CalEvent();
		before.startDate = noAddress.startDate = day(1);
		before.address = "100 Harbor Dr, San Diego, CA";
		noAddress.address = null;
		CalendarAdapter a = new CalendarAdapter(ctx, R.layout.team_template_calendar, Arrays.asList(before, noAddress), null);
		// The first row's view is passed as the convertView for position 1, so the adapter reuses
		// it; its location text must be cleared rather than keep the earlier address.
		View row = a.getView(1, a.getView(0, null, null), null);
		assertEquals("", ((TextView) row.findViewById(R.id.tvLocation)).getText().toString());
	}
}
