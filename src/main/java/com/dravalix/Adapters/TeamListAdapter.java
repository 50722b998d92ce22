/*
 * Renders team rows with name, state, division or age, rank and logo. The constructor loads the
 * bold font once per adapter and creates a DrawableManager held in a static field, so all adapter
 * instances share the manager created most recently. getView fills the text views, applies the
 * cached font to each of them, and passes team.logo and the row's ImageView to the manager's
 * fetchDrawableOnThread.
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

import com.dravalix.Objects.Team;
import com.dravalix.Utilities.DrawableManager;
import com.dravalix.wlax.R;

import java.util.List;

public class TeamListAdapter extends ArrayAdapter<Team> {
	/**
	 * Static, so each new adapter replaces the manager used by every existing instance.
	 */
	public static DrawableManager manager = null;
	int resource; 
	Context context; 
	Typeface mFont;

	String response;

	public TeamListAdapter(Context _context, int _resource, List<Team> _items) {
		super(_context, _resource, _items);
		resource = _resource;
		context = _context;
		manager = new DrawableManager();
		// The typeface is read from the asset path named by the boldFont string, once here instead
		// of once per row.
		mFont = Typeface.createFromAsset(_context.getAssets(), _context.getResources().getString(R.string.boldFont));
	}
		

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout teamView;
        Team team = getItem(position);
        if (convertView == null) {
        	teamView = new LinearLayout(getContext());
        	String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater vi;
            vi = (LayoutInflater)getContext().getSystemService(inflater);
            vi.inflate(resource, teamView, true);
        } else {
        	teamView = (LinearLayout) convertView;
        }
        
        TextView tvTeamName = (TextView)teamView.findViewById(R.id.tvTeamName);
        TextView tvTeamState = (TextView)teamView.findViewById(R.id.tvTeamState);
        TextView tvTeamDivision = (TextView)teamView.findViewById(R.id.tvTeamDivision);
        TextView tvTeamRank = (TextView)teamView.findViewById(R.id.tvTeamRank);
        ImageView ivTeamLogo = (ImageView)teamView.findViewById(R.id.ivTeamLogo);
            
	        tvTeamName.setText(team.name);
	        tvTeamState.setText(team.state);
	        // Example: division "" with age "U15" shows "U15"; division "Gold" shows "Gold"
	        // whatever the age.
	        if(team.division.equalsIgnoreCase("")){
	        	tvTeamDivision.setText(team.age);
	        }else{
	        	tvTeamDivision.setText(team.division);
	        }
	        // Example: rank "NR" (any case) shows "Not Ranked", while "12" is shown as "12".
	        if(team.rank.equalsIgnoreCase("NR")){
	        	tvTeamRank.setText("Not Ranked");
	        }else{
	        	tvTeamRank.setText(team.rank);
	        }
	        tvTeamName.setTypeface(mFont);
	        tvTeamName.setTextSize(18);
	        
	        tvTeamState.setTypeface(mFont);
	        tvTeamDivision.setTypeface(mFont);
	        tvTeamRank.setTypeface(mFont);
	        
	        // Called on every bind, recycled rows included, so the row's ImageView is handed the
	        // current team's logo each time.
	        manager.fetchDrawableOnThread(team.logo, ivTeamLogo);
        
        return teamView;
    }
      
  }
