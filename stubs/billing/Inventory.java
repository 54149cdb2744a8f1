// Stand-in for the in-app billing helper's inventory (no billing service here).
package billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases owned, by sku.
 */
public class Inventory {
	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	Inventory() {
	}

	public boolean hasPurchase(String sku) {
		return purchases.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}

	void add(Purchase purchase) {
		purchases.put(purchase.getSku(), purchase);
	}

	void remove(String sku) {
		purchases.remove(sku);
	}
}
