// Stand-in for Play services' SettingsClient (play-services-location), which needs the Google Play
// services app. It asks Android's LocationManager instead: a high-accuracy request needs the GPS
// provider, any other request GPS or network. When that is off, the check fails with a
// resolvable RESOLUTION_REQUIRED status whose resolution opens the system location settings.
package com.google.android.gms.location;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {
    private final Activity activity;

    public SettingsClient(Activity activity) {
        this.activity = activity;
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean satisfied = true;
        for (LocationRequest r : request.requests) {
            satisfied &= r.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY ? gps : gps || network;
        }
        if (satisfied) return Tasks.forResult(new LocationSettingsResponse());
        PendingIntent settings = PendingIntent.getActivity(activity, 0,
                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
        return Tasks.forException(new ResolvableApiException(
                new Status(CommonStatusCodes.RESOLUTION_REQUIRED, "location settings are off", settings)));
    }
}
