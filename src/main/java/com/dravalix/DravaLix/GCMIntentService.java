/*
 * Handles GCM push callbacks. onMessage turns a push's extras into a system notification whose tap
 * opens MyTeamList or EventDetails, chosen by MsgType, div and tid. onRegistered saves the
 * registration id in the "c2dmPref" preferences and passes it to RegisterTask.
 * generateNotification reads a rolling id from the same preferences, so up to 32 notifications
 * stay separate before ids repeat.
 */
package com.dravalix.DravaLix;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.dravalix.Tasks.RegisterTask;

public class GCMIntentService extends GCMBaseIntentService {
	/**
	 * Preferences file that holds both the registration id and the notification id counter.
	 */
	private static String KEY = "c2dmPref";
	private static String REGISTRATION_KEY = "registrationKey";
	
	@Override
	protected void onError(Context context, String errorId) {
		Log.d("c2dm Error", errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras != null) {
			String msg = extras.getString("msg", "");
			String msgTitle = extras.getString("event", "");
			String title = extras.getString("title", "");
			// A non-empty "title" extra replaces the "event" text as the heading.
			if(!title.equalsIgnoreCase("")){
				msgTitle =  title;
			}
			String tid = extras.getString("tid", "");
			String div = extras.getString("div", "");
			
			// MsgType handling
			String msgType = extras.getString("MsgType", "");
			// Checked in order: DirectMsg, Post, a non-empty div, a non-empty tid, then the
			// fallback. For example, a push with tid "42" and no MsgType or div opens EventDetails
			// with tournid "42". That screen then fetches the tournament through GetTournTask,
			// because no "tourn" extra is set.
			if(msgType.equalsIgnoreCase("DirectMsg")){
			    String from = extras.getString("from", "");
			    String teamId = extras.getString("teamId", "");
			    
			    // Direct messages always show the sender as the heading, overriding any title.
			    msgTitle = "From: " + from;
			    
			    Intent notifyIntent = new Intent(context, MyTeamList.class);
			    Bundle b = new Bundle();
				b.putString("teamId", teamId);
			    notifyIntent.putExtras(b);
			    generateNotification(context, msg, msgTitle, notifyIntent);
			}else if(msgType.equalsIgnoreCase("Post")){
				String postId = extras.getString("postId", "");
			    String teamId = extras.getString("teamId", "");
			    
			    Intent notifyIntent = new Intent(context, MyTeamList.class);
			    Bundle b = new Bundle();
				b.putString("teamId", teamId);
			    b.putString("postId", postId);
			    notifyIntent.putExtras(b);
			    generateNotification(context, msg, msgTitle, notifyIntent);
			}
			else if(!div.equalsIgnoreCase("")){
				// The div value only selects this branch. Like the tid branch, it passes only tid,
				// so an empty tid leads EventDetails back to TournList.
				Intent notifyIntent = new Intent(context, EventDetails.class);
				Bundle b = new Bundle();
				b.putString("tournid", tid);
				notifyIntent.putExtras(b);
				generateNotification(context, msg, msgTitle, notifyIntent);
			}else if(!tid.equalsIgnoreCase("")){
				Intent notifyIntent = new Intent(context, EventDetails.class);
				Bundle b = new Bundle();
				b.putString("tournid", tid);
				notifyIntent.putExtras(b);
				generateNotification(context, msg, msgTitle, notifyIntent);
			}else{
				Intent notifyIntent = new Intent(context, MyTeamList.class);
				notifyIntent.putExtra("listType", "WEB");
				generateNotification(context, msg, msgTitle, notifyIntent);
			}
		}
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		handleRegistration(context, registrationId);
	}
	
	private void handleRegistration(Context context, String registrationId){
		SharedPreferences.Editor editor = context.getSharedPreferences(KEY,Context.MODE_PRIVATE).edit();
		editor.putString(REGISTRATION_KEY, registrationId);
		// commit writes synchronously, so the id is saved before RegisterTask starts.
		editor.commit();
		
		RegisterTask rTask = new RegisterTask(context, registrationId);
		rTask.execute(context);
	}
	
	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		return false;
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
	}

	public static void playNotificationSound(Context context){
		Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	    if(uri != null){
	    	Ringtone rt = RingtoneManager.getRingtone(context, uri);
		    if(rt != null){
		    	rt.setStreamType(AudioManager.STREAM_NOTIFICATION);
		    	rt.play();
		    	// Vibration happens only when a default notification ringtone was found.
		    	Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		    	v.vibrate(300);
		  }
	    }
	}
	
	public static void generateNotification(Context context, String msg, String title, Intent intent) {
		int icon = R.drawable.sincicon;
		// With a non-empty customer string, the icon is the drawable named mainBG + "icon", looked
		// up by name. getIdentifier returns 0 when no such drawable exists.
		if(!context.getString(R.string.customer).equalsIgnoreCase("")){
			icon = context.getResources().getIdentifier(context.getString(R.string.mainBG) + "icon", "drawable", context.getPackageName());
		}
		
		Notification notification = new Notification.Builder(context)
		.setContentTitle(title)
		.setContentText(msg)
		.setSmallIcon(icon)
		.build();
	     // Auto-cancel removes the notification once the user taps it.
	     notification.flags |= Notification.FLAG_AUTO_CANCEL;

			// Increase notification ID to keep historical notifications active
		SharedPreferences settings = context.getSharedPreferences(KEY,Context.MODE_PRIVATE);
		int notificationID = settings.getInt("notificationID", 0);
		// The id doubles as the PendingIntent request code. Intents to the same screen differ only
		// in extras, so without distinct codes FLAG_UPDATE_CURRENT would overwrite an older
		// notification's extras.
		notification.contentIntent = PendingIntent.getActivity(context, notificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(notificationID, notification);
		playNotificationSound(context);	// Play Sound
		SharedPreferences.Editor editor = settings.edit();
		// The counter wraps at 32. After id 31 the next is 0, which replaces a notification still
		// shown under id 0.
		editor.putInt("notificationID", ((notificationID+1)%32));
		editor.commit();
	}

}
