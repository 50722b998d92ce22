/*
 * Lists a tournament's weather updates and, when the tournament's hasAccess is "1", lets the user
 * add one or delete one by swiping its row left. onCreate reads the extras, sets up the header,
 * and builds the swipe listener, or null, before starting WeatherTask. This order matters because
 * loadWeather hands gestureListener to the new WeatherAdapter. A leftward drag of more than 150
 * pixels stores the row in saveView and opens a confirm dialog. "Yes" runs DeleteWeatherTask with
 * the row's tag, and that task then starts a fresh WeatherTask to reload the list. The touch
 * listener, dialogClickListener and DeleteWeatherTask coordinate through saveView and dialogOpen.
 */
package com.dravalix.DravaLix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravalix.Adapters.WeatherAdapter;
import com.dravalix.Controls.HeaderControl;
import com.dravalix.Objects.Tournament;
import com.dravalix.Objects.Weather;
import com.dravalix.Utilities.StoredPrefs;
import com.dravalix.Web.WebService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WeatherController extends SincActivity
{
	String tournid;
	Tournament thisTourn;
	
	ListView lstWeather;
	ArrayList<Weather> updates;
	WeatherAdapter adapter;
	
	/**
	 * A new WeatherTask is assigned after every delete, because an AsyncTask instance can only be
	 * executed once.
	 */
	protected WeatherTask bgTask;

    private boolean dialogOpen = false;
	
    /**
     * Null for users without access, so their rows get no swipe handler.
     */
    public View.OnTouchListener gestureListener;
   
    /**
     * The row last swiped. dialogClickListener uses its tag as the sequence to delete and clears
     * its padding on "No".
     */
    View saveView = null;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
    	
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.weather);
	   
	    Bundle b = getIntent().getExtras();
	    tournid = b.getString("tournid");
	    thisTourn = (Tournament) b.getSerializable("tourn");

	    //Set the AsyncTask
	    bgTask = new WeatherTask(tournid, this);
	    
	    HeaderControl header = (HeaderControl) findViewById(R.id.tourneyHeader);
        header.setHeaderText("Weather Updates");
        header.toggleLoading(false);
        Intent backIntent = new Intent(this, EventDetails.class);
    	backIntent.putExtras(b);
    	header.setButtonIntent(this, backIntent);  
    
    	// The "tourn" extra must be present; hasAccess is compared with "1" ignoring case.
    	if( thisTourn.hasAccess.equalsIgnoreCase("1") )
    	{
    		Intent i = new Intent(this, AddWeatherController.class);
    		i.putExtras(b);
    		// The "ADD" button opens AddWeatherController with the same extras this screen
    		// received.
    		header.setSettingsButton(this, i, "ADD");
    		
    		//Touch gesture for delete
    		gestureListener = new View.OnTouchListener() 
    		{
    			// These fields live in the single listener instance shared by all rows, so one
    			// drag is tracked at a time.
    			private int dragDistance = 0;
    			private int initialx = 0;
    			private int currentx = 0;

    			@Override
    			public boolean onTouch(View v, MotionEvent event) 
    			{
    				// dragDistance is the horizontal drag distance in pixels since ACTION_DOWN. UP and
    				// CANCEL reset it, so lifting the finger never triggers a delete.
    				if (event.getAction() == MotionEvent.ACTION_DOWN)
    				{
    					dragDistance = 0;
    					initialx = (int) event.getX();
    					currentx = (int) event.getX();
    				}

    				if (event.getAction() == MotionEvent.ACTION_MOVE)
    				{
    					currentx = (int) event.getX();
    					// Example: a press at x=400 and a move to x=230 give 230 - 400 = -170,
    					// below -150, so the dialog opens. Rightward drags give positive values
    					// and never trigger it.
    					dragDistance = currentx - initialx;
    				}

    				if (event.getAction() == MotionEvent.ACTION_UP ||
    						event.getAction() == MotionEvent.ACTION_CANCEL)
    				{
    					dragDistance = 0;
    					initialx = 0;
    					currentx = 0;
    				}
    				
    				if (dragDistance < -150)  
    				{
    					// dialogOpen stops later MOVE events of the same drag from stacking
    					// dialogs. It is cleared by "No", by cancelling the dialog, or once the delete
    					// task finishes.
    					if( !dialogOpen )
    					{
    						saveView = v;
    						DisplayMetrics metrics = new DisplayMetrics();
    						WindowManager windowManager = (WindowManager) v.getContext().getSystemService(Context.WINDOW_SERVICE);
    						windowManager.getDefaultDisplay().getMetrics(metrics);	
    						
    						// widthPixels is the screen width, so the row's content is pushed
    						// fully off the left edge.
    						int moveLeft = metrics.widthPixels;
    						// Padding shifts the row left by the full screen width so it looks
    						// removed; "No" or cancelling the dialog restores zero padding.
    						v.setPadding(-moveLeft, 0, moveLeft, 0); //Width of the phone to move left

    						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(v.getContext());
    						alertDialogBuilder.setTitle("Remove");
    						alertDialogBuilder.setNegativeButton("No", dialogClickListener);
    						alertDialogBuilder.setPositiveButton("Yes", dialogClickListener);
    						// Back or a tap outside does what "No" does.
    						alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
    							@Override
    							public void onCancel(DialogInterface dialog) {
    								dialogClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
    							}
    						});
    						alertDialogBuilder.setMessage("Would you like to remove this weather update?").setCancelable(true);
    						AlertDialog alertDialog = alertDialogBuilder.create();

    						alertDialog.show();
    						dialogOpen = true;  
    					}

    				}
    				
    				// Returning true consumes every event so this row keeps receiving MOVE and UP.
    				// As a result, the row's own click handling never sees these touches.
    				return true;
    			}
    		};
    		
    	}
    	else
    		gestureListener = null;

    	bgTask.execute(this);
    
	}
	
    /**
     * A field initialized with the activity, so it exists before any touch can open a dialog that
     * uses it.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            switch (which)
            {
            case DialogInterface.BUTTON_POSITIVE:
                // Yes button clicked
                DeleteWeatherTask dwt = new DeleteWeatherTask(saveView.getContext(), saveView.getTag(), tournid );
            	dwt.execute(saveView.getContext());
                 break;

            case DialogInterface.BUTTON_NEGATIVE:
                // No button clicked
               dialogOpen = false;
               // The saveView check covers a negative click with no stored row.
               if( saveView != null )
            	   saveView.setPadding(0, 0, 0, 0);
                break;
            }
        }                  
    };  
	
    /**
     * Returns the update count, 0 for an empty array, or -1 if the fetch, cleanup or parse throws.
     * Each call builds a new list and a new adapter carrying the current gestureListener.
     */
    protected int loadWeather(String tid)
	{
		updates = new ArrayList<Weather>();

		//Create the adapter
		adapter = new WeatherAdapter(this, R.layout.template_weather, updates, gestureListener);		
				
		SharedPreferences settings = getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE);
		String baseURL = settings.getString("url", "https://www.baseballincollege.com/");
		// The URL ends at the service path; webGet appends the "GetWeather" method name.
		WebService webService = new WebService(baseURL + "services/" + getString(R.string.webserviceversion) + "/JSon.asmx/");
		
		Map<String, String> oParams = new HashMap<String, String>();
		oParams.put("tournId", tid);
	
		int updateCnt = 0;
		try
		{
			String response = webService.webGet("GetWeather", oParams);
			// Logs the raw response at error level on every load, not only on failures.
			Log.e("Raw: ", response);
			
			String cleanResponse = webService.parseDotNetGet(response);
			
			Type collectionType = new TypeToken<ArrayList<Weather>>(){}.getType();
		    // If Gson returns null for an empty response, the iterator call throws and the count
		    // becomes -1.
		    List<Weather> lst = new Gson().fromJson(cleanResponse,collectionType);
		    Iterator<Weather> iterator = lst.iterator();
		    while (iterator.hasNext())
		    {
		    	Weather l = iterator.next();
		    	updates.add(l);
			}
		    updateCnt = lst.size();
					
		}
		catch(Exception ex)
		{
			Log.d("Error: ", ex.getMessage());
			updateCnt = -1;
		}
		
		return updateCnt;
	
	}	

	protected class WeatherTask extends AsyncTask<Context, Integer, String>
	{	
		int weatherCnt = 0;
		String tournid = "";
		Context ctx; 
		
		public WeatherTask(String tournid, Context ctx)
		{
			this.tournid = tournid;
			this.ctx = ctx;
		}
	
		@Override
		protected String doInBackground(Context...params)
		{
			
			weatherCnt = loadWeather(tournid);
				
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
		
			// Both 0 (no updates) and -1 (load failed) show the same "no updates" message.
			if(weatherCnt <= 0)
			{
		        TextView tvWeather = (TextView) findViewById(R.id.tvWeather);
		        tvWeather.setVisibility(View.VISIBLE);
		        tvWeather.setText("There are no weather updates at this time.");	        
		        lstWeather = (ListView) findViewById(R.id.lstWeather);
		        // INVISIBLE hides the list but keeps its layout space.
		        lstWeather.setVisibility(View.INVISIBLE);
			}
			else
			{
		        TextView tvWeather = (TextView) findViewById(R.id.tvWeather);
		        tvWeather.setVisibility(View.INVISIBLE);
		        
				lstWeather = (ListView) findViewById(R.id.lstWeather);
				lstWeather.setAdapter(adapter);
				lstWeather.setVisibility(View.VISIBLE);
				lstWeather.setTextFilterEnabled(false);
					 
	    		// Exceptions from the refresh or the header are swallowed.
	    		try {
		    		adapter.notifyDataSetChanged();
		    		
		        	HeaderControl header = (HeaderControl) findViewById(R.id.tourneyHeader);
		            header.setHeaderText("Weather Updates");
		            header.toggleLoading(false);
	    		}
	    		catch(Exception ex) {}
    
			}
		}
	
	}
	
	protected class DeleteWeatherTask extends AsyncTask<Context, Integer, String>
	{
		Context ctx; 
		/**
		 * The swiped row's tag, sent unchanged as the "sequence" parameter.
		 */
		Object seq;
		String tournId;
				
		public DeleteWeatherTask(Context ctx, Object seq, String tournId)
		{
			this.ctx = ctx;
			this.seq = seq;
			this.tournId = tournId;
		}
	
		private void deletePost()
		{
			// The base URL comes from StoredPrefs rather than the SharedPreferences lookup used by
			// loadWeather.
			String url = StoredPrefs.GetMainPref(ctx, "url");
			WebService webService = new WebService(url + "services/" + getString(R.string.webserviceversion) + "/JSon.asmx/");
		
			Map<String, Object> oParams = new HashMap<String, Object>();
	        // Along with the user id from the sport preferences, the tournament and the sequence
	        // identify the update to delete.
	        oParams.put("userId", StoredPrefs.GetSportPref(ctx, "userid"));
	        oParams.put("tournId", tournId);
	        oParams.put("sequence", seq);
	        
			try
			{
				// The response is ignored and errors are only logged, so onPostExecute reloads
				// whether or not the delete took effect.
				webService.webInvoke("DeleteWeather", oParams);
			}
			catch(Exception ex)
			{
				Log.d("Error", ex.toString());
			}

		}
		
		@Override
		protected String doInBackground(Context...params)
		{
			deletePost();
		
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
			
			// Clearing dialogOpen lets the next swipe open a dialog again.
			dialogOpen = false;
    		updates = new ArrayList<Weather>();
    		bgTask = new WeatherTask(tournId,ctx);
    		// No Context argument is passed because WeatherTask.doInBackground ignores its
    		// parameters.
    		bgTask.execute();
		}	
	
	}
	

}
