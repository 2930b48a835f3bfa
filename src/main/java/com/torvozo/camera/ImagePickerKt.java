/*
 * Chooses which app should handle an intent by matching the activities that resolve it against a
 * list of preferred package names.
 */
package com.torvozo.camera;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

public final class ImagePickerKt {
    static final String determinePreferredPackage(Context context, Intent intent, List<String> preferredPackageNames) {
        String preferredPackage = null;
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, 0);
        ArrayList<String> list = new ArrayList<String>(activities.size());
        for (ResolveInfo info : activities) {
            list.add(info.activityInfo.packageName);
        }
        // The winner follows the order from queryIntentActivities, not the preference list: if A
        // resolves before B and both are preferred, A is returned. Returns null when nothing
        // matches, including when the preferred list is empty.
        for (String packageName : list) {
            if (preferredPackageNames.contains(packageName)) {
                preferredPackage = packageName;
                break;
            }
        }
        return preferredPackage;
    }
}
