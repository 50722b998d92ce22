/*
 * Binds Tournament entries to list rows that show a name, date, location and logo image. getView
 * reuses a recycled LinearLayout wrapper or inflates a new one, and fills the three text views
 * straight from the tournament fields. It passes the logo address, together with the row's
 * ImageView, to a DrawableManager. The manager lives in a static field, so every adapter instance
 * uses whichever manager the latest constructor created.
 */
package com.dravalix.Adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravalix.Objects.Tournament;
import com.dravalix.Utilities.DrawableManager;
import com.dravalix.wlax.R;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class TournamentsAdapter extends ArrayAdapter<Tournament> {

	Context context;
    int resource;
    String response;
    public static DrawableManager manager = null; 
    
    public TournamentsAdapter(final Context context, final int resource, final List<Tournament> items) {
       super(context, resource, items);
       this.resource = resource;
       
       // Each new adapter replaces the shared static manager, including for any adapter built
       // earlier.
       manager = new DrawableManager();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
    	
		LinearLayout tourneyView;
		final Tournament tourn = getItem(position);	
		
        if (convertView == null) {
        	
            tourneyView = new LinearLayout(getContext());
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater vi;
            vi = (LayoutInflater) getContext().getSystemService(inflater);
            vi.inflate(resource, tourneyView, true);
        } else {
            tourneyView = (LinearLayout) convertView;
        }
        
        final TextView txtTournName = (TextView) tourneyView.findViewById(R.id.txtTournName); 
        final TextView txtTournDate = (TextView) tourneyView.findViewById(R.id.txtTournDate); 
        final TextView txtTournLocation = (TextView) tourneyView.findViewById(R.id.txtTournLocation); 
        
        final ImageView imageIcon = (ImageView) tourneyView.findViewById(R.id.icon);
	    // The ImageView goes to the manager along with the address, so the manager, not this
	    // method, puts the logo into this row.
	    manager.fetchDrawableOnThread(tourn.logo, imageIcon);

        txtTournName.setText(tourn.tournname);
        txtTournDate.setText(tourn.tourndate);
        txtTournLocation.setText(tourn.location);

        return tourneyView;
    }
    
    
    /**
     * Reads the URL's content as an InputStream and decodes it into a Drawable. Any exception,
     * such as a malformed URL or a failed connection, is printed and becomes a null result.
     */
    private Drawable LoadImageFromWebOperations(String url) {
        Drawable d;
		try
		{
		    InputStream is = (InputStream) new URL(url).getContent();
		    d = Drawable.createFromStream(is, "src name");
		}
		catch (Exception e)
		{
		    System.out.println("Exc=" + e);
		    d = null;
		}
        return d;
    }
}
