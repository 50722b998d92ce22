package com.dravalix.DravaLix;

import static com.dravalix.DravaLix.TeamPageTest.click;
import static com.dravalix.DravaLix.TeamPageTest.list;
import static com.dravalix.DravaLix.TeamPageTest.row;
import static com.dravalix.DravaLix.TeamPageTest.rows;
import static com.dravalix.DravaLix.TeamPageTest.team;
import static com.dravalix.DravaLix.TeamPageTest.with;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.dravalix.DravaLix.Team.AddAssignment;
import com.dravalix.DravaLix.Team.AddEvent;
import com.dravalix.DravaLix.Team.Calendar;
import com.dravalix.DravaLix.Team.EventDetails;
import com.dravalix.Objects.Teams.CalEvent;
import com.dravalix.StubTest;
import com.dravalix.wlax.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** J28-J31: the team calendar, adding an event, the event page and its assignments. */
public class TeamCalendarTest extends StubTest {

	static List<String> names(ListView l) {
		List<String> s = new ArrayList<String>();
		for (int i = 0; i < l.getCount(); i++) {
			s.add(((CalEvent) l.getItemAtPosition(i)).name);
		}
		return s;
	}

	static String day(int days) {
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.add(java.util.Calendar.DATE, days);
		return new SimpleDateFormat("MM/dd/yyyy").format(c.getTime());
	}

	/** A touch on v at x, moving to x2 when it differs (a swipe), else lifted there (a tap). */
	static void touch(View v, float x, float x2) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, x == x2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x2, 10, 0));
	}

	static void yes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	static String alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(d).getTitle() + ": " + shadowOf(d).getMessage();
	}

	@Test
	public void calendarPagesFiltersDeletesAndOpensEvents() {
		login("1001");
		Calendar cal = start(Calendar.class, with(team("501", "4")));
		ListView l = cal.findViewById(R.id.lstView);
		// Three events fill a page; the list's end shows, so the next page (from 3) is loaded.
		waitFor(() -> l.getCount() == 4 && service.lastCall.get("GetTeamEvents").get("start").equals("3"));
		assertEquals(Arrays.asList("Practice", "Game vs Mustangs", "Team Dinner", "Practice"), names(l));
		assertEquals(Arrays.asList(day(1).substring(0, 5), "5:00 PM", "Practice", "100 Harbor Dr, San Diego, CA"), rows(l).subList(0, 4));
		cal.findViewById(R.id.btnFilter).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor(() -> l.getCount() == 2);
		assertEquals("R", service.lastCall.get("GetTeamEvents").get("eventType"));
		JsonObject last = service.first("calendarEvents", "eventId", "704");
		touch(row(l, 1), 300, 100);
		assertEquals("Remove Event: Would you like to remove this event?", alert());
		yes();
		waitFor(() -> l.getCount() == 1);
		assertEquals("704", service.lastCall.get("DeleteTeamCalendarEvent").get("calendarId"));
		service.rows("calendarEvents").add(last);
		touch(row(l, 0), 100, 100);
		assertEquals("701", ((CalEvent) nextIntent(EventDetails.class).getSerializableExtra("event")).eventId);
		assertEquals(View.INVISIBLE, start(Calendar.class, with(team("501", "1"))).findViewById(R.id.btnAdd).getVisibility());
	}

	@Test
	public void addEventSendsDateTimeTypeAndNewLocationThenCalendarShowsIt() {
		login("1001");
		start(Calendar.class, with(team("501", "4"))).findViewById(R.id.btnAdd).performClick();
		AddEvent add = next(AddEvent.class);
		Button save = save(add);
		save.performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Event Name: Please enter the event Name", alert());
		add.<EditText>findViewById(R.id.etName).setText("Scrimmage");
		add.<EditText>findViewById(R.id.etMessage).setText("Bring both jerseys");
		add.findViewById(R.id.rbOther).performClick();
		Button date = pickDate(add, 2);
		// Time: All Day is kept as "All Day" and shown again when the overlay reopens.
		Button time = add.findViewById(R.id.btnTime);
		for (int i = 0; i < 2; i++) {
			time.performClick();
			View over = overlay(add);
			assertTrue(over.<RadioButton>findViewById(R.id.rbAllDay).isChecked());
			over.findViewById(R.id.btnSaveTime).performClick();
		}
		// Location: a new one, after which date, time and location can be chosen again.
		Button loc = add.findViewById(R.id.btnLocation);
		loc.performClick();
		View over = overlay(add);
		over.findViewById(R.id.rbAdd).performClick();
		String[] fields = { "Field House", "12 Gym Rd", "Carlsbad", "CA", "92008" };
		int[] ids = { R.id.etName, R.id.etAddress, R.id.etCity, R.id.etState, R.id.etZip };
		for (int i = 0; i < ids.length; i++) {
			over.<EditText>findViewById(ids[i]).setText(fields[i]);
		}
		over.findViewById(R.id.btnAddLocation).performClick();
		waitFor(() -> over.getParent() == null);
		assertEquals("Field House", loc.getText().toString());
		assertTrue(date.isEnabled() && time.isEnabled() && loc.isEnabled());
		save.performClick();
		waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);
		Calendar cal = next(Calendar.class);
		Map<String, String> p = service.lastCall.get("AddEvent");
		assertEquals(Arrays.asList("Scrimmage", "Bring both jerseys", "All Day", "All Day", "O", service.first("locations", "name", "Field House").get("locationid").getAsString()),
				Arrays.asList(p.get("name"), p.get("details"), p.get("startTime"), p.get("endTime"), p.get("reminder"), p.get("locationId")));
		cal.findViewById(R.id.btnFilter).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		ListView l = cal.findViewById(R.id.lstView);
		waitFor(() -> names(l).equals(Arrays.asList("Team Dinner", "Scrimmage")) || names(l).equals(Arrays.asList("Scrimmage", "Team Dinner")));
		assertEquals(Arrays.asList(day(2).substring(0, 5), "All Day", "Scrimmage", "12 Gym Rd, Carlsbad, CA"), rows(l).subList(0, 4));
		service.rows("calendarEvents").remove(service.first("calendarEvents", "name", "Scrimmage"));
	}

	/** The texts of a spinner's rows. */
	static List<String> items(Spinner s) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < s.getCount(); i++) {
			l.add(((TextView) s.getAdapter().getView(i, null, s)).getText().toString());
		}
		return l;
	}

	/** Picks the date days from today on AddEvent's date button. */
	static Button pickDate(AddEvent add, int days) {
		Button date = add.findViewById(R.id.btnDate);
		date.performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		String[] d = day(days).split("/");
		picker.updateDate(Integer.parseInt(d[2]), Integer.parseInt(d[0]) - 1, Integer.parseInt(d[1]));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return date;
	}

	/** AddEvent's SAVE, the last view of the header bar. */
	static Button save(AddEvent add) {
		ViewGroup bar = add.findViewById(R.id.rlHeader);
		return (Button) bar.getChildAt(bar.getChildCount() - 1);
	}

	/** The overlay AddEvent put over its form (the last child of mainBg). */
	static View overlay(Activity a) {
		ViewGroup bg = a.findViewById(R.id.mainBg);
		return bg.getChildAt(bg.getChildCount() - 1);
	}

	@Test
	public void searchedLocationTimesAndRsvpMessageAreSent() {
		login("1001");
		AddEvent add = start(AddEvent.class, with(team("501", "4")));
		add.<EditText>findViewById(R.id.etName).setText("Team Photo");
		add.findViewById(R.id.btnLocation).performClick();
		View over = overlay(add);
		over.findViewById(R.id.rbSearch).performClick();
		over.<EditText>findViewById(R.id.etSearch).setText("zzz");
		over.findViewById(R.id.btnSearch).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Search Results: We did not find any matches. Please search again or add a new location.", alert());
		over.<EditText>findViewById(R.id.etSearch).setText("ocean");
		over.findViewById(R.id.btnSearch).performClick();
		Spinner found = over.findViewById(R.id.spinSearch);
		waitFor(() -> found.getAdapter() != null && found.getCount() == 2);
		found.setSelection(1);
		over.findViewById(R.id.btnDone).performClick();
		assertEquals("Ocean Sports Complex", add.<Button>findViewById(R.id.btnLocation).getText().toString());
		add.findViewById(R.id.btnTime).performClick();
		View time = overlay(add);
		time.findViewById(R.id.rbStartEnd).performClick();
		time.<TimePicker>findViewById(R.id.tpStart).setCurrentHour(18);
		time.<TimePicker>findViewById(R.id.tpEnd).setCurrentHour(20);
		time.findViewById(R.id.btnSaveTime).performClick();
		assertEquals("6:00 PM - 8:00 PM", add.<Button>findViewById(R.id.btnTime).getText().toString());
		add.findViewById(R.id.switchRSVP).performClick();
		EditText rsvp = add.findViewById(R.id.etRSVPMessage);
		assertEquals(View.VISIBLE, rsvp.getVisibility());
		rsvp.setText("Wear the home kit");
		add.findViewById(R.id.rbPractice).performClick();
		pickDate(add, 4);
		save(add).performClick();
		waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);
		JsonObject e = service.first("calendarEvents", "name", "Team Photo");
		assertEquals(Arrays.asList("R", "6:00 PM", "8:00 PM", "603", "300 Ocean Blvd, Oceanside, CA", "33.19"),
				Arrays.asList(e.get("type").getAsString(), e.get("startTime").getAsString(), e.get("endTime").getAsString(),
						e.get("locationId").getAsString(), e.get("address").getAsString(), e.get("latitude").getAsString()));
		JsonObject post = service.first("posts", "postId", e.get("rsvpPost").getAsString());
		assertEquals("Wear the home kit", post.get("message").getAsString());
		service.rows("calendarEvents").remove(e);
		service.rows("posts").remove(post);
	}

	@Test
	public void eventPageShowsMapAndAssignmentsAndAManagerDeletesOne() {
		login("1001");
		Calendar cal = start(Calendar.class, with(team("501", "1")));
		ListView l = list(cal, R.id.lstView);
		click(l, 1);
		EventDetails page = next(EventDetails.class);
		assertEquals(View.GONE, page.findViewById(R.id.rlBottom).getVisibility());
		page = start(EventDetails.class, nextIntentWith(page, "4"));
		LinearLayout rows = page.findViewById(R.id.llAssignments);
		waitFor(() -> rows.getChildCount() == 2);
		assertEquals(Arrays.asList("Game vs Mustangs", day(3) + " 9:00 AM", "200 Mesa Rd, San Diego, CA", "Arrive 30 minutes early", "Jamie Hawk", "Snacks", "Oranges for halftime"),
				texts((View) page.findViewById(R.id.tvEventName).getParent()));
		GoogleMap map = ((SupportMapFragment) page.getSupportFragmentManager().findFragmentById(R.id.mapEventLocation)).getMap();
		Marker m = map.getMarkers().get(0);
		assertEquals(Arrays.asList(32.80, -117.15, "Game vs Mustangs"), Arrays.asList(Math.round(m.getPosition().latitude * 100) / 100.0, Math.round(m.getPosition().longitude * 100) / 100.0, m.getTitle()));
		JsonObject a = service.first("assignments", "id", "1");
		touch(rows.getChildAt(0), 300, 100);
		assertEquals("Remove Assignment: Would you like to remove this assignment?", alert());
		yes();
		waitFor(() -> rows.getChildCount() == 0);
		service.rows("assignments").add(a);
	}

	/** The intent page was opened with, its team given the access level. */
	private static Intent nextIntentWith(Activity page, String level) {
		Intent i = new Intent(page.getIntent());
		com.dravalix.Objects.Team t = (com.dravalix.Objects.Team) i.getSerializableExtra("team");
		t.accessLevel = level;
		return i.putExtra("team", t);
	}

	@Test
	public void eventWithoutLocationHidesTheMap() {
		CalEvent e = new com.google.gson.Gson().fromJson(service.first("calendarEvents", "eventId", "703"), CalEvent.class);
		EventDetails page = start(EventDetails.class, with(team("501", "4")).putExtra("event", e));
		assertEquals("No Location", page.<Button>findViewById(R.id.btnAddress).getText().toString());
		assertEquals(View.GONE, page.getSupportFragmentManager().findFragmentById(R.id.mapEventLocation).getView().getVisibility());
	}

	@Test
	public void addAssignmentGivesATaskAndTheEventPageListsIt() {
		login("1001");
		CalEvent e = new com.google.gson.Gson().fromJson(service.first("calendarEvents", "eventId", "701"), CalEvent.class);
		EventDetails page = start(EventDetails.class, with(team("501", "4")).putExtra("event", e));
		page.findViewById(R.id.btnAddAssignment).performClick();
		Intent asked = nextIntent(AddAssignment.class);
		AddAssignment add = start(AddAssignment.class, asked);
		Spinner who = add.findViewById(R.id.spinWho);
		Spinner task = add.findViewById(R.id.spinTask);
		waitFor(() -> who.getAdapter() != null && task.getAdapter() != null);
		assertEquals(Arrays.asList("Other", "Snacks", "Scorekeeper"), items(task));
		assertEquals(Arrays.asList("Alex Morgan", "Pat Lee", "Riley Hawk", "Casey Hawk"), items(who));
		who.setSelection(2);
		task.setSelection(2);
		add.<EditText>findViewById(R.id.etDetails).setText("Book one");
		add.findViewById(R.id.btnSaveAssignment).performClick();
		waitFor(add::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		shadowOf(page).receiveResult(asked, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		LinearLayout rows = page.findViewById(R.id.llAssignments);
		waitFor(() -> rows.getChildCount() == 2);
		assertEquals(Arrays.asList("Riley Hawk", "Scorekeeper", "Book one"), texts(rows));
	}
}
