package app.webbridge;

import android.view.View;
import android.view.WindowInsets;
import android.widget.LinearLayout;

import g1.v0_2;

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
        y0.b_2 insets = v0_2.c(windowInsets, null).a.f(7);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(insets, "getInsets(...)");
        LinearLayout linearLayout = this.$this_apply;
        linearLayout.setPadding(insets.a, insets.b, insets.c, insets.d);
        return windowInsets;
    }
}
