/*
 * Robolectric tests, run against the stub service, for the user's team list, saving and removing
 * teams with the star, the options on a team page and a team's game list. The static helpers build
 * a Team from a service row and wait for a list to fill. They then draw each row through the
 * adapter and flatten the row into its visible texts, so a test can compare plain string lists.
 * TeamRosterTest imports these helpers statically. Screens that need a user are started only after
 * login, and a team's access level comes from the Team the test passes in.
 */
package com.dravalix.DravaLix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravalix.DravaLix.Team.Calendar;
import com.dravalix.DravaLix.Team.Communication;
import com.dravalix.DravaLix.Team.TeamGames;
import com.dravalix.DravaLix.Team.TeamRoster;
import com.dravalix.Objects.Game;
import com.dravalix.Objects.Team;
import com.dravalix.StubTest;
import com.dravalix.wlax.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubservice.StubService;

/** J26, J27, J40, J41: my and saved teams, the team page, its games and links. */
public class TeamPageTest extends StubTest {

	/** A team of the service's data as the app gets it, with the user's access level. */
	public static Team team(String id, String level) {
		// Gson parses the first "teams" row with this teamId, then accessLevel is overwritten with
		// the level the test chooses; the tests pass "-1", "1" and "4".
		Team t = new Gson().fromJson(service.first("teams", "teamId", id), Team.class);
		t.accessLevel = level;
		return t;
	}

	/** The fields of a row of the service's data. */
	public static List<String> vals(JsonObject o, String... fields) {
		// Values come back in the order the fields are given, so a test can compare them with a
		// fixed list.
		List<String> l = new ArrayList<String>();
		for (String f : fields) {
			l.add(StubService.str(o, f));
		}
		return l;
	}

	static Intent with(Team t) {
		// The team goes in as the serializable extra "team", the same key the tests read back from
		// the intents a screen starts.
		return new Intent().putExtra("team", t);
	}

	/** The list once it has rows. */
	public static ListView list(Activity a, int id) {
		ListView l = a.findViewById(id);
		// This waits for the adapter and at least one row, so it cannot be used to check an empty
		// list; the star test reads getCount directly for that.
		waitFor(() -> l.getAdapter() != null && l.getCount() > 0);
		return l;
	}

	public static View row(ListView l, int i) {
		// Passing a null convertView makes the adapter build a new row view on each call rather
		// than returning the one on screen.
		return l.getAdapter().getView(i, null, l);
	}

	/** The texts of all rows as the adapter draws them (visible, non-empty TextViews). */
	public static List<String> rows(ListView l) {
		List<String> s = new ArrayList<String>();
		for (int i = 0; i < l.getCount(); i++) {
			// Rows are appended in order, and each row adds its texts depth first, so a row of
			// name, state, age group and rank adds four strings.
			rowTexts(row(l, i), s);
		}
		return s;
	}

	static void rowTexts(View v, List<String> s) {
		// A hidden or gone view drops its whole subtree, children included.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons are TextViews too, so their labels are collected as well.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			s.add(((TextView) v).getText().toString());
		}
		// The instanceof check sits in the loop condition, so a view that is not a ViewGroup never
		// enters the loop.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			rowTexts(((ViewGroup) v).getChildAt(i), s);
		}
	}

	public static void click(ListView l, int i) {
		// The row index is passed as both the position and the id.
		l.performItemClick(row(l, i), i, i);
	}

	private static ImageButton star(TeamView page) {
		RelativeLayout bar = page.findViewById(R.id.rlHeader);
		// The star is taken as the header's last child, so this depends on the order of views in
		// rlHeader.
		return (ImageButton) bar.getChildAt(bar.getChildCount() - 1);
	}

	@Test
	public void myTeamsAsksToLogInThenListsTheUsersTeams() {
		TextView msg = start(MyTeamList.class, new Intent().putExtra("listType", "WEB")).findViewById(R.id.tvTeamMsg);
		assertEquals("Please login to view your teams.", msg.getText().toString());
		login("1001");
		MyTeamList teams = start(MyTeamList.class, new Intent().putExtra("listType", "WEB"));
		ListView l = list(teams, R.id.lstTeams);
		// Each team row adds four texts; the second team shows "Not Ranked" where the first shows
		// its rank.
		assertEquals(Arrays.asList("Harbor Hawks", "CA", "U14 Boys", "3", "Mesa Mustangs", "CA", "U14 Boys", "Not Ranked"), rows(l));
		click(l, 1);
		// Row 1 is the Mustangs, and the intent carries the team with access level "1" and its
		// athletes.
		Team mustangs = (Team) nextIntent(TeamView.class).getSerializableExtra("team");
		assertEquals("1", mustangs.accessLevel);
		assertEquals("Drew Mustang", mustangs.athletes.get(0).name);
	}

	@Test
	public void starSavesAndRemovesATeamOfSavedTeams() {
		Intent saved = new Intent().putExtra("listType", "SAVED");
		assertEquals("Find a team in an event and click the star to add them to this list",
				((TextView) start(MyTeamList.class, saved).findViewById(R.id.tvTeamMsg)).getText().toString());
		// Team 503 is opened with level "-1" and no login, and the star still saves it.
		star(start(TeamView.class, with(team("503", "-1")))).performClick();
		assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
		ListView l = list(start(MyTeamList.class, saved), R.id.lstTeams);
		assertEquals("Coast Cougars", rows(l).get(0));
		click(l, 0);
		ImageButton star = star(next(TeamView.class));
		// The filled-star drawable shows that the page knows the team is saved.
		assertEquals(R.drawable.fav_active, shadowOf(star.getBackground()).getCreatedFromResId());
		star.performClick();
		assertEquals("Removed from favorites", ShadowToast.getTextOfLatestToast());
		// After removal the list is read directly, because list() would wait for rows that never
		// come.
		assertEquals(0, start(MyTeamList.class, saved).<ListView>findViewById(R.id.lstTeams).getCount());
	}

	@Test
	public void teamPageOptionsOpenTheirScreens() {
		login("1001");
		TeamView page = start(TeamView.class, with(team("501", "4")));
		assertEquals(Arrays.asList("Harbor Hawks", "U14", "hawks.example.org"),
				texts((View) page.findViewById(R.id.tvTeamName).getParent()).subList(0, 3));
		ListView l = list(page, R.id.lstTeamOptions);
		assertEquals(Arrays.asList("Calendar", "Roster", "Messages", "Games", "Team Website", "Photos"), rows(l));
		int[] icons = { R.drawable.clock, R.drawable.staff, R.drawable.communicate, R.drawable.couple, R.drawable.world, R.drawable.slideshow };
		Class<?>[] screens = { Calendar.class, TeamRoster.class, Communication.class, TeamGames.class, Web.class, Web.class };
		String[] urls = { null, null, null, null, "http://hawks.example.org", service.httpsUrl() + "pages/photos.html" };
		for (int i = 0; i < icons.length; i++) {
			View row = row(l, i);
			assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.ivTeamOptIcon)).getDrawable()).getCreatedFromResId());
			click(l, i);
			Intent in = nextIntent(screens[i]);
			if (urls[i] == null) {
				assertEquals("501", ((Team) in.getSerializableExtra("team")).teamId);
			} else {
				WebView web = start(Web.class, in).findViewById(R.id.sincWeb);
				assertEquals(urls[i], shadowOf(web).getLastLoadedUrl());
			}
		}
	}

	@Test
	public void teamGamesListsGamesByDateAndARowOpensTheGame() {
		login("1001");
		ListView l = list(start(TeamGames.class, with(team("501", "4"))), R.id.lstTeamGames);
		// The expected header is the game's raw gamedate string from the service data.
		String day = service.first("games", "id", "901").get("gamedate").getAsString();
		assertEquals(Arrays.asList(day, "9:00 AM - Harbor Fields 1", "Harbor Hawks", "Mesa Mustangs"), rows(l).subList(0, 4));
		// There are five rows: the date header, then game rows. Row 2 is game 902, because row 1
		// (time and field, then both teams) is game 901.
		assertEquals(5, l.getCount());
		click(l, 2);
		Intent in = nextIntent(GameDetails.class);
		assertEquals("902", ((Game) in.getSerializableExtra("game")).id);
		// The game carries its own access level, "1", while the team passed in has "4".
		assertEquals("1", ((Game) in.getSerializableExtra("game")).access);
		assertEquals("501", ((Team) in.getSerializableExtra("team")).teamId);
	}
}
