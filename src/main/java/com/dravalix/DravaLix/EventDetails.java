/*
 * Shows one tournament's name, date, location and logo, then fetches its list of options from the
 * web service on a background thread and sends each tapped option to another screen. The
 * tournament comes either as a serialized "tourn" extra or, when that is absent, as a "tournid"
 * string that GetTournTask resolves over the network before the same display and option load run.
 * OptionsTask's background step calls loadOptions, which builds optionsAdapter around opts, and
 * only its UI step attaches that adapter to the list. thisTourn is shared by the activity, both
 * tasks and the click handler. The header's back button leads to TournList with the incoming
 * extras.
 */
package com.dravalix.DravaLix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravalix.Adapters.EventOptionsAdapter;
import com.dravalix.Controls.HeaderControl;
import com.dravalix.Objects.EventOption;
import com.dravalix.Objects.Tournament;
import com.dravalix.Utilities.DrawableManager;
import com.dravalix.Utilities.EventManager;
import com.dravalix.Web.WebService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventDetails extends SincActivity {
	/**
	 * The tournament on screen. It is set from the intent or by GetTournTask and read by
	 * loadOptions and the click handler, and loadOptions overwrites its hasAccess field.
	 */
	private Tournament thisTourn;
	protected OptionsTask bgTask;
	protected GetTournTask tournTask;
	/**
	 * Created in loadOptions on the worker thread, so it stays null until an OptionsTask has
	 * finished its background step.
	 */
	EventOptionsAdapter optionsAdapter;
	ListView lstEventItems;
	/**
	 * Holds the "ListType" extra when one is passed, otherwise the empty string.
	 */
	String listType = "";
	/**
	 * Options shown in the list. Entries whose value is ACCESS are kept out of it.
	 */
	ArrayList<EventOption> opts = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_details);
		
		// See whether a tournament was selected to browse from the Event list
		Bundle b = getIntent().getExtras();
		// A missing "tourn" extra yields null, which sends control to the tournid lookup branch
		// below.
		thisTourn = (Tournament) b.getSerializable("tourn");
		if(thisTourn != null){
			if(b.containsKey("ListType")){
				listType = b.getString("ListType");
			}
			
			// Fill in event name, date, location, and logo
			TextView tvEventName = (TextView) findViewById(R.id.tvEventName);
			TextView tvEventDate = (TextView) findViewById(R.id.tvEventDate);
			TextView tvEventLocation = (TextView) findViewById(R.id.tvEventLocation);
			ImageView ivEventLogo = (ImageView) findViewById(R.id.ivEventLogo);
			tvEventName.setText(thisTourn.tournname);
			tvEventDate.setText(thisTourn.tourndate);
			tvEventLocation.setText(thisTourn.location);
			// Load event logo on a background thread
			try{
				DrawableManager manager = new DrawableManager();
				manager.fetchDrawableOnThread(thisTourn.logo, ivEventLogo);
			}catch(Exception e){}
			
			// Set text in the header control
			HeaderControl header = (HeaderControl) findViewById(R.id.tourneyHeader);
			header.setHeaderText(thisTourn .tournname);
			// Passed true here and false in OptionsTask.onPostExecute, so the loading state spans
			// the option fetch.
			header.toggleLoading(true);
			
			// Pull event options from server
			bgTask = new OptionsTask(thisTourn);
	        
	        Intent backIntent = new Intent(this, TournList.class);
	        // Forwards every incoming extra, including "tourn", so TournList gets the same data
	        // this screen received.
	        backIntent.putExtras(b);
	        header.setButtonIntent(this, backIntent);
			
	        // Starts only after the back button is wired, so the header can be used while options
	        // load.
	        bgTask.execute(this);
		}
		else{
			// An empty tournid leaves nothing to look up, so the user is sent straight to
			// TournList. A push with a div but no tid arrives this way.
			if(!b.getString("tournid").equalsIgnoreCase("")){
				// The activity is passed as ctx so onPostExecute can start OptionsTask with it
				// once the tournament is known.
				tournTask = new GetTournTask(b.getString("tournid"), this);
				tournTask.execute(this);
				HeaderControl header = (HeaderControl) findViewById(R.id.tourneyHeader);
				header.toggleLoading(true);
				Intent backIntent = new Intent(this, TournList.class);
		        backIntent.putExtras(b);
		        header.setButtonIntent(this, backIntent);
			}else{
				Intent backIntent = new Intent(this, TournList.class);
		        backIntent.putExtras(b);
		        startActivity(backIntent);
			}
		}
	}
	
	 /**
	  * Looks up a tournament by id off the UI thread, then either fills the screen and starts the
	  * option load just as onCreate does, or shows not-found text.
	  */
	 protected class GetTournTask extends AsyncTask<Context, Integer, String> {
	  	 String tournId;
	  	 Context ctx;
	  	 public GetTournTask(String tournId, Context ctx){
	  		 this.tournId = tournId;
	  		 this.ctx = ctx;
	  	 }
	  	 
	     @Override
	     protected String doInBackground(Context ... params) {
	    	 // Writes the shared thisTourn on the worker thread. AsyncTask runs onPostExecute
	    	 // after this returns, so the UI step sees the new value.
	    	 thisTourn = findTournament(tournId);
	    	 return null;
	     }

	     @Override
	     protected void onPreExecute() {
	         super.onPreExecute();
	     }
	
	     @Override
	     protected void onPostExecute(String result) {
	        super.onPostExecute(result);
	         
	        TextView tvEventName = (TextView) findViewById(R.id.tvEventName);
	 		TextView tvEventDate = (TextView) findViewById(R.id.tvEventDate);
	 		TextView tvEventLocation = (TextView) findViewById(R.id.tvEventLocation);
	 		// Null means findTournament failed for any reason: a network error, a parse error or
	 		// an empty result list.
	 		if(thisTourn != null){
	 			ImageView ivEventLogo = (ImageView) findViewById(R.id.ivEventLogo);
	 			tvEventName.setText(thisTourn.tournname);
	 			tvEventDate.setText(thisTourn.tourndate);
	 			tvEventLocation.setText(thisTourn.location);
	 			// Load event logo on a background thread
	 			try{
	 				DrawableManager manager = new DrawableManager();
	 				manager.fetchDrawableOnThread(thisTourn.logo, ivEventLogo);
	 			}catch(Exception e){}
	        	
	        	// Set text in the header control
	        	HeaderControl header = (HeaderControl) findViewById(R.id.tourneyHeader);
	        	header.setHeaderText(thisTourn .tournname);
	        	header.toggleLoading(true);
	        	
	        	// Pull event options from server
				bgTask = new OptionsTask(thisTourn);
		        bgTask.execute(ctx);
	        }else{
	        	tvEventName.setText("Event Not Found");
				tvEventDate.setText("Request Timed Out");
				tvEventLocation.setText("Go back to select event");
	        }
	     }
	}
	 
	/**
	 * Runs loadOptions in the background. The UI step binds the list, installs the click routing
	 * and clears the loading state. tourn is used only for the header text.
	 */
	protected class OptionsTask extends AsyncTask<Context, Integer, String> {
		Tournament tourn;
		 public OptionsTask(Tournament tourn){
			 this.tourn = tourn;
		 }
		 
	     @Override
	     protected String doInBackground(Context ... params) {
	    	 loadOptions();
	    	 return null;
	     }

	     @Override
	     protected void onPreExecute() {
	         super.onPreExecute();
	     }
	
	     @Override
	     protected void onPostExecute(String result) {
	        super.onPostExecute(result);
	         
	        // Populate Listview with all options
			lstEventItems = (ListView) findViewById(R.id.lstEventItems);
			
			// The adapter was built in loadOptions and already wraps the opts list filled there.
			lstEventItems.setAdapter(optionsAdapter);
			lstEventItems.setTextFilterEnabled(false);
			
			// Routes on optionValue, ignoring case, and the first match wins: Favorites, Venues,
			// Register, Teams, Weather, Closed, Website and Message. Any other value opens its
			// optionLink in Web unless the link is "NA". Otherwise DivisionList opens.
			lstEventItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    	        public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
    	        	EventOption thisOption = (EventOption) lstEventItems.getItemAtPosition(position);
    	        	Intent i;
    	        	Bundle b;
    	        	if(thisOption.optionValue.equalsIgnoreCase("Favorites")){
    	        		// Favorites are stored in a preferences file named after the "mySport"
    	        		// setting, which defaults to "Baseball".
    	        		SharedPreferences settings = getSharedPreferences(getString(R.string.prefs_name), 0);
    	        		SharedPreferences sportSettings = getSharedPreferences(settings.getString("mySport", "Baseball"), 0);
    	        		TextView tvItemName = (TextView) v.findViewById(R.id.tvItemName);
    	        		ImageView ivItemIcon = (ImageView) v.findViewById(R.id.ivItemIcon);
    	        		// toggleEvent's result picks the label. True shows "Add to Saved Events"
    	        		// with the fav icon, and false shows "Remove from Saved" with fav_active.
    	        		// Only the tapped row's views are changed.
    	        		if(EventManager.toggleEvent(thisTourn, sportSettings, "Favorites")){
    	        			tvItemName.setText("Add to Saved Events");
    	        			ivItemIcon.setImageResource(R.drawable.fav);
    	        		}else{
    	        			tvItemName.setText("Remove from Saved");
    	        			ivItemIcon.setImageResource(R.drawable.fav_active);
    	        		}
    	        	}else if(thisOption.optionValue.equalsIgnoreCase("Venues")){
    	        		i = new Intent(v.getContext(), VenueList.class);
    	        		b = new Bundle();
    			        b.putSerializable("tourn", thisTourn);
    			        b.putSerializable("tournid", thisTourn.tournid);
    	                i.putExtras(b);
    		            startActivity(i);
    	        	}else if(thisOption.optionValue.equalsIgnoreCase("Register")){
    	        		SharedPreferences settings = getSharedPreferences(getString(R.string.prefs_name), 0);
    	        		SharedPreferences sportSettings = getSharedPreferences(settings.getString("mySport", "Baseball"), 0);
    	        		String url = settings.getString("url", "https://www.eventsite.example/");
        	 			// Builds the stored base url (or the default) + "jqm/qregister.aspx?tid="
        	 			// + tournid + "&year=" + tyear.
        	 			url = url + "jqm/qregister.aspx?tid=" + thisTourn.tournid + "&year=" + thisTourn.tyear;
    	        		String userId = sportSettings.getString("userid", "");
    	        		// "&mbl=<userid>&mtype=android" is added only when a non-empty userid is
    	        		// stored for the current sport.
    	        		if(!userId.equalsIgnoreCase("")){
    	        			url = url + "&mbl=" + userId + "&mtype=" + "android";
    	        		}
	        			i = new Intent(v.getContext(), Web.class);
    	        		b = new Bundle();
    			        b.putSerializable("tourn", thisTourn);
    			        b.putSerializable("url", url);
    	                i.putExtras(b);
    	                startActivity(i);
    	        	}else if(thisOption.optionValue.equalsIgnoreCase("Teams")){
    	        		i = new Intent(v.getContext(), TeamList.class);
    	        		b = new Bundle();
    			        b.putSerializable("tourn", thisTourn);
    	                i.putExtras(b);
    		            startActivity(i);
    	        	}else if(thisOption.optionValue.equalsIgnoreCase("Weather")){
    	        		i = new Intent(v.getContext(), WeatherController.class);
    	        		b = new Bundle();
    			        b.putSerializable("tourn", thisTourn);
    			        b.putString("tournid", thisTourn.tournid);
    	                i.putExtras(b);
    		            startActivity(i);
    	        	}else if(thisOption.optionValue.equalsIgnoreCase("Closed")){
    	        		
    	        	}else if(thisOption.optionValue.equalsIgnoreCase("Website")){
    	        		SharedPreferences settings = getSharedPreferences(getString(R.string.prefs_name), 0);
    	        		String url = settings.getString("url", "https://www.eventsite.example/");
        	 			// Uses the same base and parameters as Register but the eventmain page,
        	 			// with no user parameters.
        	 			url = url + "jqm/eventmain.aspx?tid=" + thisTourn.tournid + "&year=" + thisTourn.tyear;
    	        		i = new Intent(v.getContext(), Web.class);
    	        		b = new Bundle();
    			        b.putSerializable("tourn", thisTourn);
    			        b.putSerializable("url", url);
    	                i.putExtras(b);
    	                startActivity(i);
    	        	}else if(thisOption.optionValue.equalsIgnoreCase("Message")){
    	        		i = new Intent(v.getContext(), SendMessageController.class);
    	        		b = new Bundle();
    			        b.putSerializable("tourn", thisTourn);
    			        b.putString("tournid", thisTourn.tournid);
    	                i.putExtras(b);
    	                startActivity(i);
    	        	}else if(!thisOption.optionLink.equalsIgnoreCase("NA")){
    	        		String url = thisOption.optionLink;
	        			i = new Intent(v.getContext(), Web.class);
    	        		b = new Bundle();
    			        b.putSerializable("tourn", thisTourn);
    			        b.putSerializable("url", url);
    	                i.putExtras(b);
    	                startActivity(i);
    	        	}else{
    	        		i = new Intent(v.getContext(), DivisionList.class);
    	        		b = new Bundle();
    			        b.putSerializable("tourn", thisTourn);
    	                i.putExtras(b);
    		            startActivity(i);
    	        	}
    	        }
    	    });
			
			try{
				// Any exception in refreshing the list or updating the header is ignored.
				optionsAdapter.notifyDataSetChanged();
	        	// Set text in the header control
	        	HeaderControl header = (HeaderControl) findViewById(R.id.tourneyHeader);
	        	header.setHeaderText(tourn.tournname);
	        	header.toggleLoading(false);
	        }catch(Exception e){}
		}
	}
	
	/*
	 * Sub-routines
	 */
	protected void loadOptions(){
		// Pull available options for the selected event; an "ACCESS" option only marks access
		
		opts = new ArrayList<EventOption>();
		// opts and the adapter are rebuilt on every call, so each load starts from an empty list.
		// The adapter gets the same list object that the loop below fills.
		optionsAdapter = new EventOptionsAdapter(this, R.layout.template_eventitem, opts, thisTourn); 
		SharedPreferences settings = getSharedPreferences(getString(R.string.prefs_name), 0);
		SharedPreferences sportSettings = getSharedPreferences(settings.getString("mySport", "Baseball"), 0);
		String url = settings.getString("url", "https://www.eventsite.example/");
		// Endpoint is base url + "services/" + the webserviceversion string +
		// "/JSon.asmx/GetEventOptions".
		WebService webService = new WebService(url + "services/" + getString(R.string.webserviceversion) + "/JSon.asmx/GetEventOptions");
		Map<String, Object> oParams = new HashMap<String, Object>();
		oParams.put("tournid", thisTourn.tournid);
		oParams.put("year", thisTourn.tyear);
		// An empty userId is sent when the current sport has none stored.
		oParams.put("userId", sportSettings.getString("userid", ""));
		
		String response = webService.webInvoke("", oParams);
		response = webService.parseDotNetJSon(response); 
		// Reset before parsing, so a failed or empty response leaves "0". For example, a response
		// of Teams, ACCESS and Weather gives opts = [Teams, Weather] and hasAccess "1".
		thisTourn.hasAccess = "0";
		// A null or malformed response lands in the empty catch, keeping any options added before
		// the failure.
		try{
			Type collectionType = new TypeToken<ArrayList<EventOption>>(){}.getType();
			List<EventOption> lst = new Gson().fromJson(response, collectionType);
			for(EventOption l:lst){
				if(l.optionValue.equalsIgnoreCase("ACCESS")){
					thisTourn.hasAccess = "1";
				}else{
					opts.add(l);
				}
			}
		}catch(Exception e){}
	}
	
	/**
	 * Returns the first Tournament in the GetTournament response, or null if the list is empty or
	 * any step throws.
	 */
	protected Tournament findTournament(String tournId){
		// Pull tournament detail from server
		SharedPreferences settings = getSharedPreferences(getString(R.string.prefs_name), 0);
		String url = settings.getString("url", "https://www.eventsite.example/");
		WebService webService = new WebService(url + "services/" + getString(R.string.webserviceversion) + "/JSon.asmx/GetTournament");
		Map<String, Object> oParams = new HashMap<String, Object>();
		// This request's parameter key is "tournId", while GetEventOptions uses "tournid".
		oParams.put("tournId", tournId);
		
		Tournament tournament = null;
		try {
			String response = webService.webInvoke("", oParams);
			response = webService.parseDotNetJSon(response);
			Type collectionType = new TypeToken<ArrayList<Tournament>>(){}.getType();
			List<Tournament> lst = new Gson().fromJson(response, collectionType);
			tournament = (lst.size()>0)?lst.get(0):null;
		}catch (Exception e) {
		}	
		return tournament;
	}
	
}
