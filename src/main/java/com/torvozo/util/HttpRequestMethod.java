/*
 * Enum of the HTTP request methods; getEntries returns a Kotlin EnumEntries list built once from
 * values().
 */
package com.torvozo.util;

import kotlin.enums.EnumEntriesKt;

import kotlin.enums.EnumEntries;

public enum HttpRequestMethod {
    GET,
    HEAD,
    POST,
    PUT,
    PATCH,
    DELETE,
    OPTIONS,
    TRACE;

    private static final EnumEntries ENTRIES = EnumEntriesKt.<HttpRequestMethod>enumEntries(values());

    public static EnumEntries<HttpRequestMethod> getEntries() {
        return ENTRIES;
    }
}
