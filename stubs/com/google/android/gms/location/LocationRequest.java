// Stand-in for Play services' LocationRequest (play-services-location): what kind of location a
// caller asks for.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private int priority = 102;
    private boolean waitForAccurateLocation;
    private long interval = 3600000;
    private long fastestInterval = 600000;
    private boolean explicitFastestInterval;
    private float smallestDisplacement;

    /**
     * Any value is kept; Play services throws IllegalArgumentException for an unknown priority.
     */
    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public int getPriority() {
        return priority;
    }

    public LocationRequest setWaitForAccurateLocation(boolean wait) {
        waitForAccurateLocation = wait;
        return this;
    }

    /** Also sets the fastest interval to a sixth of it, unless that was set on its own. */
    public LocationRequest setInterval(long millis) {
        checkInterval(millis);
        interval = millis;
        if (!explicitFastestInterval) fastestInterval = (long) (millis / 6.0d);
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public LocationRequest setFastestInterval(long millis) {
        checkInterval(millis);
        explicitFastestInterval = true;
        fastestInterval = millis;
        return this;
    }

    /**
     * A negative value is kept; Play services throws IllegalArgumentException.
     */
    public LocationRequest setSmallestDisplacement(float meters) {
        smallestDisplacement = meters;
        return this;
    }

    public float getSmallestDisplacement() {
        return smallestDisplacement;
    }

    private static void checkInterval(long millis) {
        if (millis < 0) throw new IllegalArgumentException("invalid interval: " + millis);
    }
}
