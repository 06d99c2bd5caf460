// Stand-in for the Google Play In-app Billing v3 sample helper (TrivialDrive util) Purchase.
package com.brisania.g.billing.play.util;

public class Purchase {
	private final String sku;
	private final String developerPayload;

	/**
	 * Takes sku and payload as given; the sample helper parses purchase JSON instead.
	 */
	Purchase(String sku, String developerPayload) {
		this.sku = sku;
		this.developerPayload = developerPayload;
	}

	@Override
	public String toString() {
		return "PurchaseInfo: sku=" + sku + " payload=" + developerPayload;
	}
}
