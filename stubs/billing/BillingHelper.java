// Stand-in for the in-app billing helper: no billing service here, it answers unpaid.
package billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Setup succeeds, the inventory is empty and a purchase flow fails, unless a test has recorded a
 * purchase (recordPurchase). Listeners are posted to the main looper, as the service's answers are.
 */
public class BillingHelper {

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(BillingResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(BillingResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(BillingResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase info, BillingResult result);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Inventory inventory = new Inventory();
	private boolean disposed = false;

	public BillingHelper(Context context, String publicKey) {
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		post(new Runnable() {
			@Override
			public void run() {
				listener.onIabSetupFinished(new BillingResult(0, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		post(new Runnable() {
			@Override
			public void run() {
				listener.onQueryInventoryFinished(new BillingResult(0, "Inventory refresh successful."), inventory);
			}
		});
	}

	/**
	 * Fails (null purchase) unless a purchase of the sku has been recorded.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener, String extraData) {
		final Purchase purchase = inventory.getPurchase(sku);
		post(new Runnable() {
			@Override
			public void run() {
				if (purchase != null) {
					listener.onIabPurchaseFinished(new BillingResult(0, "Success"), purchase);
				} else {
					listener.onIabPurchaseFinished(new BillingResult(3, "Billing unavailable."), null);
				}
			}
		});
	}

	/**
	 * Removes the purchase from the inventory.
	 */
	public void consumePurchase(final Purchase purchase, final OnConsumeFinishedListener listener) {
		inventory.remove(purchase.getSku());
		post(new Runnable() {
			@Override
			public void run() {
				listener.onConsumeFinished(purchase, new BillingResult(0, "Successful consume of sku " + purchase.getSku()));
			}
		});
	}

	/**
	 * No purchase screen is ever started, so no activity result is the helper's.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/**
	 * Ends the running asynchronous operation; none here holds the helper.
	 */
	public void endAsync() {
	}

	/**
	 * After this, no listener is called.
	 */
	public void dispose() {
		disposed = true;
	}

	/**
	 * Test hook, called by nothing in the app: the inventory holds the purchase from now on, and a
	 * purchase flow for its sku succeeds with it.
	 */
	public void recordPurchase(Purchase purchase) {
		inventory.add(purchase);
	}

	private void post(final Runnable r) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!disposed) {
					r.run();
				}
			}
		});
	}
}
