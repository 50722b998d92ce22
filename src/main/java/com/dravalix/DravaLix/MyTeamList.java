/*
 * Shows the user's teams in a list, taken either from the teams saved on the device (listType
 * SAVED) or from the teams web service for the logged-in user. onCreate reads listType, teamId and
 * postId from the intent. It then fills the list at once through loadMyTeams, shows a login prompt
 * when no user id is stored, or starts MyTeamTask. MyTeamTask calls getSINCTeams off the UI
 * thread, which fills the teams field and returns a count. Its onPostExecute then either opens the
 * team named by teamId in TeamView or shows the list.
 */
package com.dravalix.DravaLix;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravalix.Adapters.TeamListAdapter;
import com.dravalix.Controls.HeaderControl;
import com.dravalix.Objects.Team;
import com.dravalix.Utilities.TeamManager;
import com.dravalix.Web.WebService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyTeamList  extends SincActivity  {
	
	ListView lstTeams;
    TeamListAdapter teamAdapter;
    ArrayList<Team> teams = null;
    protected MyTeamTask task;
    private String listType;
    String teamId = "";
    String postId = "";
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.team_list);
        Bundle b = getIntent().getExtras();
        // A missing listType defaults to WEB; any value other than SAVED takes the web path.
        listType = b.getString("listType");
        
        if (listType == null){
        	listType = "WEB";
        }
        
        //Optional team to open directly
        teamId = b.getString("teamId","");
        // Both extras default to empty, which skips opening a team directly.
        postId = b.getString("postId","");
        
        //Set the start Location for the back button
		HeaderControl header = (HeaderControl) findViewById(R.id.tourneyHeader);
		
		//Set Header Text & Icons
		header.setHeaderText("Loading Teams... ");
		header.toggleLoading(true);
		
		
        //Back button returns to Main
        
        Intent backIntent = new Intent(this, Main.class);
        header.setButtonIntent(this, backIntent);
		
				
		//If we clicked saved teams,
		if(listType.equalsIgnoreCase("SAVED")) {
			loadMyTeams();
		}
		else
		{
			//First if I have no prefs, set a message to log in.
			SharedPreferences sportPrefs = getSharedPreferences(getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE).getString("mySport", "Baseball"), MODE_PRIVATE);
			// Without a user id no request is made; the header stops loading and the message asks
			// the user to log in.
			if(sportPrefs.getString("userid", "").equalsIgnoreCase("")){
				TextView tvTeamMsg = (TextView) findViewById(R.id.tvTeamMsg);
		    	tvTeamMsg.setVisibility(TextView.VISIBLE);
		    	tvTeamMsg.setText("Please login to view your teams.");
		    	
		    	//Set header text
		    	//Set Header Text & Icons
				header.setHeaderText("TeamHub Teams");
				header.toggleLoading(false);
			}
			else
			{
				
				//Load the teams in the background
		        task = new MyTeamTask(MyTeamList.this);
		        task.execute(this);
			}
			
		}
     }
    
    /**
     * Builds the list from TeamManager's saved teams for the current sport; when that is null, a
     * hint is shown instead. Either way the header ends as Saved Teams with loading stopped.
     */
    private void loadMyTeams() {
    	SharedPreferences sportPrefs = getSharedPreferences(getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE).getString("mySport", "Baseball"), MODE_PRIVATE);
    	List<Team> favorites =  TeamManager.getSavedTeams(sportPrefs);
    	if(favorites == null) {
    		TextView tvTeamMsg = (TextView) findViewById(R.id.tvTeamMsg);
	    	tvTeamMsg.setVisibility(TextView.VISIBLE);
	    	tvTeamMsg.setText("Find a team in an event and click the star to add them to this list");
    	}
    	else {
	    	teamAdapter = new TeamListAdapter(this, R.layout.template_team, favorites);
	    	lstTeams = (ListView) findViewById(R.id.lstTeams);
	    	lstTeams.setAdapter(teamAdapter);
		    lstTeams.setTextFilterEnabled(true);
		    
		  //This is the team page
	        lstTeams.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            public void onItemClick(AdapterView<?> a, View v, int position, long id) {

	    			//Call the TeamView
	    			Team thisTeam = (Team) lstTeams.getItemAtPosition(position);
	    			Intent i = new Intent(v.getContext(), TeamView.class);
	    			
	    			Bundle b = new Bundle();
	    			b.putSerializable("team", thisTeam);
	    			
	    			i.putExtras(b);
	    			// Opens TeamView for the tapped team with the enter and leave animations.
	    			startActivity(i ,  ActivityOptions.makeCustomAnimation(v.getContext(), R.anim.animation_enter, R.anim.animation_leave).toBundle());

	            }
	          });
	        
	        teamAdapter.notifyDataSetChanged();
    	}
    	
    	//Stop the thing going round and round
    	HeaderControl header = (HeaderControl) findViewById(R.id.tourneyHeader);
		header.setHeaderText("Saved Teams");
		
		header.toggleLoading(false);
    }
    
     /**
      * Runs on MyTeamTask's background thread. It asks Teams.asmx GetTeams for the stored user id,
      * copies the parsed teams into the teams field, and returns how many there were, or -1 when
      * parsing or copying throws.
      */
     protected int getSINCTeams() {
    	teams = new ArrayList<Team>();
		 
 		SharedPreferences settings = getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE);
 		String url = settings.getString("url", "https://www.first-league.example/"); //Default to baseball
 		WebService webService = new WebService(url + "services/" + getString(R.string.webserviceversion) + "/Teams.asmx/");
 		
 		SharedPreferences sportSettings = getSharedPreferences(settings.getString("mySport", "Baseball"), MODE_PRIVATE);
 		
 		
 		Map<String, String> oParams = new HashMap<String, String>();
 		oParams.put("userId", sportSettings.getString("userid", ""));
 		
 		// Uses a GET request whose userId is empty when no user id is stored.
 		String response = webService.webGet("GetTeams", oParams);
 		Log.e("Raw: ", response);
 		response = webService.parseDotNetGet(response);
 		
 		int size = -1;
		try
		{
			Gson gson = new Gson();
			Type collectionType = new TypeToken<ArrayList<Team>>(){}.getType();
			// A null parse result makes the for loop throw, and the catch below turns that into
			// -1.
			List<Team> lst = gson.fromJson(response, collectionType);
			for (Team t : lst)
			{
				teams.add(t);
			}
			size = lst.size();
		}
		catch(Exception ex)
		{
			Log.d("Error: ", ex.getMessage());
			size = -1;
		}	
		return size;
    }
      
      
      protected class MyTeamTask extends AsyncTask <Context, Integer, String> {
    	  /**
    	   * Set in doInBackground and read in onPostExecute; AsyncTask makes the background write
    	   * visible on the UI thread.
    	   */
    	  int teamCnt = 0;
    	  Context ctx;
          
          public MyTeamTask(Context c) {
      		ctx = c;
      		
      	}

      	protected String doInBackground(Context... urls) {

      		//Go populate the Teams collection
      		teamCnt = getSINCTeams();
              return null;

          }

          protected void onPreExecute() {
              super.onPreExecute();
          }

          protected void onPostExecute(String result) {
              super.onPostExecute(result);
              
              //Stop the thing going round and round
              HeaderControl header = (HeaderControl) findViewById(R.id.tourneyHeader);
          	
          	//Set Header Text & Icons
          	header.toggleLoading(false);
          	header.setHeaderText("TeamHub Teams");
              
              //Set this only after it has completed!
              if(teamCnt <= 0)
              {
            	  //Populate "No Teams" Message
			    	TextView tvTeamMsg = (TextView) findViewById(R.id.tvTeamMsg);
			    	tvTeamMsg.setVisibility(TextView.VISIBLE);
			    	tvTeamMsg.setText("You have no teams on your account.");
              }
              else if(teams == null) {
            	  //Populate "No Teams" Message
			    	TextView tvTeamMsg = (TextView) findViewById(R.id.tvTeamMsg);
			    	tvTeamMsg.setVisibility(TextView.VISIBLE);
			    	tvTeamMsg.setText("You have no teams");
              }
              else
              {
            	  
            	  boolean wasFound = false;
            	  
            	  //A team id was passed in, find that team and open it
            	  if(!teamId.equalsIgnoreCase("")){
            		  Team tempTeam = null;
                  	// Stops at the first team whose teamId matches ignoring case; wasFound keeps
                  	// tempTeam from being used when the loop merely ended on the last team.
                  	for(int i=0;i<teams.size();i++){
                  		tempTeam = teams.get(i);
                  		
                  		if(tempTeam.teamId.equalsIgnoreCase(teamId)){
                  			//Call the TeamView
                  			wasFound = true;
                  			break;
                  		}
                  	}
                  	if(wasFound) {
                  		Intent i = new Intent(ctx, TeamView.class);
            			
            			Bundle b = new Bundle();
            			b.putSerializable("team", tempTeam);
            			b.putString("postId", postId);
            			b.putString("listType", listType);
            			i.putExtras(b);
            			// When the requested team is found, only TeamView opens, along with postId
            			// and listType, and the list below is never built.
            			startActivity(i ,  ActivityOptions.makeCustomAnimation(ctx, R.anim.animation_enter, R.anim.animation_leave).toBundle());
                  	}
            	  }
            	  // With no teamId, or one that matches no fetched team, the fetched teams are
            	  // shown in the list.
            	  if(!wasFound) {

	            	  //Show the List
				    	teamAdapter = new TeamListAdapter(MyTeamList.this, R.layout.template_team, teams);
				    	lstTeams = (ListView) findViewById(R.id.lstTeams);
				    	lstTeams.setAdapter(teamAdapter);
					    lstTeams.setTextFilterEnabled(true);
					    
					  //This is the team page
				        lstTeams.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				            public void onItemClick(AdapterView<?> a, View v, int position, long id) {

				    			//Call the TeamView
				    			Team thisTeam = (Team) lstTeams.getItemAtPosition(position);
				    			Intent i = new Intent(v.getContext(), TeamView.class);
				    			
				    			Bundle b = new Bundle();
				    			b.putSerializable("team", thisTeam);
				    			// Unlike the saved list, clicks here also pass listType to
				    			// TeamView.
				    			b.putString("listType", listType);
				    			i.putExtras(b);
				    			startActivity(i ,  ActivityOptions.makeCustomAnimation(v.getContext(), R.anim.animation_enter, R.anim.animation_leave).toBundle());

				            }
				          });
				        teamAdapter.notifyDataSetChanged();
            	  }
			        
                  
              }

          }
      }
}
