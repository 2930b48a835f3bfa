package com.torvozo.locationtracking;

import e3.ImageLoaders;

import me.EnumEntries;

/**
 * The service sets Running for each live fix, Stopped when live updates stop, and Failed when a
 * request fails.
 */
public enum TrackerStatus {
    Stopped,
    Initializing,
    Running,
    Failed;

    private static final EnumEntries $ENTRIES = ImageLoaders.enumEntries(values());

    public static EnumEntries<TrackerStatus> getEntries() {
        return $ENTRIES;
    }
}
