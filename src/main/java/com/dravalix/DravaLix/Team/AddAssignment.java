/*
 * Adds an assignment to a calendar event. The event and team come from the launching intent's
 * extras, and two background tasks load the team roster and the assignment types into two
 * spinners. The tasks replace the activity's shared lists and adapters while running in the
 * background, then attach each adapter on the UI thread when they finish. Saving reads the
 * selected spinner positions as indexes into those same lists and posts the chosen person, task
 * and details to the web service. On success the activity returns the event id as its result and
 * finishes.
 */
package com.dravalix.DravaLix.Team;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravalix.Adapters.Team.RosterSpinAdapter;
import com.dravalix.Adapters.Team.TeamAssignmentTypeAdapter;
import com.dravalix.Objects.StringResp;
import com.dravalix.Objects.Team;
import com.dravalix.Objects.Teams.CalEvent;
import com.dravalix.Objects.Teams.Person;
import com.dravalix.Objects.Teams.TeamAssignmentType;
import com.dravalix.DravaLix.R;
import com.dravalix.Utilities.StoredPrefs;
import com.dravalix.Web.WebService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddAssignment extends Activity {
	
	CalEvent thisEvent;
	Team thisTeam;
	/**
	 * Each load task replaces these lists, and saveAssignment indexes them by spinner position, so
	 * the spinner adapters must wrap these exact list objects.
	 */
	ArrayList<TeamAssignmentType> aTypes;
	ArrayList<Person> roster;
	
	protected TeamAssignmentTypeAdapter typeAdapter;
	protected AssignmentTypeTask aTypeTask;
	protected RosterSpinAdapter rosterAdapter;
	protected TeamRosterTask rosterTask;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.team_addassignment);
		
        Bundle b = this.getIntent().getExtras();
        // The caller must put both "event" and "team" extras. With no extras at all, getExtras
        // returns null and this line throws.
        thisEvent = (CalEvent)b.getSerializable("event");
        thisTeam = (Team)b.getSerializable("team");
        
		Button btnCancel = (Button)findViewById(R.id.btnCancel);
		final Activity assignment = this;
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				assignment.finish();
			}
		});
		
		Typeface mFont = StoredPrefs.getFont(this, "bold");
		
		Button save = (Button)findViewById(R.id.btnSaveAssignment);
		save.setTypeface(mFont);
		save.setTextSize(18);
		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Saving reads the person and the task picked, so it waits until both lists have
				// loaded into their spinners.
				if(((Spinner)findViewById(R.id.spinWho)).getSelectedItem() == null || ((Spinner)findViewById(R.id.spinTask)).getSelectedItem() == null) {
					return;
				}
				// Each click builds a new task because an AsyncTask instance can be executed only
				// once. The button stays disabled while the save runs.
				v.setEnabled(false);
				SaveAssignmentTask s = new SaveAssignmentTask(v.getContext(), assignment);
				s.execute(v.getContext());
			}
		});
		
		// Load the things
		aTypeTask = new AssignmentTypeTask(this);
		// The two loads are started together and either may finish first; each attaches only its
		// own spinner, so neither relies on the other.
		aTypeTask.execute(this);
		
		rosterTask = new TeamRosterTask(this);
		rosterTask.execute(this);
		
	}
	
	protected class SaveAssignmentTask extends AsyncTask<Context, Integer, String> {
		
		Context ctx;
		Activity act;
		boolean saved = false;
		
		public SaveAssignmentTask(Context ctx, Activity act) {
			super();
			this.ctx = ctx;
			this.act = act;
		}
		
		@Override
		protected String doInBackground(Context... arg0) {
			saveAssignment();
			return null;
			
		}
		
		protected void saveAssignment() {
			// The endpoint is the stored "url" preference, or the default host, plus "services/",
			// the version string from resources, and "/Teams.asmx/".
			SharedPreferences settings = getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE);
	        String baseUrl = settings.getString("url", "https://www.teamhub.example/");
	        WebService ws = new WebService(baseUrl + "services/" + AddAssignment.this.getString(R.string.webserviceversion) + "/Teams.asmx/");
	        
	        
	        Spinner spinWho = (Spinner)findViewById(R.id.spinWho);
	        Spinner spinTask = (Spinner)findViewById(R.id.spinTask);
	        EditText etDetails = (EditText)findViewById(R.id.etDetails);
	        
	        // Position indexing is valid because rosterAdapter and typeAdapter were built over
	        // these same lists. For the task list, position 0 is the "Other" entry that the type
	        // loader inserts first.
	        String assignId = roster.get(spinWho.getSelectedItemPosition()).userid;
	        String task = aTypes.get(spinTask.getSelectedItemPosition()).assignment;
	        
	        Map<String, Object> oParams = new HashMap<String, Object>();
	        // The caller's own user id is sent with the team, the event id as "tcid", the
	        // assignee's user id and the event's type, so the server can tie the assignment to
	        // that event.
	        oParams.put("userId", StoredPrefs.GetSportPref(ctx, "userid"));
	        oParams.put("teamId", thisTeam.teamId);
	        oParams.put("tcid", thisEvent.eventId);
	        oParams.put("assignid", assignId);
	        oParams.put("task", task);
	        oParams.put("description", etDetails.getText().toString());
	        oParams.put("eventtype", thisEvent.type);
	        
	        try {
	        	// The single JSON object in the response is wrapped in brackets so Gson can read
	        	// it as a one-element StringResp list. For example, {"d":"42"} becomes
	        	// [{"d":"42"}], and element 0 gives d = "42".
	        	String raw = "["+ws.webInvoke("AddAssignment", oParams) + "]";
		        
		        Log.e("Raw: ", raw);
		        
		        Type collectionType = new TypeToken<ArrayList<StringResp>>(){}.getType();
		         
	  		  	List<StringResp> lst = new Gson().fromJson(raw, collectionType);
	  		  	
	  		  	StringResp resp = lst.get(0);
	  		  	
	  		  	// The returned d replaces the event id that goes back to the caller. If the call
	  		  	// or parse throws, the original id is kept and saved stays false.
	  		  	thisEvent.eventId = resp.d;
	  		  	saved = true;
	  		  	
	        } catch(Exception ex) {
	        	
	        }
	        
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A failed save is reported and the screen stays open with the button enabled again.
			if(!saved) {
				Toast.makeText(ctx, "Could not save the assignment", Toast.LENGTH_LONG).show();
				findViewById(R.id.btnSaveAssignment).setEnabled(true);
				return;
			}
			// The caller receives the id under "eventId". After a successful call this is the
			// value the server returned.
			Intent resultIntent = new Intent();
			resultIntent.putExtra("eventId", thisEvent.eventId);
			AddAssignment.this.setResult(Activity.RESULT_OK, resultIntent);
			act.finish();
		}

		

		
		
		
	}
	
	protected class TeamRosterTask extends AsyncTask<Context, Integer, String> {

		Context ctx;
		
		/**
		 * Holds -1 when loading fails, 0 when the roster is empty, and otherwise the number of
		 * people. It is set in the background and read in onPostExecute.
		 */
		int rCnt = 0;
		
		public TeamRosterTask(Context ctx) {
			super();
			this.ctx = ctx;
		}
		
		@Override
		protected String doInBackground(Context... arg0) {
			rCnt = loadRoster();
			return null;
			
		}
		
		protected int loadRoster() {
			// A new list and adapter are created on each run. The adapter wraps this list, so the
			// people added below are already in it when the adapter is attached to spinWho.
			roster = new ArrayList<Person>();
			int cnt = -1;
			
			rosterAdapter = new RosterSpinAdapter(AddAssignment.this, R.id.spinPerson, roster);
			
			SharedPreferences settings = getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE);
	        String baseUrl = settings.getString("url", "https://www.teamhub.example/");
	        WebService ws = new WebService(baseUrl + "services/" + AddAssignment.this.getString(R.string.webserviceversion) + "/Teams.asmx/");
	        
	        
	        
	        Map<String, String> oParams = new HashMap<String, String>();
	        oParams.put("userId", StoredPrefs.GetSportPref(ctx, "userid"));
	        oParams.put("teamId", thisTeam.teamId);
	        oParams.put("type", "SA");
	        
	        try {
	          String raw = ws.webGet("GetTeamPersonnel", oParams);
	          raw = ws.parseDotNetGet(raw);
	  		  Type collectionType = new TypeToken<ArrayList<Person>>(){}.getType();
	    		  	
	  		  List<Person> lst = new Gson().fromJson(raw, collectionType);
	    		  	
	  		  for(Person p : lst) {
	  			roster.add(p);
	  		  }
	    		  	
	  		  // If the request or parse throws, cnt stays -1. That includes a null lst, which
	  		  // makes the loop throw. A failure can therefore be told apart from an empty roster,
	  		  // which gives 0.
	  		  cnt = roster.size();
	        } catch(Exception ex) {
	        	
	        }
	        return cnt;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The check covers both failure (-1) and an empty roster (0). In either case saving is
			// hidden, because an empty roster would leave nothing for spinWho to select. Only the
			// empty roster asks the user to enter one.
			if(rCnt <= 0) {
				Button btn = (Button)findViewById(R.id.btnSaveAssignment);
				btn.setVisibility(View.GONE);
				
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
				alertDialogBuilder.setTitle("No Roster");
				alertDialogBuilder.setNegativeButton("Close", null);
				// set dialog message
				alertDialogBuilder
					.setMessage(rCnt < 0 ? "The roster could not be loaded" : "You must enter your roster before you can add assignments")
					.setCancelable(true);

					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();

				// show it
					alertDialog.show();
			}
			else {
				// The adapter is attached only here, on the UI thread, after the list is fully
				// filled.
				Spinner spinWho = (Spinner)findViewById(R.id.spinWho);
		        spinWho.setAdapter(rosterAdapter);
			}
		}
	
	}

	
	protected class AssignmentTypeTask extends AsyncTask<Context, Integer, String> {

		Context ctx;
		
		/**
		 * Holds -1 on failure, and otherwise the number of types including the added "Other"
		 * entry.
		 */
		int taskCnt = 0;
		
		public AssignmentTypeTask(Context ctx) {
			super();
			this.ctx = ctx;
		}
		
		@Override
		protected String doInBackground(Context... arg0) {
			taskCnt = loadAssignmentTypes();
			return null;	
		}
		
		protected int loadAssignmentTypes() {
			aTypes = new ArrayList<TeamAssignmentType>();
			int cnt = -1;
			
			typeAdapter = new TeamAssignmentTypeAdapter(AddAssignment.this, R.id.spinTask, aTypes);
			
			SharedPreferences settings = getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE);
	        String baseUrl = settings.getString("url", "https://www.teamhub.example/");
	        WebService ws = new WebService(baseUrl + "services/" + AddAssignment.this.getString(R.string.webserviceversion) + "/Teams.asmx/");
	        
	        
	        
	        Map<String, String> oParams = new HashMap<String, String>();
	        oParams.put("userId", StoredPrefs.GetSportPref(ctx, "userid"));
	        oParams.put("teamId", thisTeam.teamId);
	        
	        try {
	          String raw = ws.webGet("GetAssignmentTypes", oParams);
	          raw = ws.parseDotNetGet(raw);
	  		  Type collectionType = new TypeToken<ArrayList<TeamAssignmentType>>(){}.getType();
	    		  	
	  		  List<TeamAssignmentType> lst = new Gson().fromJson(raw, collectionType);
	    		  	
	  		  // The "Other" entry is added before the server's types, so it takes spinner position
	  		  // 0. It also makes the count at least 1 whenever parsing succeeds, even when the
	  		  // server returns no types.
	  		  TeamAssignmentType tat = new TeamAssignmentType();
	  		  tat.assignment = "Other";
	  		  tat.id = "99";
	  		  tat.color = "black";
	  		  aTypes.add(tat);
	  		  
	  		  for(TeamAssignmentType t : lst) {
	  			aTypes.add(t);
	  		  }
	    		  	
	  		  cnt = aTypes.size();
	    		  	
	        } catch(Exception ex) {
	        	
	        }
	        return cnt;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// On failure the task spinner stays without an adapter. Its selection is then null, so
			// the save click returns at its guard.
			if(taskCnt > 0) {
		        Spinner spinTasks = (Spinner)findViewById(R.id.spinTask);
		        spinTasks.setAdapter(typeAdapter);
			}
		}
	
		
		
		
	}
	
	
	
}
