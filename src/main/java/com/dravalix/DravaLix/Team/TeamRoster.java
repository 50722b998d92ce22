/*
 * Shows a team's personnel list fetched from the web service, and lets the user narrow it by role
 * or pick people to message. onCreate reads the team from the intent extras, wires the two buttons
 * and starts a RosterTask; each task calls loadPersonnel off the UI thread, then on the UI thread
 * fills people and binds the adapter to the list view. The filter string, the people list and the
 * adapter are shared between the button handlers and the tasks, and the Filter button's label
 * records whether the list is in selection mode. Changing the filter starts a fresh list and task,
 * and a task whose list was replaced discards its rows.
 */
package com.dravalix.DravaLix.Team;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravalix.Adapters.Team.TeamRosterAdapter;
import com.dravalix.Controls.HeaderControl;
import com.dravalix.Objects.Team;
import com.dravalix.Objects.Teams.Person;
import com.dravalix.DravaLix.R;
import com.dravalix.DravaLix.SincActivity;
import com.dravalix.DravaLix.TeamView;
import com.dravalix.Utilities.StoredPrefs;
import com.dravalix.Web.WebService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeamRoster extends SincActivity {
	/**
	 * Set once from the "team" extra; its teamId keys the roster request, and the team is passed
	 * on to SendMessage and PersonDetails.
	 */
	Team thisTeam;
	ListView lstView;
	TeamRosterAdapter adapter;
	ArrayList<Person> people = null;
	private RosterTask bgTask;
	/**
	 * Role codes sent as the type parameter, one letter per checked box in dialog order: S for
	 * Team Staff, A for Athletes, P for Family Members. The default SA loads staff and athletes.
	 */
	String filter="SA";
	boolean isDone=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_roster);
		
		lstView = (ListView) findViewById(R.id.lstView);
		
		Bundle b = getIntent().getExtras();
		// There is no null check, so the activity has to be started with a bundle holding a "team"
		// entry.
		thisTeam = (Team)b.getSerializable("team");
		
		// Each RosterTask builds the adapter on this list and fills it, so it must exist before the
		// first task runs.
		people = new ArrayList<Person>();
		isDone=false;

		// The header stays in its loading state until the first load's onPostExecute sets the
		// title and turns loading off.
		final HeaderControl header = (HeaderControl) findViewById(R.id.tourneyHeader);
		header.setHeaderText("Loading...");
		header.toggleLoading(true);
		// The back button returns to TeamView with the same extras this screen received.
		Intent backIntent = new Intent(this, TeamView.class);
		backIntent.putExtras(b);
		header.setButtonIntent(this, backIntent);

		
		final Button btnFilter = (Button) findViewById(R.id.btnFilter);
		final Button btnContact = (Button) findViewById(R.id.btnContact);
		btnFilter.setTypeface(Typeface.createFromAsset(getAssets(), getResources().getString(R.string.boldFont)));
		btnContact.setTypeface(Typeface.createFromAsset(getAssets(), 	getResources().getString(R.string.boldFont)));
		//
        // Hook up contact button 
        // 
		btnContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The Filter button's label doubles as the mode flag: FILTER means browse mode, so
				// the first Contact press enters selection mode and relabels Filter to CANCEL;
				// pressing Contact again while in selection mode sends the chosen people.
				if (btnFilter.getText().toString().equalsIgnoreCase("FILTER")) {
					btnFilter.setText("CANCEL");
					adapter.toggleEdit();
					adapter.notifyDataSetChanged();
				} else {
					// Collect the selected people
					ArrayList<Person> peopleToContact = new ArrayList<Person>();
					// Gathers the people whose isSelected flag is set, in list order.
					for (int i = 0; i < people.size(); i++) {
						if (people.get(i).isSelected) {
							peopleToContact.add(people.get(i));
						}
					}
					// With nothing selected, a dismissable notice is shown and selection mode
					// stays on.
					if (peopleToContact.size()==0) {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(v.getContext());
						alertDialogBuilder.setTitle("Sending a Message");
						alertDialogBuilder.setNegativeButton("Close", null);
						alertDialogBuilder.setMessage("Please select at least one person to contact").setCancelable(true);
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();			
					} else {
						// SendMessage receives the team and only the chosen people, not the whole
						// roster.
						Intent i = new Intent(v.getContext(), SendMessage.class);
						Bundle b = new Bundle();
				    	b.putSerializable("team", thisTeam);
				    	b.putSerializable("people", peopleToContact);
				    	i.putExtras(b);
						startActivity(i, ActivityOptions.makeCustomAnimation(v.getContext(), R.anim.animation_enter, R.anim.animation_leave).toBundle());
					}
				}
			}
        });
		
        // 
        // Hook up filter - multi-choice alert
        // 
		btnFilter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// In browse mode this opens the role filter; in selection mode (label CANCEL) it
				// leaves selection mode instead.
				if (btnFilter.getText().toString().equalsIgnoreCase("FILTER")) {
					final CharSequence[] items = { "Team Staff", "Athletes", "Family Members"};
					final boolean[] checked = new boolean[]{true,true,false};
		    		// Each box is preset from the current filter letters, so the dialog reopens
		    		// with the last choice; for example SA checks Team Staff and Athletes and
		    		// leaves Family Members clear.
		    		if (filter.contains("S")) {
		    			checked[0]=true;
		    		} else {
		    			checked[0]=false;
		    		}
		    		if (filter.contains("A")) {
		    			checked[1]=true;
		    		} else {
		    			checked[1]=false;
		    		}
		    		if (filter.contains("P")) {
		    			checked[2]=true;
		    		} else {
		    			checked[2]=false;
		    		}
		    		// Collects indexes toggled while the dialog is open; OK replaces them with every
		    		// index still checked.
		    		final ArrayList<Integer> selectedItems=new ArrayList<Integer>();
		    		AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
		    		builder.setTitle("Team Roster");
		    		builder.setMultiChoiceItems(items, checked, new DialogInterface.OnMultiChoiceClickListener() {
		    		       public void onClick(DialogInterface dialog, int indexSelected, boolean isChecked) {
		    		           if (isChecked) {
		    		               // If the user checked the item, add it to the selected items
		    		               selectedItems.add(indexSelected);
		    		           } else if (selectedItems.contains(indexSelected)) {
		    		               // Else, if the item is already in the array, remove it 
		    		               selectedItems.remove(Integer.valueOf(indexSelected));
		    		           }
		    		       }
		    		   })
		    		   // Set the action buttons
		    		   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		    		       @Override
		    		       public void onClick(DialogInterface dialog, int id) {
		    		    	   selectedItems.clear();
		    		    	   // The dialog writes each toggle into checked, so the final state is
		    		    	   // read from that array here rather than from the toggle history.
		    		    	   for (int i=0;i<checked.length;i++) {
		    		    		   if (checked[i]) {
		    		    			   selectedItems.add(i);
		    		    		   }
		    		    	   }
		    		    	   // Create filter string
		    		    	   filter="";
		    		    	   // Indexes are added in ascending order, so letters always come out
		    		    	   // in S, A, P order; checking Athletes and Family Members gives AP,
		    		    	   // and clearing every box sends an empty type.
		    		    	   for (int i=0;i<selectedItems.size();i++) {
		    		    		   if (selectedItems.get(i)==0) {
		    		    			   filter+="S";
		    		    		   } else if (selectedItems.get(i)==1) {
		    		    			   filter+="A";
		    		    		   } else {
		    		    			   filter+="P";
		    		    		   }
		    		    	   }
		    		    	   // Reload the roster
									people = new ArrayList<Person>();
									// The task is created after people is replaced, so it captures
									// the new list and any load still running for the old filter
									// drops its result.
									bgTask = new RosterTask();
									bgTask.execute();
		    		       }
		    		   })
		    		   .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		    		       public void onClick(DialogInterface dialog, int id) {
		    		           // User cancelled the dialog
		    		       }
		    		   });
		    		AlertDialog dialog = builder.create();
		    		dialog.show();		
				} else {
					// Leaving selection mode clears every isSelected flag so a later Contact
					// starts with nothing picked, then switches the adapter back and restores the
					// FILTER label.
					for (int i=0;i<people.size();i++) {
						people.get(i).isSelected = false;
					}
					adapter.toggleEdit();
					adapter.notifyDataSetChanged();
					btnFilter.setText("FILTER");
				}
			}
		});
		// First load, using the default filter.
		bgTask = new RosterTask();
		bgTask.execute();
	}

	/**
	 * The Context argument and Integer progress go unused; doInBackground ignores its parameters
	 * and returns null.
	 */
	protected class RosterTask extends AsyncTask<Context, Integer, String> {
		int pCnt = 0;
		// The list this load is for, taken on the UI thread; a later filter replaces people and
		// this load's rows are then dropped.
		ArrayList<Person> list = people;
		// Filled in the background, and added to list on the UI thread.
		ArrayList<Person> found = new ArrayList<Person>();
		
		public RosterTask() {
		}

		@Override
		protected String doInBackground(Context... params) {
			// pCnt is written off the UI thread and read in onPostExecute, which AsyncTask runs
			// only after doInBackground returns.
			pCnt = loadPersonnel(found);
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Replaced here, on the UI thread, so Contact acts on the adapter this load will show.
			adapter = new TeamRosterAdapter(TeamRoster.this, R.layout.team_template_roster, people);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (list != people) {
				return;
			}
			// Rows are added only here, on the UI thread, into the list the adapter already wraps,
			// so notifyDataSetChanged below shows them.
			people.addAll(found);
			final HeaderControl header = (HeaderControl) findViewById(R.id.tourneyHeader);
			header.setHeaderText("Team Roster");
			header.toggleLoading(false);

			// pCnt is -1 when the request failed and 0 when the roster is empty; both cases show
			// the same message and hide the list.
			if (pCnt<=0) {
				TextView tvRoster = (TextView) findViewById(R.id.tvRoster);
				tvRoster.setVisibility(View.VISIBLE);
				tvRoster.setText("No people to show");
				lstView = (ListView) findViewById(R.id.lstView);
				lstView.setVisibility(View.INVISIBLE);
			} else {
				lstView = (ListView) findViewById(R.id.lstView);
				lstView.setVisibility(View.VISIBLE);
				findViewById(R.id.tvRoster).setVisibility(View.INVISIBLE);
				// The adapter is attached again after each successful load because each task
				// builds a new one.
				lstView.setAdapter(adapter);
				lstView.setTextFilterEnabled(false);
				lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						// The tapped row's Person goes to PersonDetails together with the team.
						Person thisPerson = (Person) lstView.getItemAtPosition(position);
						Intent i = new Intent(v.getContext(), PersonDetails.class);
						Bundle b = new Bundle();
				    	b.putSerializable("team", thisTeam);
				    	b.putSerializable("person", thisPerson);
				    	i.putExtras(b);
						startActivity(i, ActivityOptions.makeCustomAnimation(v.getContext(), R.anim.animation_enter, R.anim.animation_leave).toBundle());
					}
				});
				adapter.notifyDataSetChanged();
			}

		}
	}

	/**
	 * Runs on the background thread. It appends the fetched people to found. Returns how many
	 * arrived, or -1 if anything in the request or parse threw.
	 */
	protected int loadPersonnel(List<Person> found) {
        // Endpoint is the stored base url plus services/, the webserviceversion string and
        // /Teams.asmx/, called with GetTeamPersonnel.
        String url = StoredPrefs.GetMainPref(this, "url");
		WebService webService = new WebService(url + "services/"
				+ getString(R.string.webserviceversion) + "/Teams.asmx/");

		Map<String, String> oParams = new HashMap<String, String>();
		oParams.put("userId", StoredPrefs.GetSportPref(this, "userid"));
		oParams.put("teamId", thisTeam.teamId);
		// Read on the background thread; the OK handler sets filter before it starts the task.
		oParams.put("type", filter);

		// Stays -1 unless the fetch and parse both finish, and found is appended to only after
		// parsing succeeds, so a failure leaves it empty.
		int count = -1;
		try {
			String response = webService.webGet("GetTeamPersonnel", oParams);
			response = webService.parseDotNetGet(response);
			// This is how you tell GSON that the response will contain an array
			Type collectionType = new TypeToken<ArrayList<Person>>() {
			}.getType();
			List<Person> lst = new Gson().fromJson(response, collectionType);
			for (Person p : lst) {
				found.add(p);
			}
			count=lst.size();
		} catch (Exception ex) {
			// Something went wrong
		}
		return count;
	}
}
