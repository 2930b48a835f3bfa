/*
 * Abstract base for RemoteCreator2 implementations, adding only DEFAULT_VALUE, set to 0.
 */
package app.telemetry;

public abstract class RemoteStubBase extends x_2 implements RemoteCreator2 {
    public static final int DEFAULT_VALUE = 0;
}
