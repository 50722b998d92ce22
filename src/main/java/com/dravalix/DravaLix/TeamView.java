/*
 * Shows one team's details and the actions the server offers for it. onCreate fills the name, age
 * and rank labels, requests the logo and photo images, adds a favorites toggle to the header when
 * accessLevel is "-1", and starts TeamOptionsTask. If a non-empty "postId" extra is present it
 * immediately opens Communication for the team. TeamOptionsTask loads the options in
 * doInBackground into the activity's options field, and onPostExecute binds them to a list whose
 * taps route on each option's action string to calendar, roster, messaging, games or a web page.
 * sentBundle is kept so the back button and the games screen get the same extras this screen
 * received.
 */
package com.dravalix.DravaLix;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravalix.Adapters.TeamOptionAdapter;
import com.dravalix.Controls.HeaderControl;
import com.dravalix.Objects.Team;
import com.dravalix.Objects.Teams.TeamOption;
import com.dravalix.DravaLix.Team.Calendar;
import com.dravalix.DravaLix.Team.Communication;
import com.dravalix.DravaLix.Team.TeamGames;
import com.dravalix.DravaLix.Team.TeamRoster;
import com.dravalix.Utilities.DrawableManager;
import com.dravalix.Utilities.StoredPrefs;
import com.dravalix.Utilities.TeamManager;
import com.dravalix.Web.WebService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeamView extends SincActivity {
	/**
	 * Read from the required "team" extra; its fields drive every label, the favorites state and
	 * the options request.
	 */
	Team thisTeam;
	Bundle sentBundle;
	ArrayList<TeamOption> options;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.team);
        
        HeaderControl header=((HeaderControl)findViewById(R.id.tourneyHeader));
		header.setHeaderText("Team Information");
		header.toggleLoading(true);
        
		sentBundle=getIntent().getExtras();
		thisTeam=(Team)sentBundle.getSerializable("team");
		
		TextView tvTeamName=(TextView)findViewById(R.id.tvTeamName);
		TextView tvTeamClub=(TextView)findViewById(R.id.tvTeamClub);
		TextView tvTeamRank=(TextView)findViewById(R.id.tvTeamRank);
		
		tvTeamName.setText(thisTeam.name);
		// The second label shows the team's age division.
		tvTeamClub.setText(thisTeam.age);
		// Rank label priority: adult teams show nothing, then a non-empty url is shown in the rank
		// slot, then "NR" becomes "Not Ranked", otherwise the rank text. For example age "U10",
		// url "" and rank "NR" gives "Not Ranked".
		if(thisTeam.age.startsWith("Adult")){
			tvTeamRank.setText("");
		}else if(!thisTeam.url.equalsIgnoreCase("")){
			tvTeamRank.setText(thisTeam.url);
		}else if(thisTeam.rank.equalsIgnoreCase("NR")){
			tvTeamRank.setText("Not Ranked");
		}else		
			tvTeamRank.setText(thisTeam.rank);
		
		ImageView imgTeamLogo=(ImageView)findViewById(R.id.imgTeamLogo);
		ImageView imgTeamPhoto=(ImageView)findViewById(R.id.imgTeamPhoto);
		
		DrawableManager manager=new DrawableManager();
		manager.fetchDrawableOnThread(thisTeam.logo, imgTeamLogo);
		manager.fetchDrawableOnThread(thisTeam.picture, imgTeamPhoto);		
        
        // The back intent carries the whole incoming bundle, so the previous screen's keys such as
        // tournament, age and gender travel with it.
        Intent backIntent=new Intent(this, MyTeamList.class);
        backIntent.putExtras(sentBundle);
        header.setButtonIntent(this, backIntent);
        
        // The favorites button is built and added to the header only when accessLevel is exactly
        // "-1", compared ignoring case.
        if (thisTeam.accessLevel.equalsIgnoreCase("-1")){
        	SharedPreferences settings = getSharedPreferences(this.getString(R.string.prefs_name), MODE_PRIVATE);
    		// Favorites are kept per sport: the sport name stored in the main preferences,
    		// defaulting to "Baseball", names the preferences file handed to TeamManager.
    		SharedPreferences sportSettings = getSharedPreferences(settings.getString("mySport", "Baseball"), MODE_PRIVATE);
    		
        	final ImageButton favButton=new ImageButton(this);
        	favButton.setOnClickListener(new View.OnClickListener() { 
            	@Override
            	public void onClick(View v) {
					// A true result from toggleTeam is treated as the team having just been
					// removed, so the icon switches to the inactive drawable.
					if (TeamManager.toggleTeam(thisTeam, sportSettings)){
						favButton.setBackgroundResource(R.drawable.fav);
						Toast.makeText(v.getContext(), "Removed from favorites", Toast.LENGTH_LONG).show();
					}else{
						favButton.setBackgroundResource(R.drawable.fav_active);
						Toast.makeText(v.getContext(), "Added to favorites", Toast.LENGTH_LONG).show();
					}
				}
        	});
        	
        	// The starting icon reflects whether the team is already a favorite when the screen
        	// opens.
        	if (TeamManager.hasTeamInFavorites(thisTeam, sportSettings)){
				favButton.setBackgroundResource(R.drawable.fav_active);
			}else{
				favButton.setBackgroundResource(R.drawable.fav);
			}
			
        	//Have button proper size
        	float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
        	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.FILL_PARENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.height=Math.round(px);
			lp.width=lp.height;
			
			RelativeLayout rl=(RelativeLayout)header.findViewById(R.id.rlHeader);
			rl.addView(favButton,lp);
        }
        
        
        // The team id goes to the task's constructor, while the options list it fills belongs to
        // the activity.
        TeamOptionsTask toTask=new TeamOptionsTask(this, thisTeam.teamId);
		toTask.execute(this);
		
		// Loading is switched off right after the task is started, not when the options arrive.
		header.toggleLoading(false);
		
		//Did the user come from a post?  If so, redirect to the message area of the team
		// The "" default means postId is never null here.
		String postId=sentBundle.getString("postId","");
		if (!postId.equalsIgnoreCase("")){
			// This intent carries only the team, not the rest of sentBundle.
			Intent communicationIntent=new Intent(this,Communication.class);
			Bundle communicationBundle=new Bundle();
    		communicationBundle.putSerializable("team",thisTeam);
    		communicationIntent.putExtras(communicationBundle);
			startActivity(communicationIntent,ActivityOptions.makeCustomAnimation(this, R.anim.animation_enter, R.anim.animation_leave).toBundle());
		}
	}
	
	/**
	 * Reads and writes the activity's options, thisTeam and sentBundle through the enclosing
	 * instance.
	 */
	protected class TeamOptionsTask extends AsyncTask<Context,Integer , String>
	{
	    int optionCnt=0;
	    String teamId="";
	    Context ctx;
	  
	    
	    public TeamOptionsTask(Context c,String tid){     
	      ctx=c;
	      teamId=tid;
	    } 
	    
		/**
		 * Runs on the background thread. It calls GetTeamOptions on Teams.asmx with a GET carrying
		 * the stored user id and this team id, and returns the number of options parsed. Unlike
		 * the loaders in TeamList and TeamFilter, any exception yields 0 rather than -1, so
		 * onPostExecute treats a failed request the same as an empty one.
		 */
		private int loadOptions() {
			int count = 0;
			//Get the team's options from server
			String url = StoredPrefs.GetMainPref(ctx, "url") + "services/"
					+ getString(R.string.webserviceversion) + "/" + "Teams.asmx/";
			String method = "GetTeamOptions";
			Map<String, String> oParams = new HashMap<String, String>();
			oParams.put("userId", StoredPrefs.GetSportPref(ctx,"userid"));
			oParams.put("teamId", teamId);

			WebService webService = new WebService(url);
			// options is replaced before the request is made, so a failure leaves it empty rather
			// than holding an older result.
			options = new ArrayList<TeamOption>();

			try {
				// Get results from web method
				String response = webService.webGet(method, oParams);
				Log.e("Raw: ",response);
				// Get just Json from response
				response = webService.parseDotNetGet(response);
				// Deserialize Json
				Type collectionType = new TypeToken<ArrayList<TeamOption>>() {
				}.getType();
				List<TeamOption> lst = new Gson()
						.fromJson(response, collectionType);
				for (TeamOption l : lst) {
					options.add(l);
				}
				count = lst.size();
			} catch (Exception e) {
				Log.d("Error: ", e.getMessage());
				count = 0;
			}
			return count;
		}
	    
	    @Override
	    protected String doInBackground(Context...params) {
	       
	    	optionCnt=loadOptions();
	    	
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
	    	
	    	final ListView lstTeamOptions=(ListView)findViewById(R.id.lstTeamOptions);
	    	// With no options, a fixed message is shown in tvWeather and the list is hidden.
	    	if (optionCnt<=0){
	    		TextView tvWeather=(TextView)findViewById(R.id.tvWeather);
	    		tvWeather.setVisibility(View.VISIBLE);
	    		tvWeather.setText("There are no weather updates at this time.");
	    		
	    		lstTeamOptions.setVisibility(View.INVISIBLE);
	    	}
	    	else{
	    		// The adapter is built here on the UI thread from the list that doInBackground
	    		// filled.
	    		TeamOptionAdapter optAdapter=new TeamOptionAdapter(ctx,R.layout.template_teamoption,options);
	    		lstTeamOptions.setAdapter(optAdapter);
	    		lstTeamOptions.setTextFilterEnabled(false);
	    		lstTeamOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(
							AdapterView<?> parent, 
				            View v, 
				            int position, 
				            long id
				        ){
						TeamOption thisOption=(TeamOption)lstTeamOptions.getItemAtPosition(position);
						// Actions are matched ignoring case in a fixed order, and any action that
						// matches none of the known names is treated as a URL and opened in Web
						// with the team name as title.
						if(thisOption.action.equalsIgnoreCase("Calendar")){
							Intent i=new Intent(v.getContext(),Calendar.class);
							Bundle b=new Bundle();
		    				b.putSerializable("team",thisTeam);
		    				i.putExtras(b);
		    				v.getContext().startActivity(i,ActivityOptions.makeCustomAnimation(v.getContext(), R.anim.animation_enter, R.anim.animation_leave).toBundle());
		    			}else if(thisOption.action.equalsIgnoreCase("Roster")){
		    				Intent i=new Intent(v.getContext(),TeamRoster.class);
		    				Bundle b=new Bundle();
		    				b.putSerializable("team",thisTeam);
		    				i.putExtras(b);
		    				v.getContext().startActivity(i,ActivityOptions.makeCustomAnimation(v.getContext(), R.anim.animation_enter, R.anim.animation_leave).toBundle());
			    		}else if(thisOption.action.equalsIgnoreCase("Communicate")){
		    				Intent i=new Intent(v.getContext(),Communication.class);
		    				Bundle b=new Bundle();
		    				b.putSerializable("team",thisTeam);
		    				i.putExtras(b);
		    				v.getContext().startActivity(i,ActivityOptions.makeCustomAnimation(v.getContext(), R.anim.animation_enter, R.anim.animation_leave).toBundle());
			    		}else if(thisOption.action.equalsIgnoreCase("Website")){
		    				Intent i=new Intent(v.getContext(),Web.class);
		    				Bundle b=new Bundle();
		    				b.putString("url", "http://" + thisTeam.url);
							b.putString("title", "Sinc My Team");
							i.putExtras(b);
							startActivity(i,ActivityOptions.makeCustomAnimation(v.getContext(), R.anim.animation_enter, R.anim.animation_leave).toBundle());
		    			}else if(thisOption.action.equalsIgnoreCase("Games")){
		    				Intent i=new Intent(v.getContext(),TeamGames.class);
		    				// Games gets the whole incoming bundle, so it also receives the
		    				// tournament, age and gender extras, not only the team.
		    				i.putExtras(sentBundle);
		    				v.getContext().startActivity(i,ActivityOptions.makeCustomAnimation(v.getContext(), R.anim.animation_enter, R.anim.animation_leave).toBundle());
			    		}else{
			    			Intent i=new Intent(v.getContext(),Web.class);
		    				Bundle b=new Bundle();
		    				//Any other action is a url
							b.putString("url", thisOption.action);
							b.putString("title", thisTeam.name);
							b.putSerializable("team", thisTeam);
							i.putExtras(b);
							startActivity(i,ActivityOptions.makeCustomAnimation(v.getContext(), R.anim.animation_enter, R.anim.animation_leave).toBundle());
			    		}
			        }
			    });
	    	
	    	}
	    }
	}
}
