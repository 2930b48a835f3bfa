/*
 * Kotlin function with no arguments that builds the list of runtime permissions the app requires:
 * audio recording, then camera.
 */
package app.webbridge;

public final class PermissionsListFactory extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public static final PermissionsListFactory INSTANCE = new PermissionsListFactory();

    public PermissionsListFactory() {
        super(0);
    }

    @Override
    public final Object invoke() {
        return kotlin.collections.CollectionsKt.listOf(new String[]{"android.permission.RECORD_AUDIO", "android.permission.CAMERA"});
    }
}
