// Stand-in for the analytics library's entry point: no analytics service, trackers keep their hits.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

/**
 * Makes trackers. Nothing is sent anywhere; each tracker keeps and logs its hits.
 */
public class GoogleAnalytics {
	private static GoogleAnalytics instance;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	/**
	 * A new tracker; the tracker configuration resource is not read.
	 */
	public Tracker newTracker(int configRes) {
		return new Tracker();
	}

	/**
	 * An activity has started; nothing is tracked for it.
	 */
	public void reportActivityStart(Activity activity) {
	}

	/**
	 * An activity has stopped; nothing is tracked for it.
	 */
	public void reportActivityStop(Activity activity) {
	}

	/**
	 * Sends the hits held back; every hit is already kept and logged when sent.
	 */
	public void dispatchLocalHits() {
	}
}
