/*
 * Integer and float helpers: making odd values even, and a relative float comparison.
 */
package com.torvozo.util;

public final class MafKt {
    public static final int roundToEven(int value) {
        // Odd values move up by one, e.g. 3 gives 4 and -3 gives -2.
        return value % 2 == 0 ? value : value + 1;
    }

    public static final boolean approximately(float to_check, float is_close_to) {
        // The tolerance is one millionth of the larger magnitude, with a floor of eight times
        // Float.MIN_VALUE near zero.
        double epsilon = Math.max(Math.abs((double)to_check), Math.abs((double)is_close_to)) * 1E-06f;
        return Math.abs((double)is_close_to - (double)to_check) < Math.max(epsilon, Float.MIN_VALUE * 8);
    }
}
