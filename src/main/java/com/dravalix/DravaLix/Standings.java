/*
 * Shows the standings table for one division of a tournament. onCreate reads the tournament and
 * division from the intent extras, sets up the header and bottom buttons, and starts
 * StandingsTask. The task's background step calls getResults to fill the results field from the
 * web service. Its main-thread step turns those rows into a TableLayout of getContent cells, with
 * one header row per group and one ten-cell row per team.
 */
package com.dravalix.DravaLix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravalix.Controls.BottomButtonControl;
import com.dravalix.Controls.HeaderControl;
import com.dravalix.Objects.Results;
import com.dravalix.Objects.Tournament;
import com.dravalix.Web.WebService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Standings extends SincActivity {
	Tournament thisTourn;
	String division;
	ArrayList<Results> results=null;
	protected StandingsTask bgTask;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.standings);
        HeaderControl header=(HeaderControl)findViewById(R.id.tourneyHeader);
        header.setHeaderText("Loading Standings... ");
        header.toggleLoading(true);
		header.setButtonBack(this,null);
		
		Bundle b=this.getIntent().getExtras();
		thisTourn=(Tournament) b.getSerializable("tourn");
		division=b.getString("div");
        
        // Back returns to the division list with the extras this screen received.
        Intent backIntent=new Intent(this,com.dravalix.DravaLix.DivisionList.class);
		backIntent.putExtras(b);
		header.setButtonIntent(this, backIntent);
		
		BottomButtonControl bbc=(BottomButtonControl)findViewById(R.id.bbc);
        bbc.setButtons(this, thisTourn, division);
        bbc.disableStandings();
        
        bgTask = new StandingsTask(this);
		bgTask.execute(this);
		
    }
	
	protected int getResults()
	{
		results=new ArrayList<Results>();
		
    	SharedPreferences settings=getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE);
    	
        String wsURL=settings.getString("url", "https://www.tournament-hub.example/");
    	WebService webService = new WebService(wsURL+"services/"+getString(R.string.webserviceversion)+"/JSon.asmx/GetResultsForDevice");
		
		Map<String, Object> oParams = new HashMap<String, Object>();
		oParams.put("tournid", thisTourn.tournid);
		oParams.put("year",thisTourn.tyear);
		oParams.put("division", division);
		oParams.put("type", "A");
		
		String response = webService.webInvoke("", oParams);
		response=webService.parseDotNetJSon(response);
		try{
			Type collectionType = new TypeToken<ArrayList<Results>>(){}.getType();
			List<Results> resultsLst=new Gson().fromJson(response, collectionType);
        	for(Results r: resultsLst){
        		results.add(r);
        	}
		} catch(Exception e){}
		       
        // Returns the number of rows kept. Because results is reset before the call, a failed call
        // or parse gives 0, which onPostExecute reports as Results Not Available.
        return results.size();
	}
	
	
	/**
	 * Builds one table cell with 3 px padding. alignRight right-aligns the text and is used for
	 * the numeric columns; altCol gives alternate columns a light gray background.
	 */
	protected TextView getContent(String txt, Context ctx, boolean altCol, boolean alignRight){
		TextView tv=new TextView(ctx);
		tv.setPadding(3, 3, 3, 3);
		if(alignRight){
			tv.setGravity(Gravity.RIGHT);
		}
		if(altCol){
			tv.setBackgroundColor(Color.LTGRAY);
		}
		tv.setText(txt);
		return tv;
	}
	
	/*###################
	 * Background Class
	 ####################*/
	protected class StandingsTask extends AsyncTask<Context, Integer, String> {
		int resultsCnt=0;
		Context ctx;
		public StandingsTask(Context ctx){
			this.ctx=ctx;
		}
		
		@Override
		protected String doInBackground(Context... params) {
			resultsCnt = getResults();
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
				
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(resultsCnt<=0){
				HeaderControl header=(HeaderControl)findViewById(R.id.tourneyHeader);
				header.toggleLoading(false);
				header.setHeaderText("Results Not Available");
			} else {
				TableLayout tableLayout1=(TableLayout)findViewById(R.id.tableLayout1);
        		      		
        		String saveGroup="";
        		for(Results r: results){
        			// A group header is added whenever the group differs, ignoring case, from the
        			// previous row's group, so rows must arrive sorted by group. Groups A, A, B
        			// give headers before the first A and before B, while A, B, A would give a
        			// second A header.
        			if(!saveGroup.equalsIgnoreCase(r.group)){
        				TableRow tr=new TableRow(ctx); 
        				TextView tv=new TextView(ctx);
	        			tv.setPadding(3, 3, 3, 3);
	        			tv.setText("Group "+r.group);
	        			tv.setTextColor(Color.WHITE);
	                    TableRow.LayoutParams params = new TableRow.LayoutParams();
	                    // The header cell spans all ten columns of the team rows below it.
	                    params.span = 10;
	                    tv.setLayoutParams(params);
	                    tr.setBackgroundResource(R.drawable.header_bg);
	        			tr.addView(tv);
	        			saveGroup=r.group;
	        			tableLayout1.addView(tr);
        			}	
        			
        			TableRow tr=new TableRow(ctx);
        			tr.addView(getContent(r.place, ctx, false, true));
        			
        			// Names longer than 15 characters are cut to 14 plus "...": a 20-character
        			// name shows its first 14 characters, while a 15-character name is shown
        			// whole.
        			if (r.team.length() > 15){
        				tr.addView(getContent(r.team.substring(0, 14)+"...",ctx,false, false));
        			} else {
        				tr.addView(getContent(r.team,ctx,false, false));
        			}	
        			
        			// Gray backgrounds fall on every other stat column (gp, l, gf, gd) to set them
        			// apart.
        			tr.addView(getContent(r.gp, ctx, true, true));
        			tr.addView(getContent(r.w, ctx, false, true));
        			tr.addView(getContent(r.l, ctx, true, true));
        			tr.addView(getContent(r.t, ctx, false, true));
        			tr.addView(getContent(r.gf, ctx, true, true));
        			tr.addView(getContent(r.ga, ctx, false, true));
        			tr.addView(getContent(r.gd, ctx, true, true));
        			tr.addView(getContent(r.pts, ctx, false, true));
        			        			
        			tableLayout1.addView(tr);
        		}  
				// The header leaves its loading state only once all rows have been added.
				HeaderControl header=(HeaderControl)findViewById(R.id.tourneyHeader);
		        header.setHeaderText("Division Standings");
		        header.toggleLoading(false);
			}
		}
	}
			
}
