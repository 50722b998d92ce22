// Part of the replacement web service (see StubService): the division and game methods (divisions and
// their alerts, schedules, game search, scores, rosters, pitching lines, standings).
package stubservice;

import static stubservice.StubService.json;
import static stubservice.StubService.obj;
import static stubservice.StubService.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class GameMethods {
	static void register(final StubService s) {
		// The event's divisions; registered is "1" where the device has turned their alerts on.
		s.methods.put("GetDivisions", p -> {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject d : find(s, "divisions", "tournid", p.get("tournid"), "tyear", p.get("year"))) {
				JsonObject o = d.deepCopy();
				o.addProperty("registered", find(s, "divisionAlerts", "deviceid", p.get("deviceid"),
						"tournid", str(d, "tournid"), "divcode", str(d, "divcode")).isEmpty() ? "0" : "1");
				l.add(o);
			}
			return json(l);
		});
		// Turns the device's (userid) alerts for the division on, or off where they are on.
		s.methods.put("RegisterTextForDivision", p -> {
			List<JsonObject> a = find(s, "divisionAlerts", "deviceid", p.get("userid"), "tournid", p.get("tournid"), "divcode", p.get("division"));
			if (!a.isEmpty()) {
				s.rows("divisionAlerts").remove(a.get(0));
				return "0";
			}
			s.rows("divisionAlerts").add(obj("deviceid", p.get("userid"), "tournid", p.get("tournid"), "divcode", p.get("division")));
			return "1";
		});
		// The division's games by date, each date first as a header row (gameno "0").
		s.methods.put("GetGamesWithUser", p -> {
			List<JsonObject> games = find(s, "games", "tournid", p.get("tournid"), "tyear", p.get("year"), "division", p.get("division"));
			games.sort(Comparator.comparing(g -> str(g, "gamedate").replaceAll("(\\d+)/(\\d+)/(\\d+)", "$3$1$2")));
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject g : games) {
				String date = str(g, "gamedate");
				if (l.isEmpty() || !str(l.get(l.size() - 1), "gamedate").equals(date)) {
					l.add(obj("showDate", date, "gamedate", date, "gameno", "0", "home", "", "away", "", "hscore", "", "vscore", ""));
				}
				l.add(game(s, g, p.get("user")));
			}
			return json(l);
		});
		s.methods.put("FindGameWithUser", p -> {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject g : find(s, "games", "tournid", p.get("tournid"), "tyear", p.get("year"), "gameno", p.get("gameno"))) {
				l.add(game(s, g, p.get("user")));
			}
			return json(l);
		});
		// Home team's athletes, then the away team's, each ending with a row to add an athlete.
		s.methods.put("GetRostersForGame", p -> {
			JsonObject g = s.first("games", "id", p.get("gameid"));
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (String team : g == null ? new String[0] : new String[] { str(g, "hteamid"), str(g, "vteamid") }) {
				JsonArray a = new JsonArray();
				for (JsonObject ath : s.where("athletes", "teamId", team)) {
					a.add(ath);
				}
				a.add(obj("athid", "0", "name", "Add new athlete", "jersey", ""));
				JsonObject o = obj("objType", "Athletes");
				o.add("obj", a);
				l.add(o);
			}
			return json(l);
		});
		s.methods.put("GetStatsForAthlete", p -> json(find(s, "pitching", "gameId", p.get("gameId"), "athid", p.get("athid"), "teamId", p.get("teamid"))));
		// An editor of the game saves an athlete's name, jersey and line (athid "0" adds the athlete).
		s.methods.put("UpdateStatsForAthlete", p -> {
			JsonObject g = s.first("games", "id", p.get("gameId"));
			if (g == null || !editor(s, g, p.get("userid"))) {
				return "FAILED";
			}
			String team = p.get("teamid");
			JsonObject a = s.first("athletes", "athid", p.get("athid"));
			if (a == null) {
				a = obj("athid", s.nextId("athletes", "athid"), "teamId", team);
				s.rows("athletes").add(a);
			}
			a.addProperty("name", p.get("name"));
			a.addProperty("jersey", p.get("jersey"));
			List<JsonObject> l = find(s, "pitching", "gameId", str(g, "id"), "athid", str(a, "athid"), "teamId", team);
			JsonObject r = l.isEmpty() ? new JsonObject() : l.get(0);
			if (l.isEmpty()) {
				s.rows("pitching").add(r);
			}
			JsonObject v = obj("gameId", str(g, "id"), "athid", str(a, "athid"), "teamId", team, "tournid", str(g, "tournid"),
					"division", str(g, "division"), "name", p.get("name"), "date", str(g, "gamedate"), "jersey", p.get("jersey"),
					"team", str(g, team.equals(str(g, "hteamid")) ? "home" : "away"), "ip", p.get("innings"), "outs", p.get("outs"), "header", "0");
			for (Map.Entry<String, JsonElement> e : v.entrySet()) {
				r.add(e.getKey(), e.getValue());
			}
			return "1";
		});
		s.methods.put("UpdateGameScore", p -> {
			JsonObject g = s.first("games", "id", p.get("gameId"));
			if (g == null || !editor(s, g, p.get("user"))) {
				return "FAILED";
			}
			g.addProperty("hscore", p.get("hScore"));
			g.addProperty("vscore", p.get("vScore"));
			return "1";
		});
		// The division's standings by group, then place.
		s.methods.put("GetResultsForDevice", p -> {
			List<JsonObject> l = find(s, "results", "tournid", p.get("tournid"), "division", p.get("division"));
			l.sort(Comparator.comparing((JsonObject r) -> str(r, "group")).thenComparing(r -> Integer.parseInt(str(r, "place"))));
			return json(l);
		});
		// The division's pitching lines by team, each team first as a header row.
		s.methods.put("GetStatsForDivision", p -> {
			List<JsonObject> lines = find(s, "pitching", "tournid", p.get("tournId"), "division", p.get("division"));
			lines.sort(Comparator.comparing(r -> str(r, "team")));
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject r : lines) {
				if (l.isEmpty() || !str(l.get(l.size() - 1), "team").equals(str(r, "team"))) {
					l.add(obj("header", "1", "team", str(r, "team"), "name", "Name", "jersey", "#", "date", "Date", "ip", "IP", "outs", "Outs"));
				}
				l.add(r);
			}
			return json(l);
		});
	}

	/** Rows of entity whose fields equal the values (field, value, ...), ignoring case. */
	static List<JsonObject> find(StubService s, String entity, String... fieldValues) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonElement e : s.rows(entity)) {
			boolean all = true;
			for (int i = 0; i < fieldValues.length; i += 2) {
				all &= str(e.getAsJsonObject(), fieldValues[i]).equalsIgnoreCase(fieldValues[i + 1]);
			}
			if (all) {
				l.add(e.getAsJsonObject());
			}
		}
		return l;
	}

	/** Whether the user (passToCode form) is one of the game's editors. */
	static boolean editor(StubService s, JsonObject g, String user) {
		JsonObject u = s.user(user);
		return u != null && g.has("editors") && g.getAsJsonArray("editors").contains(u.get("id"));
	}

	/** A game as the app reads it: a game row (showDate "NO") with access "1" where the user may edit it. */
	static JsonObject game(StubService s, JsonObject g, String user) {
		JsonObject o = g.deepCopy();
		o.remove("editors");
		o.addProperty("showDate", "NO");
		o.addProperty("access", editor(s, g, user) ? "1" : "0");
		return o;
	}
}
