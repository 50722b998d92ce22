/*
 * Lists the divisions of one tournament, loaded from the web service. onCreate puts the header in
 * a loading state and reads the Tournament from the extras. It points the back button at
 * EventDetails and the header's "GAME #" button at GameSearch, both with the same extras, then
 * starts a DivisionTask. The task runs loadDivisions in the background, which fetches
 * GetDivisions, parses the JSON into divs and returns a count or -1. onPostExecute then attaches
 * the filled adapter, or shows the no-divisions message and hides the list, and ends the loading
 * state.
 */
package com.dravalix.DravaLix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravalix.Adapters.DivisionsAdapter;
import com.dravalix.Controls.HeaderControl;
import com.dravalix.Objects.Division;
import com.dravalix.Objects.Tournament;
import com.dravalix.Web.WebService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DivisionList extends SincActivity  {
	private Tournament thisTourn;
	ListView lstDivisions;
	/**
	 * divs and divAdapter are recreated on every loadDivisions call; the adapter is handed this
	 * same list, so filling divs fills the adapter.
	 */
	ArrayList<Division> divs = null;
	DivisionsAdapter divAdapter;
	protected DivisionTask bgDivTask;
		
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	    	
    	setContentView(R.layout.division_list);
    	
    	HeaderControl header = (HeaderControl)this.findViewById(R.id.tourneyHeader);
    	header.setHeaderText("Loading Divisions... ");
    	header.toggleLoading(true);
    	
		Bundle b = this.getIntent().getExtras();

		thisTourn = (Tournament)b.getSerializable("tourn");

		bgDivTask = new DivisionTask(thisTourn);

		Intent backIntent = new Intent(DivisionList.this, EventDetails.class);
		backIntent.putExtras(b);
		header.setButtonIntent(this, backIntent); 
		
		Intent gameSearchIntent = new Intent(DivisionList.this, GameSearch.class);
    	gameSearchIntent.putExtras(b);
    	header.setSettingsButton(this, gameSearchIntent, "GAME #");

		bgDivTask.execute(this);

    }

    /**
     * Runs on the task's background thread and returns the number of divisions read: 0 for an
     * empty JSON array, and -1 when parsing or walking the result throws, for example when the
     * reply is not a JSON array of divisions.
     */
    protected int loadDivisions() {

    	// Create objects used later
    	divs = new ArrayList<Division>();
		divAdapter = new DivisionsAdapter(this, R.layout.template_division, divs, thisTourn);
		
    	// Get main prefs
		SharedPreferences settings = this.getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE);

		// Without a stored url a built-in default site is used, and a missing deviceid is sent as
		// "0".
		String url = settings.getString("url", "https://www.sportsevents.example/");
    	WebService webService = new WebService(url + "services/" + this.getString(R.string.webserviceversion) + "/JSon.asmx/GetDivisions");

		String deviceId = settings.getString("deviceid", "0");

    	Map<String, Object> oParams = new HashMap<String, Object>();
    	oParams.put("tournid", thisTourn.tournid);
    	oParams.put("year", thisTourn.tyear);
    	oParams.put("deviceid", deviceId);
    	oParams.put("type", "A");

    	// The method name is already part of the URL given to WebService, so webInvoke gets an
    	// empty one.
    	String response = webService.webInvoke("", oParams);

    	response = webService.parseDotNetJSon(response);

    	try {
    		Type collectionType = new TypeToken<ArrayList<Division>>(){}.getType();
    		List<Division> lst = new Gson().fromJson(response, collectionType);

    		// Items are added to the existing list rather than replacing it, because divAdapter
    		// holds that exact list instance.
    		for (Division l: lst)
    		{
    			divs.add(l);
    		}

    		return lst.size();
    		
    	} catch (Exception e)
    	{

    	}
		
    	return -1;
    }	
	
	protected class DivisionTask extends AsyncTask<Context, Integer, String> {

		/**
		 * Holds the count from loadDivisions.
		 */
		int divCnt = 0;
		Tournament tourn = null;
		
		public DivisionTask(Tournament tourn) {
			this.tourn = tourn;
		}
		
		@Override
		protected String doInBackground(Context... params) {
			
			divCnt = loadDivisions();
			
			return null;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			
		}		
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// Both 0 and -1 land here, so an empty list and a failed load show the same message.
			if (divCnt <= 0)
			{
				TextView tvNoDiv = (TextView)findViewById(R.id.tvNoDiv);
				tvNoDiv.setVisibility(View.VISIBLE);
				tvNoDiv.setText("Divisions are not available yet.");
		    	HeaderControl header = (HeaderControl)findViewById(R.id.tourneyHeader);
		    	header.setHeaderText("Divisions");
		    	header.toggleLoading(false);	
		    	
				lstDivisions = (ListView)findViewById(R.id.lstDivisions);
				// INVISIBLE hides the list but keeps its space in the layout.
				lstDivisions.setVisibility(View.INVISIBLE);
			}
			else
			{
				TextView tvNoDiv = (TextView)findViewById(R.id.tvNoDiv);
				tvNoDiv.setVisibility(View.VISIBLE);
				// Set the List
				lstDivisions = (ListView)findViewById(R.id.lstDivisions);
		
		        // The adapter is attached only here, on the UI thread, after the background load
		        // has filled divs.
		        lstDivisions.setAdapter(divAdapter);
		        lstDivisions.setTextFilterEnabled(false);
		        lstDivisions.setItemsCanFocus(false);
		        
		        // An exception from the refresh or the header calls is swallowed, which leaves the
		        // header showing its loading state.
		        try {

			        divAdapter.notifyDataSetChanged();

			    	HeaderControl header = (HeaderControl)findViewById(R.id.tourneyHeader);
			    	header.setHeaderText("Divisions");
			    	header.toggleLoading(false);	
		        }
		        catch (Exception ex) {
		        	
		        }
			}
			
		}
	}
}
