// Stand-in for the ad library's banner size (no ad service here).
package com.google.android.gms.ads;

/**
 * A banner size; SMART_BANNER is the banner the app asks for.
 */
public class AdSize {
	/**
	 * The height is a fixed 50 dp here, while the library's smart banner height varies with the
	 * screen height.
	 */
	public static final AdSize SMART_BANNER = new AdSize(50);

	/** Height in dp. */
	final int height;

	AdSize(int height) {
		this.height = height;
	}
}
