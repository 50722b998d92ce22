package com.dravalix.DravaLix;

import android.app.Activity;

/**
 * Placeholder screen; its content comes in a later issue.
 */
public class EventFilter extends Activity {
}
