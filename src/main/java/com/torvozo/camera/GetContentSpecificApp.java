/*
 * Extends the GetContent contract so the picker intent is pinned to a preferred app when one can
 * handle it. createIntent builds the usual intent, asks ImagePickerKt which resolving package is
 * on the preferred list, and sets that package. With no match, the intent stays open to any
 * handler.
 */
package com.torvozo.camera;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContracts;

import java.util.List;

public final class GetContentSpecificApp extends ActivityResultContracts.GetContent {
    private final List<String> preferredPackageNames;
    public GetContentSpecificApp(List<String> preferredPackageNames) {
        super();
        this.preferredPackageNames = preferredPackageNames;
    }
    @Override
    public final Intent createIntent(Context context, String input) {
        Intent intent = super.createIntent(context, input);
        String preferredPackage = ImagePickerKt.determinePreferredPackage(context, intent, preferredPackageNames);
        if (preferredPackage != null) {
            intent.setPackage(preferredPackage);
        }
        return intent;
    }
}
