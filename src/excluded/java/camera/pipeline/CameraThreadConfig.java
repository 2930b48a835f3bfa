/*
 * Immutable pair of the executor that camera work runs on and the Handler used for scheduling.
 * Both are required at construction. Equality, hashing and toString depend only on these two
 * values.
 */
package camera.pipeline;

import android.os.Handler;

import java.util.concurrent.Executor;

import app.events.SdkInitializer;

public final class CameraThreadConfig extends CameraThreadConfigBase {
    public final Executor cameraExecutor;
    public final Handler schedulerHandler;

    /**
     * Null checks happen before assignment, so a half-built instance never escapes; the executor
     * is checked first.
     */
    public CameraThreadConfig(final Executor cameraExecutor, final Handler handler) {
        if (cameraExecutor == null) {
            throw new NullPointerException("Null cameraExecutor");
        }
        this.cameraExecutor = cameraExecutor;
        if (handler != null) {
            this.schedulerHandler = handler;
            return;
        }
        throw new NullPointerException("Null schedulerHandler");
    }

    @Override
    public final boolean equals(Object camera) {
        final boolean b = true;
        if (camera == this) {
            return true;
        }
        // Accepts any CameraThreadConfigBase and compares through its getters, not through this
        // class's fields.
        if (camera instanceof CameraThreadConfigBase) {
            if (!this.cameraExecutor.equals(((CameraThreadConfigBase)camera).getCameraExecutor())) {
                return false;
            }
            if (!this.schedulerHandler.equals(((CameraThreadConfigBase)camera).getSchedulerHandler())) {
                return false;
            }
            return b;
        }
        return false;
    }

    @Override
    public final Executor getCameraExecutor() {
        return this.cameraExecutor;
    }

    @Override
    public final Handler getSchedulerHandler() {
        return this.schedulerHandler;
    }

    @Override
    public final int hashCode() {
        // 0xF4243 is 1000003: the executor hash is XORed with it, multiplied by 1000003 with int
        // wraparound, then XORed with the handler hash, so equal pairs give equal hashes.
        return (this.cameraExecutor.hashCode() ^ 0xF4243) * 1000003 ^ this.schedulerHandler.hashCode();
    }

    @Override
    public final String toString() {
        final StringBuilder sb = SdkInitializer.newBuilderWith("CameraThreadConfig{cameraExecutor=");
        sb.append((Object)this.cameraExecutor);
        sb.append(", schedulerHandler=");
        sb.append((Object)this.schedulerHandler);
        sb.append("}");
        return sb.toString();
    }
}
