/*
 * Posts a typed weather update for one tournament and, once the service answers, returns to the
 * weather screen. onCreate reads tournid and the Tournament from the intent extras and wires the
 * add button to start an AddWeatherTask. Off the UI thread, the task reads the text box and sends
 * userId, tournId and update to the service's AddWeather method. It keeps the reply string in
 * resp. onPostExecute then either shows a toast and stays, when resp is empty, or opens
 * WeatherController with the same two extras.
 */
package com.dravalix.DravaLix;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravalix.Controls.HeaderControl;
import com.dravalix.Objects.StringResp;
import com.dravalix.Objects.Tournament;
import com.dravalix.Utilities.StoredPrefs;
import com.dravalix.Web.WebService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddWeatherController extends SincActivity {
	String tournid;
	Tournament thisTourn;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_weather);

		HeaderControl header = (HeaderControl)findViewById(R.id.tourneyHeader);
		header.setHeaderText("Add Weather Update");
		header.setButtonBack(this, null);

		Bundle b = this.getIntent().getExtras();
		// The launching intent must carry extras with tournid and tourn; both are kept here and
		// forwarded unchanged to WeatherController after a save.
		tournid = b.getString("tournid");
		thisTourn = (Tournament)b.getSerializable("tourn");

		Button btnAddWeather = (Button)this.findViewById(R.id.btnAddWeather);
		btnAddWeather.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				// A new task is built on each click because an AsyncTask instance can run only
				// once, so repeated taps each send the update again.
				AddWeatherTask bgTask = new AddWeatherTask(view.getContext(), tournid);
				bgTask.execute(view.getContext());
			}

		});

		setFontAndSize((TextView)findViewById(R.id.tvWeatherUpdate), 18);
	}

	protected class AddWeatherTask extends AsyncTask<Context, Integer, String> {
		String resp = "";
		Context ctx;
		String tournId = "";

		public AddWeatherTask(Context c, String tournId) {
			ctx = c;
			this.tournId = tournId;
		}

		private String addWeather() {
			EditText etWeather = (EditText)AddWeatherController.this.findViewById(R.id.etWeather);

			// With stored url U and webserviceversion V this gives U + "services/" + V +
			// "/JSon.asmx/", so U must end with a slash; the method name is handed to webInvoke
			// separately.
			String url = StoredPrefs.GetMainPref(ctx, "url") + "services/" + AddWeatherController.this.getString(R.string.webserviceversion) + "/JSon.asmx/" ;
			Map<String, Object> oParams = new HashMap<String, Object>();

			oParams.put("userId", StoredPrefs.GetSportPref(ctx, "userid"));
			oParams.put("tournId", tournId);
			oParams.put("update", etWeather.getText());
			WebService webService = new WebService(url);

			String response = "";
			try {
				// The reply is a single JSON object, so wrapping it in brackets lets Gson read it
				// as a one-element StringResp list: {"d":"OK"} becomes [{"d":"OK"}], and get(0).d
				// yields "OK".
				response = "[" + webService.webInvoke("AddWeather", oParams) + "]";
				Type collectionType = new TypeToken<ArrayList<StringResp>>(){}.getType();
				StringResp l = ((List<StringResp>) new Gson().fromJson(response, collectionType)).get(0);
				response = l.d;
			}
			catch (Exception e) {
				// Any network or parse exception ends as "", the value onPostExecute treats as a
				// failed save.
				response = "";
			}

			return response;
		}

		@Override
		protected String doInBackground(Context... params) {

			resp = addWeather();

			// The outcome is kept in resp, "" when the call or the parse failed.
			return null;
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// A failed call stays on this screen with the text kept; otherwise it returns to the
			// weather screen with the same tournid and tourn.
			if ("".equals(resp)) {
				Toast.makeText(ctx, "The weather update could not be saved", Toast.LENGTH_LONG).show();
				return;
			}
			Intent i = new Intent(ctx, WeatherController.class);
			Bundle b = new Bundle();
			b.putString("tournid", tournId);
			b.putSerializable("tourn", thisTourn);
			i.putExtras(b);
			ctx.startActivity(i, ActivityOptions.makeCustomAnimation(ctx, R.anim.animation_enter, R.anim.animation_leave).toBundle());
		}
	}
}
