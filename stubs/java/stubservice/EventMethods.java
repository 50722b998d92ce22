// Part of the replacement web service (see StubService): the event methods (event lists and page,
// venues and sponsors, teams by division, weather, event messages).
package stubservice;

import static stubservice.StubService.json;
import static stubservice.StubService.obj;
import static stubservice.StubService.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EventMethods {

	static void register(final StubService s) {
		// Events of the directory and type, of the state and between the dates (MM/dd/yyyy) when given.
		s.methods.put("FindEvents", p -> {
			Date start = date(p.get("startDate")), end = date(p.get("endDate"));
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject e : s.where("events", "eventType", p.get("eventType"))) {
				Date d = date(str(e, "tourndate"));
				if (str(e, "directory").equalsIgnoreCase(p.get("directory"))
						&& (p.get("state").isEmpty() || str(e, "state").equalsIgnoreCase(p.get("state")))
						&& (start == null || !d.before(start)) && (end == null || !d.after(end))) {
					l.add(e);
				}
			}
			return json(l);
		});
		s.methods.put("GetTournament", p -> json(s.where("events", "tournid", p.get("tournId"))));
		// The event's options, and "ACCESS" when the user may edit the event.
		s.methods.put("GetEventOptions", p -> {
			JsonObject e = s.first("events", "tournid", p.get("tournid"));
			List<JsonObject> l = new ArrayList<JsonObject>();
			if (e != null && str(e, "tyear").equals(p.get("year"))) {
				l.addAll(s.where("eventOptions", "tournid", p.get("tournid")));
				if (access(s, p.get("userId"), p.get("tournid"))) {
					l.add(obj("optionValue", "ACCESS", "optionDescription", "Access", "optionLink", "NA"));
				}
			}
			return json(l);
		});
		s.methods.put("GetVenues", p -> json(s.where("venues", "tournid", p.get("tournid"))));
		s.methods.put("GetSponsorForVenue", p -> json(s.where("sponsors", "venueid", p.get("venueId"))));
		s.methods.put("GetTeamParms", p -> json(s.where("teamParms", "tournid", p.get("tournid"))));
		// The event form; Teams.asmx has the user's form. Teams seen from an event are not the user's (-1).
		s.methods.put("GetTeams", p -> {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject t : s.where("teams", "tournid", p.get("tournid"))) {
				if (str(t, "gender").equalsIgnoreCase(p.get("gender")) && str(t, "age").equalsIgnoreCase(p.get("age"))) {
					JsonObject o = t.deepCopy();
					o.addProperty("accessLevel", "-1");
					l.add(o);
				}
			}
			return json(l);
		});
		s.methods.put("GetWeather", p -> json(s.where("weather", "tournid", p.get("tournId"))));
		s.methods.put("AddWeather", p -> {
			if (!access(s, p.get("userId"), p.get("tournId"))) {
				return "FAILED";
			}
			s.rows("weather").add(obj("tournid", p.get("tournId"), "sequence", s.nextId("weather", "sequence"),
					"update", p.get("update"), "updatetime", new SimpleDateFormat("MM/dd/yyyy h:mm a", Locale.US).format(new Date())));
			return "OK";
		});
		s.methods.put("DeleteWeather", p -> {
			for (JsonObject w : s.where("weather", "tournid", p.get("tournId"))) {
				if (str(w, "sequence").equals(p.get("sequence")) && access(s, p.get("userId"), p.get("tournId"))) {
					s.rows("weather").remove(w);
					return "OK";
				}
			}
			return "FAILED";
		});
		// Stores the message with its sender's id ("" when no one is logged in).
		s.methods.put("SendEventMessage", p -> {
			JsonObject u = s.user(p.get("userId"));
			if (p.get("message").trim().isEmpty() || s.first("events", "tournid", p.get("tournId")) == null) {
				return "FAILED";
			}
			s.rows("eventMessages").add(obj("tournid", p.get("tournId"), "userid", u == null ? "" : str(u, "id"), "message", p.get("message")));
			return "OK";
		});
	}

	/** Whether the user (passToCode form) is in the event's access list. */
	static boolean access(StubService s, String code, String tournid) {
		JsonObject u = s.user(code), e = s.first("events", "tournid", tournid);
		if (u != null && e != null && e.has("access")) {
			for (JsonElement id : e.getAsJsonArray("access")) {
				if (id.getAsString().equals(str(u, "id"))) {
					return true;
				}
			}
		}
		return false;
	}

	/** An MM/dd/yyyy date, null for ""; any other text is an error. */
	static Date date(String s) {
		try {
			SimpleDateFormat f = new SimpleDateFormat("MM/dd/yyyy");
			f.setLenient(false);
			return s.isEmpty() ? null : f.parse(s);
		} catch (ParseException e) {
			throw new IllegalArgumentException("Not a date: " + s);
		}
	}
}
