package com.dravalix.DravaLix.Team;

import android.app.Activity;

/**
 * Placeholder screen; its content comes in a later issue.
 */
public class AddPost extends Activity {
}
