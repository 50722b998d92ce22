// Replacement for the app's remote web service (an ASP.NET ASMX JSON service), for tests and the start
// command. An HTTP and an HTTPS server on 127.0.0.1 answer /services/<ver>/JSon.asmx/<Method> and
// /services/<ver>/Teams.asmx/<Method>, taking parameters from a POSTed JSON object or a GET query,
// and reply {"d":"<string>"} as ASMX does. The data is stubs/data/seed.json, held in memory: writes
// change it, later reads show them. /img/<name>.png serves a placeholder image. Key: stubs/stub-key.p12.
package stubservice;

import com.dravalix.Utilities.StringConverter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubService {
	/** A web method: gets the request's parameters, returns the string sent as "d". */
	public interface Handler {
		String handle(Map<String, String> p);
	}

	public static final String DIR = System.getProperty("stubs.dir", "stubs");
	public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	public final Map<String, Handler> methods = new HashMap<String, Handler>();
	/** Parameters of the last call of each method. */
	public final Map<String, Map<String, String>> lastCall = new ConcurrentHashMap<String, Map<String, String>>();
	public final JsonObject data;
	private final HttpServer http;
	private final HttpsServer https;

	public StubService() throws Exception {
		this(0, 0);
	}

	public StubService(int httpPort, int httpsPort) throws Exception {
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
		https = HttpsServer.create(new InetSocketAddress(lo, httpsPort), 0);
		KeyStore ks = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(DIR + "/stub-key.p12");
		ks.load(in, "changeit".toCharArray());
		in.close();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		data = JsonParser.parseString(seed()).getAsJsonObject();

		CoreMethods.register(this);
		// Method groups of later issues: one register line each here.
		EventMethods.register(this);
		TeamMethods.register(this);
		GameMethods.register(this);
		PostMethods.register(this);

		for (HttpServer s : new HttpServer[] { http, https }) {
			s.createContext("/", this::serve);
			s.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r);
				t.setDaemon(true);
				return t;
			}));
			s.start();
		}
	}

	/** The seed text with {base} as the HTTPS base url and {today+N} as MM/dd/yyyy dates. */
	private String seed() throws Exception {
		String s = new String(Files.readAllBytes(Paths.get(DIR, "data", "seed.json")), "UTF-8");
		Matcher m = Pattern.compile("\\{today([+-]\\d+)?\\}").matcher(s.replace("{base}", httpsUrl()));
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DATE, m.group(1) == null ? 0 : Integer.parseInt(m.group(1).replace("+", "")));
			m.appendReplacement(out, new SimpleDateFormat("MM/dd/yyyy").format(c.getTime()));
		}
		return m.appendTail(out).toString();
	}

	public String httpsUrl() {
		return "https://" + host() + "/";
	}

	public String httpUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	/** host:port of the HTTPS server, as GetSports gives a sport's url. */
	public String host() {
		return "127.0.0.1:" + https.getAddress().getPort();
	}

	public JsonArray rows(String entity) {
		if (!data.has(entity)) {
			data.add(entity, new JsonArray());
		}
		return data.getAsJsonArray(entity);
	}

	/** Rows of entity whose field equals value, ignoring case. */
	public List<JsonObject> where(String entity, String field, String value) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonElement e : rows(entity)) {
			if (str(e.getAsJsonObject(), field).equalsIgnoreCase(value)) {
				l.add(e.getAsJsonObject());
			}
		}
		return l;
	}

	public JsonObject first(String entity, String field, String value) {
		List<JsonObject> l = where(entity, field, value);
		return l.isEmpty() ? null : l.get(0);
	}

	/** One more than the largest numeric value of field in entity. */
	public String nextId(String entity, String field) {
		int max = 0;
		for (JsonElement e : rows(entity)) {
			try {
				max = Math.max(max, Integer.parseInt(str(e.getAsJsonObject(), field)));
			} catch (NumberFormatException ex) { }
		}
		return Integer.toString(max + 1);
	}

	public static String code(String s) {
		return new StringConverter().passToCode(s);
	}

	/** The user whose id in the app's passToCode form is code, or null. */
	public JsonObject user(String code) {
		for (JsonElement e : rows("users")) {
			if (code(str(e.getAsJsonObject(), "id")).equals(code)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** A field as text; "" when missing or null. */
	public static String str(JsonObject o, String field) {
		JsonElement e = o.get(field);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	public static JsonObject obj(String... keyValues) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < keyValues.length; i += 2) {
			o.addProperty(keyValues[i], keyValues[i + 1]);
		}
		return o;
	}

	public static String json(Object o) {
		return GSON.toJson(o);
	}

	private void serve(HttpExchange ex) throws java.io.IOException {
		String path = ex.getRequestURI().getPath();
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] body;
		try {
			if (path.matches("/img/[\\w-]+\\.png")) {
				type = "image/png";
				body = png(path);
			} else {
				// A method is registered by its name, or as "Teams/<name>" where both services have that name.
				String asmx = path.replaceFirst("^/services/[^/]+/(JSon|Teams)\\.asmx/(\\w+)$", "$1/$2");
				String method = asmx.substring(asmx.indexOf('/') + 1);
				Map<String, String> p = params(ex);
				Handler h = asmx.equals(path) ? null : methods.containsKey(asmx) ? methods.get(asmx) : methods.get(method);
				JsonObject reply = new JsonObject();
				if (h == null) {
					status = 500;
					reply.addProperty("Message", "Unknown web service method " + path);
				} else {
					synchronized (this) {
						lastCall.put(method, p);
						reply.addProperty("d", h.handle(p));
					}
				}
				body = reply.toString().getBytes("UTF-8");
			}
		} catch (Exception e) {
			status = 500;
			body = obj("Message", e.toString()).toString().getBytes("UTF-8");
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> params(HttpExchange ex) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		String q = ex.getRequestURI().getRawQuery();
		if (q != null) {
			for (String kv : q.split("&")) {
				String[] a = kv.split("=", 2);
				p.put(URLDecoder.decode(a[0], "UTF-8"), a.length > 1 ? URLDecoder.decode(a[1], "UTF-8") : "");
			}
		}
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) {
			b.write(buf, 0, n);
		}
		String body = b.toString("UTF-8").trim();
		if (body.startsWith("{")) {
			JsonObject o = JsonParser.parseString(body).getAsJsonObject();
			for (String k : o.keySet()) {
				p.put(k, str(o, k));
			}
		}
		return p;
	}

	/** A small PNG of one colour picked from its name. */
	private static byte[] png(String name) throws Exception {
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.85f);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 48; y++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(img, "png", b);
		return b.toByteArray();
	}

	public static void main(String[] args) throws Exception {
		StubService s = args.length > 1 ? new StubService(Integer.parseInt(args[0]), Integer.parseInt(args[1])) : new StubService();
		System.out.println("Stub service: " + s.httpUrl() + " and " + s.httpsUrl() + " (services/<ver>/JSon.asmx/<Method>)");
	}
}
