package com.torvozo.util;

import e3.KotlinHelpers;

import me.EnumEntries;

public enum ResType {
    drawable,
    string,
    style,
    color;

    /**
     * Entries follow declaration order.
     */
    public static EnumEntries<ResType> getEntries() {
        return $ENTRIES;
    }

    static {
        ResType[] values = values();
        $ENTRIES = KotlinHelpers.enumEntries(values);
    }

    private static final EnumEntries $ENTRIES;
}
