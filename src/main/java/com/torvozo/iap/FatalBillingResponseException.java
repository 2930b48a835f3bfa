package com.torvozo.iap;

import te.Intrinsics;

/**
 * Subclass, so handlers for BillingResponseException also receive these unless caught first.
 */
public final class FatalBillingResponseException extends BillingResponseException {
    public FatalBillingResponseException(String message) {
        super(message);
        Intrinsics.f(message, "message");
    }
}
