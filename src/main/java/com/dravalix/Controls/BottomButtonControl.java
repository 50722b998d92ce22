/*
 * Provides a footer bar whose buttons open the schedule, standings, bracket and pitching screens
 * for one tournament division. The attribute constructor inflates the footer layout, and
 * setButtons must then be called to attach the click handlers. Each handler starts its target
 * activity with the tournament under "tourn", the division under "div", and a custom enter/leave
 * animation. The pitching button is shown only for the baseball sport preference, and the disable
 * methods turn off individual buttons.
 */
package com.dravalix.Controls;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dravalix.Objects.Tournament;
import com.dravalix.DravaLix.BracketView;
import com.dravalix.DravaLix.GameList;
import com.dravalix.DravaLix.PitchingList;
import com.dravalix.DravaLix.Standings;
import com.dravalix.wlax.R;

public class BottomButtonControl extends RelativeLayout {

	public BottomButtonControl(Context context) {
		super(context);
		
	}

	/**
	 * Inflates the footer into this view; the one-argument constructor does not, so setButtons and
	 * the disable methods expect this constructor to have been used.
	 */
	public BottomButtonControl(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.footer, this);
	}
	
	/**
	 * thisTourn and division are captured by every listener, so calling setButtons again replaces
	 * all handlers with ones for the new values; buttons disabled earlier stay disabled.
	 */
	public void setButtons(final Context context, final Tournament thisTourn, final String division){
		
		Button btnShowSchedule = (Button)findViewById(R.id.btnShowSchedule);
		btnShowSchedule.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The intent is built from the clicked view's context, but it is started through
				// the context passed to setButtons, which also supplies the animation resources.
				Intent i = new Intent(v.getContext(), GameList.class);
				Bundle b = new Bundle();
				b.putSerializable("tourn", thisTourn);
				b.putString("div", division);
				i.putExtras(b);
				context.startActivity(i, ActivityOptions.makeCustomAnimation(context, R.anim.animation_enter, R.anim.animation_leave).toBundle());
			}
		});
		
		Button btnShowStandings = (Button)findViewById(R.id.btnShowStandings);
		btnShowStandings.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(v.getContext(), Standings.class);
				Bundle b = new Bundle();
				b.putSerializable("tourn", thisTourn);
				b.putString("div", division);
				i.putExtras(b);
				context.startActivity(i, ActivityOptions.makeCustomAnimation(context, R.anim.animation_enter, R.anim.animation_leave).toBundle());
			}
		});
		
		Button btnShowBrackets = (Button)findViewById(R.id.btnShowBrackets);
		btnShowBrackets.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(v.getContext(), BracketView.class);
				Bundle b = new Bundle();
				b.putSerializable("tourn", thisTourn);
				b.putString("div", division);
				i.putExtras(b);
				context.startActivity(i, ActivityOptions.makeCustomAnimation(context, R.anim.animation_enter, R.anim.animation_leave).toBundle());
			}
		});	
		
    	// Preferences are read once, when setButtons runs; a sport changed later takes effect only
    	// on the next call.
    	SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.prefs_name), 0);
		// When no sport is stored, this defaults to "Baseball". The pitching button therefore shows
		// when "Baseball" is stored, in any letter case, or no sport is.
		String sport = settings.getString("mySport", "Baseball");
		
		Button btnShowPitching = (Button)findViewById(R.id.btnShowPitching);
		if (sport.equalsIgnoreCase("Baseball")) {
			btnShowPitching.setVisibility(View.VISIBLE);
			btnShowPitching.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(v.getContext(), PitchingList.class);
					Bundle b = new Bundle();
					b.putSerializable("tourn", thisTourn);
					b.putString("div", division);
					i.putExtras(b);
					context.startActivity(i, ActivityOptions.makeCustomAnimation(context, R.anim.animation_enter, R.anim.animation_leave).toBundle());
				}
			});	
		} else {
			// GONE removes the pitching button from the layout; a listener set by an earlier call
			// stays attached.
			btnShowPitching.setVisibility(View.GONE);
		}
	}
	

	/**
	 * Each disable method only calls setEnabled(false); nothing in this class enables a button
	 * again.
	 */
	public void disableSchedule(){
		Button btn = (Button)findViewById(R.id.btnShowSchedule);
		btn.setEnabled(false);		
	}

	public void disableStandings(){
		Button btn = (Button)findViewById(R.id.btnShowStandings);
		btn.setEnabled(false);		
	}

	public void disableBrackets(){
		Button btn = (Button)findViewById(R.id.btnShowBrackets);
		btn.setEnabled(false);		
	}

	public void disablePitching(){
		Button btn = (Button)findViewById(R.id.btnShowPitching);
		btn.setEnabled(false);		
	}


}
