/*
 * Wraps the result holder that receives a Status for a Nearby call, and rejects null at
 * construction.
 */
package app.nearby;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;

import common.Checks;

public final class StatusResultCallback extends StatusCallbackBase {
    public final BaseImplementation.ResultHolder<Status> resultHolder;

    public StatusResultCallback(BaseImplementation.ResultHolder<Status> resultHolder) {
        Checks.checkNotNull(resultHolder);
        this.resultHolder = resultHolder;
    }
}
