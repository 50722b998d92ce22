/*
 * Posts a game's home and visitor scores to the UpdateGameScore web method on a background thread.
 * It then opens either the division's game list or one team's game list, passing along the
 * tournament and division. The activity is started directly from doInBackground, using the context
 * given to the constructor.
 */
package com.dravalix.Tasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.dravalix.Objects.Team;
import com.dravalix.Objects.Tournament;
import com.dravalix.DravaLix.GameList;
import com.dravalix.DravaLix.Team.TeamGames;
import com.dravalix.Web.WebService;
import com.dravalix.wlax.R;

import java.util.HashMap;
import java.util.Map;

public class UpdateScoreTask extends AsyncTask<Context, Integer, String>{

	private Context context;
	private String user, url, gameId, hScore, vScore, division;
	private Team thisTeam = null;
	/**
	 * Tournament passed on to the activity that is opened after the update.
	 */
	Tournament tournament;
	
	//Constructor with arguments

		public UpdateScoreTask(String tmpUrl, String tmpUser, String id, String home, String visitor, Context c, Tournament tourn, String div, Team _thisTeam) 
		{
			url = tmpUrl;
			user = tmpUser;
			gameId = id;
			hScore = home;
			vScore = visitor;
			context = c;
			tournament = tourn;
			division = div;
			thisTeam = _thisTeam;
		}

	@Override
	protected String doInBackground(Context... con) {
		WebService webService = new WebService(url + "services/"
	 			+ context.getString(R.string.webserviceversion)
	 			+ "/JSon.asmx/UpdateGameScore");
		
		Map<String, Object> oParams = new HashMap<String, Object>();
		
		oParams.put("user", user);
		oParams.put("gameId", gameId);
		oParams.put("hScore", hScore);
		oParams.put("vScore", vScore);
		
		String response = webService.webInvoke("", oParams);
		webService.parseDotNetJSon(response);
		
		// With no team given, the division's GameList opens. Otherwise TeamGames opens and also
		// receives the team under "team".
		if(thisTeam == null)
		{
			Intent i = new Intent(context, GameList.class);
			Bundle b = new Bundle();
			b.putSerializable("tourn", tournament);
			b.putString("div", division);
			i.putExtras(b);

			context.startActivity(i);
		}
		else
		{
			Intent i = new Intent(context, TeamGames.class);
			Bundle b = new Bundle();
			b.putSerializable("tourn", tournament);
			b.putString("div", division);
			b.putSerializable("team", thisTeam);
			i.putExtras(b);

			context.startActivity(i);
		}
		
		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
	}
}
