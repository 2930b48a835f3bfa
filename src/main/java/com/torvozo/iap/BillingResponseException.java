package com.torvozo.iap;

import te.Intrinsics;

/**
 * Base billing error. Catching it also catches FatalBillingResponseException.
 */
public class BillingResponseException extends Exception {
    public BillingResponseException(String message) {
        super(message);
        Intrinsics.f(message, "message");
    }
}
