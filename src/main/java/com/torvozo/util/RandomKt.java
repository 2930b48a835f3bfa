/*
 * Picks random values from weighted maps, arrays, float ranges and bounded numbers. Most functions
 * draw from one lazily created shared generator, which replaceDefaultRandom can swap out. The
 * array version of randomNew and the fallback in the weighted pick use Random.Default instead.
 */
package com.torvozo.util;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

import java.util.Map;

import kotlin.jvm.internal.FloatCompanionObject;
import kotlin.jvm.internal.IntCompanionObject;
import kotlin.jvm.internal.Intrinsics;

import kotlin.random.Random;
import kotlin.random.XorWowRandom;

import kotlin.ranges.ClosedFloatingPointRange;

public final class RandomKt {
    /**
     * Scales a uniform float by the total weight and walks the entries until the running sum
     * exceeds it. For {a:1, b:3} with a draw of 0.5, the target is 2.0: a raises the sum to 1 and
     * b to 4, so b is returned. If no entry wins, as when all weights are zero, it falls back to a
     * uniform pick, which throws on an empty map.
     */
    public static final <T> T random(Map<T, Float> map) {
        Intrinsics.checkNotNullParameter(map, "<this>");
        float value = RandomKt.getSharedRandom().nextFloat();
        float sum = 0.0f;
        float totalWeight = 0.0f;
        for (Float weight : map.values()) {
            totalWeight += weight.floatValue();
        }
        float unitValue = value * totalWeight;
        for (Map.Entry<T, Float> entry : map.entrySet()) {
            sum += entry.getValue().floatValue();
            if (unitValue < sum) {
                return entry.getKey();
            }
        }
        return CollectionsKt.random(map.entrySet(), Random.Default).getKey();
    }

    /**
     * Redraws until the result differs from t, so some key other than t must have a nonzero chance
     * or the loop does not end.
     */
    public static final <T> T randomNew(Map<T, Float> map, T t) {
        Intrinsics.checkNotNullParameter(map, "<this>");
        T result;
        do {
            result = RandomKt.random(map);
        } while (Intrinsics.areEqual(result, t));
        return result;
    }

    public static final <T> T randomNew(T[] array, T t) {
        T result;
        Intrinsics.checkNotNullParameter(array, "<this>");
        do {
            result = ArraysKt.random(array, Random.Default);
        } while (Intrinsics.areEqual(result, t));
        return result;
    }

    /**
     * Returns the start plus a fraction of the span, e.g. 2..4 with a draw of 0.25 gives 2.5;
     * nextFloat stays below 1, so the end itself is never returned.
     */
    public static final float random(ClosedFloatingPointRange<Float> range) {
        Intrinsics.checkNotNullParameter(range, "<this>");
        return (RandomKt.getSharedRandom().nextFloat() * (range.getEndInclusive() - range.getStart())) + range.getStart();
    }

    /**
     * The result lies from 0 to until minus 1; a non-positive bound makes the generator throw.
     */
    public static final int random(IntCompanionObject companion, int until) {
        Intrinsics.checkNotNullParameter(companion, "<this>");
        return RandomKt.getSharedRandom().nextInt(until);
    }

    public static final float random(FloatCompanionObject companion, float until) {
        return (float) RandomKt.getSharedRandom().nextDouble(until);
    }

    private static Random randomSource;

    /**
     * Created on first use, seeded with the low and high 32 bits of uptime in milliseconds as its
     * two seed ints.
     */
    private static final Random getSharedRandom() {
        if (randomSource == null) {
            long ts = Time.INSTANCE.uptime();
            randomSource = new XorWowRandom((int) ts, (int) (ts >> 32));
        }
        Random random = randomSource;
        Intrinsics.checkNotNull(random);
        return random;
    }

    public static final void replaceDefaultRandom(Random random) {
        Intrinsics.checkNotNullParameter(random, "random");
        randomSource = random;
    }
}
