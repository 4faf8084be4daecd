// Stand-in for Google Analytics: hands out trackers that write to the log and send nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new GoogleAnalytics();
        return instance;
    }

    /** configResId: the tracker's XML configuration (not read by the stand-in). */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
