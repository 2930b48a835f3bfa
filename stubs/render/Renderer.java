// Stand-in for the RTMP/encoder library's GL render target (outside code, not served; also named
// glview.RenderTarget and sd.b_2). Drawing needs OpenGL, which is not here: implementers are plain.
package render;

import android.view.Surface;

public interface Renderer {
    void setOutputVideoSurface(Surface surface);

    void addMediaCodecSurface(Surface surface);

    void removeMediaCodecSurface();

    void start();

    void setFps(int fps);

    Surface getSurface();

    void setRotation(int rotation);

    final class DefaultImpls {
        private DefaultImpls() {}

        /** A surface is drawn into from now on; null stops drawing into the last one. */
        public static void setOutputVideoSurface(Renderer target, Surface surface) {
            if (surface == null) target.removeMediaCodecSurface();
            else target.addMediaCodecSurface(surface);
        }

        public static void setupDrawing(Renderer target, int fps) {
            target.setRotation(0);
            target.setFps(fps);
        }

        public static void configureDrawing(Renderer target, int fps) {
            setupDrawing(target, fps);
        }
    }
}
