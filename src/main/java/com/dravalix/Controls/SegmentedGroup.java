/*
 * Restyles the RadioButton children of a RadioGroup so each acts as a segment that swaps its fill
 * and text colour with its checked state.
 */
package com.dravalix.Controls;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * A RadioGroup drawn as segments: the checked button is filled with the tint colour, the others
 * show their text in it.
 */
public class SegmentedGroup extends RadioGroup {

	public SegmentedGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTintColor(int tintColor) {
		// Both the drawable and the colour list take the first state set that matches, so the
		// empty set must come last as the fallback for unchecked buttons.
		int[][] states = { { android.R.attr.state_checked }, {} };
		// Only children present when this runs are restyled, so it must be called after the
		// buttons are inflated; later additions keep their default look.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof RadioButton) {
				StateListDrawable bg = new StateListDrawable();
				bg.addState(states[0], new ColorDrawable(tintColor));
				bg.addState(states[1], new ColorDrawable(Color.TRANSPARENT));
				child.setBackground(bg);
				((RadioButton) child).setTextColor(new ColorStateList(states, new int[] { Color.WHITE, tintColor }));
			}
		}
	}
}
