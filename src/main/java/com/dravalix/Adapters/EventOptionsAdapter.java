/*
 * Renders a tournament's action menu, one row per EventOption, showing its description and an icon
 * chosen by the option's value. The value is matched against a fixed set of names, ignoring case.
 * Unmatched values get the same icon as "Website". For "Favorites", the row also checks the
 * per-sport saved list; if the tournament is already there, the label and icon switch to a remove
 * state. A recycled RelativeLayout row is reused when one is passed.
 */
package com.dravalix.Adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravalix.Objects.EventOption;
import com.dravalix.Objects.Tournament;
import com.dravalix.Utilities.EventManager;
import com.dravalix.wlax.R;

import java.util.List;

public class EventOptionsAdapter extends ArrayAdapter<EventOption> {
	int resource; 
	Context context;
	String response;
	Tournament thisTourn;

	public EventOptionsAdapter(Context _context, int _resource, List<EventOption> _items, Tournament tourn) {
		super(_context, _resource, _items);
		resource = _resource;
		thisTourn= tourn;
	}
		

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RelativeLayout menuView;
        EventOption item = getItem(position);
        if (convertView == null) {
        	menuView = new RelativeLayout(getContext());
        	String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater vi;
            vi = (LayoutInflater)getContext().getSystemService(inflater);
            vi.inflate(resource, menuView, true);
        } else {
        	menuView = (RelativeLayout) convertView;
        }
        
        TextView tvItemName = (TextView)menuView.findViewById(R.id.tvItemName);
        ImageView ivItemIcon = (ImageView)menuView.findViewById(R.id.ivItemIcon);
            
	        // The description is set first so that the Favorites branch can overwrite it. Because
	        // it is reset on every bind, a recycled row never keeps an earlier "Remove from Saved"
	        // label.
	        tvItemName.setText(item.optionDescription);
	        
	        if(item.optionValue.equalsIgnoreCase("Favorites")){
	        	//check saved favorites; if the event is there, offer to remove it
	        	ivItemIcon.setImageResource(R.drawable.fav);
	        	// Mode 0 opens the app-wide prefs as private. Only "mySport" is read from them
	        	// here.
	        	SharedPreferences settings = getContext().getSharedPreferences(getContext().getString(R.string.prefs_name), 0);
	    		// Favorites are stored per sport. The sport saved under "mySport" in the app prefs
	    		// names a second prefs file, and "Baseball" is used when nothing is saved.
	    		SharedPreferences sportSettings = getContext().getSharedPreferences(settings.getString("mySport", "Baseball"), 0);
	    		
	        	// The check reads the per-sport prefs under the key "Favorites". When it returns
	        	// true, the label becomes "Remove from Saved" and the active icon replaces the
	        	// plain one set just above.
	        	if(EventManager.hasEventInFavorites(thisTourn, sportSettings, "Favorites")){
	        		tvItemName.setText("Remove from Saved");
	        		ivItemIcon.setImageResource(R.drawable.fav_active);
	        	}
	        }else if(item.optionValue.equalsIgnoreCase("Register")){
	        	ivItemIcon.setImageResource(R.drawable.clipboard);
	        }else if(item.optionValue.equalsIgnoreCase("Teams")){
	        	ivItemIcon.setImageResource(R.drawable.couple);
	        }else if(item.optionValue.equalsIgnoreCase("Schedules")){
	        	ivItemIcon.setImageResource(R.drawable.clock);
	        }else if(item.optionValue.equalsIgnoreCase("Website")){
	        	ivItemIcon.setImageResource(R.drawable.wap);
	        }else if(item.optionValue.equalsIgnoreCase("Venues")){
	        	ivItemIcon.setImageResource(R.drawable.location_gray);
	        }else if(item.optionValue.equalsIgnoreCase("Message")){
	        	ivItemIcon.setImageResource(R.drawable.communicate);
	        }else if(item.optionValue.equalsIgnoreCase("Weather")){
	        	ivItemIcon.setImageResource(R.drawable.weather);
	        }else{
	        	ivItemIcon.setImageResource(R.drawable.wap);
	        }
        
        return menuView;
    }
      
  }
