/* Stand-in for the YouTube Android Player API, which no registry serves: only the members this
 * app calls. */
package com.google.android.youtube.player;

/**
 * Loads video thumbnails into one {@link YouTubeThumbnailView}.
 */
public interface YouTubeThumbnailLoader {

    /** Sets the listener told when a thumbnail is loaded or fails. */
    void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener);

    /** Loads the thumbnail of the given video into the view. */
    void setVideo(String videoId);

    /** Releases the loader; it then reports to no listener. */
    void release();

    /** Receives the result of {@link #setVideo(String)}. */
    interface OnThumbnailLoadedListener {
        /** The thumbnail of {@code videoId} is shown in {@code view}. */
        void onThumbnailLoaded(YouTubeThumbnailView view, String videoId);

        /** The thumbnail could not be loaded. */
        void onThumbnailError(YouTubeThumbnailView view, ErrorReason errorReason);
    }

    /** Why a thumbnail failed to load. */
    enum ErrorReason {
        NETWORK_ERROR,
        INTERNAL_ERROR
    }
}
