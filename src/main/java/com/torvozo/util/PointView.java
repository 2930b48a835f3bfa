/*
 * Shows a plain colored square: the view has no drawing code of its own and displays only its
 * background color, starting green at 16 by 16 pixels. setSize rewrites the existing layout
 * params, so it needs them to be set, which each constructor does.
 */
package com.torvozo.util;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public final class PointView extends View {
    private int size;

    public final int getSize() {
        return this.size;
    }

    public final void setColor(int color) {
        setBackgroundColor(color);
        postInvalidate();
    }

    /**
     * The size is in pixels and applies at the parent's next layout pass.
     */
    public final void setSize(int size) {
        this.size = size;
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = size;
        layoutParams.height = size;
        setLayoutParams(layoutParams);
    }

    public PointView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.size = 16;
        setBackgroundColor(Color.GREEN);
        setLayoutParams(new ViewGroup.LayoutParams(this.size, this.size));
    }

    public PointView(Context context) {
        this(context, null, 0);
    }

    public PointView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
}
