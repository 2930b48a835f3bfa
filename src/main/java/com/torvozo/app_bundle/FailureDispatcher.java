/*
 * Routes Play services task failures by an integer kind fixed at construction. The meaning of
 * contextObj depends on kind: kind 0 casts it to a module name and marks that download failed, and
 * any other kind casts it to an Activity for location failure handling.
 */
package com.torvozo.app_bundle;

import android.app.Activity;

import com.torvozo.permissions.PermissionHelpers;
import com.google.android.gms.tasks.OnFailureListener;

public final class FailureDispatcher implements OnFailureListener {
    public final int kind;
    public final Object contextObj;  // an Activity or a module name

    public FailureDispatcher(int kind, Object contextObj) {
        this.kind = kind;
        this.contextObj = contextObj;
    }

    @Override
    public final void onFailure(Exception exception) {
        switch (this.kind) {
            case 0:
                FeatureDelivery.onDownloadFailed((String) contextObj, exception);
                break;
            default:
                PermissionHelpers.resolveLocationFailure((Activity) contextObj, exception);
                break;
        }
    }
}
