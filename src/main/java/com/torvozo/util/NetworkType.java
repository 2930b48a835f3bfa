/*
 * Enum of two network kinds, Mobile and Wifi, exposed as a Kotlin EnumEntries list built once in
 * the static initializer.
 */
package com.torvozo.util;

import kotlin.enums.EnumEntriesKt;

import kotlin.enums.EnumEntries;

enum NetworkType {
    Mobile,
    Wifi;

    private static final EnumEntries ENTRIES;

    static {
        ENTRIES = EnumEntriesKt.<NetworkType>enumEntries(NetworkType.values());
    }

    public static EnumEntries<NetworkType> getEntries() {
        return NetworkType.ENTRIES;
    }
}
