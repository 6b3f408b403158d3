/*
 * Stand-in for the in-app billing helper (stubs/: there is no app store here). It answers unpaid:
 * setup succeeds and the inventory holds no purchase. Answers are delivered on the caller's
 * thread.
 */
package com.rentalix.gops.wifiautomation.util;

import android.content.Context;

public class IabHelper {
    static final int BILLING_RESPONSE_RESULT_OK = 0;

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), new Inventory());
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }
}
