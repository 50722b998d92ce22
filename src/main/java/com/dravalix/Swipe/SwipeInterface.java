/*
 * Receives the four swipe directions and a tap, each with the touched view.
 */
package com.dravalix.Swipe;

import android.view.View;

public interface SwipeInterface {
	public void left2right(View v);
	public void right2left(View v);
	public void top2bottom(View v);
	public void bottom2top(View v);
	public void wasClicked(View v);
}
