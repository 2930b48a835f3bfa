/*
 * Enumerates camera states with explicit integer ids for callers that exchange plain ints.
 * FATAL_EXCEPTION uses -2, so an id is not the ordinal.
 */
package com.torvozo.camera;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum CameraStatus {
    IDLE(0),
    RUNNING(1),
    OPEN_ERROR(2),
    FATAL_EXCEPTION(-2);

    private final int id;

    CameraStatus(int id) {
        this.id = id;
    }

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<CameraStatus> getEntries() {
        return ENTRIES;
    }

    public final int getId() {
        return id;
    }
}
