// Stand-in for the Play Billing library's Purchase (see BillingClient.java): the project only
// names the type; the stand-in never reports purchases.
package com.android.billingclient.api;

public final class Purchase {
    private Purchase() {}
}
