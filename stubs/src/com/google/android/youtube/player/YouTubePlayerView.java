// Stand-in for the YouTube Android Player API's YouTubePlayerView (a view hosting the YouTube app's
// player). This one is a FrameLayout holding one TextView: initialize() succeeds at once
// (synchronously, wasRestored false) with a player whose loadVideo(id) records the id and shows
// "YouTube: <id>" in that TextView (getChildAt(0)). Left out: playback, the API key check, failures.
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    private final TextView m_text;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_text = new TextView(context);
        m_text.setTextColor(Color.WHITE);
        m_text.setGravity(Gravity.CENTER);
        m_text.setPadding(0, 96, 0, 96);
        addView(m_text);
    }

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, videoId -> m_text.setText("YouTube: " + videoId), false);
    }
}
