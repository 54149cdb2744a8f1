package com.dravidex.logomaker;

import android.app.Application;
import android.content.Context;

public class DraviDexApplication extends Application {

        public static final String TAG = DraviDexApplication.class
                        .getSimpleName();

        /**
         * Set in onCreate, so getInstance returns null before the application is created.
         */
        private static DraviDexApplication mInstance;


        public static synchronized DraviDexApplication getInstance() {
                return mInstance;
        }


        public void trackScreen(String screenName) {

            com.google.android.gms.analytics.Tracker t = getTracker();

            t.a(screenName);

            t.a(new com.google.android.gms.analytics.d.d_2().a());

            com.google.android.gms.analytics.GoogleAnalytics.getInstance((Context) this).i();

        }

        public void trackEvent(String category, String action, String label) {
                com.google.android.gms.analytics.Tracker t = getTracker();

                t.a(new com.google.android.gms.analytics.d.a_2().a(category).b(action).c(label).a());
        }

        synchronized public com.google.android.gms.analytics.Tracker getTracker() {
            return AnalyticsTrackers.getInstance2().getTracker(AnalyticsTrackers.AnalyticsTarget.APP);
        }

        @Override
        public void onCreate() {
                super.onCreate();

                mInstance = this;
                // Trackers are initialized before getTracker is first called, here and in the
                // tracking methods.
                AnalyticsTrackers.initialize2(this);
                AnalyticsTrackers.getInstance2().getTracker(AnalyticsTrackers.AnalyticsTarget.APP);
        }
}
