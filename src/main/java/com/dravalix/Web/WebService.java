package com.dravalix.Web;

import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Calls an ASMX web service. Every request goes to url + method. No method throws or returns null:
 * a failed call gives "".
 */
public class WebService {
	String url;

	public WebService(String url) {
		this.url = url;
	}

	/** POSTs the parameters as one JSON object, each value as its text, and returns the raw body. */
	public String webInvoke(String method, Map<String, Object> params) {
		JsonObject json = new JsonObject();
		for (Map.Entry<String, Object> e : params.entrySet()) {
			json.addProperty(e.getKey(), String.valueOf(e.getValue()));
		}
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url + method).openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = con.getOutputStream();
			out.write(json.toString().getBytes("UTF-8"));
			out.close();
			return read(con);
		} catch (Exception e) {
			Log.e("WebService", method + ": " + e);
			return "";
		}
	}

	/** GETs url + method with the URL-encoded parameters and returns the raw body. */
	public String webGet(String method, Map<String, String> params) {
		StringBuilder query = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				query.append(query.length() == 0 ? "?" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
						.append("=").append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
			}
			return read((HttpURLConnection) new URL(url + method + query).openConnection());
		} catch (Exception e) {
			Log.e("WebService", method + ": " + e);
			return "";
		}
	}

	private String read(HttpURLConnection con) throws Exception {
		InputStream in = con.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) {
			body.write(buf, 0, n);
		}
		in.close();
		return body.toString("UTF-8");
	}

	/** The text held in the ASMX reply {"d": ...}, or "" when there is none. */
	public String parseDotNetJSon(String response) {
		try {
			JsonElement d = JsonParser.parseString(response).getAsJsonObject().get("d");
			return d == null || d.isJsonNull() ? "" : d.isJsonPrimitive() ? d.getAsString() : d.toString();
		} catch (Exception e) {
			return "";
		}
	}

	public String parseDotNetGet(String response) {
		return parseDotNetJSon(response);
	}
}
