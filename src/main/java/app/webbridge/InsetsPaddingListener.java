/*
 * Keeps a LinearLayout clear of the system bars. Each time window insets are dispatched, it copies
 * the current status and navigation bar insets into the layout's padding.
 */
package app.webbridge;

import android.view.View;
import android.view.WindowInsets;
import android.widget.LinearLayout;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

public final class InsetsPaddingListener implements View.OnApplyWindowInsetsListener {
    public final LinearLayout $this_apply;

    public InsetsPaddingListener(LinearLayout linearLayout) {
        this.$this_apply = linearLayout;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(this.$this_apply, "$this_apply");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "<anonymous parameter 0>");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(windowInsets, "windowInsets");
        // For example, a 24px status bar and a 48px navigation bar become a top padding of 24 and
        // a bottom padding of 48.
        Insets insets = WindowInsetsCompat.toWindowInsetsCompat(windowInsets, null).getInsets(WindowInsetsCompat.Type.systemBars());
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(insets, "getInsets(...)");
        this.$this_apply.setPadding(insets.left, insets.top, insets.right, insets.bottom);
        // The insets are returned unconsumed, so child views still receive them.
        return windowInsets;
    }
}
