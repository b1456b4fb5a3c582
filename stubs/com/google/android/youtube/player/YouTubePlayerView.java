/* Stand-in for the YouTube Android Player API, which no registry serves: only the members this
 * app calls. The player decodes no video; it only runs a clock over a fixed-length video. */
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A view that provides one {@link YouTubePlayer}. Tapping the view calls
 * {@link YouTubePlayer#play()}.
 */
public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    /** The length, in milliseconds, of every video. */
    public static final int VIDEO_DURATION_MILLIS = 60000;

    private final Player mPlayer = new Player();

    /** Creates the view in code. */
    public YouTubePlayerView(Context context) {
        super(context);
        init();
    }

    /** Creates the view from a layout. */
    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPlayer.play();
            }
        });
    }

    /** Reports this view's player to {@code listener} at once, with wasRestored false. */
    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, mPlayer, false);
    }

    /**
     * A player whose position is a clock: while playing it is the position at play start plus
     * the uptime since then, capped at {@link #VIDEO_DURATION_MILLIS}. State is guarded by this
     * object's lock; listeners are called on the caller's thread without holding it.
     */
    private static class Player implements YouTubePlayer {
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private final Runnable mEndRunnable = new Runnable() {
            @Override
            public void run() {
                onEndReached();
            }
        };

        private PlayerStateChangeListener mStateListener;
        private PlaybackEventListener mPlaybackListener;
        private String mVideoId;
        private boolean mPlaying;
        /** True after cue, load or end, until the next play. */
        private boolean mStartPending;
        /** Position when playback began, or the current position while not playing. */
        private int mPositionMillis;
        /** Uptime when playback began. */
        private long mStartUptime;

        @Override
        public synchronized void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            mStateListener = listener;
        }

        @Override
        public synchronized void setPlaybackEventListener(PlaybackEventListener listener) {
            mPlaybackListener = listener;
        }

        @Override
        public void cueVideo(String videoId) {
            synchronized (this) {
                mHandler.removeCallbacks(mEndRunnable);
                mVideoId = videoId;
                mPlaying = false;
                mStartPending = true;
                mPositionMillis = 0;
            }
        }

        @Override
        public void loadVideo(String videoId) {
            cueVideo(videoId);
            play();
        }

        @Override
        public void play() {
            boolean started;
            PlayerStateChangeListener stateListener;
            PlaybackEventListener playbackListener;
            synchronized (this) {
                if (mVideoId == null || mPlaying) {
                    return;
                }
                started = mStartPending;
                if (mPositionMillis >= VIDEO_DURATION_MILLIS) {
                    mPositionMillis = 0;
                    started = true;
                }
                mStartPending = false;
                mPlaying = true;
                mStartUptime = SystemClock.uptimeMillis();
                scheduleEnd();
                stateListener = mStateListener;
                playbackListener = mPlaybackListener;
            }
            if (started && stateListener != null) {
                stateListener.onVideoStarted();
            }
            if (playbackListener != null) {
                playbackListener.onPlaying();
            }
        }

        @Override
        public void pause() {
            PlaybackEventListener playbackListener;
            synchronized (this) {
                if (!mPlaying) {
                    return;
                }
                mPositionMillis = currentTime();
                mPlaying = false;
                mHandler.removeCallbacks(mEndRunnable);
                playbackListener = mPlaybackListener;
            }
            if (playbackListener != null) {
                playbackListener.onPaused();
            }
        }

        @Override
        public void seekToMillis(int milliSeconds) {
            int position = Math.max(0, Math.min(milliSeconds, VIDEO_DURATION_MILLIS));
            PlaybackEventListener playbackListener;
            synchronized (this) {
                mPositionMillis = position;
                if (mPlaying) {
                    mStartUptime = SystemClock.uptimeMillis();
                    scheduleEnd();
                }
                playbackListener = mPlaybackListener;
            }
            if (playbackListener != null) {
                playbackListener.onSeekTo(position);
            }
        }

        @Override
        public synchronized int getCurrentTimeMillis() {
            return currentTime();
        }

        @Override
        public int getDurationMillis() {
            return VIDEO_DURATION_MILLIS;
        }

        /** Must hold the lock. */
        private int currentTime() {
            if (!mPlaying) {
                return mPositionMillis;
            }
            long elapsed = SystemClock.uptimeMillis() - mStartUptime;
            return (int) Math.min(VIDEO_DURATION_MILLIS, mPositionMillis + elapsed);
        }

        /** Must hold the lock while playing. */
        private void scheduleEnd() {
            mHandler.removeCallbacks(mEndRunnable);
            long remaining = VIDEO_DURATION_MILLIS - mPositionMillis;
            mHandler.postAtTime(mEndRunnable, mStartUptime + remaining);
        }

        private void onEndReached() {
            PlayerStateChangeListener stateListener;
            synchronized (this) {
                if (!mPlaying) {
                    return;
                }
                if (currentTime() < VIDEO_DURATION_MILLIS) {
                    scheduleEnd();
                    return;
                }
                mPositionMillis = VIDEO_DURATION_MILLIS;
                mPlaying = false;
                mStartPending = true;
                stateListener = mStateListener;
            }
            if (stateListener != null) {
                stateListener.onVideoEnded();
            }
        }
    }
}
