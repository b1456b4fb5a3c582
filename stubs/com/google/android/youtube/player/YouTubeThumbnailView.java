/* Stand-in for the YouTube Android Player API, which no registry serves: only the members this
 * app calls. Thumbnails are a grey placeholder. */
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that shows video thumbnails. Every thumbnail is a solid grey placeholder.
 */
public class YouTubeThumbnailView extends ImageView {

    /** Creates the view in code. */
    public YouTubeThumbnailView(Context context) {
        super(context);
    }

    /** Creates the view from a layout. */
    public YouTubeThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Reports a new loader for this view to {@code listener} at once. */
    public void initialize(String developerKey, OnInitializedListener listener) {
        listener.onInitializationSuccess(this, new Loader(this));
    }

    /** Receives the result of {@link #initialize(String, OnInitializedListener)}. */
    public interface OnInitializedListener {
        /** Called with a loader for {@code view}. */
        void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader loader);

        /** Called when no loader could be made. */
        void onInitializationFailure(YouTubeThumbnailView view,
                YouTubeInitializationResult result);
    }

    private static class Loader implements YouTubeThumbnailLoader {
        private final YouTubeThumbnailView mView;
        private OnThumbnailLoadedListener mListener;

        Loader(YouTubeThumbnailView view) {
            mView = view;
        }

        @Override
        public void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener) {
            mListener = listener;
        }

        @Override
        public void setVideo(String videoId) {
            mView.setImageDrawable(new ColorDrawable(Color.GRAY));
            if (mListener != null) {
                mListener.onThumbnailLoaded(mView, videoId);
            }
        }

        @Override
        public void release() {
            mListener = null;
        }
    }
}
