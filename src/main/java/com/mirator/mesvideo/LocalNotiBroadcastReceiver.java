/*
 * Starts LocalNotiAlarmService for every broadcast it receives; the service posts one local
 * notification and stops itself.
 */
package com.mirator.mesvideo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LocalNotiBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, LocalNotiAlarmService.class);
        context.startService(serviceIntent);
    }
}
