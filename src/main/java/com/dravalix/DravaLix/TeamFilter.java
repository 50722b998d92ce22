/*
 * Shows the gender and age divisions for one tournament and sends the chosen one back to TeamList.
 * onCreate reads the serialized tournament from the intent extras and starts TeamFilterTask. The
 * task's doInBackground calls loadTeamParms off the UI thread, which fills teamParms and creates
 * tpAdapter over that list. onPostExecute then binds the adapter on the UI thread, or hides the
 * list when the count is zero or below. Cancel returns to TeamList with the incoming extras plus
 * "closed", and a tapped division returns with the tournament, age and gender.
 */
package com.dravalix.DravaLix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravalix.Adapters.TeamParmAdapter;
import com.dravalix.Objects.TeamParm;
import com.dravalix.Objects.Tournament;
import com.dravalix.Web.WebService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//Allows user to filter team selection by gender and age
public class TeamFilter extends Activity{
	Tournament thisTourn=null;
	TeamParmAdapter tpAdapter;
	ArrayList<TeamParm> teamParms=null;
	ListView lstTeamFilter;
	TeamFilterTask filterTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_filter);
		
		Bundle b=getIntent().getExtras();
        // The "tourn" extra is required, because loadTeamParms reads its tournid and tyear for the
        // request.
        thisTourn=(Tournament)b.getSerializable("tourn"); 
        
        Button btnCancelFilter=(Button)findViewById(R.id.btnCancelFilter);
        btnCancelFilter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i=new Intent(v.getContext(),TeamList.class);
				// TeamList opens this filter only when "closed" is missing, so setting it stops
				// the filter from reopening straight away after a cancel.
				b.putString("closed", "1");
				i.putExtras(b);
				startActivity(i);
			}
		});
        
        filterTask=new TeamFilterTask(thisTourn);
		// The Context argument is not read by doInBackground; the task reaches the activity's
		// fields through its enclosing instance.
		filterTask.execute(this);
	}
	
	/**
	 * Runs on the background thread and returns -1 if the request or parsing throws, otherwise the
	 * number of divisions parsed, e.g. a JSON array of 3 entries returns 3. The adapter is built
	 * here over the same list that gets filled, so onPostExecute only has to attach it.
	 */
	protected int loadTeamParms(){
		int teamParmCnt=-1;
		teamParms=new ArrayList<TeamParm>();
		this.tpAdapter=new TeamParmAdapter(this,R.layout.template_team,teamParms);
		//Get web address
		SharedPreferences settings = getSharedPreferences(this.getString(R.string.prefs_name), MODE_PRIVATE);
		// The base address comes from the stored "url" preference, with the built-in site as the
		// default, and the service version from resources goes into the path.
		String url=settings.getString("url", "https://www.sports-site.example/");
		WebService webService =new WebService(url+"services/"+this.getString(R.string.webserviceversion)+"/JSon.asmx/GetTeamParms");  
    			
		//Params to send to web method
		Map <String,Object>oParams = new HashMap<String,Object>() ;
		
		oParams.put("tournid", thisTourn.tournid);
		oParams.put("year", thisTourn.tyear);
			
			
		
			try {
				//Get results from web method
				String response=webService.webInvoke("", oParams);
				//Get just Json from response
				response=webService.parseDotNetJSon(response);
				//Deserialize Json
				Type collectionType = new TypeToken<ArrayList<TeamParm>>(){}.getType();
				List<TeamParm>lst=new Gson().fromJson(response,collectionType);
				for(TeamParm t:lst){
					teamParms.add(t);
				}
				// The count is set only after every item has been copied, so an exception partway
				// through still returns -1.
				teamParmCnt=lst.size();
			}
			catch (Exception e) {
			}
			return teamParmCnt;
	}
	
	protected class TeamFilterTask extends AsyncTask<Context,Integer , String>
	{
		Tournament tourn=null;
	    int teamParmCnt=0;
	    
	    public TeamFilterTask(Tournament tourn){     
	      this.tourn=tourn;
	    } 
	    
	    @Override
	    protected String doInBackground(Context...params) {
	       
	    	teamParmCnt=loadTeamParms();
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
	    	// A failed load (-1) and an empty result (0) both just hide the list.
	    	if (teamParmCnt<=0){
	    		lstTeamFilter=(ListView)findViewById(R.id.lstTeamFilter);
	    		lstTeamFilter.setVisibility(View.INVISIBLE);
	    	}else{
	    		lstTeamFilter=(ListView)findViewById(R.id.lstTeamFilter);
	    		lstTeamFilter.setAdapter(tpAdapter);
				lstTeamFilter.setTextFilterEnabled(false);
				lstTeamFilter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(
							AdapterView<?> parent, 
				            View v, 
				            int position, 
				            long id
				        ) {
						// The tapped item supplies the age and gender that TeamList checks to
						// start its own team query, and the tournament is passed again under
						// "tourn" because TeamList reads it from there.
						TeamParm thisParm=(TeamParm) lstTeamFilter.getItemAtPosition(position);
						Intent i=new Intent(v.getContext(),TeamList.class);
						Bundle b=new Bundle();
						b.putSerializable("tourn", tourn);
						b.putString("age", thisParm.Age);
						b.putString("gender", thisParm.Gender);
						i.putExtras(b);
						startActivity(i);
			        }
			    });
	    		try {
	    			tpAdapter.notifyDataSetChanged();
	    		}
	    		catch(Exception e) {}
	    	}
	    }
	}
}
