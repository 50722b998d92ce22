/*
 * Renders the navigation menu, inflating a fresh RelativeLayout for every position instead of
 * reusing convertView. The row whose action is "Home" is styled as a compact header in the bold
 * font. It gets a drawable background when the customer string resource is empty, and a sincGreen
 * fill otherwise. All other rows use the thin font at size 28 with tall vertical padding and a
 * larger minimum height.
 */
package com.dravalix.Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravalix.Objects.MenuItem;
import com.dravalix.wlax.R;

import java.util.List;

public class MenuAdapter extends ArrayAdapter<MenuItem> {
	int resource; 
	String response;
	Context context;

	public MenuAdapter(Context _context, int _resource, List<MenuItem> _items) {
		super(_context, _resource, _items);
		resource = _resource;
		context = _context;
	}
		

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RelativeLayout menuView;
        
        MenuItem item = getItem(position);
        // Because convertView is ignored, styles set on a Home row can never carry over to another
        // row; the cost is one inflation per call.
        menuView = new RelativeLayout(getContext());
        	String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater vi;
            vi = (LayoutInflater)getContext().getSystemService(inflater);
            vi.inflate(resource, menuView, true);
        
        TextView txtMenuTitle = (TextView)menuView.findViewById(R.id.txtMenuTitle);
        // The 0 is a format argument, so it only matters if the customer string contains a format
        // specifier. The result is compared with "" to choose the Home background.
        String customer = context.getString(R.string.customer, 0);
        if(item.action.equalsIgnoreCase("Home")){
            menuView.setMinimumHeight(40);
            txtMenuTitle.setTypeface(Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.boldFont)));
            txtMenuTitle.setPadding(8, 5, 8, 5);
            try{
            	if(customer.equalsIgnoreCase("")){
            		Drawable d = context.getResources().getDrawable(R.drawable.lmenu_bg);
            		menuView.setBackground(d);
            	}else{
            		menuView.setBackgroundColor(context.getResources().getColor(R.color.sincGreen));
            	}
            }catch(Exception e){
            	// The exception text is used as the log tag. On any exception the Home row keeps
            	// the layout's default background.
            	Log.i(e.toString(),"Exception Caught");
            }
        }else{
        	txtMenuTitle.setPadding(8, 40, 8, 40);
            menuView.setMinimumHeight(110);
            txtMenuTitle.setTypeface(Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.thinFont)));
            // setTextSize with a single value is in scaled pixels (sp), so this size follows the
            // user's font-scale setting.
            txtMenuTitle.setTextSize(28);
        }
            
        txtMenuTitle.setText(item.title);
        	
        return menuView;
    }
  }
