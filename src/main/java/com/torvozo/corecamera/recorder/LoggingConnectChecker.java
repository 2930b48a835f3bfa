/*
 * Base ConnectChecker that logs every RTMP connection and auth callback under the tag given to its
 * constructor. The auth callbacks are final and the connection callbacks may be overridden;
 * subclasses supply bitrate handling, connection checks and isConnected.
 */
package com.torvozo.corecamera.recorder;

import com.torvozo.util.Pog;

import rtmp.ConnectChecker;

public abstract class LoggingConnectChecker implements ConnectChecker {

    private final String logTag;

    @Override
    public final void onAuthErrorRtmp() {
        Pog.e(this.logTag, "onAuthErrorRtmp");
    }

    @Override
    public void onConnectionFailedRtmp(String reason) {
        Pog.INSTANCE.w(this.logTag, "onConnectionFailedRtmp( " + reason + " )");
    }

    @Override
    public void onConnectionSuccessRtmp() {
        Pog.INSTANCE.i(this.logTag, "onConnectionSuccessRtmp");
    }

    @Override
    public void onDisconnectRtmp() {
        Pog.INSTANCE.i(this.logTag, "onDisconnectRtmp");
    }

    @Override
    public abstract void onNewBitrateRtmp(long bitrate);

    @Override
    public abstract void shouldCheckConnection();

    @Override
    public final void onAuthSuccessRtmp() {
        Pog.INSTANCE.i(this.logTag, "onAuthSuccessRtmp");
    }

    public final String getLogTag() {
        return this.logTag;
    }

    public abstract boolean isConnected();

    public LoggingConnectChecker(String logTag) {
        this.logTag = logTag;
    }
}
