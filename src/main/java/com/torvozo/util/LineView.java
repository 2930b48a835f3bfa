/*
 * Custom view that outlines its whole bounds with a red stroke 4 pixels wide. setColor changes the
 * paint and schedules a redraw.
 */
package com.torvozo.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class LineView extends View {
    private final Paint paint;

    public LineView(Context context) {
        // Mask 6 sets bits 2 and 4, so attrs becomes null and defStyleAttr becomes 0.
        this(context, null, 0, 6, null);
    }

    public LineView(Context context, AttributeSet attrs) {
        // Mask 4 defaults only defStyleAttr to 0 and passes attrs through.
        this(context, attrs, 0, 4, null);
    }

    public LineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Paint paint = new Paint();
        paint.setColor(Color.RED);  // color:red
        paint.setStrokeWidth(4f);
        paint.setStyle(Paint.Style.STROKE);
        this.paint = paint;
    }

    // Bits 2 and 4 of the mask select the default for attrs and defStyleAttr.
    public LineView(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public final Paint getPaint() {
        return this.paint;
    }

    public final void setColor(int color) {
        this.paint.setColor(color);
        // postInvalidate can be called from any thread; the redraw happens on the UI thread.
        this.postInvalidate();
    }

    @Override  // android.view.View
    public void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        // The stroke is centred on the edge, so about half its width lies outside the view's
        // bounds.
        canvas.drawRect(0f, 0f, ((float)this.getWidth()), ((float)this.getHeight()), this.paint);
    }
}
