// Stand-in for the in-app billing helper's purchase record (no billing service here).
package billing;

/**
 * A purchase of one sku, with the purchase data and signature the backend verifies.
 */
public class Purchase {
	private final String sku;
	private final String purchaseData;
	private final String signature;

	public Purchase(String sku, String purchaseData, String signature) {
		this.sku = sku;
		this.purchaseData = purchaseData;
		this.signature = signature;
	}

	public String getSku() {
		return sku;
	}

	public String getPurchaseData() {
		return purchaseData;
	}

	public String getSignature() {
		return signature;
	}
}
