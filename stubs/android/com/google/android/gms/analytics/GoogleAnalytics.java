// Stand-in for Google Analytics (Play services): nothing is sent; every hit is kept in hits and logged.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    /** Every hit the trackers sent, in order. */
    public final List<Map<String, String>> hits = new CopyOnWriteArrayList<>();

    private GoogleAnalytics() {
    }

    /**
     * Context ignored; the single instance keeps its hits across tests.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }
}
