// Stand-in for the YouTube Android Player API's YouTubePlayer (controls a video playing in a
// YouTubePlayerView). Only loadVideo is called; the stand-in player plays nothing and shows the
// loaded video id as text in its view (see YouTubePlayerView). Left out: every other control.
package com.google.android.youtube.player;

public interface YouTubePlayer {
    void loadVideo(String videoId);

    /** What hosts a player: here the YouTubePlayerView. */
    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
