package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play in-app billing (the Play Store's billing service, not served here).
 * It answers UNPAID: the account owns no subscription and every purchase flow ends unpurchased.
 * Its catalog gives the app's subscription products their prices, as the store's listing would.
 * Only code among the tests (same package, under src/test) may set {@link #sPaid}.
 */
public class InAppBillingClient {

    /** Told how a purchase flow ended. */
    public interface PurchaseListener {
        void onPurchaseFinished(String sku, boolean purchased);
    }

    /** Whether the account has paid; package-private so that only test code can set it. */
    static volatile boolean sPaid;

    private static final Map<String, String> CATALOG = new HashMap<String, String>();

    static {
        CATALOG.put("subscription_monthly", "$2.99");
        CATALOG.put("subscription_yearly", "$19.99");
    }

    private Context mContext;

    public InAppBillingClient(Context context) {
        mContext = context;
    }

    /** The listed price of each known product among the given ones. */
    public Map<String, String> getPrices(List<String> skus) {
        checkConnected();
        Map<String, String> prices = new HashMap<String, String>();
        for (String sku : skus) {
            if (CATALOG.containsKey(sku)) {
                prices.put(sku, CATALOG.get(sku));
            }
        }
        return prices;
    }

    public boolean isOwned(String sku) {
        checkConnected();
        return sPaid && CATALOG.containsKey(sku);
    }

    /** The store's answer comes at once: purchased only when the account has paid. */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseListener listener) {
        checkConnected();
        listener.onPurchaseFinished(sku, sPaid && CATALOG.containsKey(sku));
    }

    /** The stand-in's flow opens no store screen, so no activity result is its own. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        mContext = null;
    }

    private void checkConnected() {
        if (mContext == null) {
            throw new IllegalStateException("Billing client disposed");
        }
    }
}
