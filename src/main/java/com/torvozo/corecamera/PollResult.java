/*
 * Named poll result codes: zero means empty, and negative values mark pending formats or metadata,
 * a too-small buffer, or an unspecified error; entries caches the constant list.
 */
package com.torvozo.corecamera;

import kotlin.enums.EnumEntriesKt;

import kotlin.enums.EnumEntries;

public enum PollResult {
    PendingMediaFormats(-16),
    PendingMetaData(-10),
    UnspecifiedError(-3),
    ProvidedBufferTooSmall(-2),
    Empty(0);
    private static final EnumEntries<PollResult> entries = EnumEntriesKt.enumEntries(values());
    private final int code;

    public final int getCode() {
        return code;
    }

    private PollResult(int value) {
        this.code = value;
    }

    public static EnumEntries<PollResult> getEntries() {
        return entries;
    }
}
