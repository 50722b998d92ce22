/*
 * Binds a list of CalEvent items to list rows, one row per event. getView reuses a recycled row
 * when it gets one, or else inflates the layout resource into a new RelativeLayout wrapper. It
 * then attaches the optional touch listener, tags the row with the event id, and fills date, time,
 * name and location. All four use the bold typeface that the constructor loads once. The start
 * date is read as month/day/year and shown as month/day only.
 */
package com.dravalix.Adapters.Team;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravalix.Objects.Teams.CalEvent;
import com.dravalix.wlax.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarAdapter extends ArrayAdapter<CalEvent> {

	Context context;
    int resource;
    String response;
    Typeface mFont;
    private View.OnTouchListener listener;
    
    public CalendarAdapter(Context context, int resource, List<CalEvent> items, View.OnTouchListener _listener) {
       super(context, resource, items);
       this.resource = resource;
       this.context = context;

       // Loads the font from the asset path held in the boldFont string resource once per adapter,
       // so every row shares one Typeface and getView never reads the asset.
       mFont = Typeface.createFromAsset( context.getAssets(), context.getResources().getString( R.string.boldFont ) );
       listener = _listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
		RelativeLayout eventView;
		CalEvent item = getItem(position);	
		
        if (convertView == null) {
        	
            eventView = new RelativeLayout(getContext());
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater vi;
            vi = (LayoutInflater) getContext().getSystemService(inflater);
            // With attachToRoot true the inflated layout becomes a child of the wrapper, so the
            // wrapper is what gets returned, reused and searched by findViewById.
            vi.inflate(resource, eventView, true);
        } else {
            // A recycled view is expected to be a wrapper built in the branch above, since the
            // cast needs a RelativeLayout.
            eventView = (RelativeLayout) convertView;
        }
        
        if(listener != null)
    	{
        	eventView.setOnTouchListener(listener);
    	}
		
        // The tag carries the event id on the row view itself, so a touch listener that receives
        // this view can read which event it shows through getTag.
        eventView.setTag(item.eventId);

        TextView tvDate = (TextView) eventView.findViewById(R.id.tvDate); 
        TextView tvTime = (TextView) eventView.findViewById(R.id.tvTime); 
        TextView tvEventName = (TextView) eventView.findViewById(R.id.tvEventName);
        TextView tvLocation = (TextView) eventView.findViewById(R.id.tvLocation);
        
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        Date convertedDate = new Date();
        try {
            convertedDate = dateFormat.parse(item.startDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(convertedDate);
        SimpleDateFormat dateFormat1 = new SimpleDateFormat("MM/dd");
        tvDate.setText(dateFormat1.format(cal.getTime()));
        tvTime.setText(item.startTime);
        tvEventName.setText(item.name);
        
        // When address is null, the location is cleared, so a reused row does not keep the
        // location of the event it showed before.
        if(item.address != null)
        {
        	tvLocation.setText(item.address);
        }
        else
        {
        	tvLocation.setText("");
        }
        
        tvDate.setTypeface(mFont);
        tvTime.setTypeface(mFont);
        tvEventName.setTypeface(mFont);
        tvLocation.setTypeface(mFont);
        
        return eventView;
    }
}
