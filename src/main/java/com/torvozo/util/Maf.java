/*
 * Singleton of rounding and range-mapping helpers. Each working scaleToOtherRange overload takes
 * the input's fraction of the input span and applies it to the output span. The overload that
 * returns an int from a float input converts its IntRange to a float range, reuses the float
 * overload and rounds the result.
 */
package com.torvozo.util;

import kotlin.math.MathKt;

import kotlin.jvm.internal.Intrinsics;

import kotlin.ranges.RangesKt;
import kotlin.ranges.IntRange;
import kotlin.ranges.LongRange;
import kotlin.ranges.ClosedFloatingPointRange;

public final class Maf {
    public static final Maf INSTANCE = new Maf();

    private Maf() {
        super();
    }

    public final int roundToNearest(int value, int round_to) {
        // Divides in float and rounds half up, e.g. roundToNearest(17, 5) gives 3.4, which rounds
        // to 3, so the result is 15, while 18 gives 3.6, so the result is 20.
        return Math.round(((float)value) / ((float)round_to)) * round_to;
    }

    public static float scaleToOtherRange(float input, ClosedFloatingPointRange<Float> range_input, ClosedFloatingPointRange<Float> range_output) {
        Intrinsics.checkNotNullParameter(range_input, "input");
        Intrinsics.checkNotNullParameter(range_output, "output");
        // Values outside range_input are extrapolated, not clamped: 15 in 0..10 mapped to 0..100
        // gives 150.
        float fraction = (input - ((float)range_input.getStart())) / (((float)range_input.getEndInclusive()) - ((float)range_input.getStart()));
        return fraction * (((float)range_output.getEndInclusive()) - ((float)range_output.getStart())) + ((float)range_output.getStart());
    }

    public static int scaleToOtherRange(float input, ClosedFloatingPointRange<Float> range_input, IntRange range_output) {
        Intrinsics.checkNotNullParameter(range_input, "input");
        Intrinsics.checkNotNullParameter(range_output, "output");
        return MathKt.roundToInt(scaleToOtherRange(input, range_input, RangesKt.rangeTo(((float)range_output.getFirst()), ((float)range_output.getLast()))));
    }

    public static int scaleToOtherRange(int input, IntRange range_input, IntRange range_output) {
        Intrinsics.checkNotNullParameter(range_input, "input");
        Intrinsics.checkNotNullParameter(range_output, "output");
        float fraction = ((float)(input - range_input.getFirst())) / ((float)(range_input.getLast() - range_input.getFirst()));
        // The int cast truncates toward zero instead of rounding: 5 in 0..10 mapped to 0..3 gives
        // 1.5, returned as 1.
        return (int)(fraction * ((float)(range_output.getLast() - range_output.getFirst())) + ((float)range_output.getFirst()));
    }

    // Always fails: the null check is made on a null value.
    public static long scaleToOtherRange(double input, LongRange range_input, LongRange range_output) {
        Intrinsics.checkNotNullParameter(null, "input");
        throw null;
    }
}
