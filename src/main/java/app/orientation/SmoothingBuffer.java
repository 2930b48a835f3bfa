package app.orientation;

import java.util.ArrayList;
import java.util.List;

/**
 * The smoothed orientation (azimuth, pitch, roll in degrees) at indices 0 to 2: seeded by the
 * caller, then overwritten by each update that is handed to the orientation listener.
 */
public final class SmoothingBuffer {
    public final List<Double> values = new ArrayList<>();
}
