/*
 * Binds Venue entries to list rows that show only the venue name. getView reuses a recycled
 * RelativeLayout wrapper or inflates the layout resource into a new one, then writes the name into
 * the single text view.
 */
package com.dravalix.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravalix.Objects.Venue;
import com.dravalix.wlax.R;

import java.util.List;

public class VenueAdapter extends ArrayAdapter<Venue> {

	Context context;
    int resource;
    String response;
 
    public VenueAdapter(Context context, int resource, List<Venue> items) {
       super(context, resource, items);
       this.resource = resource;
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
		RelativeLayout venueView;
 
		Venue thisVenue = getItem(position);	
		
        if (convertView == null) {
        	
            venueView = new RelativeLayout(getContext());
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater vi;
            vi = (LayoutInflater) getContext().getSystemService(inflater);
            // With attachToRoot true the layout is added inside the wrapper, so the wrapper is
            // returned and searched for the name view.
            vi.inflate(resource, venueView, true);
        } else {
            venueView = (RelativeLayout) convertView;
        }
        
        TextView tvVenueName = (TextView) venueView.findViewById(R.id.tvVenueName); 
        
        tvVenueName.setText(thisVenue.name);
		
 
        return venueView;
    }
}
