/*
 * Starts the YouTubePlayerView with the api_key string, and this activity, as listener, gets the
 * result. On success it loads the video id from the extra, and on failure it shows the failure
 * reason in a long toast.
 */
package quabedor.flippad.activity.pdf;

import android.os.Bundle;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import quabedor.flippad.R;

/**
 * Plays the YouTube video whose id comes in the "url" extra (a "popup:youtubeID=" link of a PDF).
 */
public class YouTubeActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube);
        YouTubePlayerView playerView = (YouTubePlayerView) findViewById(R.id.youtubePlayerView);
        // Initialization is asynchronous and ends in exactly one of the two callbacks below.
        playerView.initialize(getString(R.string.api_key), this);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // A restored player already holds its earlier video and position, so only a fresh player
        // loads the id, which would otherwise start the video over.
        if (!wasRestored) {
            player.loadVideo(getIntent().getStringExtra("url"));
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        Toast.makeText(this, result.toString(), Toast.LENGTH_LONG).show();
    }
}
