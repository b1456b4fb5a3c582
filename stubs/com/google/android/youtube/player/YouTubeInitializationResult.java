/* Stand-in for the YouTube Android Player API, which no registry serves: only the members this
 * app calls. */
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * The outcome of initializing a player or thumbnail view.
 */
public enum YouTubeInitializationResult {
    SUCCESS(false),
    SERVICE_MISSING(true),
    INTERNAL_ERROR(false);

    private final boolean mUserRecoverable;

    YouTubeInitializationResult(boolean userRecoverable) {
        mUserRecoverable = userRecoverable;
    }

    /** Returns whether the user can fix this error, for example by installing the service. */
    public boolean isUserRecoverableError() {
        return mUserRecoverable;
    }

    /** Returns a plain dialog that describes this error; {@code requestCode} is not used. */
    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("YouTube player error: " + name())
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
