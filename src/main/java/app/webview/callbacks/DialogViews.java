/*
 * Builds an alert dialog's custom view from text inputs.
 */
package app.webview.callbacks;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public final class DialogViews {
    public DialogViews() {
        super();
    }

    // Stacks the inputs vertically inside a padded container and uses it as the dialog's view.
    public static final void attachInputViews(AlertDialog.Builder builder, EditText... inputViews) {
        LinearLayout layout = new LinearLayout(builder.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        for (EditText inputView : inputViews) {
            layout.addView(inputView);
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Top margin is 16 / 2 = 8 dp in pixels at the system display density, for example 24 px
        // at density 3.
        params.topMargin = (int) (16f / 2 * Resources.getSystem().getDisplayMetrics().density);
        // Side margins are a fixed 48 pixels and are not scaled by density.
        params.rightMargin = params.leftMargin = (int) 48f;
        layout.setLayoutParams(params);
        // Wrapping in a FrameLayout lets the FrameLayout.LayoutParams margins take effect.
        ViewGroup container = new FrameLayout(builder.getContext());
        container.addView(layout);
        builder.setView(container);
    }
}
