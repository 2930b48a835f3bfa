package app.orientation;

/**
 * Receives the device orientation that OrientationSensor works out from its sensors, in degrees.
 */
public interface OrientationListener {
    void orientation(Double azimuth, Double pitch, Double roll);
}
