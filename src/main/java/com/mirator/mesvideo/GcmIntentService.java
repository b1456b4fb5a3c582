/*
 * Handles incoming GCM intents on a worker thread. A regular message whose data extra holds JSON
 * with an aps.alert string becomes both a system notification and an in-app local broadcast, and
 * handleRemoteNoti builds both from the same alert text. Send-error and deleted message types are
 * dropped. In every case the wake lock from GcmBroadcastReceiver is released at the end.
 */
package com.mirator.mesvideo;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.mirator.mesvideo.common.Config;
import com.mirator.mesvideo.common.LOG;
import com.mirator.mesvideo.common.MESUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmIntentService extends IntentService {
	
	public static String NEW_APP_NOTI = "new_release_app";
	public static final int NOTIFICATION_ID = 1;
	private String TAG = "GcmIntentService";
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    
	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		LOG.d(TAG, "received");
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);
		LOG.d(TAG, "messageType : " + messageType);
		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/*
			 * Filter messages based on message type; only regular GCM
			 * messages carrying a "data" payload are handled.
		 */
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
				// send errors are ignored
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				// deleted-message notices are ignored
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				// Post notification of received message.
				if(extras.getString("data") != null) {
					// The data extra is JSON text, for example {"aps":{"alert":"New lesson"}}.
					handleRemoteNoti(extras.getString("data"));
				}
				
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}
	
	private void handleRemoteNoti(String data) {
		LOG.d(TAG, "data : " + data);
		try {
			JSONObject json  = new JSONObject(data);
			// isNull is true for a missing key and for a JSON null, so either case skips the
			// notification instead of throwing.
			JSONObject aps = json.isNull("aps") ? null : json.getJSONObject("aps");
			if(aps != null) {
				String broadcast_message = aps.isNull("alert") ? null : aps.getString("alert");
				if(broadcast_message != null) {
					String broadcast = Config.NEW_APP_NOTIFICATION;
					mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					// The time in ms, truncated to int, gives each PendingIntent its own request
					// code, so FLAG_UPDATE_CURRENT does not rewrite an earlier notification's
					// extras.
					int requestID = (int)System.currentTimeMillis();
					
					Intent intent = new Intent(this, MainActivity.class);
					if(broadcast != null) {
						intent.putExtra("remote_noti", broadcast);
						intent.putExtra("message", broadcast_message);
					}
					PendingIntent contentIntent = PendingIntent.getActivity(this, requestID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
							
					NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(MESUtil.getResourceId("ic_launcher", "drawable", getApplicationContext()))
			        		.setContentTitle(broadcast_message).setSound(Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.noti));
		        		builder.setContentIntent(contentIntent);
					Notification noti = builder.build();
					// The id is the package name's hash, which is the same for every message, so a
					// new alert replaces the previous notification instead of stacking.
					mNotificationManager.notify(getApplicationContext().getPackageName().hashCode(), noti);
					
					if (broadcast != null) {
						// The action is Config.NEW_APP_NOTIFICATION, so only receivers registered
						// with LocalBroadcastManager for that action inside this process get the
						// alert text.
						Intent broadcastIntent = new Intent(broadcast);
						if (broadcast_message != null)
							broadcastIntent.putExtra("message", broadcast_message);
						LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcastIntent);
					}
				}
			}
		} catch (JSONException e) {
			// Malformed JSON is logged and dropped; onHandleIntent still releases the wake lock
			// afterward.
			e.printStackTrace();
		}
	}
}
