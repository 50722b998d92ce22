/*
 * Shows a division's pitching statistics for one tournament in a list. onCreate reads the
 * tournament and division from the intent extras, sets up the header and bottom buttons, then
 * starts PitchingTask. The task's background step calls loadPitching, which fetches and parses the
 * stats into pitchingList and builds pitchingAdapter. Its main-thread step then binds that adapter
 * to the ListView. The list and adapter are shared fields: they are written off the main thread
 * and read only after the task finishes.
 */
package com.dravalix.DravaLix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravalix.Adapters.PitchingListAdapter;
import com.dravalix.Controls.BottomButtonControl;
import com.dravalix.Controls.HeaderControl;
import com.dravalix.Objects.Pitching;
import com.dravalix.Objects.Tournament;
import com.dravalix.Web.WebService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PitchingList extends SincActivity {
    
	private Tournament thisTourn;
	private String division;
	ArrayList<Pitching> pitchingList=null;
	PitchingListAdapter pitchingAdapter;
	ListView lstPitching;
	protected PitchingTask bgPitchingTask;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pitching_view);
        
        HeaderControl header=(HeaderControl)findViewById(R.id.tourneyHeader);
        header.setHeaderText("Loading Pitching... ");
        header.toggleLoading(true);
		
		Bundle b=this.getIntent().getExtras();
		thisTourn=(Tournament) b.getSerializable("tourn");
		division=b.getString("div");
        
        // Back returns to the division list with the same extras, so that screen gets the
        // tournament and division this one was opened with.
        Intent backIntent=new Intent(this,com.dravalix.DravaLix.DivisionList.class);
		backIntent.putExtras(b);
		header.setButtonIntent(this, backIntent);
		
        BottomButtonControl bbc=(BottomButtonControl)findViewById(R.id.bbc);
        bbc.setButtons(this, thisTourn, division);
        bbc.disablePitching();
        
        bgPitchingTask = new PitchingTask(thisTourn);
		bgPitchingTask.execute(this);
		
    }
	
	protected int loadPitching()
	{
		int i=-1;
		// A new list and adapter are made before the web call, so even when the call or parsing
		// fails the adapter is non-null and onPostExecute shows an empty list.
		pitchingList=new ArrayList<Pitching>();
		pitchingAdapter=new PitchingListAdapter(this, R.layout.template_pitching,pitchingList);
    	
    	SharedPreferences settings=getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE);
        // The base address comes from the "url" preference, which SportList writes when a sport is
        // chosen; the literal is used only when none is stored.
        String wsURL=settings.getString("url", "https://www.tournament-hub.example/");
    	WebService webService = new WebService(wsURL+"services/"+getString(R.string.webserviceversion)+"/JSon.asmx/GetStatsForDivision");
		
		Map<String, Object> oParams = new HashMap<String, Object>();
		oParams.put("tournId", thisTourn.tournid);
		oParams.put("year",thisTourn.tyear);
		oParams.put("division", division);
		String response = webService.webInvoke("",oParams);
		response=webService.parseDotNetJSon(response);
		try{
			Type collectionType = new TypeToken<ArrayList<Pitching>>(){}.getType();
			List<Pitching> lst=new Gson().fromJson(response, collectionType);
        	for(Pitching l: lst){
        		pitchingList.add(l);
        	}
        
        	// Returns the number of rows parsed; it stays -1 when the response can't be read as a
        	// list, for example when Gson returns null for an empty response and the loop throws.
        	i=lst.size();
		} catch(Exception e){
			
		}
        
		
		return i;
	}
	/*##############################
	 * Background Class
	 ###############################*/
	protected class PitchingTask extends AsyncTask<Context, Integer, String> {
		int pitchingCnt=0;
		Tournament tourn;
		public PitchingTask(Tournament tourn){
			this.tourn=tourn;
		}
		@Override
		protected String doInBackground(Context... params) {
			pitchingCnt = loadPitching();
	        return null;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// This runs on the main thread after loadPitching has returned, so pitchingAdapter is
			// already set when it is attached here.
			lstPitching=(ListView)findViewById(R.id.lstPitching);
			lstPitching.setAdapter(pitchingAdapter);
			lstPitching.setTextFilterEnabled(false);
			
	        try{
	        	pitchingAdapter.notifyDataSetChanged();
	        	HeaderControl header=(HeaderControl)findViewById(R.id.tourneyHeader);
	        	header.setHeaderText("Pitching");
	        	header.toggleLoading(false);
    		} catch(Exception e){
    			
    		}     
				
	        
		}
	}
}
