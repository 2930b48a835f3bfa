/*
 * Handler bound to the given Looper that adds no behaviour of its own.
 */
package app.games;

import android.os.Handler;
import android.os.Looper;

public final class LooperHandler extends Handler {

    public LooperHandler(Looper looper) {
        super(looper);
    }
}
