// Stand-in for the analytics SDK's Tracker: the app only keeps one, so it does nothing.
package com.google.android.gms.analytics;

public class Tracker {

    Tracker() {
    }
}
