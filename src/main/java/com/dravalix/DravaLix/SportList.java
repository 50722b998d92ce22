/*
 * Fetches the list of sports from the web service and shows one button per sport. onCreate starts
 * SportTask, whose background step runs getSports to fill the sports field and return a count. The
 * task's main-thread step then either reports no connection or builds the buttons. Choosing a
 * sport stores its code and host in shared preferences and opens Main. The stored "url" becomes
 * the base address that the other screens use for their web calls.
 */
package com.dravalix.DravaLix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravalix.Controls.HeaderControl;
import com.dravalix.Objects.Sport;
import com.dravalix.Web.WebService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SportList extends SincActivity {
    
	ArrayList<Sport> sports=null;
	protected SportTask bgTask;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sport_list);
        
        // The task starts before the header is set up, but onPostExecute is posted to the main
        // thread and so runs only after onCreate has returned.
        bgTask = new SportTask(this);
		bgTask.execute(this);
        
        HeaderControl header=(HeaderControl)findViewById(R.id.tourneyHeader);
        header.setHeaderText("Sports");
        header.toggleLoading(true);
		
    }
	
	protected int getSports()
	{
		
		int sportCount=-1;
		sports=new ArrayList<Sport>();
		
		// Mode 0 is MODE_PRIVATE, and the file named by prefs_name is the same one the other
		// screens read.
		SharedPreferences settings=getSharedPreferences(getString(R.string.prefs_name), 0);
        String wsURL=settings.getString("url", "https://www.tournament-hub.example/");
    	WebService webService = new WebService(wsURL+"services/"+getString(R.string.webserviceversion)+"/JSon.asmx/");
		
		Map<String, String> oParams = new HashMap<String, String>();
		
		
		String response = webService.webGet("GetSports", oParams);
		Log.e("Raw: ",response);
		response=webService.parseDotNetGet(response);
		try{
			Type collectionType = new TypeToken<ArrayList<Sport>>(){}.getType();
			List<Sport> lst=new Gson().fromJson(response, collectionType);
	        for(Sport l: lst){
	        	sports.add(l);   
	        }
	        // Returns the number of sports, or -1 when the response can't be parsed into a list.
	        sportCount=lst.size();
		} catch(Exception e){}
		return sportCount;
	}
	
	
	/*########################
	 Background Class
	 ##########################*/
	protected class SportTask extends AsyncTask<Context, Integer, String> {
		int sportCnt=0;
		Context ctx;
		public SportTask(Context c){
			ctx=c;
		}
		@Override
		protected String doInBackground(Context... params) {
			sportCnt = getSports();
	        return null;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// A count of 0 (an empty list) and -1 (a failed call or parse) both show No
			// Connection.
			if(sportCnt<=0){
				HeaderControl header=(HeaderControl)findViewById(R.id.tourneyHeader);
		        header.setHeaderText("No Connection");
		        header.toggleLoading(false);
			} else{
				HeaderControl header=(HeaderControl)findViewById(R.id.tourneyHeader);
		        header.toggleLoading(false);
		        final LinearLayout layoutSports = (LinearLayout)findViewById(R.id.layoutSports);
								
				for (int i=0; i<sports.size();i++)
				{
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				    
					final Sport thisSport=sports.get(i);
					Button btn=new Button(ctx);
					// The button id is the sport's index in sports, so the click listener can look
					// the sport up again; with three sports the ids are 0, 1 and 2.
					btn.setId(i);
				    final int btnId=btn.getId();
				    btn.setText(thisSport.description);
				    btn.setBackgroundColor(Color.TRANSPARENT);
				    btn.setShadowLayer(0.0f, 0.0f, 0.0f, Color.TRANSPARENT);
				    btn.setTypeface(Typeface.createFromAsset(getAssets(), getResources().getString(R.string.thinFont)));
				    btn.setTextColor(Color.parseColor(getResources().getString(R.color.sincGreen)));
					btn.setTextSize(26);
				    layoutSports.addView(btn, params);
				    
				    Button btn1=(Button)findViewById(btnId);
				    btn1.setOnClickListener(new Button.OnClickListener() {
					   public void onClick(View view)
					   {
					        
							Sport thisSport=sports.get(btnId);
							SharedPreferences settings=getSharedPreferences(getString(R.string.prefs_name), 0);
	   						SharedPreferences.Editor editor = settings.edit();
	   						editor.putString("mySport",thisSport.sport);
							editor.putString("url","https://"+thisSport.url+"/");
							editor.commit();
							
					        Intent i=new Intent(SportTask.this.ctx,Main.class); 
					        SportList.this.startActivity(i); 
					          
					      	return;
					   }
					});
				    
				    
				}
			}
			
			
		}
	}
}
