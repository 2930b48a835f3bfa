package com.torvozo.util;

import e3.a_2;

import me.EnumEntries;

public enum HttpRequestMethod {
    GET,
    HEAD,
    POST,
    PUT,
    PATCH,
    DELETE,
    OPTIONS,
    TRACE;

    /**
     * Built once from values(), so the entries follow declaration order.
     */
    private static final EnumEntries ENTRIES = a_2.<HttpRequestMethod>enumEntries(values());

    public static EnumEntries<HttpRequestMethod> getEntries() {
        return ENTRIES;
    }
}
