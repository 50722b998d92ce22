/*
 * Binds TeamParm entries to list rows that show only the entry's AgeString as text. getView reuses
 * a recycled LinearLayout wrapper or inflates the layout resource into a new one, then fills the
 * team name view.
 */
package com.dravalix.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravalix.Objects.TeamParm;
import com.dravalix.wlax.R;

import java.util.List;

public class TeamParmAdapter extends ArrayAdapter<TeamParm> {

	Context context;
    int resource;
    String response;
    
    public TeamParmAdapter(Context context, int resource, List<TeamParm> items) {
       super(context, resource, items);
       this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
		LinearLayout teamView;

		TeamParm tp = getItem(position);	
		
        if (convertView == null) {
        	
            teamView = new LinearLayout(getContext());
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater vi;
            vi = (LayoutInflater) getContext().getSystemService(inflater);
            vi.inflate(resource, teamView, true);
        } else {
            teamView = (LinearLayout) convertView;
        }

        TextView tvTeamName = (TextView) teamView.findViewById(R.id.tvTeamName); 
        ImageView ivTeamLogo = (ImageView) teamView.findViewById(R.id.ivTeamLogo);
        // INVISIBLE hides the logo but, unlike GONE, keeps its space in the layout, so the row
        // keeps the room reserved for a logo.
        ivTeamLogo.setVisibility(ImageView.INVISIBLE);
        
        tvTeamName.setText(tp.AgeString);

        return teamView;
    }
}
