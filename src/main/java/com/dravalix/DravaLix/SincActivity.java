/*
 * Base activity for the app's screens that adds a slide-out menu driven by gestures on the header.
 * onAttachedToWindow hooks an ActivitySwipeDetector to the header view, and the detector calls
 * back into the swipe and click methods. A left-to-right swipe shows the menu, a right-to-left
 * swipe hides it, and a click toggles it. showMenu and hideMenu slide the main content and the
 * menu by the menu's width. They record the state in the menu's isVisible flag, which toggleMenu
 * reads.
 */
package com.dravalix.DravaLix;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravalix.Controls.HeaderControl;
import com.dravalix.SincMenu.Menu;
import com.dravalix.Swipe.ActivitySwipeDetector;
import com.dravalix.Swipe.SwipeInterface;
import com.dravalix.Utilities.StoredPrefs;

public class SincActivity extends Activity implements SwipeInterface{
	private int height = 0;
	private int width = 0;
	
	Menu sincMenu;
	RelativeLayout mainBg;
	TranslateAnimation moveRighttoLeft;
	TranslateAnimation moveLefttoRight;
	TranslateAnimation moveMenuLeft;
	TranslateAnimation moveMenuRight;
	
	
	@Override 
	public void onAttachedToWindow() {
		
	  super.onAttachedToWindow();
	  // Each subclass layout must contain a tourneyHeader view, looked up here without a check;
	  // the menu methods likewise need sincMenu and mainBg.
	  ActivitySwipeDetector swipe=new ActivitySwipeDetector(this);
	  HeaderControl myHeader=(HeaderControl)findViewById(R.id.tourneyHeader);
	  myHeader.setOnTouchListener(swipe);
	  
	}
	 
	@Override //top2bottom interface to detect view swipe
    public void top2bottom(View v) {
		
    }
	 
	@Override //left2right interface to detect view swipe
    public void left2right(View v) {
		switch(v.getId() ){
		    case R.id.tourneyHeader:
		        showMenu();
		        break;
		}
		 
    }
	 
	@Override //right2left interface to detect view swipe
    public void right2left(View v) {
		switch(v.getId() )
		{
		    case R.id.tourneyHeader:
		        hideMenu();
		        break;
		}
		 
    }
	 
	@Override //bottom2top interface to detect view swipe
    public void bottom2top(View v) {
		 
    }
	 
	@Override //wasClicked interface to detect view events
    public void wasClicked(View v) {
		toggleMenu();    
    }
	
	public void toggleMenu(){
		sincMenu=(Menu)findViewById(R.id.sincMenu);
		if (sincMenu.isVisible){
			hideMenu();
		} else {
			showMenu();
		}
		
	}
	
	/**
	 * Applies the bold font from StoredPrefs and the given size, in sp, to a TextView, Button or
	 * RadioButton; other views are left unchanged.
	 */
	public static void setFontAndSize(View v, int size){
		Typeface mFont=StoredPrefs.getFont(v.getContext(), "bold");
		if(v instanceof TextView){
			TextView tv=(TextView)v;
			tv.setTypeface(mFont);
			tv.setTextSize(size);
		}else if(v instanceof Button){
			Button btn=(Button)v;
			btn.setTypeface(mFont);
			btn.setTextSize(size);
		}else if(v instanceof RadioButton){
			RadioButton rb=(RadioButton)v;
			rb.setTypeface(mFont);
			rb.setTextSize(size);
		}
	}
	
	private void showMenu(){
		sincMenu=(Menu)findViewById(R.id.sincMenu);
		sincMenu.isVisible=true;
		sincMenu.setVisibility(View.VISIBLE);
        
        mainBg=(RelativeLayout)findViewById(R.id.mainBg);
        // Example with a 240 px wide menu: the content slides from 0 to 240 while the menu slides
        // from -240 to 0, both over 300 ms. setFillAfter keeps both views at their end positions.
        moveLefttoRight=new TranslateAnimation(0.0f,sincMenu.getWidth(),0.0f,0.0f);
		moveLefttoRight.setDuration(300);
		moveLefttoRight.setFillAfter(true);
		mainBg.startAnimation(moveLefttoRight);
		
		moveMenuRight=new TranslateAnimation(-sincMenu.getWidth(),0.0f,0.0f,0.0f);
		moveMenuRight.setDuration(300);
		moveMenuRight.setFillAfter(true);
		sincMenu.startAnimation(moveMenuRight);
		
		sincMenu.requestFocus();
		sincMenu.bringToFront();

	}
	
	private void hideMenu() {
		sincMenu=(Menu)findViewById(R.id.sincMenu);
		sincMenu.isVisible=false;
		
		mainBg=(RelativeLayout)findViewById(R.id.mainBg);
        // Hiding reverses showMenu's motions. The menu keeps its VISIBLE state, ends translated
        // off-screen, and mainBg is brought in front of it.
        moveRighttoLeft=new TranslateAnimation(sincMenu.getWidth(),0.0f,0.0f,0.0f);
        
		moveRighttoLeft.setDuration(300);
		moveRighttoLeft.setFillAfter(true);
		mainBg.startAnimation(moveRighttoLeft);

		moveMenuLeft=new TranslateAnimation(0.0f,-sincMenu.getWidth(),0.0f,0.0f);
		moveMenuLeft.setDuration(300);
		moveMenuLeft.setFillAfter(true);
		sincMenu.startAnimation(moveMenuLeft);
		mainBg.bringToFront();	
	}
}
