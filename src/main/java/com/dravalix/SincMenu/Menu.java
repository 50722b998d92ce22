/*
 * Builds the slide-out navigation list as a LinearLayout and routes taps to screens. The XML
 * constructor inflates the menu layout and fills a list of MenuItem label/action pairs. A branded
 * set is used when the customer string resource is non-empty, and a generic set with sport and
 * event-type entries when it is empty. In both sets the last item depends on the stored userid and
 * name. A single click listener maps each action code to an activity. Logout clears the stored
 * login, runs a RegisterTask with the saved registration key and opens Login.
 */
package com.dravalix.SincMenu;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dravalix.Adapters.MenuAdapter;
import com.dravalix.Objects.MenuItem;
import com.dravalix.DravaLix.Login;
import com.dravalix.DravaLix.Main;
import com.dravalix.DravaLix.MyTeamList;
import com.dravalix.DravaLix.SportList;
import com.dravalix.DravaLix.TournList;
import com.dravalix.DravaLix.VenueList;
import com.dravalix.Tasks.RegisterTask;
import com.dravalix.wlax.R;

import java.util.ArrayList;

public class Menu extends LinearLayout {
	ListView lstMenu;
	MenuAdapter menuAdapter;
	/**
	 * Static, so one flag is shared by every Menu instance; each XML-inflated Menu resets it to
	 * false.
	 */
	public static boolean isVisible = false;
	
	/**
	 * This constructor inflates no layout and builds no items; only the AttributeSet constructor
	 * below sets up the list.
	 */
	public Menu(Context context) {
		super(context);
	}
	
	public Menu(final Context context, AttributeSet attrs) {
		super(context, attrs);
		
		 LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 inflater.inflate(R.layout.sincmenu, this);
         
        isVisible = false;
        
        ArrayList<MenuItem> items = new ArrayList<MenuItem>();
        

        // A non-empty customer string selects the branded item set; an empty one selects the
        // generic set.
        if (!context.getString(R.string.customer, 0).equalsIgnoreCase(""))
        {
        	// In this branch the login state is read from the prefs file named by the
        	// customerSport resource.
        	SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.customerSport), 0); 
        	
        	String header = context.getString(R.string.customerHeader);
        	String link = context.getString(R.string.customerLink);
        	
        	// An empty customerHeader or customerLink resource falls back to a fixed label; the
        	// link item keeps action T either way.
        	if (header.equalsIgnoreCase(""))
        		items.add(new MenuItem("DRAVALIX", "Home"));
        	else
        		items.add(new MenuItem(header, "Home"));
        	
        	if (link.equalsIgnoreCase(""))
        		items.add(new MenuItem("Events", "T"));
        	else
        		items.add(new MenuItem(link, "T"));
        	
        	
        	items.add(new MenuItem("Venues", "Venues"));
        	// This item carries action Home, so clicking it opens Main just like the first item.
        	items.add(new MenuItem("MY SINC", "Home"));
        	
        	items.add(new MenuItem("My Teams", "SincTeams"));
        	items.add(new MenuItem("Saved Teams", "Teams"));
        	items.add(new MenuItem("Saved Events", "Events"));
        	
        	// A missing userid reads as "NO". "NO" or "" gives a Login item; otherwise a Logout
        	// item is labelled with the stored name, e.g. name "Coach" gives "Log off Coach", or
        	// "Log out" when no name is stored.
        	String userId = settings.getString("userid", "NO");
        	
        	if (userId.equalsIgnoreCase("NO") || userId.equalsIgnoreCase(""))
        	{
        		items.add(new MenuItem("Login", "Login"));
        	}
        	else if (settings.getString("name", "").equalsIgnoreCase("")){
        		items.add(new MenuItem("Log out", "Logout"));
        	}
        	else
        		items.add(new MenuItem("Log off " + settings.getString("name", ""), "Logout"));
        }
        else
        {
        
        	items.add(new MenuItem("DRAVALIX", "Home"));
        	
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.prefs_name), 0); 
            // The chosen sport defaults to Baseball, shown as Baseball & Softball, and its name is
            // also the prefs file holding userid and name.
            String sport = prefs.getString("mySport", "Baseball");
            SharedPreferences settings = context.getSharedPreferences(sport, 0); 
    
            if (sport.equalsIgnoreCase("Baseball"))    	
            	items.add(new MenuItem("Sport - " + "Baseball & Softball", "Sports"));
            else
            items.add(new MenuItem("Sport - " + sport, "Sports"));
            items.add(new MenuItem("Tournaments", "T"));
            items.add(new MenuItem("Leagues", "L"));
            items.add(new MenuItem("College Showcases", "C"));
            items.add(new MenuItem("MY SINC", "Home"));
            items.add(new MenuItem("My Teams", "SincTeams"));
            items.add(new MenuItem("Saved Teams", "Teams"));
            items.add(new MenuItem("Saved Events", "Events"));
    
            
            String userId = settings.getString("userid", "NO");
            if (userId.equalsIgnoreCase("NO") || userId.equalsIgnoreCase(""))
            {
            	items.add(new MenuItem("Login", "Login"));
            }
            else if (settings.getString("name", "").equalsIgnoreCase("")){
            	items.add(new MenuItem("Log out", "Logout"));
            }
            else
            	items.add(new MenuItem("Log off " + settings.getString("name", ""), "Logout"));
        }
        
        // Every item is added before the adapter is built, so the list stays fixed for this Menu's
        // life.
        menuAdapter = new MenuAdapter(getContext(), R.layout.template_menu, items);
        lstMenu = (ListView)findViewById(R.id.lstMenu);
        lstMenu.setAdapter(menuAdapter);
        lstMenu.setTextFilterEnabled(false);
        
        // A transparent divider hides the lines between rows.
        lstMenu.setDivider(getResources().getDrawable(R.drawable.transparent_drawable));
        
        lstMenu.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(final AdapterView<?> parent,
					final View v,
					int position,
					long id) {
				MenuItem item = (MenuItem)lstMenu.getItemAtPosition(position);
				// T, L, C and Events all open TournList, passing the action code as ListType, so
				// TournList decides what to list; codes are matched case-insensitively.
				if (item.action.equalsIgnoreCase("T") || item.action.equalsIgnoreCase("L") || item.action.equalsIgnoreCase("C") || item.action.equalsIgnoreCase("Events")) {
					Intent i = new Intent(v.getContext(), TournList.class);
					Bundle b = new Bundle();
					b.putString("ListType", item.action);
					i.putExtras(b);
					v.getContext().startActivity(i, ActivityOptions.makeCustomAnimation(v.getContext(), R.anim.animation_enter, R.anim.animation_leave).toBundle());
				} else if (!item.action.equalsIgnoreCase("")) {
					if (item.action.equalsIgnoreCase("Sports")) {
						Intent i = new Intent(v.getContext(), SportList.class);
						v.getContext().startActivity(i, ActivityOptions.makeCustomAnimation(v.getContext(), R.anim.animation_enter, R.anim.animation_leave).toBundle());
					} else if (item.action.equalsIgnoreCase("Home")) {
						Intent i = new Intent(v.getContext(), Main.class);
						v.getContext().startActivity(i, ActivityOptions.makeCustomAnimation(v.getContext(), R.anim.animation_enter, R.anim.animation_leave).toBundle());
					} else if (item.action.equalsIgnoreCase("SincTeams")) {
						Intent i = new Intent(v.getContext(), MyTeamList.class);
						Bundle b = new Bundle();
						// WEB and SAVED tell MyTeamList which set to show, matching the My Teams
						// and Saved Teams items.
						b.putString("listType", "WEB");
						i.putExtras(b);
						v.getContext().startActivity(i, ActivityOptions.makeCustomAnimation(v.getContext(), R.anim.animation_enter, R.anim.animation_leave).toBundle());
					} else if (item.action.equalsIgnoreCase("Teams")) {
						Intent i = new Intent(v.getContext(), MyTeamList.class);
						Bundle b = new Bundle();
						b.putString("listType", "SAVED");
						i.putExtras(b);
						v.getContext().startActivity(i, ActivityOptions.makeCustomAnimation(v.getContext(), R.anim.animation_enter, R.anim.animation_leave).toBundle());
					} else if (item.action.equalsIgnoreCase("Venues")) {
						// Venues is added only in the branded set, so the customer string passed
						// as tournid is non-empty here.
						String myTourn = v.getContext().getString(R.string.customer, 0);
					
						Intent i = new Intent(v.getContext(), VenueList.class);
			        	Bundle b = new Bundle();
					    b.putString("tournid", myTourn);
			
						i.putExtras(b);
						v.getContext().startActivity(i, ActivityOptions.makeCustomAnimation(v.getContext(), R.anim.animation_enter, R.anim.animation_leave).toBundle());
					} else if (item.action.equalsIgnoreCase("Login")) {
						Intent i = new Intent(v.getContext(), Login.class);
						v.getContext().startActivity(i, ActivityOptions.makeCustomAnimation(v.getContext(), R.anim.animation_enter, R.anim.animation_leave).toBundle());
					} else if (item.action.equalsIgnoreCase("Logout")) {
						// Logout edits the prefs file named by mySport, defaulting to Baseball,
						// the same file the generic branch reads userid from.
						SharedPreferences settings = v.getContext().getSharedPreferences(v.getContext().getString(R.string.prefs_name), 0); 
		                SharedPreferences sport;
		                sport = v.getContext().getSharedPreferences(settings.getString("mySport", "Baseball"), 0);
		                SharedPreferences.Editor editor = sport.edit();
		         		editor.remove("userid");
		         		editor.remove("name");
		         		// commit writes synchronously, so userid and name are already removed
		         		// before the register task and the Login screen start.
		         		editor.commit();
		         		
		         		// registrationKey stays "" when none is stored, and that value is what
		         		// RegisterTask receives.
		         		String registrationKey = "";
		         		SharedPreferences c2dmSettings = v.getContext().getSharedPreferences("c2dmPref", 0);
		         		if (c2dmSettings.contains("registrationKey")) {             		
		         			registrationKey = c2dmSettings.getString("registrationKey", "");
		         		}
		         		
		         		RegisterTask rTask = new RegisterTask(v.getContext(), registrationKey);        
		         		rTask.execute(v.getContext());
			     		
		         		Intent i = new Intent(v.getContext(), Login.class);
		        		v.getContext().startActivity(i, ActivityOptions.makeCustomAnimation(v.getContext(), R.anim.animation_enter, R.anim.animation_leave).toBundle());
					}
				} 
			}});
        
        menuAdapter.notifyDataSetChanged();
	}
}
