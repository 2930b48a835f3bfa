/*
 * Three integer encoding modes; every descriptor shown here uses DEFAULT.
 */
package app.telemetry;

public enum IntegerEncoding {
    DEFAULT,
    SIGNED,
    FIXED
}
