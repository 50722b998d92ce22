/*
 * Lists each team member's reply to one post and lets the user set replies for them. onCreate
 * takes the team and post from the extras and starts a RosterTask, which fetches GetPostResponses
 * off the UI thread into a new people list and TrackingAdapter, then binds them to the list view.
 * Tapping a row opens PersonDetails when the post's rsvp is 2; otherwise it offers Yes, No, Maybe
 * or Cancel, updates the row at once and sends the choice with a SaveResponseTask. A failed save
 * calls reloadData, which runs a new RosterTask to restore the server's replies.
 */
package com.dravalix.DravaLix.Team;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravalix.Adapters.Team.TrackingAdapter;
import com.dravalix.Controls.HeaderControl;
import com.dravalix.Objects.Post.Post;
import com.dravalix.Objects.StringResp;
import com.dravalix.Objects.Team;
import com.dravalix.Objects.Teams.Person;
import com.dravalix.DravaLix.R;
import com.dravalix.DravaLix.SincActivity;
import com.dravalix.Utilities.DrawableManager;
import com.dravalix.Utilities.StoredPrefs;
import com.dravalix.Web.WebService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracking extends SincActivity {
	/**
	 * The post whose replies are listed; its postId keys both the load and each save, and its rsvp
	 * decides what a row tap does.
	 */
	Post thisPost;
	Team thisTeam;
	ListView lstRoster;
	ArrayList<Person> people = null;
	TrackingAdapter adapter;
    public static DrawableManager manager=null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_tracking);
		final HeaderControl header = (HeaderControl) findViewById(R.id.tourneyHeader);
		header.setHeaderText("Tracking");
		header.setButtonBack(this, null);
		Bundle b = getIntent().getExtras();
		thisTeam = (Team) b.getSerializable("team");
		thisPost = (Post) b.getSerializable("post");	
			// The Context passed to execute is not read; the task uses the one given to its
			// constructor.
			RosterTask bgTask = new RosterTask(this);
			bgTask.execute(this);
	}

	/**
	 * Called by SaveResponseTask after a failed save; each call rebuilds people and the adapter
	 * from scratch.
	 */
	public void reloadData() {
		RosterTask bgTask = new RosterTask(this);
		bgTask.execute(this);
	}
	
	/**
	 * Sends one member's reply for thisPost in the background. If it was not saved, the user is told
	 * and the list is reloaded, so the rows show the stored replies again.
	 */
	protected class SaveResponseTask extends AsyncTask<Context, Integer, String> {
		Context ctx;
		String userId;
		int userResp;
		
		/**
		 * userId here is the member whose reply is set and is sent as athId, while the signed-in
		 * user's stored id goes as userId; userResp is the reply code 1 to 4.
		 */
		public SaveResponseTask(Context c, String userId, int userResp) {
			ctx = c;
			this.userId=userId;
			this.userResp=userResp;
		}
		private String saveResponse() {
			String url = StoredPrefs.GetMainPref(ctx, "url") + "services/"
					+ getString(R.string.webserviceversion) + "/Teams.asmx/";
			Map<String, Object> oParams = new HashMap<String, Object>();
	    	oParams.put("userId", StoredPrefs.GetSportPref(ctx, "userid"));
	    	oParams.put("postId", thisPost.postId);
	    	// The reply code travels as a string, for example "2" for No.
	    	oParams.put("reply", Integer.toString(userResp));
	    	oParams.put("responseId", "USER");
	    	oParams.put("athId", userId);
			WebService webService = new WebService(url);
			String response = "";
			try {
				// Wrapping the single object in brackets lets it parse as a one-element StringResp
				// list. If the call or the parsing fails, "" is returned instead of r.d.
				response = "[" + webService.webInvoke("AddUserReply", oParams) + "]";
				Type collectionType = new TypeToken<ArrayList<StringResp>>() {}.getType();
				List<StringResp> l = new Gson().fromJson(response, collectionType);
				// Only the first element is used; an empty list throws here and ends in the catch,
				// which returns "".
				StringResp r = l.get(0);
				response = r.d;
			} catch (Exception ex) {
				// Something went wrong
				response = "";
			}
			return response;
		}

		@Override
		protected String doInBackground(Context... params) {
			return saveResponse();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Only an empty result counts as failure; any text the service returned in d is
			// treated as saved.
			if (result.equals("")) {
				Toast.makeText(ctx, "The reply could not be saved", Toast.LENGTH_LONG).show();
				reloadData();
			}
		}
	}
	
	protected class RosterTask extends AsyncTask<Context, Integer, String> {
		int pCnt = 0;
		Context ctx;

		public RosterTask(Context ctx) {
			this.ctx = ctx;
		}

		protected int loadPersonnel() {
			// Each load starts a new list and adapter, so rows from an earlier load are never
			// mixed in; this runs inside doInBackground.
			people = new ArrayList<Person>();
			adapter = new TrackingAdapter(Tracking.this,R.layout.team_template_roster, people);
	        String url = StoredPrefs.GetMainPref(ctx, "url");
			WebService webService = new WebService(url + "services/"
					+ getString(R.string.webserviceversion) + "/Teams.asmx/");
			
			Map<String, String> oParams = new HashMap<String, String>();
			oParams.put("userId", StoredPrefs.GetSportPref(ctx, "userid"));
			oParams.put("teamId", thisTeam.teamId);
			oParams.put("postId", thisPost.postId);

			// -1 marks a failed request or parse, 0 a post with no replies.
			int count = -1;
			try {
				String response = webService.webGet("GetPostResponses", oParams);
				response = webService.parseDotNetGet(response);
				// This is how you tell GSON that the response will contain an
				// array
				Type collectionType = new TypeToken<ArrayList<Person>>() {}.getType();
				List<Person> lst = new Gson().fromJson(response, collectionType);
				for (Person p : lst) {
					people.add(p);
				}
				count = lst.size();
			} catch (Exception ex) {
				// Something went wrong
			}
			return count;
		}

		@Override
		protected String doInBackground(Context... params) {
			pCnt = loadPersonnel();
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			final HeaderControl header = (HeaderControl) findViewById(R.id.tourneyHeader);
			header.setHeaderText("Team Roster");
			header.toggleLoading(false);

			// Both failure and an empty result remove the list with GONE and show the message in
			// its place.
			if (pCnt <= 0) {
				TextView tvRoster = (TextView) findViewById(R.id.tvRoster);
				tvRoster.setVisibility(View.VISIBLE);
				tvRoster.setText("No people to show");
				lstRoster = (ListView) findViewById(R.id.lstRoster);
				lstRoster.setVisibility(View.GONE);
			} else {
				lstRoster = (ListView) findViewById(R.id.lstRoster);
				lstRoster.setAdapter(adapter);
				lstRoster.setTextFilterEnabled(false);
				lstRoster.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
	        			// An rsvp of 2 makes rows open the member's details, with the post passed
	        			// along; any other value lets the user set the reply.
	        			if (thisPost.rsvp.equalsIgnoreCase("2")) {
							Person thisPerson = (Person) lstRoster.getItemAtPosition(position);
							Intent i = new Intent(ctx, PersonDetails.class);
							Bundle b = new Bundle();
					    	b.putSerializable("team", thisTeam);
					    	b.putSerializable("person", thisPerson);
					    	b.putSerializable("post", thisPost);
					    	i.putExtras(b);
							startActivity(i, ActivityOptions.makeCustomAnimation(ctx, R.anim.animation_enter, R.anim.animation_leave).toBundle());
	        			} else {
							final CharSequence[] items = { "YES", "NO", "MAYBE", "CANCEL"};
							// -1 leaves no choice pre-checked when the stored reply is not Yes, No
							// or Maybe; the match ignores case.
							int resp=-1;
							final Person thisPerson = (Person) lstRoster.getItemAtPosition(position); 
							if (thisPerson.resp.equalsIgnoreCase("Yes")) {
								resp=0;
							} else if (thisPerson.resp.equalsIgnoreCase("No")) {
								resp=1;
							} else if (thisPerson.resp.equalsIgnoreCase("Maybe")) {
								resp=2;
							}
							AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
							builder.setTitle("Response for Athlete");
							builder.setSingleChoiceItems(items, resp,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialogInterface, int i) {
				        					// Dialog index maps to stored text: 0 Yes, 1 No, 2
				        					// Maybe, and CANCEL (3) clears the reply to an empty
				        					// string.
				        					if (i==0) {
				        						thisPerson.resp="Yes";
				        					} else if (i==1) {
				        						thisPerson.resp="No";
				        					} else if (i==2) {
				        						thisPerson.resp="Maybe";
				        					} else {
				        						thisPerson.resp="";
				        					}
				    						// The reply code is the index plus one, so YES sends 1
				    						// and CANCEL sends 4.
				    						SaveResponseTask saveTask = new SaveResponseTask(ctx, thisPerson.userid,i+1);
				    						saveTask.execute(ctx);
											// A single tap both picks a choice and closes the
											// dialog, since it has no OK or Cancel buttons.
											dialogInterface.cancel();
				        					// The row updates from the local change right away,
				        					// without waiting for the save; a failed save reloads
				        					// the list from the server.
				        					adapter.notifyDataSetChanged();
										}
									});
							AlertDialog dialog = builder.create();
							dialog.show();
	        			}

					}
				});
				adapter.notifyDataSetChanged();
			}
		}
	}
}
