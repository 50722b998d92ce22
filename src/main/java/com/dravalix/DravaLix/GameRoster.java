/*
 * Lists the players of both teams in one game and opens the pitching update screen for a tapped
 * player. onCreate reads the tournament, game and division extras, points the header back at
 * GameDetails with those same extras, hides the bottom bar and starts RosterTask. The background
 * step runs loadRosters, which asks the GetRostersForGame service for the game's rosters and
 * flattens them into athleteList behind rosterAdapter. onPostExecute then binds that adapter to
 * the list view, wires the click handler and restores the header.
 */
package com.dravalix.DravaLix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravalix.Adapters.RosterAdapter;
import com.dravalix.Controls.BottomButtonControl;
import com.dravalix.Controls.HeaderControl;
import com.dravalix.Objects.Athlete;
import com.dravalix.Objects.Game;
import com.dravalix.Objects.SincObject;
import com.dravalix.Objects.Tournament;
import com.dravalix.Web.WebService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameRoster extends SincActivity {
	private String division;
	private Game game;
	private Tournament thisTourn;
	
	/**
	 * Replaced by each loadRosters call; rosterAdapter is built on this same list, so the two are
	 * created together.
	 */
	ArrayList<Athlete> athleteList = null;
	ListView lstPitching;
	RosterAdapter rosterAdapter;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pitching_view);
            
		HeaderControl header = (HeaderControl) findViewById(R.id.tourneyHeader);
		
		header.setHeaderText("Loading Rosters... ");
		header.toggleLoading(true);
		
    	Bundle b = this.getIntent().getExtras();
    	thisTourn = (Tournament) b.getSerializable("tourn");
    	this.game = (Game)b.getSerializable("game");
    	this.division = b.getString("div");
        
		Intent backIntent = new Intent(GameRoster.this, GameDetails.class);
		backIntent.putExtras(b);
		header.setButtonIntent(GameRoster.this, backIntent);
 
		BottomButtonControl bbc = (BottomButtonControl)findViewById(R.id.bbc);
		bbc.setVisibility(View.INVISIBLE);
        
		// Load the rosters in the background
		bgRosterTask = new RosterTask();
		bgRosterTask.execute(GameRoster.this);
	 }
    
    protected RosterTask bgRosterTask;
    protected class RosterTask extends AsyncTask<Context, Integer, String> {
    	int rosterCnt =0;

		public RosterTask() {}

		@Override
		protected String doInBackground(Context... params) {
			rosterCnt = loadRosters();

			return null;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// The adapter is bound here, on the UI thread, after loadRosters has built it in the
			// background; it is bound even when no athletes were loaded.
			lstPitching = (ListView) findViewById(R.id.lstPitching);
			lstPitching.setAdapter(rosterAdapter);	

			// don't filter on the text field...
			lstPitching.setTextFilterEnabled(false);
			
			lstPitching.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				   public void onItemClick(AdapterView<?> lv, final View v, int position, long id) {

					   // Each click forwards the current tournament, division and game along with
					   // the tapped athlete, so UpdatePitching gets the same context this screen
					   // received.
					   Athlete ath = (Athlete) lstPitching.getItemAtPosition(position);
					   Intent i = new Intent(v.getContext(), UpdatePitching.class);
					   Bundle b = new Bundle();
					
					   b.putSerializable("tourn", thisTourn);
					   b.putString("div", division);
					   b.putSerializable("game", game);
					   b.putSerializable("athlete", ath);
					
					   i.putExtras(b);
					
					   startActivity(i);
				   }
			});
			
			try{
				rosterAdapter.notifyDataSetChanged();

				HeaderControl header = (HeaderControl) findViewById(R.id.tourneyHeader);
				header.setHeaderText("Rosters");
				header.toggleLoading(false);
			}catch (Exception ex){
				
			}
		}
		
    }
    protected int loadRosters(){
    	athleteList = new ArrayList<Athlete>();		
    	rosterAdapter = new RosterAdapter(this, R.layout.template_roster, athleteList);

	    SharedPreferences settings = getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE);
		SharedPreferences sportSettings = getSharedPreferences(settings.getString("mySport", "Baseball"), MODE_PRIVATE);
		String url = settings.getString("url", "https://www.scores-site.example/");
		WebService webService = new WebService(url + "services/" + this.getString(R.string.webserviceversion) + "/JSon.asmx/GetRostersForGame");

		Map<String , Object> oParams = new HashMap<String, Object>();
		oParams.put("gameid", game.id);
		oParams.put("userid", sportSettings.getString("userid", ""));

		String response = webService.webInvoke("", oParams); 

	    response = webService.parseDotNetJSon(response);
	
	    try{
	        // The response is a list of groups, one per team, each holding its athletes in obj.
	        Type outerCollectionType = new TypeToken<ArrayList<SincObject>>(){}.getType();
	        List<SincObject> outerList = new Gson().fromJson(response, outerCollectionType);
	        
	    	// The first group is taken as the home team and every later group as the away team.
	    	// For example, groups of 3 and 2 athletes give 5 rows: rows 0 to 2 get game.home and
	    	// hteamid, rows 3 and 4 get game.away and vteamid, and rows 0 and 3 get showTeam.
	    	boolean isHome = true;
	    	for (SincObject group : outerList){
	    	    // isFirst resets per group so only the first athlete of each team is flagged to
	    	    // show the team name.
	    	    boolean isFirst = true;
	    	    for (Athlete l : group.obj){
	    			if (isFirst){
	    				l.showTeam = true;
	    				isFirst = false;
	    			}
	    			
	    			if (isHome){
	    				l.teamName = game.home;
	    				l.teamId = game.hteamid;
	    			}
	    			else{
	    				l.teamName = game.away;
	    				l.teamId = game.vteamid;
	    			}

            		athleteList.add(l);
	    	    }
	    		isHome = false;
	    	}
	    }  catch (Exception ex) { Log.d("Error: ", ex.getMessage()); }
    	
		return athleteList.size();
    }
    
}
