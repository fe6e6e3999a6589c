// Stand-in for Google Analytics' GoogleAnalytics: one instance that makes trackers that send nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new GoogleAnalytics();
        return instance;
    }

    public void setDryRun(boolean dryRun) {
    }

    /** A tracker for the given tracker configuration resource (R.xml.*). */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
