/*
 * Combines the billing client's ownership and price queries with a count of conversion tokens kept
 * in the default shared preferences. purchaseRequired is the gate: it first asks the client about
 * each subscription term, then falls back to the token count, and deductToken lowers that count
 * after a batch. onActivityResult only passes results on to the client's handleActivityResult, so
 * the host activity has to forward them. dispose releases the client.
 */
package com.zennoza.pdfconverterpro.helper;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.vending.billing.InAppBillingClient;
import com.zennoza.pdfconverterpro.fragment.dialog.PurchaseFragmentDialog.SubscriptionTerm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Google Play subscriptions and the conversions-left tokens. A batch of conversions may start
 * while the user is subscribed or has a token left; tokens live in the default preferences.
 */
public class BillingHelper {

    private static final String TAG = BillingHelper.class.getName();
    private static final String TOKENS_KEY = "conversion_tokens";

    private final InAppBillingClient mBillingClient;
    private final SharedPreferences mPreferences;

    public BillingHelper(Activity activity) {
        mBillingClient = new InAppBillingClient(activity);
        mPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    public void dispose() {
        mBillingClient.dispose();
    }

    public boolean isSubscribed() {
        // One owned term is enough. Terms are checked in declaration order, and the loop stops at
        // the first owned one.
        for (SubscriptionTerm term : SubscriptionTerm.values()) {
            if (mBillingClient.isOwned(term.getSku())) {
                return true;
            }
        }
        return false;
    }

    public boolean purchaseRequired() {
        // A missing key reads as 0, so with no subscription and no stored count a purchase is
        // required.
        return !isSubscribed() && mPreferences.getInt(TOKENS_KEY, 0) <= 0;
    }

    public HashMap<SubscriptionTerm, String> getSkuPrices() {
        List<String> skus = new ArrayList<String>();
        for (SubscriptionTerm term : SubscriptionTerm.values()) {
            skus.add(term.getSku());
        }
        // One price query covers all skus. The result is keyed by sku and is mapped back to terms
        // below; a term with no price maps to null.
        Map<String, String> prices = mBillingClient.getPrices(skus);
        HashMap<SubscriptionTerm, String> skuPrices = new HashMap<SubscriptionTerm, String>();
        for (SubscriptionTerm term : SubscriptionTerm.values()) {
            skuPrices.put(term, prices.get(term.getSku()));
        }
        return skuPrices;
    }

    public void launchPurchaseFlow(Activity activity, int requestCode, SubscriptionTerm term) {
        mBillingClient.launchPurchaseFlow(activity, term.getSku(), requestCode,
                new InAppBillingClient.PurchaseListener() {
                    @Override
                    public void onPurchaseFinished(String sku, boolean purchased) {
                        Log.d(TAG, "Purchase of " + sku + (purchased ? " done" : " not done"));
                    }
                });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mBillingClient.handleActivityResult(requestCode, resultCode, data);
    }

    /** One token pays for one batch of conversions. */
    public void deductToken() {
        int tokens = mPreferences.getInt(TOKENS_KEY, 0);
        // At zero nothing is written, so the stored count never goes below 0.
        if (tokens > 0) {
            mPreferences.edit().putInt(TOKENS_KEY, tokens - 1).apply();
        }
    }
}
