/*
 * Shows the games of one tournament division as a tappable list. onCreate reads the tournament and
 * division from the launching extras, sets up the header, bottom bar and back target, then starts
 * GameListTask. Its background step calls listGames, which posts the tournament id, year, division
 * and stored user id to the GetGamesWithUser service and fills the games list behind gamesAdapter.
 * onPostExecute runs on the UI thread: it either shows a no-games message or binds the adapter and
 * opens GameDetails for a tapped game, then restores the header title.
 */
package com.dravalix.DravaLix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravalix.Adapters.GamesAdapter;
import com.dravalix.Controls.BottomButtonControl;
import com.dravalix.Controls.HeaderControl;
import com.dravalix.Objects.Game;
import com.dravalix.Objects.Tournament;
import com.dravalix.Web.WebService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameList extends SincActivity {
	private String division;
	private Tournament thisTourn;
	/**
	 * Created anew by each listGames call; gamesAdapter wraps this same list, so games added to it
	 * show once the adapter is notified.
	 */
	ArrayList<Game> games		 = null;
	ListView lstGames;
	GamesAdapter gamesAdapter;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_list);

		HeaderControl header = (HeaderControl) findViewById(R.id.tourneyHeader);
		header.setHeaderText("Loading Games... ");
		header.toggleLoading(true);
		// The task is built before setButtonBack so the header is handed this instance. It is only
		// executed at the end of onCreate, after thisTourn and division are read, because
		// listGames depends on both.
		bgGameTask = new GameListTask();

		header.setButtonBack(GameList.this, bgGameTask);
        
    	Bundle b = this.getIntent().getExtras();
    	thisTourn = (Tournament) b.getSerializable("tourn");
    	this.division = b.getString("div");
		
		BottomButtonControl bbc = (BottomButtonControl)findViewById(R.id.bbc);
		bbc.setButtons(this, thisTourn, division);
		bbc.disableSchedule();
        
		Intent backIntent = new Intent(GameList.this, DivisionList.class);
		backIntent.putExtras(b);
        
		header.setButtonIntent(GameList.this, backIntent);

		bgGameTask.execute(GameList.this);
    }
    
    protected GameListTask bgGameTask;
    protected class GameListTask extends AsyncTask<Context, Integer, String> {
    	/**
    	 * Holds the listGames result for onPostExecute; it stays 0 until the background step
    	 * finishes.
    	 */
    	int gameCnt = 0;

		@Override
		protected String doInBackground(Context... params) {
				gameCnt = listGames();
				return null;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// Zero games, including an unparsable response, leaves the list unbound and shows the
			// message instead.
			if (gameCnt <= 0){
				TextView tvNoGames = (TextView)findViewById(R.id.TvNoGames);
				tvNoGames.setText("There are no games for this division yet");
				
			}
			else{
				lstGames = (ListView) findViewById(R.id.lstGames);
				lstGames.setAdapter(gamesAdapter);	

				lstGames.setTextFilterEnabled(false);
				
				lstGames.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					   public void onItemClick(AdapterView<?> lv, final View v, int position, long id) {

						   Game game = (Game) lstGames.getItemAtPosition(position);
						   // A game whose number is "0" is not opened; for any other number the
						   // tournament, division and game are passed on to GameDetails.
						   if (!game.gameno.equalsIgnoreCase("0")){
							   Intent i = new Intent(v.getContext(), GameDetails.class);
							   Bundle b = new Bundle();

							   b.putSerializable("tourn", thisTourn);
							   b.putString("div", division);
							   b.putSerializable("game", game);

							   i.putExtras(b);

							   startActivity(i);
						   }
					   }
					});				
				gamesAdapter.notifyDataSetChanged();
			}

			HeaderControl header = (HeaderControl) findViewById(R.id.tourneyHeader);

			header.setHeaderText("Division Schedule");
			header.toggleLoading(false);
		}
    }
	
    protected int listGames(){
    	games  = new ArrayList<Game>();			
		gamesAdapter = new GamesAdapter(this, R.layout.template_game, games);

		SharedPreferences settings = getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE);
		// Per-sport settings live in a preferences file named after the "mySport" value, default
		// "Baseball"; the user id comes from there and is empty when none is stored.
		SharedPreferences sportSettings = getSharedPreferences(settings.getString("mySport", "Baseball"), MODE_PRIVATE);
		String url = settings.getString("url", "https://www.scores-site.example/");
		WebService webService = new WebService(url + "services/" + this.getString(R.string.webserviceversion) + "/JSon.asmx/GetGamesWithUser");
		Map<String , Object> oParams = new HashMap<String, Object>();
	    oParams.put("tournid", thisTourn.tournid);
	    oParams.put("year", thisTourn.tyear);
	    oParams.put("division", this.division);
	    oParams.put("user", sportSettings.getString("userid",""));
	    String response = webService.webInvoke("", oParams); 
	    response = webService.parseDotNetJSon(response);
	
	    try{
	        Type collectionType = new TypeToken<ArrayList<Game>>(){}.getType();
	        List<Game> lst = new Gson().fromJson(response, collectionType);
	        // Games are copied one by one into the existing list so the adapter built above keeps
	        // its reference; if parsing throws, the count covers only games added before that
	        // point.
	        for (Game g : lst){
	        	games.add(g);
	        }
	    } catch (Exception ex) {
	    }
	    
		return games.size();
    }
}
