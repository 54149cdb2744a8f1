// Stand-in for the analytics library's tracker: no analytics service, it keeps and logs its hits.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps every hit it is sent, with the screen name set before ("&cd").
 */
public class Tracker {
	private static final String TAG = "Analytics";

	/** The hits sent, oldest first. */
	public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
	private String screenName;

	Tracker() {
	}

	/**
	 * Sets the screen name the next hits carry.
	 */
	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	/**
	 * Sends a hit built by HitBuilders.ScreenViewBuilder or HitBuilders.EventBuilder.
	 */
	public synchronized void send(Map<String, String> hit) {
		Map<String, String> sent = new HashMap<String, String>(hit);
		if (screenName != null) {
			sent.put("&cd", screenName);
		}
		hits.add(sent);
		Log.i(TAG, "hit " + sent);
	}

	/**
	 * A tracker setting the app turns on; nothing here depends on it.
	 */
	public void c(boolean enabled) {
	}
}
