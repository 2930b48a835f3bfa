/*
 * Checked exception carrying a billing error message. The check throws on a null message.
 */
package com.torvozo.iap;

import kotlin.jvm.internal.Intrinsics;

public class BillingResponseException extends Exception {
    public BillingResponseException(String message) {
        super(message);
        Intrinsics.checkNotNullParameter(message, "message");
    }
}
