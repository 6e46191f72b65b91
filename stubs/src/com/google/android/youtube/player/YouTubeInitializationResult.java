// Stand-in for the YouTube Android Player API's YouTubeInitializationResult (why initialization
// failed). Initialization never fails in this stand-in, so the enum has no constants; it exists for
// the failure callbacks' signatures.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
}
