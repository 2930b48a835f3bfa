/*
 * Kotlin function with one argument that turns an Android permission name into a short label.
 * RECORD_AUDIO gives microphone, CAMERA gives camera, and any other string gives unknown. A null
 * argument fails the not-null check and throws.
 */
package app.webbridge;

public final class PermissionNameMapper extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public static final PermissionNameMapper INSTANCE = new PermissionNameMapper();

    public PermissionNameMapper() {
        super(1);
    }

    @Override
    public final Object invoke(Object obj) {
        String it = (String) obj;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(it, "permission");
        return kotlin.jvm.internal.Intrinsics.areEqual(it, "android.permission.RECORD_AUDIO") ? "microphone" : kotlin.jvm.internal.Intrinsics.areEqual(it, "android.permission.CAMERA") ? "camera" : "unknown";
    }
}
