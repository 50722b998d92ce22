/*
 * Lists pitching records with two kinds of row. A record whose header equals "1", in any case,
 * uses the header layout; every other record uses the pitching layout. Reporting two view types
 * means the ListView passes getView only a recycled row of the same kind, so the ViewHolder in
 * that row's tag matches the layout it came from. Each row caches its six TextViews in a
 * ViewHolder when inflated and rebinds all six fields on every call.
 */
package com.dravalix.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dravalix.Objects.Pitching;
import com.dravalix.wlax.R;

import java.util.List;
import java.util.TreeSet;

public class PitchingListAdapter extends ArrayAdapter<Pitching> {
	static String saveTeam = "";
	int resource; 
	Context context;
	String response;
	private TreeSet mSeparatorsSet = new TreeSet();
	private LayoutInflater mInflater;
	private static final int PITCHING_ITEM = 0;
    private static final int HEADER_ITEM = 1;
    /**
     * The types are 0 and 1, so the count is 1 + 1 = 2. getItemViewType must return a value below
     * this, or the ListView's recycler fails.
     */
    private static final int TYPE_MAX_COUNT = HEADER_ITEM + 1;
    
    public static class ViewHolder {
        public TextView tvAthName;
        public TextView tvIP;
        public TextView tvOuts;
        public TextView tvTeamName;
        public TextView tvDate;
        public TextView tvJersey;
    }
    
	public PitchingListAdapter(Context _context, int _resource, List<Pitching> _items) {
		super(_context, _resource, _items);
		resource = _resource;
		mInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}	
	
	 public int getItemViewType(int position) {
		    Pitching thisPitching = getItem(position);
		    return thisPitching.header.equalsIgnoreCase("1") ? HEADER_ITEM : PITCHING_ITEM;
		}
		
		 public int getViewTypeCount() {
		    return TYPE_MAX_COUNT;
		}
		
		 /**
		  * Ids are just positions, so an item's id changes whenever items before it are added or
		  * removed.
		  */
		 public long getItemId(int position) {
		    return position;
		}
		 
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	Pitching thisPitching = getItem(position);
	    	ViewHolder holder = null;
	        
	        if (convertView == null){
	        	holder = new ViewHolder();
	        	int type = getItemViewType(position);
		        
		        switch(type){
		        case PITCHING_ITEM:
		        	// Inflating with a null parent means the template's root layout_ attributes
		        	// are not applied.
		        	convertView = mInflater.inflate(R.layout.template_pitching, null);
		        	
		            break;		        	
		        case HEADER_ITEM:
		        	convertView = mInflater.inflate(R.layout.template_pitching_header, null);
		        	break;
		        default:
		        	break;
		        }
		        	
		        // Both templates are searched for all six ids. setText below is called on every
		        // holder field, so each template must contain each id, or binding throws.
		        holder.tvTeamName = (TextView)convertView.findViewById(R.id.tvTeamName);
		        holder.tvAthName = (TextView)convertView.findViewById(R.id.tvAthName);
		        holder.tvOuts = (TextView)convertView.findViewById(R.id.tvOuts);
		        holder.tvIP = (TextView)convertView.findViewById(R.id.tvIP);
		        holder.tvDate = (TextView)convertView.findViewById(R.id.tvDate);
		        holder.tvJersey = (TextView)convertView.findViewById(R.id.tvJersey);
		        convertView.setTag(holder);
	        }else{
	        	holder = (ViewHolder)convertView.getTag();
	        }
	    	
	    		// All six fields are written on every call, so a recycled row never shows the
	    		// previous record's text.
	    		holder.tvAthName.setText(thisPitching.name);
	    		holder.tvOuts.setText(thisPitching.outs);
	    		holder.tvIP.setText(thisPitching.ip);
	    		holder.tvTeamName.setText(thisPitching.team);
	    		holder.tvDate.setText(thisPitching.date);
	    		holder.tvJersey.setText(thisPitching.jersey);
	        
	    	return convertView;
	    }
  }
