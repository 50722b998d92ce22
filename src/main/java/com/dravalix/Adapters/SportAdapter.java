/*
 * Supplies one row per Sport. When no recycled row is passed, it inflates the given layout
 * resource into a new RelativeLayout; otherwise it reuses the recycled row, which the cast
 * requires to be a RelativeLayout. The row returned shows whatever the layout resource itself
 * defines.
 */
package com.dravalix.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravalix.Objects.Sport;
import com.dravalix.wlax.R;

import java.util.List;

public class SportAdapter extends ArrayAdapter<Sport> {
	int resource; 
	Context context;
	String response;

	public SportAdapter(Context _context, int _resource, List<Sport> _items) {
		super(_context, _resource, _items);
		resource = _resource;
	}
		

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RelativeLayout menuView;
        Sport item = getItem(position);
        // A new RelativeLayout wraps the inflated layout, because attachToRoot is true.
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
        
        return menuView;
    }
      
  }
