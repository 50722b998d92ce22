/*
 * Fetches a team's games from a web service on a background task and lists them; tapping a game
 * opens its details. onCreate reads the team, an optional tournament and an optional game from the
 * extras, sets the header's back action from which of them are present, then starts TeamGameTask.
 * In the background, loadGames fills the games list behind a freshly built GamesAdapter and
 * returns how many it found. onPostExecute then binds that adapter, or hides the list and shows a
 * no-games message.
 */
package com.dravalix.DravaLix.Team;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravalix.Adapters.GamesAdapter;
import com.dravalix.Controls.HeaderControl;
import com.dravalix.Objects.Game;
import com.dravalix.Objects.Team;
import com.dravalix.Objects.Tournament;
import com.dravalix.DravaLix.GameDetails;
import com.dravalix.DravaLix.R;
import com.dravalix.DravaLix.SincActivity;
import com.dravalix.DravaLix.TeamView;
import com.dravalix.Web.WebService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeamGames extends SincActivity {

	protected TeamGameTask teamGameTask;
	Team thisTeam;
	Tournament thisTourn;
	Game thisGame;
	ArrayList<Game> games;
	protected GamesAdapter gameAdapter;
	ListView lstTeamGames;

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_games);

		HeaderControl header = (HeaderControl) findViewById(R.id.tourneyHeader);
		header.setHeaderText("Games");
		header.setButtonBack(this, null);

		Bundle b = getIntent().getExtras();
		// Only the tournament is guarded by containsKey; a missing game key leaves thisGame null,
		// which onCreate's back-button choice relies on.
		if(b.containsKey("tourn")){ thisTourn = (Tournament)b.getSerializable("tourn"); }
		thisGame = (Game)b.getSerializable("game");
		thisTeam = (Team)b.getSerializable("team");

		teamGameTask = new TeamGameTask(this);
		// With no tournament the header gets the task itself. Otherwise the back action reopens
		// GameDetails when a game came in, or TeamView when none did, passing the same extras
		// either way.
		if (thisTourn == null) {
			header.setButtonBack(this, teamGameTask);
		} else if (thisGame != null) {
			Intent backIntent = new Intent(this, GameDetails.class);
			backIntent.putExtras(b); header.setButtonIntent(this, backIntent);
		} else {
			Intent backIntent = new Intent(this, TeamView.class);
			backIntent.putExtras(b); header.setButtonIntent(this, backIntent);
		}

		teamGameTask.execute(this);
	}

	protected class TeamGameTask extends AsyncTask<Context, Integer, String> {
		Context ctx;
		public TeamGameTask(Context ctx) { this.ctx = ctx; }
		/**
		 * Set by loadGames on the background thread and read in onPostExecute; -1 means the reply
		 * could not be parsed, and 0 means the list was empty.
		 */
		int gameCnt = 0;

		@Override protected String doInBackground(Context... params) { gameCnt = loadGames(); return null; }
		@Override protected void onPreExecute() { super.onPreExecute(); }

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			TextView tvMsg = (TextView)findViewById(R.id.tvMsg); tvMsg.setText("");
			// Both a failed parse (-1) and an empty reply (0) take this branch.
			if (gameCnt <= 0) {
				tvMsg.setText("No upcoming games");
				String sFont = ctx.getResources().getString(R.string.thinFont);
				tvMsg.setTypeface(Typeface.createFromAsset(ctx.getAssets(), sFont));

				lstTeamGames = (ListView)findViewById(R.id.lstTeamGames);
				lstTeamGames.setVisibility(View.INVISIBLE);
				// Errors from turning off the header's loading state are ignored so the message
				// still shows.
				try { HeaderControl header = (HeaderControl) findViewById(R.id.tourneyHeader); header.toggleLoading(false); } catch (Exception e) { }
			} else {
				lstTeamGames = (ListView)findViewById(R.id.lstTeamGames);
				lstTeamGames.setAdapter(gameAdapter);
				lstTeamGames.setTextFilterEnabled(false);
				lstTeamGames.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Each row's Game is passed on with the team, and with the tournament only
						// when one is set, so GameDetails gets the same keys this screen was
						// given.
						Game thisGame = (Game)lstTeamGames.getItemAtPosition(position);
						Intent i = new Intent(view.getContext(), GameDetails.class);
						final Bundle b = new Bundle();
						if (thisTourn != null)
							b.putSerializable("tourn", thisTourn);
						b.putSerializable("game", thisGame);
						b.putSerializable("team", thisTeam);
						i.putExtras(b);
						startActivity(i, ActivityOptions.makeCustomAnimation(view.getContext(), R.anim.animation_enter, R.anim.animation_leave).toBundle());
					}
				});
				try { gameAdapter.notifyDataSetChanged(); HeaderControl header = (HeaderControl) findViewById(R.id.tourneyHeader); header.toggleLoading(false); } catch (Exception e) { }
			}
		}
	}

	protected int loadGames() {
		// The list and its adapter are rebuilt on every load, so each call starts from an empty
		// list before onPostExecute binds it.
		games = new ArrayList<Game>();
		gameAdapter = new GamesAdapter(this, R.layout.template_game, games);
		final SharedPreferences settings = getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE);
		// The user id comes from a preferences file named after the stored sport, which falls back
		// to "Baseball" when none is saved.
		final SharedPreferences sportSettings = getSharedPreferences(settings.getString("mySport", "Baseball"), MODE_PRIVATE);
		String url = settings.getString("url", "https://www.portal.example/");
		String svc = "GetGamesForTeam";
		WebService webService = new WebService(url + "services/" + getString(R.string.webserviceversion) + "/JSon.asmx/" + svc);
		String uid = sportSettings.getString("userid","");
		Map<String, Object> oParams = new HashMap<String, Object>();
		// With no tournament an empty tournId is sent, so the request asks for the team's games
		// without a tournament filter.
		String tournId = ""; if (thisTourn != null) {tournId = thisTourn.tournid;}
		oParams.put("tournId", tournId);
		oParams.put("teamId", thisTeam.teamId);
		oParams.put("user", uid);
		String response = webService.webInvoke("", oParams);
		// The raw reply is unwrapped before Gson parses it as a list of games.
		response = webService.parseDotNetJSon(response);
		// Stays -1 if parsing throws, so the caller can tell a failed reply from a valid empty
		// one.
		int cnt =-1;
		try {
			Type collectionType = new TypeToken<ArrayList<Game>>() {}.getType();
			List<Game> lst = new Gson().fromJson(response, collectionType);
			for (Game g : lst) {
				games.add(g);
			} cnt = lst.size();
		} catch (Exception ex) { }
		return cnt;
	}
}
