/*
 * Supplies a header bar with a title, a back button, a settings button, a menu icon and a
 * SwipeRefreshLayout used as a loading spinner. The attribute constructor inflates the header
 * layout and keeps the context. The setter methods then configure which controls show and what
 * each click does, and each one looks its view up again by id.
 */
package com.dravalix.Controls;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravalix.DravaLix.SincActivity;
import com.dravalix.wlax.R;

public class HeaderControl extends RelativeLayout {
	Context ctx;
	
	public HeaderControl(Context context) {
		super(context);
		
	}

	/**
	 * ctx is set only here, and setHeaderText reads it, so setHeaderText needs this constructor
	 * rather than the one-argument one.
	 */
	public HeaderControl(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.header, this);
		ctx = context;
	}
	
	public void setHeaderText(String title){
		TextView tvHeader = (TextView)findViewById(R.id.tvHeader);
		// The typeface is loaded from assets anew on every call rather than cached.
		Typeface mFont = Typeface.createFromAsset(ctx.getAssets(), ctx.getResources().getString(R.string.thinFont));
		tvHeader.setTypeface(mFont);
		tvHeader.setText(title);
	}
	
	public void hideBackButton(){
		Button btnBack = (Button)findViewById(R.id.btnHeader);
		btnBack.setVisibility(View.INVISIBLE);		
	}


	public void hideSettingsButton(){
		Button btnSettings = (Button)findViewById(R.id.btnSettings);
		btnSettings.setVisibility(View.INVISIBLE);		
	}

	public void toggleLoading(boolean showMe){
		SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) findViewById(R.id.header_swipe);
		if (showMe) {
	        // The colors are applied only when showing; hiding just stops the refresh animation.
	        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, 
	                android.R.color.holo_green_light, 
	                android.R.color.holo_orange_light, 
	                android.R.color.holo_red_light);
			swipeLayout.setRefreshing(true);						
		} else {
			swipeLayout.setRefreshing(false);
		}
	}
	
	public void setMenuButton(final SincActivity activity){
		Button btnBack = (Button)findViewById(R.id.btnHeader);
		btnBack.setVisibility(View.INVISIBLE);
		ImageView imgMenu = (ImageView)findViewById(R.id.imgMenu);
		imgMenu.setVisibility(VISIBLE);
		imgMenu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.toggleMenu();
				
			}
		});
		
	}


	/**
	 * Cancelling passes true, so a running task's thread may be interrupted; the activity is
	 * finished whether or not a task was given.
	 */
	public void setButtonBack(final Activity activity, final AsyncTask thisTask){
		Button btnBack = (Button)findViewById(R.id.btnHeader);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (thisTask!=null){
					thisTask.cancel(true);
				}
				activity.finish();
			}
		});
		
	}
	
	/**
	 * Only replaces the back button's handler and leaves its visibility as set earlier, for
	 * example by setButtonBack or hideBackButton; the new screen opens with the _lr animation
	 * pair.
	 */
	public void setButtonIntent(final Activity activity, final Intent intent){
		Button btnBack = (Button)findViewById(R.id.btnHeader);

		btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.startActivity(intent, ActivityOptions.makeCustomAnimation(v.getContext(), R.anim.animation_enter_lr, R.anim.animation_leave_lr).toBundle());
			}
		});		
	}
	
	/**
	 * title is optional: only its first element, if any, replaces the button text, and further
	 * elements are ignored. The button is made visible, which undoes hideSettingsButton.
	 */
	public void setSettingsButton(final Activity activity, final Intent intent, String... title){
		Button btnSettings = (Button)findViewById(R.id.btnSettings);
		if (title.length>0) {
			btnSettings.setText(title[0]);		
		}
		btnSettings.setVisibility(VISIBLE);
		btnSettings.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.startActivity(intent);
				
			}
		});
		
	}

	
}
