/*
 * Robolectric tests that start the division, schedule, search, game, roster, pitching, standings
 * and bracket screens against the stub service. Each test drives views and waits for asynchronous
 * loads with waitFor, then checks three things: shown texts, the intent started next and its
 * extras, or rows in the stub's tables. The helpers build Tournament and Game extras by parsing
 * stub rows with Gson. The stub's rows are shared by all tests, so a test that changes a score, a
 * pitching line or an alert puts it back, mostly in a finally block, before later tests read it.
 */
package com.dravalix.DravaLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.dravalix.DravaLix.Team.TeamGames;
import com.dravalix.Objects.Game;
import com.dravalix.Objects.Team;
import com.dravalix.Objects.Tournament;
import com.dravalix.Objects.Venue;
import com.dravalix.StubTest;
import com.dravalix.wlax.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

import stubservice.StubService;

/** Jobs J18-J25: divisions and their alerts, schedules, game search, a game's page and score, rosters and pitching, standings, brackets. */
public class GameTest extends StubTest {

	/**
	 * Parses the first "events" row whose tournid matches into a Tournament, the form the screens
	 * receive as a Serializable "tourn" extra.
	 */
	private static Tournament tourn(String id) {
		return new Gson().fromJson(service.first("events", "tournid", id), Tournament.class);
	}

	/**
	 * Same as tourn, for the "games" row with this id.
	 */
	private static Game game(String id) {
		return new Gson().fromJson(service.first("games", "id", id), Game.class);
	}

	/** The extras a division row or footer button gives: "tourn" and "div". */
	private static Intent div(String tournid, String div) {
		return new Intent().putExtra("tourn", tourn(tournid)).putExtra("div", div);
	}

	/** The list once it holds n rows and shows some of them. */
	private static ListView rows(Activity a, int id, int n) {
		ListView l = a.findViewById(id);
		// getChildCount() > 0 means the rows are laid out, which tap and getChildAt need; a
		// matching count alone can hold while no child views exist yet.
		waitFor(() -> l.getAdapter() != null && l.getCount() == n && l.getChildCount() > 0);
		return l;
	}

	private static void tap(ListView l, int i) {
		// The view, position and id all come from index i, so this only reaches rows that are on
		// screen, where child index equals adapter position.
		l.performItemClick(l.getChildAt(i), i, i);
	}

	/**
	 * Works for Buttons and EditTexts too, since both are TextViews.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The game's page as its division schedule opens it, once the schedule lists n rows. */
	private GameDetails fromSchedule(String gameno, int n) {
		// Always opens division U14B of event 2001 with year "2027".
		ListView games = rows(start(GameList.class, div("2001", "U14B").putExtra("year", "2027")), R.id.lstGames, n);
		// Date headers are Game items too, with gameno "0" (see the schedule test), so matching on
		// gameno skips them; only laid-out rows are searched.
		for (int i = 0; i < games.getChildCount(); i++) {
			if (gameno.equals(((Game) games.getItemAtPosition(i)).gameno)) {
				tap(games, i);
			}
		}
		return next(GameDetails.class);
	}

	@Test
	public void scheduleOptionListsDivisionsWhoseAlertsToggle() {
		// A stored device id lets the alert go straight to the service; the last test covers a
		// device with none.
		mainPrefs().edit().putString("deviceid", "77").commit();
		// EventDetails lists nine options, and row 1 is the schedules entry.
		ListView options = rows(start(EventDetails.class, new Intent().putExtra("tourn", tourn("2001"))), R.id.lstEventItems, 9);
		assertEquals(Arrays.asList("Schedules & Results"), texts(options.getChildAt(1)));
		tap(options, 1);
		ListView divs = rows(next(DivisionList.class), R.id.lstDivisions, 2);
		// The row's button reads "Alerts: Off", and clicking it turns alerts on: one
		// divisionAlerts row appears for device 77.
		assertEquals(Arrays.asList("Alerts: Off", "U14 Boys"), texts(divs.getChildAt(0)));
		divs.getChildAt(0).findViewById(R.id.btnTurnOffNotifications).performClick();
		assertEquals("Notifications turned on", ShadowToast.getTextOfLatestToast());
		waitFor(() -> service.where("divisionAlerts", "deviceid", "77").size() == 1);
		// The registration call carries the tournament id, the year 2027 and the division code,
		// not its label.
		Map<String, String> p = service.lastCall.get("RegisterTextForDivision");
		assertEquals(Arrays.asList("2001", "2027", "U14B"), Arrays.asList(p.get("tournid"), p.get("tyear"), p.get("division")));

		// A fresh DivisionList reads alert state back from the service, so U14 Boys now shows
		// "Alerts: On".
		DivisionList list = start(DivisionList.class, new Intent().putExtra("tourn", tourn("2001")));
		divs = rows(list, R.id.lstDivisions, 2);
		assertEquals(Arrays.asList("Alerts: On", "U14 Boys"), texts(divs.getChildAt(0)));
		assertEquals(Arrays.asList("Alerts: Off", "U16 Boys"), texts(divs.getChildAt(1)));
		// Turning the alert off again also leaves the stub table empty for device 77, as the other
		// tests expect.
		divs.getChildAt(0).findViewById(R.id.btnTurnOnNotifications).performClick();
		waitFor(() -> service.where("divisionAlerts", "deviceid", "77").isEmpty());

		// Tapping the row body passes the division code, U16B, not the shown "U16 Boys".
		divs.getChildAt(1).findViewById(R.id.relativeDivisionItem).performClick();
		assertEquals("U16B", nextIntent(GameList.class).getStringExtra("div"));
		assertEquals("GAME #", text(list, R.id.btnSettings));
		list.findViewById(R.id.btnSettings).performClick();
		assertEquals("2001", ((Tournament) nextIntent(GameSearch.class).getSerializableExtra("tourn")).tournid);
	}

	@Test
	public void eventWithoutDivisionsSaysSo() {
		DivisionList list = start(DivisionList.class, new Intent().putExtra("tourn", tourn("2003")));
		waitFor(() -> text(list, R.id.tvNoDiv).equals("Divisions are not available yet."));
	}

	@Test
	public void scheduleShowsGamesUnderTheirDatesAndOpensThemAndTheFooterScreens() {
		// Baseball is chosen so the footer's pitching button can be checked; in the standings
		// test, with no sport set, that button is GONE.
		useSport("Baseball");
		GameList gl = start(GameList.class, div("2001", "U14B"));
		// Five rows: a date header, games 101 and 102, then the next date's header and its game.
		ListView games = rows(gl, R.id.lstGames, 5);
		String day1 = StubService.str(service.first("games", "id", "901"), "gamedate");
		assertEquals(Arrays.asList(day1), texts(games.getChildAt(0)));
		assertEquals(Arrays.asList("11:00 AM - Mesa Park 2", "3", "Mesa Mustangs", "5", "Harbor Hawks"), texts(games.getChildAt(2)));
		Game day2 = (Game) games.getItemAtPosition(3);
		// The second header is a Game carrying game 903's date in showDate and "0" as gameno.
		assertEquals(Arrays.asList(StubService.str(service.first("games", "id", "903"), "gamedate"), "0"), Arrays.asList(day2.showDate, day2.gameno));
		tap(games, 0);
		// Tapping a date header starts nothing.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		tap(games, 2);
		Intent details = nextIntent(GameDetails.class);
		assertEquals("102", ((Game) details.getSerializableExtra("game")).gameno);
		assertEquals("U14B", details.getStringExtra("div"));
		// Each pair is a footer button and the screen it must open, always with the division code.
		Object[][] footer = { { R.id.btnShowStandings, Standings.class }, { R.id.btnShowBrackets, BracketView.class }, { R.id.btnShowPitching, PitchingList.class } };
		for (Object[] f : footer) {
			gl.findViewById((Integer) f[0]).performClick();
			assertEquals("U14B", nextIntent((Class<?>) f[1]).getStringExtra("div"));
		}
	}

	@Test
	public void gameSearchFindsAGameByNumberOrSaysWhyNot() {
		GameSearch search = start(GameSearch.class, new Intent().putExtra("tourn", tourn("2001")));
		EditText number = search.findViewById(R.id.etGameNumber);
		// An empty number is caught at once, with no service call, so no waitFor is needed.
		search.findViewById(R.id.btnGameSearch).performClick();
		assertEquals("Please enter a game number", text(search, R.id.tvGameSearchMsg));
		number.setText("999");
		search.findViewById(R.id.btnGameSearch).performClick();
		waitFor(() -> text(search, R.id.tvGameSearchMsg).equals("No game found with that number"));
		number.setText("201");
		search.findViewById(R.id.btnGameSearch).performClick();
		// The lookup is asynchronous; only once something has started can the intent be checked.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent details = nextIntent(GameDetails.class);
		assertEquals("201", ((Game) details.getSerializableExtra("game")).gameno);
		assertEquals("U16B", details.getStringExtra("div"));
		// fromSearch "1" marks the origin so the game page can go back to GameSearch (see the
		// go-back test).
		assertEquals("1", details.getStringExtra("fromSearch"));
	}

	@Test
	public void gamePageShowsTheGameAndOpensItsRostersMapAndTeams() {
		GameDetails gd = fromSchedule("102", 5);
		assertEquals("Game #102", text(gd, R.id.tvHeader));
		String day = StubService.str(service.first("games", "id", "902"), "gamedate");
		// The texts under the map button's parent, in order: both teams with scores, date plus
		// time, venue, address and the two buttons.
		assertEquals(Arrays.asList("Mesa Mustangs", "3", "Harbor Hawks", "5", day + " 11:00 AM", "Mesa Park 2",
				"200 Mesa Rd, San Diego, CA 92111", "Map", "Rosters"), texts((View) gd.findViewById(R.id.btnMap).getParent()));
		waitFor(() -> ((ImageView) gd.findViewById(R.id.ivHomeLogo)).getDrawable() != null && ((ImageView) gd.findViewById(R.id.ivAwayLogo)).getDrawable() != null);
		// The score editor stays hidden for a visitor; the editor test logs in first and finds it
		// shown.
		assertFalse(gd.findViewById(R.id.llScore).isShown());

		gd.findViewById(R.id.btnRoster).performClick();
		assertEquals("902", ((Game) nextIntent(GameRoster.class).getSerializableExtra("game")).id);
		gd.findViewById(R.id.btnMap).performClick();
		// VenueMap, which geocodes the address (the host's Geocoder only times out), returns here when "tourn" is given.
		Intent map = nextIntent(VenueMap.class);
		Venue venue = (Venue) map.getSerializableExtra("venue");
		// The venue is passed with latitude "0" alongside the event id and the tournament itself.
		assertEquals(Arrays.asList("Mesa Park 2", "200 Mesa Rd, San Diego, CA 92111", "0", "2001"),
				Arrays.asList(venue.name, venue.address, venue.latitude, map.getStringExtra("tournid")));
		assertEquals("2001", ((Tournament) map.getSerializableExtra("tourn")).tournid);

		// Tapping the away team opens that team's games; team 501 is the one expected.
		gd.findViewById(R.id.tvAwayTeam).performClick();
		Intent teamGames = nextIntent(TeamGames.class);
		assertEquals("501", ((Team) teamGames.getSerializableExtra("team")).teamId);
		TeamGames tg = start(TeamGames.class, teamGames);
		rows(tg, R.id.lstTeamGames, 5);
		// From the team's games, the header goes back to the game page for the same game, 902.
		tg.findViewById(R.id.btnHeader).performClick();
		assertEquals("902", ((Game) nextIntent(GameDetails.class).getSerializableExtra("game")).id);
	}

	@Test
	public void gamePageGoesBackWhereItCameFrom() {
		Team team = new Team();
		team.teamId = "501";
		// Three origins: plain schedule, search ("fromSearch"), and a team ("team", which needs
		// only its id here).
		Intent[] from = { div("2001", "U14B"), div("2001", "U14B").putExtra("fromSearch", "1"), div("2001", "U14B").putExtra("team", team) };
		Class<?>[] back = { GameList.class, GameSearch.class, TeamGames.class };
		for (int i = 0; i < from.length; i++) {
			start(GameDetails.class, from[i].putExtra("game", game("901"))).findViewById(R.id.btnHeader).performClick();
			assertEquals("U14B", nextIntent(back[i]).getStringExtra("div"));
		}
	}

	@Test
	public void editorSavesAScoreAndTheScheduleShowsIt() {
		// User 1001 is an editor, so the score editor is shown.
		login("1001");
		GameDetails gd = fromSchedule("101", 5);
		assertTrue(gd.findViewById(R.id.llScore).isShown());
		((EditText) gd.findViewById(R.id.etHomeScore)).setText("4");
		((EditText) gd.findViewById(R.id.etAwayScore)).setText("2");
		gd.findViewById(R.id.btnSaveScore).performClick();
		try {
			// Saving starts a GameList, whose row 1 (game 101) must then show 4 and 2.
			waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
			ListView games = rows(next(GameList.class), R.id.lstGames, 5);
			assertEquals(Arrays.asList("9:00 AM - Harbor Fields 1", "4", "Harbor Hawks", "2", "Mesa Mustangs"), texts(games.getChildAt(1)));
		} finally {
			// first() returns the live stored row, so writing to it puts game 901's scores back
			// for later tests.
			service.first("games", "id", "901").addProperty("hscore", "&nbsp;");
			service.first("games", "id", "901").addProperty("vscore", "&nbsp;");
		}
	}

	@Test
	public void rosterOpensAPitchersLineWhichOnlyAnEditorCanSave() {
		// Started without logging in, so the first save below must not change anything.
		GameDetails gd = start(GameDetails.class, div("2001", "U14B").putExtra("game", game("902")));
		gd.findViewById(R.id.btnRoster).performClick();
		// Six roster rows: each team's rows start with a heading that names the team and a
		// pitcher. Row 2 opens an empty form.
		ListView roster = rows(next(GameRoster.class), R.id.lstPitching, 6);
		assertEquals(Arrays.asList("Mesa Mustangs", "Drew Mustang"), texts(roster.getChildAt(0)));
		assertEquals(Arrays.asList("Harbor Hawks", "Riley Hawk"), texts(roster.getChildAt(3)));

		tap(roster, 2);
		UpdatePitching add = next(UpdatePitching.class);
		assertEquals("", text(add, R.id.etName));
		// An empty name is refused with an alert before anything is sent.
		add.findViewById(R.id.BtnSave).performClick();
		assertEquals("Please enter a name", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		tap(roster, 0);
		UpdatePitching up = next(UpdatePitching.class);
		assertEquals("Mesa Mustangs", text(up, R.id.tvTeamName));
		// The form loads pitcher 803's line asynchronously, with ip "2" and outs "6".
		waitFor(() -> text(up, R.id.etIP).equals("2") && text(up, R.id.etOuts).equals("6"));
		((EditText) up.findViewById(R.id.etIP)).setText("4");
		((EditText) up.findViewById(R.id.etOuts)).setText("12");
		// The live stub row, watched directly to see whether a save reached the service.
		JsonObject line = service.first("pitching", "athid", "803");
		up.findViewById(R.id.BtnSave).performClick();
		// A visitor still sees "Saved", but the stub row keeps ip "2".
		waitFor(() -> text(up, R.id.tvMsg).equals("Saved"));
		assertEquals("2", StubService.str(line, "ip"));
		// Only after logging in as editor does the same save change the row to 4 and 12.
		login("1001");
		up.findViewById(R.id.BtnSave).performClick();
		try {
			waitFor(() -> StubService.str(line, "ip").equals("4"));
			assertEquals("12", StubService.str(line, "outs"));
		} finally {
			line.addProperty("ip", "2");
			line.addProperty("outs", "6");
		}
	}

	@Test
	public void standingsShowTheDivisionByGroupOrSayNotAvailable() {
		Standings st = start(Standings.class, div("2001", "U14B"));
		TableLayout table = st.findViewById(R.id.tableLayout1);
		// Three children: the "Group A" heading and two team rows.
		waitFor(() -> table.getChildCount() == 3);
		assertEquals(Arrays.asList("Group A"), texts(table.getChildAt(0)));
		assertEquals(Arrays.asList("1", "Harbor Hawks", "1", "1", "0", "0", "5", "3", "2", "3"), texts(table.getChildAt(1)));
		assertEquals(View.GONE, st.findViewById(R.id.btnShowPitching).getVisibility());
		// Event 2002's U14G has no standings, so the header says so instead.
		Standings none = start(Standings.class, div("2002", "U14G"));
		waitFor(() -> text(none, R.id.tvHeader).equals("Results Not Available"));
	}

	@Test
	public void bracketsLoadTheDivisionsBracketPage() {
		WebView web = start(BracketView.class, div("2001", "U16B")).findViewById(R.id.WebView01);
		// The page URL is built from the service's https base plus tid, year and division.
		assertEquals(service.httpsUrl() + "BracketView.aspx?tid=2001&year=2027&div=U16B", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void pitchingListShowsTheDivisionsLinesUnderTheirTeams() {
		useSport("Baseball");
		// Four rows under two team headings; rows 1 and 3 are one line from each team, both dated
		// game 902's day.
		ListView lines = rows(start(PitchingList.class, div("2001", "U14B")), R.id.lstPitching, 4);
		String day = StubService.str(service.first("games", "id", "902"), "gamedate");
		assertEquals(Arrays.asList("#", "Name", "Harbor Hawks", "Date", "IP", "Outs"), texts(lines.getChildAt(0)));
		assertEquals(Arrays.asList("7", "Riley Hawk", "Harbor Hawks", day, "3", "9"), texts(lines.getChildAt(1)));
		assertEquals(Arrays.asList("9", "Drew Mustang", "Mesa Mustangs", day, "2", "6"), texts(lines.getChildAt(3)));
	}

	@Test
	public void aDivisionAlertOfADeviceWithNoIdYetIsSentOnceItRegisters() {
		ListView divs = rows(start(DivisionList.class, new Intent().putExtra("tourn", tourn("2001"))), R.id.lstDivisions, 2);
		divs.getChildAt(0).findViewById(R.id.btnTurnOffNotifications).performClick();
		// With no device id stored, the click starts a service instead of registering the alert
		// directly.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
		// Runs GCMIntentService on that intent synchronously, which lets the pending alert be
		// sent.
		Robolectric.buildIntentService(GCMIntentService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().handleIntent();
		waitFor(() -> service.where("divisionAlerts", "deviceid", mainPrefs().getString("deviceid", "0")).size() == 1);
		// Removes the alert so the table holds nothing for this device in later tests.
		service.rows("divisionAlerts").remove(service.first("divisionAlerts", "deviceid", mainPrefs().getString("deviceid", "0")));
	}
}
