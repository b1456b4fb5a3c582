/*
 * Posts one local notification whose custom view carries the app name and a randomly picked
 * message; tapping it opens MainActivity, and the service then stops itself.
 */
package com.mirator.mesvideo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.mirator.mesvideo.common.MESUtil;

import java.util.Random;

public class LocalNotiAlarmService extends Service {

	/**
	 * NotificationManager
	 */
	private NotificationManager mManager;
	
	@Override
	public IBinder onBind(Intent arg0) {		
		return null;
	} 

	
	@Override
	public void onCreate() {
				
		super.onCreate();
	}

	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The current time, truncated to int, serves as the PendingIntent request code.
		int requestID = (int) System.currentTimeMillis();
		
		Intent launchIntent = new Intent(this, MainActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, requestID, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);				
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
			.setSmallIcon(MESUtil.getResourceId("ic_launcher", "drawable", getApplicationContext()))
			.setContentText("message")
		;
		
		builder.setContentIntent(contentIntent);
		
		CustomNotiView contentView = new CustomNotiView(getPackageName(), this);
		contentView.setTitle(getString(R.string.app_name));
		
		Random rand = new Random();
		int randInt = rand.nextInt(100);
		// nextInt(100) gives 0 to 99, so index runs from 0 to 11; for example, 57 % 12 = 9 picks
		// local_noti_9.
		int index = randInt % 12;
		// Local_noti_0 는 default 값 역할을 함
		String msgId = "local_noti_" + index;
		
		String message = getString(R.string.local_noti_0);
		int resId = MESUtil.getResourceId(msgId, "string", this);
		// A missing resource (id 0) or empty text keeps the local_noti_0 message.
		if (resId > 0) {
			String tempMsg = getString(resId);
			if (TextUtils.isEmpty(tempMsg) == false) {
				message = tempMsg;
			}
		}
		
		contentView.setMessage(message);
		
		
		builder.setContent(contentView);
		
		Notification noti = builder.build();
		
		// The id is fixed per package, so each new notification replaces the previous one.
		mManager.notify(getApplicationContext().getPackageName().hashCode(), noti);
		// The one notification is posted, so the service stops itself.
		stopSelf(startId);

		// A killed service is not restarted, since all the work happens in this one call.
		return Service.START_NOT_STICKY;
	}

	
	@Override
	public void onDestroy() {		
		super.onDestroy();
	}
	
	
}
