// Stand-in for the ad library's full-screen ad: no ad service, nothing is shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A full-screen ad placeholder. Loading succeeds at once (the loaded callback is posted to the main
 * looper); showing closes it straight away.
 */
public class InterstitialAd {
	private AdListener listener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onAdLoaded();
				}
			}
		});
	}

	/**
	 * Shows the ad: there is nothing to show, so it is closed at once.
	 */
	public void show() {
		// The ad is closed at once here, while the library calls onAdClosed only after the user
		// dismisses the shown ad.
		if (listener != null) {
			listener.onAdClosed();
		}
	}
}
