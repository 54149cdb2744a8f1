// Stand-in for the ad library's ad request (no ad service here).
package com.google.android.gms.ads;

/**
 * A request for an ad; it carries nothing.
 */
public class AdRequest {

	AdRequest() {
	}

	/**
	 * This builder has no setters, unlike the library's, which adds keywords and test devices to
	 * the request.
	 */
	public static class Builder {

		/**
		 * Builds the request.
		 */
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
