/*
 * Renders a schedule list in which each Game is either a game row or a date separator. A showDate
 * of "NO" or "0", in any case, marks a game row: teams, scores and "time - field" appear on white,
 * and the date view is hidden. Any other value marks a separator: the game fields are hidden, and
 * only the game's date appears on the sincGreen color. Both branches set the visibility of all six
 * text views and the background, so a recycled row of either kind is fully reset before reuse.
 */
package com.dravalix.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravalix.Objects.Game;
import com.dravalix.wlax.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class GamesAdapter extends ArrayAdapter<Game> {
	int resource; 
	String response;
	Date saveDate;
	Context context;
	public boolean staffAccess = false;

	public GamesAdapter(Context _context, int _resource, List<Game> _items) {
		super(_context, _resource, _items);
		resource = _resource;
		context = _context;
		try {
			// The pattern MM/dd/yyyy parses "01/01/1900" into a Date. If parsing fails, the stack
			// trace is printed and saveDate stays null.
			saveDate = new SimpleDateFormat("MM/dd/yyyy").parse("01/01/1900");
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
		

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout gameView;
        Game game = getItem(position);
        // A new row wraps the inflated layout in a LinearLayout. A recycled row must be one too,
        // as the cast in the else branch requires.
        if (convertView == null) {
        	gameView = new LinearLayout(getContext());
        	String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater vi;
            vi = (LayoutInflater)getContext().getSystemService(inflater);
            vi.inflate(resource, gameView, true);
        } else {
        	gameView = (LinearLayout) convertView;
        }
        
        
        // Example: showDate "No" or "0" gives a game row, while "1", "YES" or "" gives a date
        // separator. A null showDate would throw here, before any view is touched.
        if (game.showDate.equalsIgnoreCase("NO") || game.showDate.equalsIgnoreCase("0"))
        {
        	TextView TvGameHome = (TextView)gameView.findViewById(R.id.TvGameHome);
        	TvGameHome.setText(game.home);
        	
            TextView TvGameAway = (TextView)gameView.findViewById(R.id.TvGameAway);
        	// A score of "&nbsp;" is blanked so the entity text is not displayed. This changes the
        	// Game item itself, not just the view.
        	if (game.vscore.equalsIgnoreCase("&nbsp;")) {
        		game.vscore = "";
        	}
        	if (game.hscore.equalsIgnoreCase("&nbsp;")) {
        		game.hscore = "";
        	}
        	TvGameAway.setText(game.away);

        	TextView tvGameHomeScore = (TextView)gameView.findViewById(R.id.TvGameHomeScore);
        	tvGameHomeScore.setText(game.hscore);
        	TextView tvGameAwayScore = (TextView)gameView.findViewById(R.id.TvGameAwayScore);
        	tvGameAwayScore.setText(game.vscore);

        	tvGameHomeScore.setVisibility(View.VISIBLE);
        	tvGameAwayScore.setVisibility(View.VISIBLE);
        	TextView tvGD = (TextView)gameView.findViewById(R.id.tvGameDate);
        	tvGD.setVisibility(View.GONE);
        	TextView TvGameTime = (TextView)gameView.findViewById(R.id.TvGameTime);
        	// Example: gametime "8:00 AM" with field "Field 2" shows as "8:00 AM - Field 2". An
        	// empty field still leaves the trailing " - ".
        	String gameTime = game.gametime + " - " + game.field;
        	
        	TvGameTime.setText(gameTime);
        	
    		TvGameHome.setVisibility(View.VISIBLE);
    		TvGameAway.setVisibility(View.VISIBLE);
    		tvGameHomeScore.setVisibility(View.VISIBLE);
    		tvGameAwayScore.setVisibility(View.VISIBLE);
    		TvGameTime.setVisibility(View.VISIBLE);
	    	
		    // The white fill is set explicitly because a recycled row may last have been a green
		    // date separator.
		    gameView.setBackgroundColor(Color.parseColor("#ffffff"));	
	    	
        } else {
        	TextView TvGameHome = (TextView)gameView.findViewById(R.id.TvGameHome);
        	TvGameHome.setVisibility(View.GONE);
        	TextView TvGameAway = (TextView)gameView.findViewById(R.id.TvGameAway);
        	TvGameAway.setVisibility(View.GONE);
        	TextView tvGameHomeScore = (TextView)gameView.findViewById(R.id.TvGameHomeScore);
        	tvGameHomeScore.setVisibility(View.GONE);
        	TextView tvGameAwayScore = (TextView)gameView.findViewById(R.id.TvGameAwayScore);
        	tvGameAwayScore.setVisibility(View.GONE);
        	TextView TvGameTime = (TextView)gameView.findViewById(R.id.TvGameTime);
        	TvGameTime.setVisibility(View.GONE);
        	
        	TextView tvGD = (TextView)gameView.findViewById(R.id.tvGameDate);
        	tvGD.setVisibility(View.VISIBLE);
        	tvGD.setText(game.gamedate);
        	
        	// The color is looked up from resources on each bind, through the context saved in the
        	// constructor.
        	gameView.setBackgroundColor(context.getResources().getColor(R.color.sincGreen));
        	
        }
    
        return gameView;
    }
  }
