/*
 * Forwards debug messages to android.util.Log, with the given tag and text unchanged.
 */
package com.mirator.mesvideo.common;

import android.util.Log;

public class LOG {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
