// Stand-in for Play services' LocationSettingsResponse (play-services-location): the answer of a
// satisfied settings check.
package com.google.android.gms.location;

public class LocationSettingsResponse {
}
