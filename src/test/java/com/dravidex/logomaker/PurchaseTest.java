/*
 * Runs the premium purchase path for catalogue logo 3, placed as premium. The first click with no
 * purchase stores the id in preferences and grants nothing. After a purchase is recorded, the
 * second click reaches verification, which the backend refuses; that shows in a toast and an
 * analytics event. The inventory still holds the purchase afterwards, and the purchase button is
 * still offered. purchaseButton reopens the JPG size dialog every time, because each click moves
 * on to another dialog.
 */
package com.dravidex.logomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.analytics.Tracker;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import billing.Inventory;
import billing.Purchase;

/** Buying a premium logo, as far as unpaid billing and refusing verification allow. */
public class PurchaseTest extends AppTest {

	/** The flow fails unpaid; a bought logo is refused by the backend and stays locked and unconsumed. */
	@Test
	public void purchaseIsRefused() throws Exception {
		LogoMakerActivity activity = startApp();
		SaveTest.placeLogo(activity, 3, 1);
		LogoMakerActivity.viewPager.setCurrentItem(2);
		purchaseButton(activity).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The id waiting for purchase is kept under "logo_id_to_purchased", while the set of
		// purchased ids stays null rather than empty.
		assertEquals(3, LogoMakerActivity.prefs.getInt("logo_id_to_purchased", 0));
		assertNull(LogoMakerActivity.draftsDialog.getPurchasedIds());

		// The order id "1" in this JSON is what ends the toast text below.
		LogoMakerActivity.billingHelper.recordPurchase(new Purchase("logo_premium", "{\"orderId\":\"1\"}", "signature"));
		purchaseButton(activity).performClick();
		waitFor(() -> "Purchase Not Verified 1".equals(ShadowToast.getTextOfLatestToast()));
		Tracker tracker = AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.AnalyticsTarget.APP);
		// The newest analytics hit; "&ea" holds an event's action.
		Map<String, String> hit = tracker.hits.get(tracker.hits.size() - 1);
		assertEquals("Fake Purchase Caught!", hit.get("&ea"));
		assertNull(LogoMakerActivity.draftsDialog.getPurchasedIds());
		assertEquals(3, LogoMakerActivity.prefs.getInt("logo_id_to_purchased", 0));
		// A one-slot array, because the lambda can only assign to a captured effectively final
		// variable.
		Inventory[] owned = new Inventory[1];
		LogoMakerActivity.billingHelper.queryInventoryAsync((result, inv) -> owned[0] = inv);
		// The inventory query answers asynchronously, so the looper is idled before reading it.
		// The purchase still being there means it was not consumed.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(owned[0].hasPurchase("logo_premium"));
		assertNotNull(purchaseButton(activity));
	}

	/** The purchase dialog's button, opened by the largest JPG size. */
	private static View purchaseButton(LogoMakerActivity activity) {
		// Size 9, the largest, is above the premium limit, so its click opens the purchase dialog.
		SaveTest.openSizes(activity, R.id.save_jpg).findViewById(R.id.png_download_9).performClick();
		// findViewById gives null if the latest dialog is not the purchase dialog, which
		// assertNotNull then catches.
		return ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.purchase);
	}
}
