/*
 * Slides a side menu in and out over the main background layout when the header is swiped or
 * tapped. onAttachedToWindow puts an ActivitySwipeDetector on the header, and the detector calls
 * back into left2right, right2left or wasClicked. These lead to showMenu, hideMenu or toggleMenu.
 * The static Menu.isVisible flag holds the menu's current state, and toggleMenu reads it to choose
 * a direction.
 */
package com.dravalix.Map;

import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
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
import com.dravalix.wlax.R;

public class SincMapActivity extends FragmentActivity implements SwipeInterface
{
	Menu sincMenu;

	TranslateAnimation moveMenuRight, moveLefttoRight, moveMenuLeft,
			moveRighttoLeft;

	private int height = 0;
	private int width = 0;

	RelativeLayout mainBg;
	
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		
		this.getWindow().setFormat(PixelFormat.RGBA_8888);
		
		ActivitySwipeDetector swipe = new ActivitySwipeDetector(this);
		
		// The header must be in the layout by attach time, or findViewById returns null and
		// setOnTouchListener throws.
		HeaderControl myHeader = (HeaderControl)findViewById(R.id.tourneyHeader);
		
		myHeader.setOnTouchListener(swipe);
	}
	
	public void bottom2top(View v)
	{
		
	}
	
	/**
	 * Applies the bold font from StoredPrefs and passes _Size to setTextSize, which Android reads
	 * as scaled pixels.
	 */
	public static void setFontAndSize(View v, int _Size)
	{
		Typeface mFont = StoredPrefs.getFont(v.getContext(),"bold");
		
		if(v instanceof TextView)
		{
			TextView tv = (TextView)v;
			
			tv.setTypeface(mFont);
			tv.setTextSize(_Size);
		}
		else if(v instanceof Button)
		{
			Button bt = (Button)v;
			
			bt.setTypeface(mFont);
			bt.setTextSize(_Size);
		}
		else if(v instanceof RadioButton)
		{
			RadioButton rb = (RadioButton)v;
			rb.setTypeface(mFont);
			rb.setTextSize(_Size);
		}
	}

	public int getWidthToAnimate() {
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		height = metrics.heightPixels;
		width = metrics.widthPixels;

		// A display 480 pixels wide gives 400 and one 320 pixels wide gives 272; the method also
		// stores the display size in height and width.
		int widthToAnimate = 272;
		
		if(width >= 400)
			   widthToAnimate = 400;

		return widthToAnimate;
	}
	
	public void toggleMenu()
	{
		sincMenu = (Menu) findViewById(R.id.sincMenu);
		
		if(Menu.isVisible)
			hideMenu();
		else
			showMenu();
		
	}
	
	private void showMenu(){
		sincMenu = (Menu) findViewById(R.id.sincMenu);
		Menu.isVisible = true;
		sincMenu.setVisibility(View.VISIBLE);
		mainBg = (RelativeLayout) findViewById(R.id.mainBg);

		// The background slides right by the menu's width while the menu slides in from off-screen
		// left, and setFillAfter keeps both at their end positions.
		moveLefttoRight = new TranslateAnimation(0, sincMenu.getWidth(), 0, 0);
		moveLefttoRight.setDuration(300);
		moveLefttoRight.setFillAfter(true);
		mainBg.startAnimation(moveLefttoRight);

		moveMenuRight = new TranslateAnimation(-sincMenu.getWidth(), 0, 0, 0);
		moveMenuRight.setDuration(300);
		moveMenuRight.setFillAfter(true);
		sincMenu.startAnimation(moveMenuRight);
		
		sincMenu.requestFocus();
		// Brought to front so the menu draws above mainBg.
		sincMenu.bringToFront();

	}

	private void hideMenu(){
		sincMenu = (Menu) findViewById(R.id.sincMenu);
		Menu.isVisible = false;
		mainBg = (RelativeLayout) findViewById(R.id.mainBg);

		// The background starts at the getWidthToAnimate offset and returns to 0, and bringing
		// mainBg to front afterwards covers the menu.
		moveRighttoLeft = new TranslateAnimation(getWidthToAnimate(), 0, 0,
				0);
		moveRighttoLeft.setDuration(300);
		moveRighttoLeft.setFillAfter(true);
		mainBg.startAnimation(moveRighttoLeft);

		moveMenuLeft = new TranslateAnimation(sincMenu.getWidth(), 0, 0, 0);
		moveMenuLeft.setDuration(300);
		moveMenuLeft.setFillAfter(true);
		sincMenu.startAnimation(moveMenuLeft);

		mainBg.bringToFront();
	}

	@Override
	public void left2right(View v) {
		// Only swipes on the header react; other views are ignored.
		switch (v.getId()) {
		case R.id.tourneyHeader:
			showMenu();
			break;
		}
		
	}
	
	@Override
	public void right2left(View v) {
		switch(v.getId())
		{
	 		case R.id.tourneyHeader:
	 		{
	 			hideMenu();
	 			break;
	 		}
		}
	}

	@Override
	public void top2bottom(View v) {
	
	}

	@Override
	public void wasClicked(View v) {
		toggleMenu();
	}
	
}
