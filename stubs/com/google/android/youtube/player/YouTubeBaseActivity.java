/* Stand-in for the YouTube Android Player API, which no registry serves: only the members this
 * app calls. */
package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Base class for activities that show a {@link YouTubePlayerView}. It is a plain activity.
 */
public class YouTubeBaseActivity extends Activity {
}
