/* Stand-in for Google Play services' GoogleCloudMessaging, which no registry serves: only the
 * members this app calls. */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

/**
 * Reads the message type of a received GCM intent.
 */
public class GoogleCloudMessaging {
    /** Message type of a regular message. */
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    /** Message type telling that the server deleted pending messages. */
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    /** Message type telling that an upstream send failed. */
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static final String EXTRA_MESSAGE_TYPE = "message_type";

    private static GoogleCloudMessaging sInstance;

    private GoogleCloudMessaging() {
    }

    /** Returns the shared instance. */
    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleCloudMessaging();
        }
        return sInstance;
    }

    /**
     * Returns the type in the intent's "message_type" extra, or {@link #MESSAGE_TYPE_MESSAGE} when
     * it has none.
     */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
