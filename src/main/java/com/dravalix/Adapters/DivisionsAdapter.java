/*
 * Renders one row per Division, with the division name, a pair of notification buttons and a
 * tappable area that opens the game list. getView reuses a recycled row when one is passed;
 * otherwise it inflates the row layout into a new LinearLayout. In both cases it then rebinds
 * every field and listener for the current item. Each clickable view carries its Division as a
 * tag, so the listeners read the item from the clicked view rather than from a captured position.
 * The tournament given to the constructor is shared by all rows and is sent to GameList when an
 * item is tapped.
 */
package com.dravalix.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravalix.Objects.Division;
import com.dravalix.Objects.Tournament;
import com.dravalix.DravaLix.GameList;
import com.dravalix.Tasks.NotifyTask;
import com.dravalix.wlax.R;

import java.util.List;

public class DivisionsAdapter extends ArrayAdapter<Division> {
	int resource; 
	Context context;
	String response;
	/**
	 * Shared by every row and serialized into the Bundle that starts GameList.
	 */
	Tournament thisTourn;

	public DivisionsAdapter(Context _context, int _resource, List<Division> _items, Tournament tourn) {
		super(_context, _resource, _items);
		resource = _resource;
		thisTourn= tourn;
	}
		

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout divView;
        final Division div = getItem(position);
     
        // With no recycled row, the layout is inflated into a fresh LinearLayout wrapper with
        // attachToRoot true, so the inflated children hang under that wrapper. A recycled row must
        // therefore also be a LinearLayout, as the cast in the else branch requires.
        if (convertView == null) {
        	divView = new LinearLayout(getContext());
        	String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater vi;
            vi = (LayoutInflater)getContext().getSystemService(inflater);
            vi.inflate(resource, divView, true);
        } else {
        	divView = (LinearLayout) convertView;
        }
        
        TextView txtDivName = (TextView)divView.findViewById(R.id.txtDivName);
            
        	txtDivName.setText(div.divisionname);
        	
        	Button btnTurnOnNotifications = (Button) divView.findViewById(R.id.btnTurnOnNotifications);
            Button btnTurnOffNotifications = (Button) divView.findViewById(R.id.btnTurnOffNotifications);
            // registered is compared as text. "1" in any case shows the On button and hides Off;
            // any other value, such as "0" or "", shows Off instead. INVISIBLE keeps each button's
            // space in the layout, so the visible one does not shift.
            if(div.registered.equalsIgnoreCase("1")){
            	btnTurnOnNotifications.setVisibility(View.VISIBLE);
            	btnTurnOffNotifications.setVisibility(View.INVISIBLE);
            }else{
            	btnTurnOnNotifications.setVisibility(View.INVISIBLE);
            	btnTurnOffNotifications.setVisibility(View.VISIBLE);
            }
            // Tags are set again on every bind because a recycled row still holds the previous
            // item's Division. The listeners read the item from these tags, so a reused row acts
            // on the item it now shows.
            btnTurnOnNotifications.setTag(div);
            btnTurnOffNotifications.setTag(div);
             
        	// New listeners replace the old ones on each bind. After starting the task, each
        	// handler hides the button that was tapped and shows the other.
        	btnTurnOnNotifications.setOnClickListener(new View.OnClickListener(){
        		@Override
				public void onClick(View v) {
        			Division thisDiv = (Division) v.getTag();
        			// Both buttons start the same task with the same arguments. They differ only
        			// in which button is shown afterwards and in the toast text. The task runs on the
        			// pool, so the RegisterTask it may wait for is not queued behind it.
        			NotifyTask nTask = new NotifyTask(thisDiv.tournid, thisDiv.tyear, thisDiv.divcode, getContext());
        	       	nTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getContext());
        	       	
        	       	// Swap which of the two buttons is shown
        	       	RelativeLayout rl = (RelativeLayout) v.getParent();
		        	// The buttons are found again through the tapped button's parent, which the
		        	// cast requires to be a RelativeLayout.
		        	Button btnTurnOnNotifications = (Button) rl.findViewById(R.id.btnTurnOnNotifications);
		            Button btnTurnOffNotifications = (Button) rl.findViewById(R.id.btnTurnOffNotifications);
		            btnTurnOnNotifications.setVisibility(View.INVISIBLE);
		            btnTurnOffNotifications.setVisibility(View.VISIBLE);
        	       	
		            Toast.makeText(getContext(), "Notifications turned off", Toast.LENGTH_LONG).show();
				}
        	});
        	btnTurnOffNotifications.setOnClickListener(new View.OnClickListener(){
        		@Override
				public void onClick(View v) {
        			Division thisDiv = (Division) v.getTag();
        			NotifyTask nTask = new NotifyTask(thisDiv.tournid, thisDiv.tyear, thisDiv.divcode, getContext());
        	       	nTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getContext());
        	       	
        	       	// Swap which of the two buttons is shown
        	       	RelativeLayout rl = (RelativeLayout) v.getParent();
		        	Button btnTurnOnNotifications = (Button) rl.findViewById(R.id.btnTurnOnNotifications);
		            Button btnTurnOffNotifications = (Button) rl.findViewById(R.id.btnTurnOffNotifications);
		            btnTurnOnNotifications.setVisibility(View.VISIBLE);
		            btnTurnOffNotifications.setVisibility(View.INVISIBLE);
        	       	
		            Toast.makeText(getContext(), "Notifications turned on", Toast.LENGTH_LONG).show();
				}
        	});
        	
        // The item area also carries the Division, so a tap opens the games for the division now
        // shown, not for the one the row was first built for.
        RelativeLayout rlDivisionItem = (RelativeLayout)divView.findViewById(R.id.relativeDivisionItem);
        rlDivisionItem.setTag(div);
        	rlDivisionItem.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Division thisDiv = (Division) v.getTag();
					RelativeLayout rl = (RelativeLayout) v.getParent();
					// The green background goes on the tapped area's parent, not on the tapped
					// view itself.
					rl.setBackgroundColor(Color.GREEN);
					
					Intent i = new Intent(v.getContext(), GameList.class);
					// GameList receives the shared tournament under "tourn", and the division's
					// year and code under "year" and "div". Whatever reads these extras must use
					// the same keys.
					Bundle b = new Bundle();
					b.putSerializable("tourn", thisTourn);
					b.putString("year", thisDiv.tyear);
					b.putString("div", thisDiv.divcode);
					i.putExtras(b);
					v.getContext().startActivity(i);
				}
		    });  
        
        return divView;
    }
  }
