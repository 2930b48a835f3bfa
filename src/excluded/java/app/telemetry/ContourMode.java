/*
 * Lists contour settings, each carrying a fixed int value (0, 1 or 2) that getValue returns.
 */
package app.telemetry;

public enum ContourMode implements ValueEnum {
    UNKNOWN_CONTOURS(0),
    NO_CONTOURS(1),
    ALL_CONTOURS(2);

    public final int value;

    @Override
    public final int getValue() {
        return this.value;
    }

    ContourMode(int value) {
        this.value = value;
    }
}
