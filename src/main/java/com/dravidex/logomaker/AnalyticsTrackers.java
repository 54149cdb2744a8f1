/*
 * Keeps one process-wide holder that lazily builds a GoogleAnalytics Tracker for each target and
 * caches it, so repeated lookups return the same Tracker. Setup and lookups are synchronized, so
 * concurrent callers share one instance and one tracker per target.
 */
package com.dravidex.logomaker;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

public final class AnalyticsTrackers {
    public static enum AnalyticsTarget {
        APP
    }

    private static AnalyticsTrackers instance;

    private final Map<AnalyticsTarget, Tracker> trackers = new HashMap<AnalyticsTarget, Tracker>();
    private final Context appContext;

    private AnalyticsTrackers(Context context) {
        // Only the application context is kept, so the singleton does not hold on to whatever
        // Activity was passed in.
        appContext = context.getApplicationContext();
    }

    /**
     * Throws IllegalStateException until initialize has run, so initialize must be called first,
     * once per process.
     */
    public synchronized static AnalyticsTrackers getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Call initialize() before getInstance()");
        }
        return instance;
    }

    public synchronized static void initialize(Context context) {
        if (instance != null) {
            throw new IllegalStateException("Extra call to initialize analytics trackers");
        }

        instance = new AnalyticsTrackers(context);
    }

    public synchronized Tracker getTracker(AnalyticsTarget target) {
        // The first request for a target builds its tracker; later requests get the cached one
        // from the map.
        if (!trackers.containsKey(target)) {
            Tracker tracker = null;
            switch (target) {
                case APP:
                    tracker = GoogleAnalytics.getInstance(appContext).newTracker(R.xml.app_tracker);
                    break;
                // Unreachable while APP is the only constant; a new target needs its own case or
                // lookups for it throw.
                default:
                    throw new IllegalArgumentException("Unhandled analytics target " + target);
            }
            trackers.put(target, tracker);
        }

        return trackers.get(target);
    }
}
