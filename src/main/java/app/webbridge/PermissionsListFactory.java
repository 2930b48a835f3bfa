package app.webbridge;

public final class PermissionsListFactory extends te.l_2 implements se.a_2 {
    public static final PermissionsListFactory INSTANCE = new PermissionsListFactory();

    public PermissionsListFactory() {
        super(0);
    }

    @Override
    public final Object invoke() {
        return e3.a_2.y(new String[]{"android.permission.RECORD_AUDIO", "android.permission.CAMERA"});
    }
}
