/*
 * Shows the venues of one tournament in a list and opens a map for the venue the user taps.
 * onCreate reads the tournament id and an optional Tournament from the intent extras, points the
 * header's back button at Main or EventDetails, then starts VenueTask. The task runs loadVenues on
 * a worker thread, which fetches the venue JSON, fills the venues list and builds venueAdapter
 * around it. onPostExecute then binds that adapter to the ListView and wires taps to VenueMap.
 * loadVenues must finish first, because the adapter only exists after it runs.
 */
package com.dravalix.DravaLix;

import android.app.ProgressDialog;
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
import com.dravalix.Adapters.VenueAdapter;
import com.dravalix.Controls.HeaderControl;
import com.dravalix.Objects.Tournament;
import com.dravalix.Objects.Venue;
import com.dravalix.Web.WebService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VenueList extends SincActivity
{

	ProgressDialog dialog;
	ListView lstVenues;
	protected VenueTask bgVenueTask;
	private String tournid;
	private Tournament thisTourn;
	
	/**
	 * Replaced by loadVenues on each call, and venueAdapter wraps this same list, so parsed venues
	 * appear once notifyDataSetChanged runs.
	 */
	ArrayList<Venue> venues = null;
	VenueAdapter venueAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.venue_list);
	   
	    HeaderControl header = (HeaderControl) findViewById(R.id.tourneyHeader);
        // The header shows loading text and a spinner until onPostExecute sets it to "Venues".
        header.setHeaderText("Loading Venues... ");
        header.toggleLoading(true);
	   
	    //Read the tournament id and tournament from the intent extras
	    Bundle b = getIntent().getExtras();
	    tournid = b.getString("tournid");
	    // The "tourn" extra is optional; without it the back button returns to Main instead of
	    // EventDetails.
	    if( b.getSerializable("tourn") == null )
	    	thisTourn = null;
	    else
	    	thisTourn = (Tournament) b.getSerializable("tourn");
	    if( thisTourn == null )
	    {
	    	Intent backIntent = new Intent(this, Main.class);
        	header.setButtonIntent(this, backIntent);
	    }
	    else
	    {
	    	Intent backIntent = new Intent(this, EventDetails.class);
	    	Bundle b1 = new Bundle();
	    	b1.putSerializable("tourn", thisTourn);
        	backIntent.putExtras(b1);
        	header.setButtonIntent(this, backIntent);
	    }

	    // Let's go get the list of venues (async task).
        bgVenueTask = new VenueTask(tournid);
        // The Context argument is ignored by doInBackground, which reaches the activity through
        // the inner class.
        bgVenueTask.execute(this);

		
	}
	

	/**
	 * Returns the number of venues parsed, 0 for an empty JSON array, or -1 when parsing throws. A
	 * null or empty response makes Gson return null, the iterator call throws, and the result is
	 * -1.
	 */
	protected int loadVenues()
	{
		venues = new ArrayList<Venue>();

		//Create the adapter
		venueAdapter = new VenueAdapter(this, R.layout.template_venue, venues);		
		
		// Mode 0 is MODE_PRIVATE. A built-in base URL is used when no "url" preference is stored.
		SharedPreferences settings = getSharedPreferences(getString(R.string.prefs_name), 0);
		String baseURL = settings.getString("url", "https://www.baseballincollege.com/");
		WebService webService = new WebService(baseURL + "services/" + getString(R.string.webserviceversion) + "/JSon.asmx/GetVenues");
        
		Map<String, Object> oParams = new HashMap<String, Object>();
        oParams.put("tournid", tournid);
        
		// The method argument is empty because the full endpoint path is already in the URL given
		// to the constructor.
		String response = webService.webInvoke("", oParams);
		String cleanResponse = webService.parseDotNetJSon(response);
		
		int venueCount = 0;
		try
		{
			// The anonymous TypeToken subclass keeps the generic type ArrayList<Venue> at runtime,
			// so Gson builds Venue objects.
			Type collectionType = new TypeToken<ArrayList<Venue>>(){}.getType();
		    List<Venue> lst = new Gson().fromJson(cleanResponse,collectionType);
		    Iterator<Venue> iterator = lst.iterator();
		    while (iterator.hasNext()) {
		    	Venue l = iterator.next();
		    	venues.add(l);
			}
		    venueCount = lst.size();
		
			
		}
		catch(Exception ex)
		{
			Log.d("Error: ", ex.getMessage());
			venueCount = -1;
		}
		
		return venueCount;
		
	}
	
	
	protected class VenueTask extends AsyncTask<Context, Integer, String>
	{	
		int venueCnt = 0;
		String tournid = "";
		
		public VenueTask(String tournid)
		{
			this.tournid = tournid;
		}
	
		@Override
		protected String doInBackground(Context...params)
		{		
			venueCnt = loadVenues();
			return null;
		}
	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	
	 
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			
   	    	// The adapter is bound whether or not loading succeeded; on failure the list is simply
   	    	// empty.
   	    	lstVenues = (ListView) findViewById(R.id.lstVenues);
   	    	lstVenues.setAdapter(venueAdapter);
   	    	lstVenues.setTextFilterEnabled(false);
   	    	
   	    	//On Click Listener
   	    	lstVenues.setOnItemClickListener(new AdapterView.OnItemClickListener()
   	    	{
		         public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
		         {
		        	 Venue thisVenue = (Venue) lstVenues.getItemAtPosition(position);
                     
		        	 Intent i;
                     i=new Intent(v.getContext(), VenueMap.class);

                     //Pass the tournamnet id and the venue object
                     Bundle b = new Bundle();
                     // VenueMap reads "tournid" and "venue". Because no "tourn" or "team" extra is
                     // passed, its back button returns here with these same extras.
                     b.putString("tournid", tournid);
                     b.putSerializable("venue", thisVenue);
                     i.putExtras(b);

                     startActivity(i);
                      
		         }
   	         }); 
   	    	
		    // Any exception from the refresh or the header update is swallowed, which leaves the
		    // header in its loading state.
		    try
			{
				venueAdapter.notifyDataSetChanged();

	        	HeaderControl header = (HeaderControl) findViewById(R.id.tourneyHeader);
	            header.setHeaderText("Venues");
	            header.toggleLoading(false);
			}
			catch (Exception ex) {}

		}
	}
}
