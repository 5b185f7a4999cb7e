/*
 * Application subclass that loads AsyncTask at startup and lazily creates one shared analytics
 * Tracker from the global_tracker XML configuration.
 */
package com.torneto.mouseonscreen;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class myApplication extends Application {
    private Tracker tracker;

    @Override
    public void onCreate() {
		try {
			// Forces AsyncTask to load and initialize on the main thread before anything else; any
			// failure is ignored.
			Class.forName("android.os.AsyncTask");
		} catch (Throwable ignore) {
		}

        super.onCreate();
    }

    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
        }

        return tracker;
    }
}
