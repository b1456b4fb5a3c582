/* Stand-in for the YouTube Android Player API, which no registry serves: only the members this
 * app calls. */
package com.google.android.youtube.player;

/**
 * Controls playback of one video. Every method must be called on the main thread, except
 * {@link #getCurrentTimeMillis()} and {@link #getDurationMillis()}, which any thread may call.
 */
public interface YouTubePlayer {

    /** Sets the listener for video start, end and error events. */
    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    /** Sets the listener for play, pause and seek events. */
    void setPlaybackEventListener(PlaybackEventListener listener);

    /** Prepares the video without playing it. */
    void cueVideo(String videoId);

    /** Prepares the video and plays it at once. */
    void loadVideo(String videoId);

    /** Starts or resumes playback. */
    void play();

    /** Pauses playback. */
    void pause();

    /** Moves the playback position. */
    void seekToMillis(int milliSeconds);

    /** Returns the playback position in milliseconds. */
    int getCurrentTimeMillis();

    /** Returns the length of the video in milliseconds. */
    int getDurationMillis();

    /** Something that can hand out a {@link YouTubePlayer}. */
    interface Provider {
        /** Initializes a player and reports it to {@code listener}. */
        void initialize(String developerKey, OnInitializedListener listener);
    }

    /** Receives the result of {@link Provider#initialize(String, OnInitializedListener)}. */
    interface OnInitializedListener {
        /** Called with a ready player. */
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        /** Called when no player could be made. */
        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    /** Receives changes of the video's state. */
    interface PlayerStateChangeListener {
        /** A video is being loaded. */
        void onLoading();

        /** The video with this id was loaded. */
        void onLoaded(String videoId);

        /** An ad started playing. */
        void onAdStarted();

        /** The video started playing from its beginning. */
        void onVideoStarted();

        /** The video reached its end. */
        void onVideoEnded();

        /** An error happened. */
        void onError(ErrorReason reason);
    }

    /** Receives playback events. */
    interface PlaybackEventListener {
        /** Playback started or resumed. */
        void onPlaying();

        /** Playback was paused. */
        void onPaused();

        /** Playback was stopped. */
        void onStopped();

        /** Buffering started or ended. */
        void onBuffering(boolean isBuffering);

        /** The position moved to {@code newPositionMillis}. */
        void onSeekTo(int newPositionMillis);
    }

    /** Why playback failed. */
    enum ErrorReason {
        NETWORK_ERROR,
        INTERNAL_ERROR
    }
}
