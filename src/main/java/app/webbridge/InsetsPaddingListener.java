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
        te.k_2.f(this.$this_apply, "$this_apply");
        te.k_2.f(view, "<anonymous parameter 0>");
        te.k_2.f(windowInsets, "windowInsets");
        y0.b_2 insets = v0_2.c(windowInsets, null).a.f(7);
        te.k_2.e(insets, "getInsets(...)");
        LinearLayout linearLayout = this.$this_apply;
        linearLayout.setPadding(insets.a, insets.b, insets.c, insets.d);
        return windowInsets;
    }
}
