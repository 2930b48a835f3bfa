/*
 * Lists four resource kind names; getEntries exposes them as a fixed list in declaration order.
 */
package com.torvozo.util;

import kotlin.enums.EnumEntriesKt;

import kotlin.enums.EnumEntries;

public enum ResType {
    drawable,
    string,
    style,
    color;

    public static EnumEntries<ResType> getEntries() {
        return ENTRIES;
    }

    static {
        ENTRIES = EnumEntriesKt.enumEntries(values());
    }

    private static final EnumEntries ENTRIES;
}
