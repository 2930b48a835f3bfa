/*
 * Holds four distinct fixed int identifiers as constants on a holder that outside code cannot
 * instantiate.
 */
package com.torvozo.util;

public final class StickyNotifications {
    public static final int keepAliveId = 555656;
    public static final int streamingId = 43434;
    public static final int voiceChatId = 1212;
    public static final int locationTrackerId = 12121;
    public static final StickyNotifications INSTANCE = new StickyNotifications();

    private StickyNotifications() {
    }
}
