package com.android.vending.billing;

/** Test-only switch of the Play billing stand-in between unpaid (its answer) and paid. */
public final class PaidBilling {

    private PaidBilling() {
    }

    public static void set(boolean paid) {
        InAppBillingClient.sPaid = paid;
    }
}
