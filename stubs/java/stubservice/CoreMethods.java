// Part of the replacement web service (see StubService): the landing, sport, login and device methods.
package stubservice;

import static stubservice.StubService.json;
import static stubservice.StubService.obj;
import static stubservice.StubService.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class CoreMethods {
	private static int nextAd = 0;

	static void register(final StubService s) {
		// Events marked featured for the customer directory ("" for the general app).
		s.methods.put("GetFeaturedEvents", p -> {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject e : s.where("events", "featured", "1")) {
				if (str(e, "directory").equalsIgnoreCase(p.get("directory"))) {
					l.add(e);
				}
			}
			return json(l);
		});
		// The directory's ads in turn, one per call.
		s.methods.put("GetNextAd", p -> {
			List<JsonObject> l = s.where("ads", "directory", p.get("directory"));
			int i = l.isEmpty() ? 0 : nextAd++ % l.size();
			return json(l.isEmpty() ? l : l.subList(i, i + 1));
		});
		s.methods.put("GetSports", p -> {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonElement e : s.rows("sports")) {
				JsonObject o = e.getAsJsonObject().deepCopy();
				o.addProperty("url", s.host());
				l.add(o);
			}
			return json(l);
		});
		// userId is the user's id or email; code is the password in the app's passToCode form.
		s.methods.put("VerifyLoginIos", p -> {
			for (JsonElement e : s.rows("users")) {
				JsonObject u = e.getAsJsonObject();
				if ((str(u, "id").equalsIgnoreCase(p.get("userId")) || str(u, "email").equalsIgnoreCase(p.get("userId")))
						&& StubService.code(str(u, "password")).equals(p.get("code"))) {
					return str(u, "id") + "|" + str(u, "name");
				}
			}
			return "FAILED";
		});
		s.methods.put("RequestLogin", p -> s.first("users", "email", p.get("email")) != null
				? "Your login has been sent to " + p.get("email")
				: "No account was found for " + p.get("email"));
		// Finds the device by the service's id (or else by its GCM id), stores its GCM id, user and
		// label, and answers the service's id for it.
		s.methods.put("RegisterAndroidGCMWithLabel", p -> {
			JsonObject d = s.first("devices", "id", p.get("id"));
			if (d == null) {
				d = s.first("devices", "regId", p.get("deviceid"));
			}
			if (d == null) {
				d = obj("id", s.nextId("devices", "id"));
				s.rows("devices").add(d);
			}
			d.addProperty("regId", p.get("deviceid"));
			d.addProperty("user", p.get("userid"));
			d.addProperty("label", p.get("privatelabel"));
			return str(d, "id");
		});
	}
}
