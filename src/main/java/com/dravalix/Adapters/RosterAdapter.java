/*
 * Lists athletes in two row kinds. An athlete whose showTeam is true is drawn with the header
 * layout, which shows the team name as well as the athlete's name; all others use the plain roster
 * layout. The two view types keep recycled rows within their own kind, so the ViewHolder in a
 * row's tag fits its layout. Only header rows look up and fill tvTeamName.
 */
package com.dravalix.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dravalix.Objects.Athlete;
import com.dravalix.wlax.R;

import java.util.List;
import java.util.TreeSet;

public class RosterAdapter extends ArrayAdapter<Athlete> {
	static String saveTeam = "";
	private static final int HEADER_ITEM = 1;
	private static final int ROSTER_ITEM = 0;
	/**
	 * Two types, 0 and 1, give a count of 2. Adding a type means raising this.
	 */
	private static final int TYPE_MAX_COUNT = HEADER_ITEM + 1;
	private LayoutInflater mInflater;
	Context context;
	private TreeSet mSeparatorsSet = new TreeSet();
	int resource;
	String response;

	public RosterAdapter(Context _context, int _resource, List<Athlete> _items) {
		super(_context, _resource, _items);
		resource = _resource;
		mInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getItemViewType(int position) {
		Athlete thisAth = getItem(position);
	    return thisAth.showTeam ? HEADER_ITEM : ROSTER_ITEM;
	}
	
	public int getViewTypeCount() {
	 return TYPE_MAX_COUNT;
	}
	
	public long getItemId(int position) {
	 return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		Athlete thisAth = getItem(position);
		ViewHolder holder = null;
	
	   if (convertView == null){
	    	holder = new ViewHolder();
		   int type = getItemViewType(position);
	       switch(type){
	       case ROSTER_ITEM:
	       	convertView = mInflater.inflate(R.layout.template_roster, null);
	           break;		        	
	       case HEADER_ITEM:
	       	convertView = mInflater.inflate(R.layout.template_roster_header, null);
	       	// tvTeamName is looked up only for header rows and stays null in roster holders. That
	       	// is why the bind below writes it only when the type is HEADER_ITEM.
	       	holder.tvTeamName = (TextView)convertView.findViewById(R.id.tvTeamName);
	       	break;
	       default:
	       	break;
	       }
	        	
	       holder.tvAthName = (TextView)convertView.findViewById(R.id.tvAthName);
	       convertView.setTag(holder);
	   }else{
	   	holder = (ViewHolder)convertView.getTag();
	   }
	    holder.tvAthName.setText(thisAth.name);
	    // The type is recomputed from the current item, which matches the recycled row's kind
	    // because the ListView recycles by view type.
	    if(getItemViewType(position) == HEADER_ITEM){
	    	holder.tvTeamName.setText(thisAth.teamName);
	    }
	   return convertView;
	}

	public static class ViewHolder {
	    public TextView tvAthName;
	    public TextView tvTeamName;
	}
}
