/*
 * Shows a team's calendar events in a list that loads further pages from a web service as the user
 * scrolls to its end. onCreate reads the team from the intent, sets up the header, the filter and
 * add buttons, and starts the first CalendarTask. Scrolling starts more tasks while isBGRunning
 * and isDone allow it. Each task calls loadEvents in the background, which rebuilds the adapter
 * and fetches the page starting at events.size(), then appends that page on the UI thread. For
 * access level "4", a left swipe on a row offers removal; Yes runs DeleteEventTask, which then
 * clears events and reloads from the start, as a filter change does.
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravalix.Adapters.Team.CalendarAdapter;
import com.dravalix.Controls.HeaderControl;
import com.dravalix.Objects.Team;
import com.dravalix.Objects.Teams.CalEvent;
import com.dravalix.DravaLix.R;
import com.dravalix.DravaLix.SincActivity;
import com.dravalix.DravaLix.TeamView;
import com.dravalix.Utilities.StoredPrefs;
import com.dravalix.Web.WebService;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Calendar extends SincActivity 
{	
	ListView lstView;
	/**
	 * Events shown so far; its size is the start offset of the next page. A filter change or a
	 * deletion replaces it with a new list, so the next load starts again at 0.
	 */
	ArrayList<CalEvent> events = null;
	Team thisTeam;
	CalendarAdapter adapter;
	/**
	 * Latest load task; a filter change and a finished deletion cancel it before starting a new
	 * one.
	 */
	private CalendarTask bgTask;
	/**
	 * Sent as eventType: "GRE" means all types, while "G", "R" and "E" match filter dialog choices
	 * 0 to 2.
	 */
	String eType = "GRE";
	/**
	 * Set when a later page comes back empty, which stops scroll-triggered loads until a reload
	 * resets it.
	 */
	boolean isDone = false;
	/**
	 * True from the start of a load until the end of CalendarTask.onPostExecute, so scrolling does
	 * not start overlapping loads.
	 */
	boolean isBGRunning = false;
	
	/**
	 * Touch handler handed to the adapter for each row; null unless the team's access level is
	 * "4".
	 */
	public View.OnTouchListener gestureListener;
	/**
	 * True while the remove dialog is up; it blocks a second swipe and row taps.
	 */
	boolean dialogOpen = false;
	
	/**
	 * Row that was swiped; No slides it back and Yes reads its tag as the event id.
	 */
	View saveView = null;
	
    
	@Override 
	protected void onCreate(Bundle savedInstanceState) { 
		
        super.onCreate(savedInstanceState);
        setContentView(R.layout.team_calendar);
       
        this.lstView = (ListView)findViewById(R.id.lstView);
        
        // Load the Stored Data
        Bundle b = this.getIntent().getExtras();
        // The team arrives in the "team" extra; the same bundle is reused for the back intent.
        thisTeam = (Team) b.getSerializable("team");
        
        // Initialize the Event List
        events = new ArrayList<CalEvent>();
        
        // Initialize Variables
        isDone = false;
        
        
        HeaderControl header = ((HeaderControl)findViewById(R.id.tourneyHeader));
        header.setHeaderText("Loading...");
		header.toggleLoading(true);   
		
		// Configure the Return Button
		Intent backIntent = new Intent(this, TeamView.class);
	    // Passing the same extras lets TeamView get the team back.
	    backIntent.putExtras(b);
	    header.setButtonIntent(this, backIntent);
		
	    // Only access level "4" gets swipe-to-remove; the same test hides the Add button below.
	    if(thisTeam.accessLevel.equalsIgnoreCase("4"))
	    {
	    	gestureListener = new View.OnTouchListener() {
		        // padding holds the horizontal drag distance since the finger went down.
		        private int padding = 0;
		        private int initialx = 0;
		        private int currentx = 0;
	
		        public boolean onTouch(final View v, final MotionEvent event) {
		            if (event.getAction() == MotionEvent.ACTION_DOWN) {
		                padding = 0;
		                initialx = (int)event.getX();
		                currentx = (int)event.getX();
		            }
		            if(event.getAction() == MotionEvent.ACTION_MOVE){
		                currentx = (int)event.getX();
		                // Example: down at x=400, moved to x=230 gives padding -170, past the -150
		                // threshold.
		                padding = currentx - initialx;
		            }
		            // Resetting on up or cancel means the threshold must be crossed during a move,
		            // not on release.
		            if (event.getAction() == MotionEvent.ACTION_UP || 
		                event.getAction() == MotionEvent.ACTION_CANCEL) {
		            	
		                padding = 0;
		                initialx = 0;
		                currentx = 0;
		                
		            }
		            // dialogOpen stops later move events of the same drag from opening more
		            // dialogs.
		            if(padding < -150 && !dialogOpen){
		            	saveView = v;
		                // Slide the row off the screen to the left
		            	
		            	// Get the Screen Width
		            	DisplayMetrics metrics = new DisplayMetrics();
		            	final WindowManager windowManager = (WindowManager)v.getContext().getSystemService(Context.WINDOW_SERVICE);
		            	windowManager.getDefaultDisplay().getMetrics(metrics);	            	
		            	int moveLeft = metrics.widthPixels; 
		            	
		                // Moving the content left by the full screen width, with matching right
		                // padding, slides it off screen.
		                v.setPadding(-(moveLeft), 0, moveLeft, 0);
		                dialogOpen = true;
		                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(v.getContext());
		                alertDialogBuilder.setTitle("Remove Event");
		                alertDialogBuilder.setNegativeButton("No", dialogClickListener);
		                alertDialogBuilder.setPositiveButton("Yes", dialogClickListener);
		                alertDialogBuilder
		                	.setMessage("Would you like to remove this event?")
		                	.setCancelable(true);
		                // Back or a tap outside the dialog slides the row back, as No does.
		                alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
		                	public void onCancel(DialogInterface dialog) {
		                		dialogClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
		                	}
		                });
		                final AlertDialog alertDialog = alertDialogBuilder.create();
		                alertDialog.show();
		            }
		            
		            else if(!dialogOpen && event.getAction() == MotionEvent.ACTION_UP)
		            {
		            	// A release without a swipe is a tap: find the event whose eventId matches
		            	// the row tag, ignoring case, and open its details.
		            	CalEvent thisEvent = null;
		            	String eventId = v.getTag().toString();
		            	for(int i = 0; i < events.size(); i++)
			    		{
			    			thisEvent = events.get(i);
			    			if(thisEvent.eventId.equalsIgnoreCase(eventId))
			    			{
			    				break;
			    			}
			    		}

		            	if(thisEvent != null)
		            	{
				            // Open the Event Details
							Intent i = new Intent(v.getContext(), com.dravalix.DravaLix.Team.EventDetails.class);
							Bundle b = new Bundle();
						    b.putSerializable("team", thisTeam);
						    b.putSerializable("event", thisEvent);
						    i.putExtras(b);

						    startActivity(i, ActivityOptions.makeCustomAnimation(v.getContext(), 
							    		R.anim.animation_enter, R.anim.animation_leave).toBundle());
		            	}

		                // Returning true consumes the touch, so this listener handles taps on
		                // these rows itself.
		                return true;
		            }
		            
		            return true;
		        }
		    };
	    }
	    else
	    {
	    	gestureListener = null;
	    }
	    
	   

        
    	// Pages are loaded on demand when the last list item comes into view.
    	lstView.setOnScrollListener(new AbsListView.OnScrollListener() {
	        public void onScrollStateChanged(AbsListView view, int scrollState) 
	        {
	
	        }
	        public void onScroll(AbsListView view,
	                int firstVisibleItem, int visibleItemCount,
	                int totalItemCount) 
	        {
	        	if (totalItemCount > 0) 
	            {
	                // Should we load some more stuff?
	                boolean loadMore =
	                    firstVisibleItem + visibleItemCount >= totalItemCount;
	
	                if (loadMore && !isDone && !isBGRunning) 
	                {
	                	// Set here on the UI thread before execute, so a second scroll callback
	                	// before the task runs cannot start another load.
	                	isBGRunning = true;
	                	bgTask = new CalendarTask();
		        		bgTask.execute();
	                }
	            }
	        }
        });
        
        Button btnFilter = (Button)findViewById(R.id.btnFilter);
		Button btnAdd = (Button)findViewById(R.id.btnAdd);
        
        // Both buttons use the bold font from the asset path named in resources.
        btnFilter.setTypeface(Typeface.createFromAsset(getAssets(), getResources().getString(R.string.boldFont)));
		btnAdd.setTypeface(Typeface.createFromAsset(getAssets(), getResources().getString(R.string.boldFont)));
		
		if(!thisTeam.accessLevel.equalsIgnoreCase("4"))
	    {
			// INVISIBLE keeps the button's space in the layout.
			btnAdd.setVisibility(View.INVISIBLE);
	    }

        
        btnAdd.setOnClickListener(new View.OnClickListener() 
        {
  		  public void onClick(View v) {
			  	
				// Open the Add Event Screen
				Intent i = new Intent(v.getContext(), com.dravalix.DravaLix.Team.AddEvent.class);
				Bundle b = new Bundle();
			    b.putSerializable("team", thisTeam);
			    i.putExtras(b);

			    startActivity(i, ActivityOptions.makeCustomAnimation(v.getContext(), 
				    		R.anim.animation_enter, R.anim.animation_leave).toBundle());
	         }
       	});
        
        btnFilter.setOnClickListener(new View.OnClickListener() 
        {
	  		  public void onClick(View v) {
	  			
	  			
	  			 final CharSequence[] items = {"Games", "Practices", "Regular Events", "Show All"};
		         // Index 3, Show All, stays selected when eType is "GRE".
		         int selectedIndex = 3;
		         if(eType.equalsIgnoreCase("G")){selectedIndex = 0;}
		         else if(eType.equalsIgnoreCase("R")){selectedIndex = 1;}
		         else if(eType.equalsIgnoreCase("E")){selectedIndex = 2;}
		         
		         AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
		         builder.setTitle("Event Filter");
		         builder.setSingleChoiceItems(items, selectedIndex, new DialogInterface.OnClickListener() {
		             public void onClick(DialogInterface dialog, int item) {
		                
		            	 // The chosen index maps back to the eType code sent to the server.
		            	 if(item == 0){eType = "G";}
		            	 else if(item == 1){eType = "R";}
		            	 else if(item == 2){eType = "E";}
		            	 else{eType = "GRE";}
		            	 
		            	// Reload the Events
			         	isDone = false;
			         	// A new list makes the next request start at offset 0.
			         	events = new ArrayList<CalEvent>();
			         	
			         	// Start the Background Task. A page still loading for the old filter is
			         	// cancelled, so its events are not added to the new list.
			         	bgTask.cancel(true);
			         	bgTask = new CalendarTask();
			         	bgTask.execute(); 	
		                // Closes the dialog right after a choice, with no confirm button.
		                dialog.cancel();
		             }
		         });
		         AlertDialog alert = builder.create();
		         alert.show();

		      }
	       	});
        
        
        // Load the Events
    	bgTask = new CalendarTask();
    	// Loads the first page; later pages come from the scroll listener.
    	bgTask.execute();
	}
	
	/**
	 * Handles both remove dialog buttons, and cancelling through the onCancel hook. No restores
	 * the row's padding; Yes starts the deletion with the row's tag as event id, and dialogOpen
	 * stays true until that finishes.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) 
	    {
	        switch (which)
	        {
	        	case DialogInterface.BUTTON_NEGATIVE:
	        		dialogOpen = false;
	        		if(saveView != null)
	        		{
	        			saveView.setPadding(0, 0, 0, 0);
	        		}
	        		break;
	            case DialogInterface.BUTTON_POSITIVE:
	                
	            	// Get the Event ID
	            	final DeleteEventTask deleteTask = new DeleteEventTask(saveView.getContext(), saveView.getTag());
		    		// Start the Background Task
		    		deleteTask.execute(saveView.getContext());
	                	
	                break;
	        }
	    }
	};
	
	/**
	 * Sends DeleteTeamCalendarEvent for one event, then reloads the list from the first page.
	 */
	protected class DeleteEventTask extends AsyncTask<Context, Integer, String> 
	{
		
		Context ctx;
		Object eventId;
		
		public DeleteEventTask(Context ctx, Object eventId) {
		    super();
		    this.ctx = ctx;
		    this.eventId = eventId;
		}
		
		private void deleteEvent()
		{
			String url = StoredPrefs.GetMainPref(ctx,"url");

		    // The service path is the stored base url plus the version string from resources.
		    WebService webService = new WebService(url + "services/" + getString(R.string.webserviceversion) + "/Teams.asmx/");

		    // Setup the Parameters
		    Map<String, Object> oParams = new HashMap<String, Object>();
		    String storedID = StoredPrefs.GetSportPref(ctx, "userid");
		    
		    oParams.put("userId", storedID);
		    oParams.put("teamId", thisTeam.teamId);
		    // The id is the row's tag object as is.
		    oParams.put("calendarId", eventId);
		    
		    try
		    {
		    	// No Need to Save Response
		    	webService.webInvoke("DeleteTeamCalendarEvent", oParams);
		    }
		    catch(Exception e){
				// A failure is only logged; onPostExecute still reloads the list.
				Log.d("Error", e.toString());
		    }
			
		}
		
		@Override
		protected String doInBackground(final Context... ctx)
		{
			// The CalendarTask started in onPostExecute clears this when it finishes.
			isBGRunning = true;

			deleteEvent();
			return null;
		}

		@Override
		protected void onPreExecute() {
			// We Don't Do Anything
		    super.onPreExecute();
		}

		
		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result); 
			
			// Clearing this lets swipes and taps work again on the reloaded list.
			dialogOpen = false;
			
			isDone = false;
			events = new ArrayList<CalEvent>();
			
			// A page still loading for the old list is cancelled, as when the filter changes.
			bgTask.cancel(true);
			bgTask = new CalendarTask();
			bgTask.execute();

		}
	}
	
	/**
	 * Runs loadEvents off the UI thread, then adds the page to events and updates the list, the
	 * empty-calendar message and the header on the UI thread.
	 */
	protected class CalendarTask extends AsyncTask<Context, Integer, String> 
	{
		
		/**
		 * Result of loadEvents: the page size, or -1 if it failed.
		 */
		int eventCnt = 0;
		/**
		 * Filled on the background thread and appended to events only in onPostExecute, so events
		 * is never added to off the UI thread.
		 */
		ArrayList<CalEvent> page = new ArrayList<CalEvent>();
		
		public CalendarTask() {
		    super();
		}

		@Override
		protected String doInBackground(final Context... ctx)
		{
			isBGRunning = true;
			eventCnt = loadEvents(page);
			return null;
		}

		@Override
		protected void onPreExecute() {
		    super.onPreExecute();
			
		}

		
		@Override
		protected void onPostExecute(final String result) {
		    super.onPostExecute(result); 
		    // Appending first makes events.size() include this page in the checks below.
		    events.addAll(page);
		    
		    // The count is 0 when the server returned no further page after earlier ones, which
		    // means paging is finished. With no events at all (a count of 0 or -1) the
		    // empty-calendar message shows. A failed later page (-1) leaves the loaded events
		    // shown, and scrolling to the end asks for it again.
		    if(eventCnt == 0 && events.size() > 0)
		    {
		    	isDone = true;
		    }
		    else if(events.size() == 0)
		    {
		    	// No events at all: the message replaces the list and loading stops in the header.
		    	TextView tvTeamCalendar = (TextView)findViewById(R.id.tvTeamCalendar);
			    tvTeamCalendar.setVisibility(View.VISIBLE);
			    tvTeamCalendar.setText("No events on the calendar");
			    
			    lstView = (ListView)findViewById(R.id.lstView);
			    lstView.setVisibility(View.INVISIBLE);
		    	
		    	// Set the Header Title
		        HeaderControl header = ((HeaderControl)findViewById(R.id.tourneyHeader));
		        header.setHeaderText("Calendar");
				header.toggleLoading(false);
				
		    }
		    else if(eventCnt > 0)
		    {
		    
			    // Non-empty page: show the list and hide the message.
			    lstView = (ListView)findViewById(R.id.lstView);
			    lstView.setVisibility(View.VISIBLE);
			    
			    TextView tvTeamCalendar = (TextView)findViewById(R.id.tvTeamCalendar);
			    tvTeamCalendar.setVisibility(View.INVISIBLE);
			    
			    // Save the Scroll Position of the List
			    int index = lstView.getFirstVisiblePosition();
				// Index and pixel offset of the first visible row, restored after setAdapter so
				// the list does not jump to the top. Example: row 12 shown 30 pixels above the top
				// gives index 12, top -30.
				View v = lstView.getChildAt(0);
				int top = (v == null) ? 0 : v.getTop();
			    
				// Set the Adapter for the List
		        lstView.setAdapter(adapter);
		        
		        
		        lstView.setTextFilterEnabled(false);
		
				// Create Event to Go to Next Screen on Click
				lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    		@Override
		    		public void onItemClick(final AdapterView<?> a, final View v, final int position, final long id) {
		    			
		    			CalEvent thisEvent = (CalEvent)lstView.getItemAtPosition(position);

		    			// Open the Event Details
						Intent i = new Intent(v.getContext(), com.dravalix.DravaLix.Team.EventDetails.class);
						Bundle b = new Bundle();
					    b.putSerializable("team", thisTeam);
					    b.putSerializable("event", thisEvent);
					    i.putExtras(b);
	
					    startActivity(i, ActivityOptions.makeCustomAnimation(v.getContext(), 
						    		R.anim.animation_enter, R.anim.animation_leave).toBundle());
		    			
		    		}//onItemClick
		       	});
		        
				try
				{
					// An exception here is swallowed and skips the scroll reset and header update.
					adapter.notifyDataSetChanged();
					
					// Reset the Scroll
			    	lstView.setSelectionFromTop(index, top);
			    	
			    	// Set the Header Title
			        HeaderControl header = ((HeaderControl)findViewById(R.id.tourneyHeader));
			        header.setHeaderText("Calendar");
					header.toggleLoading(false);
					
					
				}
				catch(Exception e)
				{
				}
		    }

		    // Cleared in every branch so the next scroll can load again.
		    isBGRunning = false;
		    
		}
	}
	
	/**
	 * Runs on the background thread. It rebuilds the adapter over the current events list and
	 * puts the next page in page, which the task adds to events on the UI thread. It returns the
	 * number of events fetched, or -1 if the request or parsing throws.
	 */
	protected int loadEvents(List<CalEvent> page)
	{
		// Set the Team Adapter
		adapter = new CalendarAdapter(this, R.layout.team_template_calendar, events, gestureListener);

    	String url = StoredPrefs.GetMainPref(this,"url");
    	
    	WebService webService = new WebService(url + "services/" + getString(R.string.webserviceversion) + "/Teams.asmx/");
		
		
		Date today = new Date();
		String response = "";
		
		// Setup the Parameters
        Map<String, String> oParams = new HashMap<String, String>();
        String storedID = StoredPrefs.GetSportPref(this, "userid");

        
        oParams.put("userId", storedID);
        oParams.put("teamId", thisTeam.teamId);
        // Today's date is sent formatted as MM/dd/yyyy.
        oParams.put("startDate", new SimpleDateFormat("MM/dd/yyyy").format(today));
        oParams.put("eventType", eType);
        // Example: with 20 events loaded, start is "20".
        oParams.put("start", Integer.toString(events.size()));

		// Stays -1 if the request or parsing throws.
		int count = -1;

        
		try
        {
	    	response = webService.webGet("GetTeamEvents", oParams);
	    	response = webService.parseDotNetGet(response); 
	    	
	    	// Convert Response to Object
	    	Type collectionType = new TypeToken<ArrayList<CalEvent>>(){}.getType();
            // parseDotNetGet is expected to yield a JSON array of CalEvent. Any other response
            // throws and leaves count at -1.
            List<CalEvent> lst = new Gson().fromJson(response, collectionType);
            for(CalEvent t : lst)
            {
            	page.add(t);
            }
            
            // Set only after every event is added to page, so -1 and an added page never go
            // together.
            count = lst.size();
	    	
	    }
	    catch(Exception e)
	    {
	    }
		
		return count;
		
	}

}
