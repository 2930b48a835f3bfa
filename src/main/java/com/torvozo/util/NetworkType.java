package com.torvozo.util;

import e3.a_2;

import me.EnumEntries;

enum NetworkType {
    Mobile,
    Wifi;

    private static final EnumEntries ENTRIES;

    static {
        // Built once from values(), in the order Mobile, then Wifi.
        ENTRIES = a_2.<NetworkType>enumEntries(NetworkType.values());
    }

    public static EnumEntries<NetworkType> getEntries() {
        return NetworkType.ENTRIES;
    }
}
