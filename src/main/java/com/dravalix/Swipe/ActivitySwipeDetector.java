/*
 * Turns raw touches on a view into swipe and click callbacks on a SwipeInterface. onTouch records
 * where the finger went down, and on release it compares that point with the release point. A
 * horizontal move longer than MIN_DISTANCE wins over a vertical one. The down point is kept in
 * fields between calls, so an ACTION_DOWN must come before the ACTION_UP it is measured against.
 */
package com.dravalix.Swipe;

import android.view.MotionEvent;
import android.view.View;

public class ActivitySwipeDetector implements View.OnTouchListener{
	static final String logTag = "ActivitySwipeDetector";
	private SwipeInterface activity;
	/**
	 * Travel in pixels that a move must exceed, on one axis, to count as a swipe.
	 */
	static final int MIN_DISTANCE = 100;
	private float downX, downY, upX, upY;
	
	public ActivitySwipeDetector(SwipeInterface swipe)
	{
		this.activity = swipe;
	}
	
	public void onRightToLeftSwipe(View v)
	{
		activity.right2left(v);
	}
	public void onLeftToRightSwipe(View v)
	{
		activity.left2right(v);
	}
	
	public void onTopToBottomSwipe(View v)
	{
		activity.top2bottom(v);
	}
	
	public void onBottomToTopSwipe(View v)
	{
		activity.bottom2top(v);
	}
	
	public void onClick(View v)
	{
		activity.wasClicked(v);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		switch (event.getAction()) {
		// Returning true for the down event tells Android this listener wants the gesture, so the
		// later ACTION_UP is delivered here.
		case MotionEvent.ACTION_DOWN: {
			downX = event.getX();
			downY = event.getY();
			return true;
		}
		case MotionEvent.ACTION_UP: {
			upX = event.getX();
			upY = event.getY();

			// Deltas are down minus up, so a negative value means the finger moved right or down.
			// For example, down x=300 and up x=120 gives deltaX=180, which is a right-to-left
			// swipe.
			float deltaX = downX - upX;
			float deltaY = downY - upY;

			// no movement at all: treat as a click
			if(deltaX == 0 && deltaY == 0)
			{
				onClick(v);
				return true;
			}
			else
			{
				
				if (Math.abs(deltaX) > MIN_DISTANCE) {
					// left or right
					if (deltaX < 0) {
						this.onLeftToRightSwipe(v);
						return true;
					}
					if (deltaX > 0) {
						this.onRightToLeftSwipe(v);
						return true;
					}
				}
				// swipe vertical?
				if (Math.abs(deltaY) > MIN_DISTANCE) {
					// top or down
					if (deltaY < 0) { this.onTopToBottomSwipe(v); return true; }
					if (deltaY > 0) { this.onBottomToTopSwipe(v); return true; }
				} else {
					// A short move on both axes counts as a plain click on the view, and the
					// method then returns false.
					v.performClick();
				}
			}
			// Other actions, such as ACTION_MOVE, are not consumed.
			return false; // no swipe horizontally and no swipe vertically
		}
		}
		return false;
	}
}
