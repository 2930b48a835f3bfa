// Stand-in for the RTMP/encoder library's orientation setting (outside code, not served; also named
// glview.SurfaceConfig): portrait surfaces are used only when allowed.
package orientation;

public final class OrientationSettings {
    public static boolean allowPortrait;

    private OrientationSettings() {}
}
