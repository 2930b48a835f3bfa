/*
 * Turns a torch on or off request into a future: when the adapter attaches its completer, a
 * TorchTask holding that completer is queued on the camera's executor.
 */
package app.camera;

import androidx.concurrent.futures.CallbackToFutureAdapter;

public final class TorchEnabler implements CallbackToFutureAdapter.Resolver {
    public final CameraControl camera;
    public final boolean torchEnabled;

    public TorchEnabler(CameraControl camera, boolean enabled) {
        this.camera = camera;
        this.torchEnabled = enabled;
    }

    @Override
    public final String attachCompleter(CallbackToFutureAdapter.Completer completer) {
        CameraControl camera = this.camera;
        boolean torchEnabled = this.torchEnabled;
        camera.executor.execute(new TorchTask(camera, completer, torchEnabled));
        // The returned string only labels the future.
        return "enableTorch: " + torchEnabled;
    }
}
