// Stand-in for Google Analytics' GoogleAnalytics: one instance that makes in-memory trackers.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;
    private boolean dryRun;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new GoogleAnalytics();
        return instance;
    }

    public void setDryRun(boolean dryRun) {
        this.dryRun = dryRun;
    }

    /** A tracker for the given tracker configuration resource (R.xml.*). */
    public Tracker newTracker(int configResId) {
        return new Tracker(configResId);
    }
}
