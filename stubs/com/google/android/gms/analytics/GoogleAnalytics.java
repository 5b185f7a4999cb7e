// Stand-in for the analytics SDK's GoogleAnalytics: one instance that makes Trackers. Nothing
// is collected or sent.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    /** configResId is the tracker's XML configuration; the stand-in does not read it. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
