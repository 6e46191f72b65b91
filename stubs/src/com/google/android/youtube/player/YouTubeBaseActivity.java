// Stand-in for the YouTube Android Player API's YouTubeBaseActivity (an Activity that keeps its
// YouTubePlayerViews' players across its lifecycle). Here a plain Activity: the stand-in players hold
// nothing to keep.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
