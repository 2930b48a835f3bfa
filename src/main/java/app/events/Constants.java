/*
 * Holds DEFAULT, set to 0 when the class is initialized.
 */
package app.events;

public final class Constants {
    public static final int DEFAULT;

    static {
        DEFAULT = 0;
        new Constants();
    }
}
