// Stand-in for the Google Play In-app Billing v3 sample helper (TrivialDrive util) IabHelper.
// No Play store is contacted: setup succeeds, and every purchase answers unpaid (billing
// unavailable) unless testPaid is set.
package com.brisania.g.billing.play.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper {
	// Test hook: only tests set this. When true, purchases succeed for the requested sku.
	public static boolean testPaid = false;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	/**
	 * Both arguments are ignored here, whereas the sample helper keeps the context and the key it
	 * later checks purchase signatures with.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		if (listener != null) {
			listener.onIabSetupFinished(new IabResult(IabResult.BILLING_RESPONSE_RESULT_OK, "Setup successful."));
		}
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		if (listener == null) return;
		if (testPaid) {
			listener.onIabPurchaseFinished(new IabResult(IabResult.BILLING_RESPONSE_RESULT_OK, "Success"),
					new Purchase(sku, extraData));
		} else {
			listener.onIabPurchaseFinished(new IabResult(IabResult.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing unavailable"), null);
		}
	}

	// The purchase is answered at once in launchPurchaseFlow, so no activity result belongs here.
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
	}
}
