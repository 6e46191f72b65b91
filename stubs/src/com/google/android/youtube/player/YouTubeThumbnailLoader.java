// Stand-in for the YouTube Android Player API's YouTubeThumbnailLoader (fetches a video's thumbnail
// into a YouTubeThumbnailView). The stand-in's loader (made by YouTubeThumbnailView.initialize) fetches
// nothing: setVideo shows a placeholder and reports onThumbnailLoaded with the video id at once.
// Left out: playlists, next/previous, release and every error (ErrorReason has no constants).
package com.google.android.youtube.player;

public interface YouTubeThumbnailLoader {
    void setVideo(String videoId);

    void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener);

    interface OnThumbnailLoadedListener {
        void onThumbnailLoaded(YouTubeThumbnailView view, String videoId);

        void onThumbnailError(YouTubeThumbnailView view, ErrorReason reason);
    }

    enum ErrorReason {
    }
}
