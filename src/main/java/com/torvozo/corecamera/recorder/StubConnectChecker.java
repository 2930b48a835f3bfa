/*
 * A connection checker that always reports connected and ignores bitrate updates and check
 * requests, keeping only the logging it inherits from LoggingConnectChecker under the given tag.
 */
package com.torvozo.corecamera.recorder;

public final class StubConnectChecker extends LoggingConnectChecker {
    private final boolean isConnected;

    public StubConnectChecker(String logTag) {
        super(logTag);
        this.isConnected = true;
    }

    @Override
    public boolean isConnected() {
        return this.isConnected;
    }

    @Override
    public void onNewBitrateRtmp(long bitrate) {
    }

    @Override
    public void shouldCheckConnection() {
    }
}
