package com.zennoza.pdfconverterpro.event;

import com.zennoza.pdfconverterpro.fragment.dialog.PurchaseFragmentDialog;

/**
 * Fired when the user requests a subscription of the given term
 */
public class SubscriptionRequestedEvent {

    /**
     * Term of the subscription the user picked in the purchase dialog.
     */
    public final PurchaseFragmentDialog.SubscriptionTerm mTerm;

    public SubscriptionRequestedEvent(PurchaseFragmentDialog.SubscriptionTerm pTerm) {
        this.mTerm = pTerm;
    }
}
