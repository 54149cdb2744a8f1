// Stand-in for the ad library's ad listener (no ad service here).
package com.google.android.gms.ads;

/**
 * Ad events; override the ones wanted.
 */
public abstract class AdListener {

	/**
	 * The ad has loaded.
	 */
	public void onAdLoaded() {
	}

	/**
	 * The ad was closed.
	 */
	public void onAdClosed() {
	}
}
