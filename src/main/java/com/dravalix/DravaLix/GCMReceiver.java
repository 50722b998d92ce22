/*
 * Tells the GCM broadcast receiver which service class to run, using the class name held in a
 * string resource.
 */
package com.dravalix.DravaLix;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class GCMReceiver extends GCMBroadcastReceiver {
	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		return context.getResources().getString(R.string.GCMReceiverClass);
	}
}
