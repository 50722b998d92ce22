/*
 * Checks push messaging end to end under Robolectric. The app's receiver starts the GCM intent
 * service, and runGcmService then runs that service's handleIntent on the exact intent it was
 * started with. The registration test opens Main and checks that the registration id from that
 * intent is stored in the c2dm preferences. It also waits for a device id to land in the main
 * preferences and checks that id against the stub's device row. The push test broadcasts two
 * messages and checks each posted notification and the screen its content intent opens.
 */
package com.dravalix.DravaLix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dravalix.StubTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends StubTest {

	/** Runs the GCM intent service on the intent the app's receiver started it with. */
	private Intent runGcmService() {
		// Runs queued main-thread work first, so the receiver has handled the broadcast or startup
		// and asked for the service before the started-service queue is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();
		return started;
	}

	@Test
	public void registrationIsSentAndTheServiceDeviceIdStored() {
		start(Main.class, new Intent());
		String regId = runGcmService().getStringExtra("registration_id");
		assertEquals(regId, ctx.getSharedPreferences("c2dmPref", 0).getString("registrationKey", ""));
		// The device id arrives asynchronously; "0" is the default read as not stored yet, so the
		// wait ends on any other value.
		waitFor(() -> !mainPrefs().getString("deviceid", "0").equals("0"));
		assertEquals(mainPrefs().getString("deviceid", ""), service.first("devices", "regId", regId).get("id").getAsString());
	}

	@Test
	public void pushPostsANotificationThatOpensItsScreen() throws Exception {
		// Each row holds an extra key, its value and the activity the notification should open: a
		// tid of 2001 leads to EventDetails, any other extra to MyTeamList.
		Object[][] pushes = { { "tid", "2001", EventDetails.class }, { "other", "", MyTeamList.class } };
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// The loop index is also the expected notification id: the first push must post id 0 and
		// the second id 1.
		for (int id = 0; id < pushes.length; id++) {
			ctx.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(ctx.getPackageName())
					.putExtra("msg", "Fields open at 9").putExtra("event", "Spring Classic").putExtra((String) pushes[id][0], (String) pushes[id][1]));
			runGcmService();
			Notification n = shadowOf(nm).getNotification(id);
			assertEquals("Spring Classic", shadowOf(n).getContentTitle());
			assertEquals("Fields open at 9", shadowOf(n).getContentText());
			n.contentIntent.send();
			next((Class<? extends Activity>) pushes[id][2]);
		}
		// The tid value of the first push must reach the opened screen under the extra name
		// tournid.
		assertEquals("2001", shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent().getStringExtra("tournid"));
	}
}
