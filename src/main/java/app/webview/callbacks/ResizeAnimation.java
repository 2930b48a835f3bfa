/*
 * Resizes a view by writing its layout params on each frame, moving linearly from start to end
 * sizes, and requests a layout every time. Only dimensions with a non-zero delta are written. On
 * the final frame, if fill is not enabled, the view gets back the size it had at construction.
 */
package app.webview.callbacks;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

public final class ResizeAnimation extends Animation {
    public final View view;
    public final int startWidth;
    public final int startHeight;
    public final int widthDelta;
    public final int heightDelta;
    public final int originalWidth;
    public final int originalHeight;

    public ResizeAnimation(FrameLayout view, int startWidth, int endWidth, int startHeight, int endHeight) {
        super();
        this.view = view;
        this.startWidth = startWidth;
        this.startHeight = startHeight;
        this.widthDelta = endWidth - startWidth;
        this.heightDelta = endHeight - startHeight;
        // Measured size at construction, which is 0 if the view had not been laid out yet.
        this.originalWidth = view.getWidth();
        this.originalHeight = view.getHeight();
    }

    @Override
    public final void applyTransformation(float interpolatedTime, Transformation transformation) {
        if (interpolatedTime == 1f && !this.isFillEnabled()) {
            this.view.getLayoutParams().height = this.originalHeight;
            this.view.getLayoutParams().width = this.originalWidth;
        }
        else {
            if (this.heightDelta != 0) {
                // Example: start 100, end 300 and interpolated time 0.5 give 100 + 200 × 0.5 =
                // 200, and the cast truncates.
                this.view.getLayoutParams().height = (int) (this.startHeight + this.heightDelta * interpolatedTime);
            }

            if (this.widthDelta != 0) {
                this.view.getLayoutParams().width = (int) (this.startWidth + this.widthDelta * interpolatedTime);
            }
        }

        this.view.requestLayout();
    }
}
