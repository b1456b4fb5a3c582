package com.mirator.mesvideo.common;

/**
 * App-wide constants: the local broadcast actions and the player key.
 */
public class Config {
    /** Action of the local broadcast that carries a push message; GcmIntentService.NEW_APP_NOTI holds the same value. */
    public static final String NEW_APP_NOTIFICATION = "new_release_app";
    /** Action of the local broadcast sent when a lecture's words are in the database. */
    public static final String WORD_DATA_FETCHED_NOTIFICATION = "word_data_fetched";
    /** The stand-in player under stubs/ takes any key. */
    public static final String YOUTUBE_DEVELOPER_KEY = "";
}
