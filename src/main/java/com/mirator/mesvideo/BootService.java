/*
 * A started service whose only work, on each start command, is to reschedule the local
 * notification alarm. It offers no binding and is not restarted by the system if it is killed.
 */
package com.mirator.mesvideo;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.mirator.mesvideo.common.LOG;

/**
 * Registers the repeating local notification alarm when started.
 */
public class BootService extends Service {
    /**
     * The TAG used for logging debug information.
     */
    private final static String TAG = "BootService";

    
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        registerLocalNotiAlarm();
        return START_NOT_STICKY;
    }

	private void registerLocalNotiAlarm() {
		LOG.d(TAG, "registerLocalNotiAlarm");
		// The product is computed in int arithmetic: 1000*60*60*48 = 172,800,000 ms, well under
		// the int limit, so nothing overflows before it widens to long.
		long interval = 1000 * 60 * 60 * 48;	// 48 hour
		Intent myIntent = new Intent(this, LocalNotiBroadcastReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, myIntent, 0);
		AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE); 
		// Cancelling first drops any alarm for the same broadcast intent. Repeated starts
		// therefore leave a single schedule, whose first fire is 48 hours from the latest start.
		alarmManager.cancel(pendingIntent);
		alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, interval, pendingIntent);
	}
	    
}
