/*
 * Lists one row per subscription term, made of its label and the price string passed in, and posts
 * the tapped term on the event bus. The prices arrive through the fragment arguments as a
 * serialized HashMap, so they survive the fragment being recreated. Build it through instantiate,
 * since onCreateDialog reads those arguments without a null check.
 */
package com.zennoza.pdfconverterpro.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.zennoza.pdfconverterpro.R;
import com.zennoza.pdfconverterpro.event.SubscriptionRequestedEvent;
import com.zennoza.pdfconverterpro.util.BusProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Offers each subscription term with its price; choosing one posts a SubscriptionRequestedEvent.
 */
public class PurchaseFragmentDialog extends DialogFragment {

    public static final String TAG = PurchaseFragmentDialog.class.getName();
    private static final String SKU_PRICES_KEY = "sku_prices";

    public static PurchaseFragmentDialog instantiate(HashMap<SubscriptionTerm, String> skuPrices) {
        PurchaseFragmentDialog dialog = new PurchaseFragmentDialog();
        Bundle args = new Bundle();
        // HashMap rather than Map, because the Bundle stores the value as a Serializable.
        args.putSerializable(SKU_PRICES_KEY, skuPrices);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Map<SubscriptionTerm, String> skuPrices =
                (Map<SubscriptionTerm, String>) getArguments().getSerializable(SKU_PRICES_KEY);
        final SubscriptionTerm[] terms = SubscriptionTerm.values();
        String[] choices = new String[terms.length];
        for (int i = 0; i < terms.length; i++) {
            // A term missing from the map still gets a row: its label followed by ": null",
            // because %s prints a null value as "null".
            choices[i] = String.format("%s: %s", getString(terms[i].mNameId), skuPrices.get(terms[i]));
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.subscribe_title)
                .setItems(choices, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row's index. It matches terms because choices was
                        // built in the same values() order.
                        BusProvider.getInstance().post(new SubscriptionRequestedEvent(terms[which]));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    /**
     * Each term pairs a billing product id with a label resource. Declaration order is the order
     * in which the rows appear.
     */
    public enum SubscriptionTerm {
        MONTHLY("subscription_monthly", R.string.subscription_monthly),
        YEARLY("subscription_yearly", R.string.subscription_yearly);

        final String mSku;
        final int mNameId;

        SubscriptionTerm(String pSku, int pNameId) {
            mSku = pSku;
            mNameId = pNameId;
        }

        public String getSku() {
            return mSku;
        }
    }
}
