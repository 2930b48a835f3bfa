/*
 * Groups together the context, the payload callback holder and the transfer session for one
 * payload registration, plus a map of pending transfers. The context and the holder must be
 * non-null, while the session is stored unchecked.
 */
package app.nearby;

import android.content.Context;

import collection.CompactMap;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.android.gms.nearby.connection.PayloadCallback;

import common.Checks;

@VisibleForTesting
public final class PayloadRegistration extends BaseRegistration {
    public final ListenerHolder<PayloadCallback> payloadHolder;
    public final TransferSession session;
    public final Context context;
    /**
     * Starts empty; nothing in this class adds to it or reads it.
     */
    public final CompactMap pendingTransfers = new CompactMap<>();

    public PayloadRegistration(Context context, ListenerHolder<PayloadCallback> payloadHolder, TransferSession session) {
        // The null checks run before each assignment, so a null context or holder throws before
        // any field is set.
        Checks.checkNotNull(context);
        this.context = context;
        Checks.checkNotNull(payloadHolder);
        this.payloadHolder = payloadHolder;
        this.session = session;
    }
}
