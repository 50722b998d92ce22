// Part of the replacement web service (see StubService): the team methods of Teams.asmx (the user's
// teams, options, calendar, locations, assignments, roster, family, post replies, team messages) and
// JSon.asmx GetGamesForTeam. A user's rights on a team are the accessLevel of that team in the user's
// "teams" ("4" manager, none = "-1"); adding events, locations and assignments and deleting events and
// assignments need "4".
package stubservice;

import static stubservice.StubService.json;
import static stubservice.StubService.obj;
import static stubservice.StubService.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

public class TeamMethods {
	/** Calendar events per GetTeamEvents page. */
	static final int PAGE = 3;

	/** The accessLevel on the team of the user whose id is code (passToCode form); "-1" for none. */
	static String level(StubService s, String code, String teamId) {
		JsonObject u = s.user(code);
		for (JsonElement t : u == null ? new JsonArray() : u.getAsJsonArray("teams")) {
			if (str(t.getAsJsonObject(), "teamId").equals(teamId)) {
				return str(t.getAsJsonObject(), "accessLevel");
			}
		}
		return "-1";
	}

	static boolean manager(StubService s, Map<String, String> p) {
		return level(s, p.get("userId"), p.get("teamId")).equals("4");
	}

	/** d as a date or time in the form f; the epoch when it does not parse. */
	static Date parse(String f, String d) {
		try {
			return new SimpleDateFormat(f, Locale.US).parse(d);
		} catch (Exception e) {
			return new Date(0);
		}
	}

	static Date day(String d) {
		return parse("MM/dd/yyyy", d);
	}

	/** Rows of entity on the request's team that pass test. */
	static List<JsonObject> ofTeam(StubService s, Map<String, String> p, String entity, Predicate<JsonObject> test) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject o : s.where(entity, "teamId", p.get("teamId"))) {
			if (test.test(o)) {
				l.add(o);
			}
		}
		return l;
	}

	/** Deletes the team's row of entity whose field is value, for a manager. */
	static String remove(StubService s, Map<String, String> p, String entity, String field, String value) {
		for (JsonObject o : s.where(entity, field, value)) {
			if (manager(s, p) && str(o, "teamId").equals(p.get("teamId"))) {
				s.rows(entity).remove(o);
				return "OK";
			}
		}
		return "FAILED";
	}

	static void register(final StubService s) {
		// The user's teams, each with the user's accessLevel and, as athletes, the team's athletes
		// whose family holds the user.
		s.methods.put("Teams/GetTeams", p -> {
			JsonObject u = s.user(p.get("userId"));
			JsonArray l = new JsonArray();
			for (JsonElement e : u == null ? new JsonArray() : u.getAsJsonArray("teams")) {
				String id = str(e.getAsJsonObject(), "teamId");
				JsonObject t = s.first("teams", "teamId", id).deepCopy();
				t.addProperty("accessLevel", str(e.getAsJsonObject(), "accessLevel"));
				JsonArray athletes = new JsonArray();
				for (JsonObject a : s.where("people", "teamId", id)) {
					if (str(a, "type").equals("A") && a.getAsJsonArray("family").contains(u.get("id"))) {
						athletes.add(a);
					}
				}
				t.add("athletes", athletes);
				l.add(t);
			}
			return l.toString();
		});
		s.methods.put("GetTeamOptions", p -> json(ofTeam(s, p, "teamOptions", o -> true)));
		// The team's events from startDate on whose type is a letter of eventType (G, R, E), by
		// date, PAGE of them from the offset start.
		s.methods.put("GetTeamEvents", p -> {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject e : ofTeam(s, p, "calendarEvents", o -> p.get("eventType").contains(str(o, "type")))) {
				if (!day(str(e, "startDate")).before(day(p.get("startDate")))) {
					l.add(e);
				}
			}
			l.sort(Comparator.comparing(e -> day(str(e, "startDate"))));
			int start = Math.min(Integer.parseInt(p.get("start")), l.size());
			return json(l.subList(start, Math.min(start + PAGE, l.size())));
		});
		s.methods.put("DeleteTeamCalendarEvent", p -> remove(s, p, "calendarEvents", "eventId", p.get("calendarId")));
		s.methods.put("GetLocations", p -> json(ofTeam(s, p, "locations", o -> true)));
		// Every location (any team's or none) whose name, address or city holds searchStr.
		s.methods.put("SearchLocations", p -> {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonElement e : s.rows("locations")) {
				JsonObject o = e.getAsJsonObject();
				if ((str(o, "name") + "|" + str(o, "address") + "|" + str(o, "city")).toLowerCase().contains(p.get("searchStr").toLowerCase())) {
					l.add(o);
				}
			}
			return json(l);
		});
		// A new team location (without coordinates); the app reads the answer as a list [{"d": id}].
		s.methods.put("AddLocation", p -> {
			if (!manager(s, p)) {
				return "[]";
			}
			JsonObject o = obj("teamId", p.get("teamId"), "locationid", s.nextId("locations", "locationid"), "name", p.get("name"),
					"address", p.get("address"), "city", p.get("city"), "state", p.get("state"), "zip", p.get("zip"), "latitude", "0", "longitude", "0");
			s.rows("locations").add(o);
			return json(Collections.singletonList(obj("d", str(o, "locationid"))));
		});
		// A new event; its type comes as "reminder": G, R or O (Other, the calendar's E). The
		// location is locationId's (none for an unknown id). A non-empty rsvpMsg becomes an RSVP post
		// of the team board, named by the event's rsvpPost. Answers the event id.
		s.methods.put("AddEvent", p -> {
			if (!manager(s, p)) {
				return "FAILED";
			}
			JsonObject loc = s.first("locations", "locationid", p.get("locationId"));
			JsonObject e = obj("teamId", p.get("teamId"), "eventId", s.nextId("calendarEvents", "eventId"), "name", p.get("name"),
					"type", p.get("reminder").replace("O", "E"), "reminder", p.get("reminder"),
					"startDate", new SimpleDateFormat("MM/dd/yyyy").format(day(p.get("eventDate"))),
					"startTime", p.get("startTime"), "endTime", p.get("endTime"), "details", p.get("details"),
					"address", loc == null ? "" : str(loc, "address") + ", " + str(loc, "city") + ", " + str(loc, "state"),
					"latitude", loc == null ? "0" : str(loc, "latitude"), "longitude", loc == null ? "0" : str(loc, "longitude"),
					"locationId", loc == null ? "" : str(loc, "locationid"), "rsvpPost", "");
			if (!p.get("rsvpMsg").isEmpty()) {
				JsonObject u = s.user(p.get("userId"));
				e.addProperty("rsvpPost", s.nextId("posts", "postId"));
				s.rows("posts").add(obj("postId", str(e, "rsvpPost"), "teamId", p.get("teamId"), "userid", str(u, "id"), "author", str(u, "name"),
						"message", p.get("rsvpMsg"), "rsvp", "1", "createdate", new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US).format(new Date()),
						"important", "0", "image", "", "photo", "", "ispublic", "0"));
			}
			s.rows("calendarEvents").add(e);
			return str(e, "eventId");
		});
		s.methods.put("GetAssignments", p -> json(ofTeam(s, p, "assignments", o -> str(o, "tcid").equals(p.get("eventId")))));
		// Gives the team member assignid a task at event tcid; answers the event id, which the app
		// reloads the event's assignments with.
		s.methods.put("AddAssignment", p -> {
			List<JsonObject> who = ofTeam(s, p, "people", o -> str(o, "userid").equals(p.get("assignid")));
			if (!manager(s, p) || who.isEmpty()) {
				return "FAILED";
			}
			s.rows("assignments").add(obj("id", s.nextId("assignments", "id"), "tcid", p.get("tcid"), "teamId", p.get("teamId"),
					"usertype", str(who.get(0), "type"), "userid", p.get("assignid"), "task", p.get("task"),
					"description", p.get("description"), "name", str(who.get(0), "name")));
			return p.get("tcid");
		});
		s.methods.put("DeleteAssignment", p -> remove(s, p, "assignments", "id", p.get("id")));
		// type holds the letters of the groups: S staff, A athletes, P family (repeats allowed).
		s.methods.put("GetTeamPersonnel", p -> json(ofTeam(s, p, "people", o -> p.get("type").contains(str(o, "type")))));
		s.methods.put("GetAssignmentTypes", p -> json(ofTeam(s, p, "assignmentTypes", o -> true)));
		// The family (people rows of the same team named in its "family") of the person athid.
		s.methods.put("GetAthleteFam", p -> {
			List<JsonObject> l = new ArrayList<JsonObject>();
			JsonObject a = s.first("people", "userid", p.get("athid"));
			for (JsonElement id : a == null ? new JsonArray() : a.getAsJsonArray("family")) {
				for (JsonObject f : s.where("people", "userid", id.getAsString())) {
					if (str(f, "teamId").equals(str(a, "teamId"))) {
						l.add(f);
					}
				}
			}
			return json(l);
		});
		// Replies to posts are rows of "responses": postId; userid, the replying user's id (not the
		// passToCode form); personId, whom the reply is for (the athId sent, or userid when athId is
		// "USER"); responseId as sent ("USER", or for a confirmation the family member who confirmed);
		// reply as sent (1 yes, 2 no, 3 maybe, 4 viewed or no answer; 0 unconfirmed, 6 and up the way
		// a confirmation was made).
		// A reply replaces the earlier one for the same post and person, except that a 4 (the dialog
		// opened) keeps an earlier answer 1-3.
		s.methods.put("AddUserReply", p -> {
			JsonObject u = s.user(p.get("userId"));
			if (u == null) {
				return "FAILED";
			}
			String person = p.get("athId").equals("USER") ? str(u, "id") : p.get("athId");
			for (JsonObject r : s.where("responses", "postId", p.get("postId"))) {
				if (str(r, "personId").equals(person)) {
					if (p.get("reply").equals("4") && Arrays.asList("1", "2", "3").contains(str(r, "reply"))) {
						return "OK";
					}
					s.rows("responses").remove(r);
				}
			}
			s.rows("responses").add(obj("postId", p.get("postId"), "userid", str(u, "id"), "personId", person,
					"responseId", p.get("responseId"), "reply", p.get("reply")));
			return "OK";
		});
		// A team member's email ("E") or text ("T") to the team people whose userids are joined by
		// "_", kept as one row of "teamMessages" (fromId is the sender's id).
		s.methods.put("SendTeamMessage", p -> {
			if (level(s, p.get("fromId"), p.get("teamId")).equals("-1")) {
				return "FAILED";
			}
			s.rows("teamMessages").add(obj("teamId", p.get("teamId"), "fromId", str(s.user(p.get("fromId")), "id"), "recipients", p.get("recipients"),
					"subject", p.get("subject"), "message", p.get("message"), "msgType", p.get("msgType")));
			return "OK";
		});
		// The team's games (in event tournId unless it is ""), by date and time, each date led by a
		// header row (gameno "0"), as GetGamesWithUser gives them (see GameMethods.game).
		s.methods.put("GetGamesForTeam", p -> {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonElement e : s.rows("games")) {
				JsonObject g = e.getAsJsonObject();
				if ((str(g, "hteamid").equals(p.get("teamId")) || str(g, "vteamid").equals(p.get("teamId")))
						&& (p.get("tournId").isEmpty() || str(g, "tournid").equals(p.get("tournId")))) {
					l.add(g);
				}
			}
			l.sort(Comparator.comparing((JsonObject g) -> day(str(g, "gamedate"))).thenComparing(g -> parse("h:mm a", str(g, "gametime"))));
			JsonArray out = new JsonArray();
			for (JsonObject g : l) {
				if (out.size() == 0 || !str(g, "gamedate").equals(str(out.get(out.size() - 1).getAsJsonObject(), "gamedate"))) {
					out.add(obj("showDate", str(g, "gamedate"), "gamedate", str(g, "gamedate"), "gameno", "0", "home", "", "away", "", "hscore", "", "vscore", ""));
				}
				out.add(GameMethods.game(s, g, p.get("user")));
			}
			return out.toString();
		});
	}
}
