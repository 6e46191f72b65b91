// Stand-in for the YouTube Android Player API's YouTubeThumbnailView (an ImageView showing a video's
// thumbnail, fed by the YouTube app's service). This one never contacts anything: initialize()
// succeeds at once (synchronously) and hands over a loader whose setVideo shows a grey placeholder,
// sets the video id as the content description, and calls onThumbnailLoaded(view, videoId).
// Left out: the real thumbnail image, the API key check, failures.
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class YouTubeThumbnailView extends ImageView {
    public YouTubeThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(String developerKey, OnInitializedListener listener) {
        listener.onInitializationSuccess(this, new YouTubeThumbnailLoader() {
            private OnThumbnailLoadedListener m_listener;

            public void setVideo(String videoId) {
                setImageDrawable(new ColorDrawable(Color.DKGRAY));
                setContentDescription(videoId);
                if (m_listener != null) m_listener.onThumbnailLoaded(YouTubeThumbnailView.this, videoId);
            }

            public void setOnThumbnailLoadedListener(OnThumbnailLoadedListener l) {
                m_listener = l;
            }
        });
    }

    public interface OnInitializedListener {
        void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader loader);

        void onInitializationFailure(YouTubeThumbnailView view, YouTubeInitializationResult result);
    }
}
