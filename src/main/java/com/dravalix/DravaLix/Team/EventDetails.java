/*
 * Shows one team calendar event, passed in as the "team" and "event" intent extras, with an
 * optional map marker and a list of assignments fetched from a web service. onCreate fills the
 * views, decides whether the map is shown from the latitude string, and starts TeamAssignmentTask,
 * which fetches JSON in the background and rebuilds the llAssignments rows on the UI thread. For
 * access level "4" on site flag "1", each row gets a shared swipe listener: a left swipe past 150
 * px opens a confirm dialog, and Yes runs DeleteAssignmentTask, which reloads the list when done.
 * The saveView and dialogOpen fields link the swipe listener, the dialog listener and the delete
 * task. Adding an assignment goes through AddAssignment with request code 1, whose result updates
 * the event id and triggers a reload.
 */
package com.dravalix.DravaLix.Team;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravalix.Controls.HeaderControl;
import com.dravalix.Map.SincMapActivity;
import com.dravalix.Objects.Team;
import com.dravalix.Objects.Teams.CalEvent;
import com.dravalix.Objects.Teams.TeamAssignment;
import com.dravalix.DravaLix.R;
import com.dravalix.Utilities.StoredPrefs;
import com.dravalix.Web.WebService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventDetails extends SincMapActivity implements GoogleMap.OnInfoWindowClickListener {
	/**
	 * Comes from the "event" extra; onActivityResult may replace its eventId, and every later load
	 * sends the new value.
	 */
	CalEvent thisEvent;
	Team thisTeam;
	GoogleMap mapView;
	boolean isBGRunning = false;
	/**
	 * Stops a second remove dialog from opening while one is up; it is set after show and cleared
	 * by No or cancel, or when a delete finishes.
	 */
	boolean dialogOpen = false;
	/**
	 * The row last swiped; its tag holds the assignment id that the delete sends, and its padding
	 * is restored on No.
	 */
	View saveView = null;
	/**
	 * Stays null when the user lacks access, so rows built with it get no touch handling and
	 * cannot be swiped.
	 */
	public View.OnTouchListener gestureListener;
	
	  /**
	   * On Yes, dialogOpen stays true until DeleteAssignmentTask.onPostExecute clears it, so no
	   * second dialog can open while the delete runs.
	   */
	  DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
		    		// The row's tag is the assignment id set in TeamAssignmentTask.onPostExecute;
		    		// saveView was set by the swipe just before the dialog was shown.
		    		DeleteAssignmentTask deleteTask = new DeleteAssignmentTask(saveView.getContext(), saveView.getTag());
		    		deleteTask.execute(saveView.getContext());
		    		break;
		        case DialogInterface.BUTTON_NEGATIVE:
		            dialogOpen = false;
		            if(saveView != null)
		            	saveView.setPadding(0, 0,0, 0);  //Move Back
		            break;
		        }
		    }
		};	

	
	@Override
	 public void onCreate(Bundle savedInstanceState) {
	     super.onCreate(savedInstanceState);
	     setContentView(R.layout.team_eventdetails);

	    // Setup the header
        HeaderControl header = (HeaderControl) findViewById(R.id.tourneyHeader);
        header.setHeaderText("Details");
        header.setButtonBack(this, null);

	     //Get Selected Event
	     Bundle b = getIntent().getExtras();
	     // getExtras returns null when the intent has no extras, which would throw here; both keys
	     // must hold Serializable objects.
	     thisTeam = (Team)b.getSerializable("team");
	     thisEvent = (CalEvent)b.getSerializable("event");
	     
	     TextView tvEventName = (TextView) findViewById(R.id.tvEventName);
	     TextView tvEventDate = (TextView) findViewById(R.id.tvEventDate);
	     TextView tvEventDetails = (TextView) findViewById(R.id.tvEventDetails);
	     Button btnAddress = (Button) findViewById(R.id.btnAddress);

         Typeface mFont = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.boldFont));

	     tvEventName.setText(thisEvent.name);
	     tvEventDate.setText(thisEvent.startDate + " " + thisEvent.startTime);
	     tvEventDetails.setText(thisEvent.details);
	     btnAddress.setText(thisEvent.address);
	     setFontAndSize(btnAddress, 18);
	     
	     //Set Font
	     tvEventDate.setTypeface(mFont);
	     tvEventDate.setTextSize(22);
	     tvEventName.setTypeface(mFont);
	     tvEventDetails.setTypeface(mFont);
	     
	     //Bottom and map
	     btnAddress.setOnClickListener(new View.OnClickListener() 
	     {
	    	 @Override
	    	 public void onClick(View v)
	    	 {
	    		 // Checks the button text, not the address; the text becomes "No Location" further
	    		 // down only when latitude is "0" and the address is blank, so those taps do
	    		 // nothing.
	    		 if (!btnAddress.getText().toString().equalsIgnoreCase("No Location")){

					// Handle Click
	    			String address = thisEvent.address;
					// A geo URI centred on 0,0 with a q query lets the map app search by address
					// text, e.g. "1 Main St" gives "geo:0,0?q=1%20Main%20St".
					String uri = "geo:0,0?q=" + Uri.encode(address);
					startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri)));
	    		 }
	    	 }
	     });
	     RelativeLayout rlBottom = (RelativeLayout) findViewById(R.id.rlBottom);
	     //Show the bottom only for access level 4 on a Sinc site
	     if (thisTeam.accessLevel.equalsIgnoreCase("4") && thisTeam.sincSite.equalsIgnoreCase("1")){
	    	 rlBottom.setVisibility(View.VISIBLE);
	    	//Set Swipe Listener
	 	  	gestureListener = new View.OnTouchListener() {
	 	        // One listener instance is shared by every row, so this state belongs to the
	 	        // gesture in progress and is reset on each ACTION_DOWN.
	 	        private int padding = 0;
	 	        private int initialx = 0;
	 	        private int currentx = 0;

	 	        @Override
	 	        public boolean onTouch(View v, MotionEvent event) {
	 	        	if(event.getAction()==MotionEvent.ACTION_DOWN) {
	 	    			padding=0;
	 	    			initialx=(int) event.getX(); 
	 	    			currentx = (int) event.getX();
	 	    			}
	 				if(event.getAction()==MotionEvent.ACTION_MOVE) {
	 					currentx=(int) event.getX();
	 					// A left move gives a negative value, e.g. down at x=400 and a move to
	 					// x=230 gives -170, which passes the -150 threshold.
	 					padding= currentx - initialx;
	 					} 
	 	    		if( (event.getAction()==MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)  ) {
	 					padding=0;
	 					initialx = 0;
	 					currentx =0;  	    		
	 	    			}
	 	            // Checked after every event, but UP and CANCEL zero padding first, so lifting
	 	            // the finger never opens the dialog.
	 	            if(padding < -150 ) {
	 	            	if (!dialogOpen){
			     			saveView = v;
			                DisplayMetrics metrics = new DisplayMetrics();
			                WindowManager windowManager = (WindowManager) v.getContext().getSystemService(Context.WINDOW_SERVICE);
			                windowManager.getDefaultDisplay().getMetrics(metrics);
			                // Padding by the full screen width in pixels pushes the row content
			                // off screen while the dialog is shown.
			                int moveLeft = metrics.widthPixels;
			                v.setPadding(-moveLeft, 0, moveLeft, 0);  //Move Left
	
			                //Show Alert
			                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(v.getContext());
			                alertDialogBuilder.setTitle("Remove Assignment");
			                alertDialogBuilder.setNegativeButton("No",dialogClickListener);
			                alertDialogBuilder.setPositiveButton("Yes", dialogClickListener);
			                alertDialogBuilder.setMessage("Would you like to remove this assignment?").setCancelable(true);
			                // Back or a tap outside the dialog moves the row back, as No does.
			                alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			                	@Override
			                	public void onCancel(DialogInterface dialog) {
			                		dialogClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
			                	}
			                });
			                AlertDialog alertDialog = alertDialogBuilder.create();
			                alertDialog.show();
			                // Any further ACTION_MOVE events of the same gesture are ignored while
			                // this stays true.
			                dialogOpen = true;
	 	            	}
	     			}  //If Swipe
	                // Always consumes the event so the row keeps receiving MOVE and UP for the
	                // whole gesture.
	                return true;
	              }
	               
	       	};  //Swipe Listener
	     }
	     else{
	    	 rlBottom.setVisibility(View.GONE);
	    	 gestureListener = null;
	     }
	     
	     //Region Buttons
	     Button btnAddAssignment = (Button) findViewById(R.id.btnAddAssignment);
	     setFontAndSize(btnAddAssignment, 18);
	     btnAddAssignment.setOnClickListener(new View.OnClickListener() {

	 		@Override
	 		public void onClick(View v)
	 		{
	 			// Handle Click
	 			Intent i = new Intent(v.getContext(), AddAssignment.class);
	 			
	 			Bundle b = new Bundle();
	 			b.putSerializable("event", thisEvent);
	 			b.putSerializable("team", thisTeam);
	 			i.putExtras(b);
	 						
	 			// Request code 1 is the one onActivityResult handles; the extras use the same keys
	 			// this activity reads.
	 			startActivityForResult(i, 1, ActivityOptions.makeCustomAnimation(v.getContext(), R.anim.animation_slideup,R.anim.animation_slideupout).toBundle());     
	 		}                 

	 	});	     
	     
	     
		 
	     //No coordinates - hide the map
	     if (thisEvent.latitude.equalsIgnoreCase("0")){
	    	if (thisEvent.address.trim().equalsIgnoreCase("")) {
	    	  btnAddress.setText("No Location");
	    	}
	     	 SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapEventLocation);
	     	 // Assigning mapView here, without a marker, makes later setUpMapIfNeeded calls skip
	     	 // marker setup for this activity.
	     	 mapView = mapFragment.getMap();
	  	     View googleMapView = mapFragment.getView();
	  	     googleMapView.setVisibility(View.GONE);
	     }else{
	    	 SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapEventLocation);
	  	     View googleMapView = mapFragment.getView();
	  	     googleMapView.setVisibility(View.VISIBLE);
	    	 //Show the Map
	         setUpMapIfNeeded();
	     }
	     
         // Runs after all views exist, because its onPostExecute writes into llAssignments.
         TeamAssignmentTask taTask = new TeamAssignmentTask(this);
         taTask.execute(this);		     
	       
	}
	
    @Override  
    public void onActivityResult(int reqCode, int resultCode, Intent data) {  
      super.onActivityResult(reqCode, resultCode, data);  
     
      switch (reqCode) {  
        case (1) :  
          if (resultCode == Activity.RESULT_OK) {
        	// AddAssignment returns the event id, which the reload below sends as "eventId".
        	thisEvent.eventId = data.getStringExtra("eventId");	
            // Acts only when mapView is still null, so a marker already added is not duplicated.
            setUpMapIfNeeded();

            TeamAssignmentTask taTask = new TeamAssignmentTask(this);
            taTask.execute(this);	
          } 
          break;  
      }  
    } //Activity Result
    
    
    /**
     * If getMap returns null, mapView stays null and the next call tries again.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mapView == null) {
        	mapView = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapEventLocation)).getMap();
            // Check if we were successful in obtaining the map.
            if (mapView != null) {
                setUpMap();
            }
        }
    }
    private void setUpMap() {
    	// Latitude and longitude are parsed as floats, so a non-numeric string throws
    	// NumberFormatException; e.g. "45.5" and "-73.6" add a marker there and centre the camera
    	// on it at zoom 12.
    	if (thisEvent.address != null){
        	mapView.addMarker(new MarkerOptions()
        	.position(new LatLng(Float.parseFloat(thisEvent.latitude), Float.parseFloat(thisEvent.longitude)))
        	.title(thisEvent.name)
        	.snippet(thisEvent.address));
        	mapView.moveCamera(CameraUpdateFactory.newLatLngZoom( 
                     new LatLng(Float.parseFloat(thisEvent.latitude),Float.parseFloat(thisEvent.longitude)), 12));
    	}

    	// Set even when no marker was added.
    	mapView.setOnInfoWindowClickListener(this);
    }
	
    
	@Override
    public void onInfoWindowClick(Marker marker){

		// Handle Click
		String address = marker.getSnippet();
		String uri = "geo:0,0?q=" + Uri.encode(address);
		startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri)));
	}			
    
    /********Assignments**********/
    protected class TeamAssignmentTask extends AsyncTask<Context, Integer, String> {
   	 
		/**
		 * -1 when loading failed, otherwise the number of assignments loaded; 0 means none.
		 */
		int aCnt = 0;
		ArrayList<TeamAssignment> assignments;
		Context ctx;
	
		public TeamAssignmentTask(Context c){
	        ctx = c;
		}
		
        @Override
        protected String doInBackground(Context... params) {
             // The count goes into aCnt instead of the result string, and onPostExecute reads aCnt
             // and assignments.
             aCnt = loadAssignments();
             return null;
        }
        
        protected int loadAssignments()
        {
             SharedPreferences settings = getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE);

             // The default base URL is used when the preference is missing; the service path is
             // base + "services/" + version + "/Teams.asmx/".
             String url = settings.getString("url", "https://www.sportsportal.example/");
             WebService webService = new WebService(url + "services/" + getString(R.string.webserviceversion) +  "/Teams.asmx/");

             Map<String, String> oParams = new HashMap<String, String>();
             oParams.put("userId", StoredPrefs.GetSportPref(ctx, "userid"));
             oParams.put("teamId", thisTeam.teamId);
             oParams.put("eventId", thisEvent.eventId);

             assignments = new ArrayList<TeamAssignment>();
             // Stays -1 if any step throws, including a null list from fromJson failing in the
             // loop below; onPostExecute then shows a toast.
             int i = -1;	
             try
             {
                  //Load Assignments
                  String response = webService.webGet("GetAssignments", oParams);
                  response = webService.parseDotNetGet(response);
                  Type collectionType = new TypeToken<ArrayList<TeamAssignment>>(){}.getType();
                  List<TeamAssignment> lst = new Gson().fromJson(response, collectionType);
                     
                  for (TeamAssignment as : lst)
                  {
                  	assignments.add(as);
                  }
            	  
                  i = assignments.size();
             }

             catch(Exception e){}
             return i;
        }	

        @Override
        protected void onPreExecute() {
             super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) 
        {
             super.onPostExecute(result);
             // onPostExecute runs on the UI thread; old rows are removed first so a reload does
             // not duplicate them.
             if (aCnt > 0){
                  LinearLayout llAssignments = (LinearLayout) findViewById(R.id.llAssignments);
            	  llAssignments.removeAllViews();
            	  Typeface mFont = Typeface.createFromAsset(ctx.getAssets(), ctx.getResources().getString(R.string.boldFont));
                  
            	  for (int i=0 ; i < assignments.size(); i++) {
            		  TeamAssignment thisAssignment = assignments.get(i);
            		  RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            		  lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            		  
            		  RelativeLayout rl = new RelativeLayout(ctx); 
            		  //Swipe to remove
            		  rl.setOnTouchListener(gestureListener);
            		  //Set the Object Id
            		  rl.setTag(thisAssignment.id);
            		  //Title Name
            		  TextView tv = new TextView(ctx);            		    tv.setText(thisAssignment.name);
            		  // The id must be numeric or parseInt throws here; the view id lets the
            		  // description be laid out BELOW the name.
            		  tv.setId(Integer.parseInt(thisAssignment.id));
            		  tv.setTypeface(mFont);
            		  tv.setTextColor(ctx.getResources().getColor(R.color.sincGreen));
            		  RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
  		        	  lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
  		        	  tv.setLayoutParams(lp2);
  		        	  rl.addView(tv);
  		        	  
            		  //Task
  		        	  RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
  		        	  lp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
  		        	  TextView tvTask = new TextView(ctx);
  					  tvTask.setText(thisAssignment.task);
  					  tvTask.setLayoutParams(lp3);
  					  tvTask.setTypeface(mFont);
  					  tvTask.setTextColor(Color.GRAY);
  					  rl.addView(tvTask);
  					  
  					  //Description
            		  TextView tvMsg = new TextView(ctx);
            		  RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
  		        	  lp4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
  		        	  lp4.addRule(RelativeLayout.BELOW, tv.getId());
  					  tvMsg.setLayoutParams(lp4);
  					  tvMsg.setMinLines(2);
  					  tvMsg.setText(thisAssignment.description);
  					  tvMsg.setTypeface(mFont);
  					  rl.addView(tvMsg);
  					  rl.setLayoutParams(lp);
  					  
  					  llAssignments.addView(rl);
  					  
  					  //Add Spacer Line
            		  LinearLayout llLine = new LinearLayout(ctx);
            		  // A divider 1 pixel tall with 10 px margins above and below.
            		  LinearLayout.LayoutParams lpLine = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,1);
            		  llLine.setBackgroundColor(ctx.getResources().getColor(R.color.lightgray));
            		  lpLine.setMargins(0, 10, 0, 10);
            		  llLine.setLayoutParams(lpLine);
            		  llAssignments.addView(llLine);                          	  
            	  }          			    
            	  
            	  // Errors while updating the header are swallowed so the list stays drawn.
            	  try{
                   // Setup the header
                   HeaderControl header = (HeaderControl) findViewById(R.id.tourneyHeader);
                   header.setHeaderText("Details");
                   header.toggleLoading(false);
            	  }
            	  catch(Exception e2){} 
             }else{
            	  // Zero assignments clear the list silently; -1 also shows the toast.
            	  if (aCnt < 0) Toast.makeText(ctx, "Could not load the assignments", Toast.LENGTH_LONG).show();
            	  LinearLayout llAssignments = (LinearLayout) findViewById(R.id.llAssignments);
            	  llAssignments.removeAllViews();            	  
             }
        }    
   }	
    
    /***Delete Assignment***/
    protected class DeleteAssignmentTask extends AsyncTask<Context, Integer, String> {
    	Context ctx;
    	Object assignId;
    	
    	public DeleteAssignmentTask(Context c, Object id){
    		ctx = c;
    		assignId = id;
    	}
         @Override
         protected String doInBackground(Context... params) {
        	  // Set on the background thread and cleared in onPostExecute.
        	  isBGRunning = true;
              deleteAssignment();
              return null;
         }        
         
         private void deleteAssignment()
         {
        	  // Unlike loadAssignments, this reads the URL through StoredPrefs.GetMainPref with no
        	  // default value.
        	  String url = StoredPrefs.GetMainPref(ctx, "url");
              WebService webService = new WebService(url + "services/" +  getString(R.string.webserviceversion) + "/Teams.asmx/");
              
              Map<String, Object> oParams = new HashMap<String, Object>();
              oParams.put("userId", StoredPrefs.GetSportPref(ctx, "userid"));
              oParams.put("teamId", thisTeam.teamId);
              // The id is the tag of the swiped row, passed through the constructor.
              oParams.put("id", assignId);
              
              try
              {
            		webService.webInvoke("DeleteAssignment", oParams);
              }
              
              catch(Exception e){
              	// A failed delete is only logged; onPostExecute still runs and the reload shows
              	// the row again.
              	Log.d("Error", e.toString());
              }
         }


         @Override
         protected void onPreExecute() {
              super.onPreExecute();
         }


         @Override
         protected void onPostExecute(String result) 
         {
              super.onPostExecute(result);
              // Clearing this lets the next swipe open a dialog; the shifted row is not moved back
              // because the reload replaces every row.
              dialogOpen = false;
              isBGRunning = false;
              //Reload Assignments
              TeamAssignmentTask taTask = new TeamAssignmentTask(ctx);
              taTask.execute(ctx);
              
         }    
    }		    
}
