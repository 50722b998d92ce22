// Stand-in for the GCM client library (com.google.android.gcm): no push service is contacted.
// register() makes a registration id and hands it to the app's own receiver through the
// REGISTRATION broadcast, as the real client does once Google answers.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public final class GCMRegistrar {
	static final String PREFS = "com.google.android.gcm";
	static final String REG_ID = "regId";

	private GCMRegistrar() { }

	public static void checkDevice(Context context) { }

	public static void checkManifest(Context context) { }

	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(REG_ID, "");
	}

	static void setRegistrationId(Context context, String regId) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(REG_ID, regId).commit();
	}

	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
		intent.setPackage(context.getPackageName());
		intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, "stub-" + UUID.randomUUID());
		context.sendBroadcast(intent);
	}
}
