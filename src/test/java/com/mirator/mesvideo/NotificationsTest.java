/*
 * Robolectric tests for two notification paths: the local reminder and cloud push messages. For
 * the reminder, a broadcast receiver starts a service that posts one message picked from string
 * resources. A push message arrives as a broadcast, is handed to GcmIntentService and becomes a
 * notification and a start-screen toast. Helpers build the push intent, run the receiver and then
 * the service in that order, and read back what the NotificationManager shadow recorded.
 */
package com.mirator.mesvideo;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private List<Notification> posted() {
        return shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Leaves message_type out when null, which the tests use for an ordinary message; data holds
     * the JSON payload as a string.
     */
    private static Intent gcm(String messageType, String data) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        if (messageType != null) intent.putExtra("message_type", messageType);
        intent.putExtra("data", data);
        return intent;
    }

    /** Hands the intent to the receiver as the system would, then runs the service it started. */
    private void deliver(Intent intent) {
        app.sendOrderedBroadcast(intent, null);
        // This idle lets the receiver run, and the assertion fails if it did not forward to
        // GcmIntentService; onHandleIntent is then called directly on the test thread, and the
        // last idle runs what it posted to the main thread, such as toasts.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(GcmIntentService.class, started).create().get().onHandleIntent(started);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reminderPostsOneRandomMessageThatOpensTheStartScreen() {
        // An empty intent is enough for the receiver to start LocalNotiAlarmService, which posts
        // the reminder once its start command runs.
        new LocalNotiBroadcastReceiver().onReceive(app, new Intent());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LocalNotiAlarmService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(LocalNotiAlarmService.class, started).create().startCommand(0, 1);

        assertEquals(1, posted().size());
        Notification noti = posted().get(0);
        // The reminder uses a custom layout, so its text is read by inflating contentView into a
        // throwaway parent.
        FrameLayout parent = new FrameLayout(app);
        String message = ((TextView) noti.contentView.apply(app, parent).findViewById(R.id.message_view)).getText().toString();
        // The message is chosen at random, so the test only checks that it is one of the twelve
        // strings local_noti_0 to local_noti_11, looked up by name.
        List<String> messages = new ArrayList<String>();
        for (int i = 0; i < 12; i++) {
            messages.add(app.getString(app.getResources().getIdentifier("local_noti_" + i, "string", app.getPackageName())));
        }
        assertTrue(messages.contains(message));
        assertEquals(MainActivity.class.getName(), shadowOf(noti.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void pushMessagePostsItsAlertAndTheStartScreenShowsIt() throws Exception {
        AppStart.launch();
        // Launch starts BootService; clearing started services keeps deliver from picking up that
        // intent instead of the push service's.
        shadowOf(app).clearStartedServices();
        deliver(gcm(null, "{\"aps\":{\"alert\":\"Lesson 3 is out\"}}"));

        assertEquals(1, posted().size());
        Notification noti = posted().get(0);
        // The aps.alert text becomes the notification title and the message extra on the intent it
        // opens, the same extra the start screen toasts.
        assertEquals("Lesson 3 is out", noti.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(noti.contentIntent).getSavedIntent();
        assertEquals("Lesson 3 is out", open.getStringExtra("message"));
        assertTrue(ShadowToast.showedToast("Lesson 3 is out"));
    }

    @Test
    public void otherMessageTypesAndBadDataPostNothing() {
        // Each case still reaches GcmIntentService, since deliver asserts that start, so the
        // service filters delete and error types, truncated JSON, a missing aps object and aps
        // without alert; none of them posts or toasts.
        deliver(gcm("deleted_messages", "{\"aps\":{\"alert\":\"x\"}}"));
        deliver(gcm("send_error", "{\"aps\":{\"alert\":\"x\"}}"));
        deliver(gcm(null, "{\"aps\":"));
        deliver(gcm(null, "{\"other\":{\"alert\":\"x\"}}"));
        deliver(gcm(null, "{\"aps\":{}}"));
        assertEquals(0, posted().size());
        assertNull(ShadowToast.getLatestToast());
    }
}
