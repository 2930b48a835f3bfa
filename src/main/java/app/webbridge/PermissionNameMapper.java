package app.webbridge;

public final class PermissionNameMapper extends te.l_2 implements se.l_2 {
    public static final PermissionNameMapper INSTANCE = new PermissionNameMapper();

    public PermissionNameMapper() {
        super(1);
    }

    @Override
    public final Object invoke(Object obj) {
        String it = (String) obj;
        te.k_2.f(it, "permission");
        return te.k_2.a(it, "android.permission.RECORD_AUDIO") ? "microphone" : te.k_2.a(it, "android.permission.CAMERA") ? "camera" : "unknown";
    }
}
