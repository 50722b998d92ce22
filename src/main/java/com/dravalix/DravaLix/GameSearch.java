/*
 * Finds a single game in the current tournament by its game number and opens its details. onCreate
 * reads the tournament from the extras, sets the header and back target, and wires the search
 * button. A non-empty entry starts a GameSearchTask, which captures the typed number, calls the
 * FindGameWithUser service in the background and keeps the first game returned. onPostExecute
 * shows a not-found message or starts GameDetails marked with fromSearch. dispatchTouchEvent hides
 * the soft keyboard when a tap ends outside the focused text field.
 */
package com.dravalix.DravaLix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravalix.Controls.HeaderControl;
import com.dravalix.Objects.Game;
import com.dravalix.Objects.Tournament;
import com.dravalix.Web.WebService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameSearch extends SincActivity {
	protected Tournament thisTourn;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_search);
        
    	Bundle b = this.getIntent().getExtras();
    	thisTourn = (Tournament) b.getSerializable("tourn");
        

        HeaderControl header = (HeaderControl) findViewById(R.id.tourneyHeader);
        header.toggleLoading(false);
        
        header.setHeaderText("Seach by Game Number");

        
		Intent backIntent = new Intent(GameSearch.this, DivisionList.class);
		backIntent.putExtras(b);
		header.setButtonIntent(GameSearch.this, backIntent);

		Button btn = (Button) findViewById(R.id.btnGameSearch);
		
        btn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {		
				TextView tvGameSearchMsg = (TextView)findViewById(R.id.tvGameSearchMsg);
				EditText etGameNumber = (EditText)findViewById(R.id.etGameNumber);
				
				// Only a fully empty entry is rejected here; any other entry is sent as typed.
				if(etGameNumber.getText().toString().equalsIgnoreCase("")){
					tvGameSearchMsg.setText("Please enter a game number");
				}
				else {
					HeaderControl header = (HeaderControl) findViewById(R.id.tourneyHeader);
					// A new task is created per click because an AsyncTask instance can be
					// executed only once.
					header.toggleLoading(true);
					gsTask = new GameSearchTask(v.getContext(), header, thisTourn); 
					gsTask.execute(v.getContext());				
				}
			}
		});	
    }

    protected GameSearchTask gsTask;
    protected class GameSearchTask extends AsyncTask<Context, Integer, String> {
    	Context ctx;
    	HeaderControl header;
    	Tournament tourn;
    	/**
    	 * Set by searchForGame from the first list entry; it stays null when the call or parsing
    	 * fails.
    	 */
    	Game game;
    	String gameNo;
    	
		public GameSearchTask(Context context, HeaderControl header, Tournament tourn){
			ctx = context;
			
			this.header = header;
			this.tourn = tourn;
			// The number is read here, on the UI thread, so typing during the search cannot change it.
			gameNo = ((EditText)findViewById(R.id.etGameNumber)).getText().toString();
		}

		@Override
		protected String doInBackground(Context... params) {
			searchForGame();
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			header.toggleLoading(false);
			TextView tvGameSearchMsg = (TextView)findViewById(R.id.tvGameSearchMsg);
			// A found game whose address is "NO", in any letter case, is treated the same as no
			// result.
			if(game == null || game.address.equalsIgnoreCase("NO")){
				tvGameSearchMsg.setText("No game found with that number");
			}
			else {
				Intent i = new Intent(ctx, GameDetails.class);
				Bundle b = new Bundle();
				   				
			    b.putSerializable("tourn", thisTourn);
			    // The division comes from the found game rather than from this screen, since the
			    // search sends only tournament, year, number and user.
			    b.putString("div",game.division );
			    b.putSerializable("game", game);
				// Marks the details screen as opened from this search.
				b.putString("fromSearch", "1");
			   				   
			    i.putExtras(b);
			   				   
				startActivity(i);
			}
		}
		
	    protected int searchForGame(){
	    	SharedPreferences settings = getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE);
			SharedPreferences sportSettings = getSharedPreferences(settings.getString("mySport", "Baseball"), MODE_PRIVATE);
			String url = settings.getString("url", "https://www.scores-site.example/");
			WebService webService = new WebService(url + "services/" + GameSearch.this.getString(R.string.webserviceversion) + "/JSon.asmx/FindGameWithUser");

	        Map<String , Object> oParams = new HashMap<String, Object>();
			oParams.put("tournid", thisTourn.tournid);
			oParams.put("year", thisTourn.tyear);
			oParams.put("gameno",  gameNo);
			oParams.put("user", sportSettings.getString("userid",""));

		    String response = webService.webInvoke("", oParams); 
			response = webService.parseDotNetJSon(response);
			
		    try{
		        Type collectionType = new TypeToken<ArrayList<Game>>(){}.getType();
		       
		        List<Game> lst = new Gson().fromJson(response, collectionType);
		        // Only the first returned game is used; an empty list throws here and leaves game
		        // null.
		        game = lst.get(0);

				// The HTML "&nbsp;" placeholder scores are blanked so they display as empty.
				if (game.vscore.equalsIgnoreCase("&nbsp;"))
					game.vscore = "";

				if (game.hscore.equalsIgnoreCase("&nbsp;"))
					game.hscore = "";
				
		    } catch (Exception ex) { }	    
		    
			// The return value is always -1; the result is read from the game field instead.
			return -1;
	    }

    }
    
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
	    View v = getCurrentFocus();
	    // The field focused before the touch decides whether the check runs, while the geometry
	    // below uses the view focused after it.
	    boolean ret = super.dispatchTouchEvent(event);

		   if (v instanceof EditText) {
		       View w = getCurrentFocus();
		       int scrcoords[] = new int[2];
		       w.getLocationOnScreen(scrcoords);
		       // Raw screen coordinates are mapped into the parent's space: with the field at
		       // screen x 100, its left at 20 and a tap at raw x 90, x is 10, which is left of 20,
		       // so the tap counts as outside and the keyboard is hidden on ACTION_UP.
		       float x = event.getRawX() + w.getLeft() - scrcoords[0];
		       float y = event.getRawY() + w.getTop() - scrcoords[1];

		       if (event.getAction() == MotionEvent.ACTION_UP 
	            && (x < w.getLeft() || x >= w.getRight() 
	            || y < w.getTop() || y > w.getBottom()) ) { 

		           InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		           imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
		       }
		   }
	    return ret;
	}
}
