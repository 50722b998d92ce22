/*
 * Binds TeamOption entries to list rows that show an icon and a title in the bold typeface.
 * getView reuses a recycled LinearLayout wrapper or inflates the layout resource into a new one.
 * It then picks a drawable from the option's icon file name and writes the title. Icon names are
 * compared case-insensitively against a fixed set of seven file names, and any other name falls
 * back to the world drawable.
 */
package com.dravalix.Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravalix.Objects.Teams.TeamOption;
import com.dravalix.wlax.R;

import java.util.List;

public class TeamOptionAdapter extends ArrayAdapter<TeamOption> {

	Context context;
    int resource;
    String response;
	Typeface mFont;
    
    public TeamOptionAdapter(final Context context, final int resource, final List<TeamOption> items) {
       super(context, resource, items);
       this.context = context;
       this.resource = resource;
       // The typeface is built once here from the asset path in the boldFont string resource and
       // shared by every row.
       mFont = Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.boldFont));
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
    	
		LinearLayout optionView;
		final TeamOption opt = getItem(position);	
		
        if (convertView == null) {
        	
        	optionView = new LinearLayout(getContext());
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater vi;
            vi = (LayoutInflater) getContext().getSystemService(inflater);
            vi.inflate(resource, optionView, true);
        } 
        else {
        	// Recycled views are expected to be LinearLayout wrappers built in the branch above,
        	// or this cast fails.
        	optionView = (LinearLayout) convertView;
        }
        
        final TextView tvOptionName = (TextView) optionView.findViewById(R.id.tvOptionName); 
        final TextView tvOptionDetail = (TextView) optionView.findViewById(R.id.tvOptionDetail); 
        
        final ImageView ivTeamOptIcon = (ImageView) optionView.findViewById(R.id.ivTeamOptIcon);
        // Matching ignores case, so an icon value of "Clock.PNG" still selects the clock drawable,
        // and the chain stops at the first name that matches.
        if(opt.icon.equalsIgnoreCase("clock.png")) {
            ivTeamOptIcon.setImageResource(R.drawable.clock);
        }
        else if(opt.icon.equalsIgnoreCase("notify_active.png")) {
            ivTeamOptIcon.setImageResource(R.drawable.notify_active);	
        }
        else if(opt.icon.equalsIgnoreCase("communicate.png")) {
            ivTeamOptIcon.setImageResource(R.drawable.communicate);	
        }
        else if(opt.icon.equalsIgnoreCase("couple.png")) {
            ivTeamOptIcon.setImageResource(R.drawable.couple);
        }
        else if(opt.icon.equalsIgnoreCase("world.png")) {
            ivTeamOptIcon.setImageResource(R.drawable.world);	
        }
        else if(opt.icon.equalsIgnoreCase("staff.png")) {
            ivTeamOptIcon.setImageResource(R.drawable.staff);
        }
        else if(opt.icon.equalsIgnoreCase("slideshow.png")) {
            ivTeamOptIcon.setImageResource(R.drawable.slideshow);	
        } 
        else {
            // Any name outside the seven known ones gets the same image as "world.png", so the row
            // always shows some icon.
            ivTeamOptIcon.setImageResource(R.drawable.world);	
        }
        
        tvOptionName.setText(opt.title);
        tvOptionName.setTypeface(mFont);
        tvOptionName.setTextSize(18);
        
        tvOptionName.setTypeface(mFont);
    	tvOptionName.setTextSize(16);

        return optionView;
    }
}
