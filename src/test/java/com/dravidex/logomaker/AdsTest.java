/*
 * Checks that ads show only while no purchase is recorded, and that downloads send analytics
 * events. After a text is added, the Save page shows one banner; a JPG download creates an
 * interstitial, which is cleared once the main looper runs. The tracker's recorded hits are then
 * read back with the usual measurement keys. Recording a purchase and re-entering the Save page
 * hides the banner, and a further download creates no interstitial.
 */
package com.dravidex.logomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.Tracker;

import java.util.Map;

import org.junit.Test;

/** Ads while allowed, gone once a logo is bought; analytics hits. */
public class AdsTest extends AppTest {

	/** The Save tab's banner and the interstitial after a download, until a purchase exists; download events. */
	@Test
	public void adsUntilPurchase() throws Exception {
		LogoMakerActivity activity = startApp();
		// A layer is needed so that the Save page has something to download.
		SaveTest.addText(activity, "Ads");
		// Page 2 of the pager is the Save page.
		LogoMakerActivity.viewPager.setCurrentItem(2);
		ViewGroup admob = (ViewGroup) activity.findViewById(R.id.admob);
		assertEquals(1, admob.getChildCount());
		View banner = admob.getChildAt(0);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// A height above zero shows the banner was laid out, not only added.
		assertTrue(banner.getHeight() > 0);

		DownloadFragment save = LogoMakerActivity.saveFragment;
		download(activity, "first");
		assertNotNull(save.interstitialAd);
		// Running the queued main-thread work is what clears the interstitial, so it must be set
		// just before and null just after.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(save.interstitialAd);
		Tracker tracker = AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.AnalyticsTarget.APP);
		// The last hit is the download event; "&t", "&ec" and "&ea" are the hit type, category and
		// action keys of Google Analytics.
		Map<String, String> hit = tracker.hits.get(tracker.hits.size() - 1);
		assertEquals("event", hit.get("&t"));
		assertEquals("Logo Download", hit.get("&ec"));
		assertEquals("Downloaded a Logo", hit.get("&ea"));
		assertEquals("Download JPG Dialog", tracker.hits.get(tracker.hits.size() - 2).get("&ea"));

		LogoMakerActivity.draftsDialog.addPurchasedId(3);
		// Leaving the page and coming back makes the Save page check for a purchase again; the
		// banner stays put without this round trip.
		LogoMakerActivity.viewPager.setCurrentItem(1);
		LogoMakerActivity.viewPager.setCurrentItem(2);
		assertEquals(View.GONE, banner.getVisibility());
		download(activity, "second");
		assertNull(save.interstitialAd);
	}

	/**
	 * Opens the JPG size choices, picks the first size and names the file, which starts the
	 * download.
	 */
	private static void download(LogoMakerActivity activity, String name) {
		SaveTest.openSizes(activity, R.id.save_jpg).findViewById(R.id.png_download_1).performClick();
		SaveTest.enterName(name);
	}
}
