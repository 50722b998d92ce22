// Part of the replacement web service (see StubService): the team message board of Teams.asmx (posts,
// their comments, and the members' responses to a post; AddUserReply, in TeamMethods, stores them).
package stubservice;

import static stubservice.StubService.json;
import static stubservice.StubService.obj;
import static stubservice.StubService.str;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PostMethods {
	/** Posts per GetTeamPosts page. */
	static final int PAGE = 5;
	/** A response's text by reply: 1-3 answer an RSVP; 4 confirms viewing, 6-8 confirm in another way. */
	static final String[] RESP = { "", "Yes", "No", "Maybe", "Viewed", "", "In Person", "Phone Call", "Email" };

	/** The user's people row on the team (name, photo), or else the user. */
	static JsonObject member(StubService s, JsonObject u, String teamId) {
		for (JsonObject o : s.where("people", "userid", str(u, "id"))) {
			if (str(o, "teamId").equals(teamId)) {
				return o;
			}
		}
		return u;
	}

	static String now(String f) {
		return new SimpleDateFormat(f, Locale.US).format(new Date());
	}

	static void register(final StubService s) {
		// The team's posts (of event eventId unless it is "0"), newest first, PAGE of them from the
		// offset start. filter "" keeps regular posts, "R" RSVP posts, "V" confirm posts, any other
		// all. athResponse is the user's latest reply to the post, commentCnt its comments.
		s.methods.put("GetTeamPosts", p -> {
			JsonObject u = s.user(p.get("userId"));
			int type = Arrays.asList("", "R", "V").indexOf(p.get("filter"));
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject o : s.where("posts", "teamId", p.get("teamId"))) {
				if ((type < 0 || str(o, "rsvp").equals("" + type)) && (p.get("eventId").equals("0") || str(o, "eventId").equals(p.get("eventId")))) {
					JsonObject post = o.deepCopy();
					post.addProperty("commentCnt", "" + s.where("comments", "postId", str(o, "postId")).size());
					post.addProperty("athResponse", "0");
					for (JsonObject r : s.where("responses", "postId", str(o, "postId"))) {
						if (u != null && str(r, "userid").equals(str(u, "id"))) {
							post.addProperty("athResponse", str(r, "reply"));
						}
					}
					l.add(0, post);
				}
			}
			// Newest first; of the same time, the later added first.
			l.sort(Comparator.comparing((JsonObject o) -> TeamMethods.parse("MM/dd/yyyy hh:mm a", str(o, "createdate"))).reversed());
			int start = Math.min(Integer.parseInt(p.get("start")), l.size());
			return json(l.subList(start, Math.min(start + PAGE, l.size())));
		});
		// A member's new post; rsvp "1" asks for an RSVP, "2" for a confirmation, "0" neither.
		s.methods.put("AddPost", p -> {
			JsonObject u = s.user(p.get("userId"));
			if (TeamMethods.level(s, p.get("userId"), p.get("teamId")).equals("-1")) {
				return "FAILED";
			}
			JsonObject m = member(s, u, p.get("teamId"));
			JsonObject o = obj("postId", s.nextId("posts", "postId"), "teamId", p.get("teamId"), "userid", str(u, "id"), "author", str(m, "name"),
					"message", p.get("message"), "rsvp", p.get("rsvp"), "createdate", now("MM/dd/yyyy hh:mm a"), "important", "0",
					"image", "", "photo", str(m, "photo"), "ispublic", "0");
			s.rows("posts").add(o);
			return str(o, "postId");
		});
		// Only a manager of the post's team deletes it, with its comments and replies.
		s.methods.put("DeletePost", p -> {
			JsonObject o = s.first("posts", "postId", p.get("postId"));
			if (o == null || !TeamMethods.level(s, p.get("userId"), str(o, "teamId")).equals("4")) {
				return "FAILED";
			}
			s.rows("posts").remove(o);
			for (String entity : new String[] { "comments", "responses" }) {
				for (JsonObject r : s.where(entity, "postId", p.get("postId"))) {
					s.rows(entity).remove(r);
				}
			}
			return "OK";
		});
		s.methods.put("GetComments", p -> json(s.where("comments", "postId", p.get("postId"))));
		s.methods.put("PostComment", p -> {
			JsonObject u = s.user(p.get("userId"));
			JsonObject post = s.first("posts", "postId", p.get("postId"));
			if (u == null || post == null) {
				return "FAILED";
			}
			JsonObject m = member(s, u, str(post, "teamId"));
			s.rows("comments").add(obj("commentId", s.nextId("comments", "commentId"), "postId", p.get("postId"), "userid", str(u, "id"),
					"author", str(m, "name"), "photo", str(m, "photo"), "message", p.get("comment"), "createdate", now("MM/dd/yyyy h:mm a")));
			return "OK";
		});
		// Only a manager of the team deletes a comment on one of its posts.
		s.methods.put("DeleteComment", p -> {
			JsonObject c = s.first("comments", "commentId", p.get("commentId"));
			JsonObject post = c == null ? null : s.first("posts", "postId", str(c, "postId"));
			if (post == null || !str(post, "teamId").equals(p.get("teamId")) || !TeamMethods.manager(s, p)) {
				return "FAILED";
			}
			s.rows("comments").remove(c);
			return "OK";
		});
		// Every member of the team with resp, the text of the reply for them to the post ("" for none;
		// on an RSVP post only Yes, No or Maybe).
		s.methods.put("GetPostResponses", p -> {
			JsonObject post = s.first("posts", "postId", p.get("postId"));
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject o : s.where("people", "teamId", p.get("teamId"))) {
				JsonObject m = o.deepCopy();
				m.addProperty("resp", "");
				for (JsonObject r : s.where("responses", "postId", p.get("postId"))) {
					int reply = Integer.parseInt(str(r, "reply"));
					if (str(r, "personId").equals(str(o, "userid")) && reply < (str(post, "rsvp").equals("1") ? 4 : RESP.length)) {
						m.addProperty("resp", RESP[reply]);
					}
				}
				l.add(m);
			}
			return json(l);
		});
	}
}
