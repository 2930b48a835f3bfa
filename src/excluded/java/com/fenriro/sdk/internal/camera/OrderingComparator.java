/*
 * Sorts three kinds of camera-related values with one comparator class. The constructor fixes the
 * rule, and compare casts both arguments to the type that rule expects.
 */
package com.fenriro.sdk.internal.camera;

import android.util.Range;

import framing.FrameConfig;
import ranking.SizeRanking;

import java.util.Comparator;

/**
 * Comparator whose ordering rule is selected by {@code kind}.
 */
public final class OrderingComparator implements Comparator {
    /**
     * 0 compares android Range values, 1 compares frame-config entries by priority, and any other
     * value compares ranked sizes by score.
     */
    public final int kind;

    public OrderingComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object entry1, Object entry2) {
        switch (kind) {
            case 0:
                return Camera2.compareRanges((Range) entry1, (Range) entry2);
            case 1:
                FrameConfig.FrameConfigEntry frameConfigEntry1 = (FrameConfig.FrameConfigEntry) entry1;
                FrameConfig.FrameConfigEntry frameConfigEntry2 = (FrameConfig.FrameConfigEntry) entry2;
                return Integer.compare(frameConfigEntry1.descriptor.priority, frameConfigEntry2.descriptor.priority);
            default:
                SizeRanking.RankedSize rankedSize1 = (SizeRanking.RankedSize) entry1;
                SizeRanking.RankedSize rankedSize2 = (SizeRanking.RankedSize) entry2;
                // A lower score sorts first.
                return rankedSize1.score - rankedSize2.score;
        }
    }
}
