/*
 * Lists the teams in one tournament division and opens TeamView for the tapped team. onCreate
 * reads the tournament, age and gender from the extras. Only when "gender" is present does it run
 * TeamTask, whose doInBackground calls loadTeams to fill teams and teamAdapter and whose
 * onPostExecute binds the list and clears the header's loading state. Without a division it shows
 * a prompt instead and, unless "closed" is set, opens TeamFilter itself. The header's back button
 * leads to EventDetails and its settings button to TeamFilter.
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
import com.dravalix.Adapters.TeamListAdapter;
import com.dravalix.Controls.HeaderControl;
import com.dravalix.Objects.Team;
import com.dravalix.Objects.Tournament;
import com.dravalix.Web.WebService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//Listing of all selected teams to choose from
public class TeamList extends SincActivity {
	protected TeamTask bgTeamTask;
	private Tournament thisTourn=null;
	
	/**
	 * Division criteria taken from the extras; both are sent to the web service and passed on to
	 * TeamView.
	 */
	protected String gender,age;
	
	ListView lstTeams;
	TeamListAdapter teamAdapter;
	ArrayList<Team> teams=null;
	private String listType="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_list);
		
		HeaderControl header=((HeaderControl)findViewById(R.id.tourneyHeader));
		header.setHeaderText("Loading Teams... ");
		// The loading indicator stays on until onPostExecute, or the no-division branch below,
		// turns it off.
		header.toggleLoading(true);

		
		Bundle b=getIntent().getExtras(); 
			
        if(b.containsKey("tourn"))
            thisTourn=(Tournament)b.getSerializable("tourn");
        
        // The presence of "gender" is the only test for whether a division was chosen; age is read
        // with it without a check of its own.
        if(b.containsKey("gender")){
        	age=b.getString("age");
        	gender=b.getString("gender");
        	//Load teams in background task
	        bgTeamTask=new TeamTask(thisTourn);
	    	bgTeamTask.execute(this);
        }else{
        	TextView tvTeamMsg=(TextView)findViewById(R.id.tvTeamMsg);
        	tvTeamMsg.setVisibility(View.VISIBLE);
	     	tvTeamMsg.setText("Select the division by clicking on FILTER above");
	     	header.setHeaderText("Search for Teams");
	     	header.toggleLoading(false);
	     	// TeamFilter's cancel button sets "closed", and this check keeps the filter from being
	     	// launched again each time the user backs out of it.
	     	String wasClosed=b.getString("closed");
	        if (wasClosed==null){
	        	//Show filter popup
	        	Intent i=new Intent(this,TeamFilter.class);
	        	b.putSerializable("tourn", thisTourn);
	        	i.putExtras(b);
		     	startActivity(i);
	        }
        }
        
        // Both header intents get the incoming extras, so EventDetails and TeamFilter see the same
        // tournament and division keys this screen received.
        Intent backIntent=new Intent(this, EventDetails.class);
        backIntent.putExtras(b);
        header.setButtonIntent(this, backIntent);
        
        Intent filterIntent=new Intent(this, TeamFilter.class);
        filterIntent.putExtras(b);
        b.putSerializable("tourn",thisTourn);
        header.setSettingsButton(this, filterIntent);
	}
	
	/**
	 * Runs on the background thread. It sends tournament id, year, gender and age to GetTeams and
	 * returns -1 on any exception, otherwise the number of teams in the returned JSON array.
	 * teamAdapter is created here over the list being filled, so it must run before onPostExecute
	 * uses the adapter.
	 */
	protected int loadTeams(){
		int teamCnt=-1;
		teams=new ArrayList<Team>();
		this.teamAdapter=new TeamListAdapter(this,R.layout.template_team,teams);
		//Get web address
		SharedPreferences settings = getSharedPreferences(this.getString(R.string.prefs_name), MODE_PRIVATE);
		String url=settings.getString("url", "https://www.sports-site.example/");
		WebService webService =new WebService(url+"services/"+this.getString(R.string.webserviceversion)+"/JSon.asmx/GetTeams");  
    			
		//Params to send to web method
		Map <String,Object>oParams = new HashMap<String,Object>() ;
		
		oParams.put("tournid", thisTourn.tournid);
		oParams.put("year", thisTourn.tyear);
		oParams.put("gender", gender);
		oParams.put("age", age);
		
		try {
			//Get results from web method
			String response=webService.webInvoke("", oParams);
			
			//Get just Json from response
			response=webService.parseDotNetJSon(response);
			
			//Deserialize Json
			Type collectionType = new TypeToken<ArrayList<Team>>(){}.getType();
			List<Team>lst=new Gson().fromJson(response,collectionType);
			for(Team t:lst){
				teams.add(t);
			}
			// The size is recorded only after all teams are copied, so a failure midway leaves the
			// result at -1.
			teamCnt=lst.size();
		}
		catch (Exception e) {
		}
	
		return teamCnt;
	}
	
	protected class TeamTask extends AsyncTask<Context,Integer , String>
	{
	    int teamCnt=0;
	    Tournament tourn=null;
	    
	    public TeamTask(Tournament tourn){     
	      this.tourn=tourn;
	    } 
	    
	    @Override
	    protected String doInBackground(Context...params) {
	       
	    	teamCnt=loadTeams();
	        return null;
	    }
	    
	    @Override
	    protected void onPreExecute() {
	    	super.onPreExecute();
	    }
	        
	    
	    @Override  
	    protected void onPostExecute(final String result)
	    {
	    	super.onPostExecute(result);
	    	// Zero teams and a failed request (-1) both show "No teams available", hide the list
	    	// and end the loading state.
	    	if (teamCnt<=0){
	    		TextView tvTeamMsg=(TextView)findViewById(R.id.tvTeamMsg);
	    		tvTeamMsg.setVisibility(View.VISIBLE);
	    		tvTeamMsg.setText("No teams available");
	    		lstTeams=(ListView)findViewById(R.id.lstTeams);
	    		lstTeams.setVisibility(View.INVISIBLE);
	    		HeaderControl header=((HeaderControl)findViewById(R.id.tourneyHeader));
	    		header.setHeaderText("Teams");
	    		header.toggleLoading(false);
	    	}
	    	else{
	    		lstTeams=(ListView)findViewById(R.id.lstTeams);
	    		lstTeams.setAdapter(teamAdapter);
				lstTeams.setTextFilterEnabled(false);
				lstTeams.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(
							AdapterView<?> parent, 
				            View v, 
				            int position, 
				            long id
				        ) {
						// Age and gender are forwarded with the team, and TeamView hands this
						// bundle on to its back button and to TeamGames.
						Team thisTeam=(Team) lstTeams.getItemAtPosition(position);
						Intent i=new Intent(v.getContext(),TeamView.class);
						Bundle b=new Bundle();
						b.putSerializable("tourn", tourn);
						b.putSerializable("team", thisTeam);
						b.putString("age",age);
						b.putString("gender", gender);
						i.putExtras(b);
						startActivity(i);
			        }
			    });
	    		// The header reset sits inside the try after notifyDataSetChanged, so an exception
	    		// there leaves the loading indicator showing.
	    		try {
	    			teamAdapter.notifyDataSetChanged();
	    			HeaderControl header=((HeaderControl)findViewById(R.id.tourneyHeader));
					header.setHeaderText("Teams");
					header.toggleLoading(false);
	    		}
	    		catch(Exception e) {}
	    	}
	    	
	    }
	}
}
