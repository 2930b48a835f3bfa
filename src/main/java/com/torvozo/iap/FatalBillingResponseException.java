/*
 * Subtype of BillingResponseException, so a catch of the parent also takes it, while a narrower
 * catch can single it out.
 */
package com.torvozo.iap;

import kotlin.jvm.internal.Intrinsics;

public final class FatalBillingResponseException extends BillingResponseException {
    public FatalBillingResponseException(String message) {
        super(message);
        Intrinsics.checkNotNullParameter(message, "message");
    }
}
