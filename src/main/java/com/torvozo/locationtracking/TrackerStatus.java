/*
 * Four tracker states; LocationTrackerService reports Running per live fix, Stopped on live
 * shutdown and Failed on request errors.
 */
package com.torvozo.locationtracking;

import kotlin.enums.EnumEntriesKt;

import kotlin.enums.EnumEntries;

public enum TrackerStatus {
    Stopped,
    Initializing,
    Running,
    Failed;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<TrackerStatus> getEntries() {
        return ENTRIES;
    }
}
