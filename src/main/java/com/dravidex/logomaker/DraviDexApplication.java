/*
 * Keeps a static handle to the running application, set in onCreate, and sends screen views and
 * events to the app-level tracker kept by AnalyticsTrackers. AnalyticsTrackers.initialize must run
 * before getTracker, so tracking calls work only after onCreate has run.
 */
package com.dravidex.logomaker;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class DraviDexApplication extends Application {

        public static final String TAG = DraviDexApplication.class
                        .getSimpleName();

        /**
         * Null until onCreate assigns it, so getInstance returns null before then.
         */
        private static DraviDexApplication mInstance;


        public static synchronized DraviDexApplication getInstance() {
                return mInstance;
        }


        public void trackScreen(String screenName) {

            Tracker t = getTracker();

            t.setScreenName(screenName);

            t.send(new HitBuilders.ScreenViewBuilder().build());

            // Screen views are dispatched at once; events sent by trackEvent wait for the
            // library's normal dispatch.
            GoogleAnalytics.getInstance(this).dispatchLocalHits();

        }

        public void trackEvent(String category, String action, String label) {
                Tracker t = getTracker();

                t.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
        }

        synchronized public Tracker getTracker() {
            return AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.AnalyticsTarget.APP);
        }

        @Override
        public void onCreate() {
                super.onCreate();

                mInstance = this;
                // Must come before getInstance, since the AnalyticsTrackers singleton is created
                // by initialize.
                AnalyticsTrackers.initialize(this);
                // Creates the app tracker up front so the first tracking call does not have to.
                AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.AnalyticsTarget.APP);
        }
}
