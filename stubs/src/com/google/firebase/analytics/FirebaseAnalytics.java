// Stand-in for Firebase Analytics' com.google.firebase.analytics.FirebaseAnalytics (sends app events
// to Google Analytics). The app only obtains the instance and logs nothing, so this is just the
// per-process instance. Left out: logging events and everything else.
package com.google.firebase.analytics;

import android.content.Context;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }
}
