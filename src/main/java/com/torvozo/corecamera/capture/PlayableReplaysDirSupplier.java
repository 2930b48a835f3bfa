/*
 * Supplies the lazy initializer for the replays directory: a "PlayableReplays" child of the
 * application's temporary cache path, built as a File only, without creating anything on disk.
 */
package com.torvozo.corecamera.capture;

import com.torvozo.util.UnityApplication;

import java.io.File;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class PlayableReplaysDirSupplier extends Lambda<File> implements Function0<File> {
    public static final PlayableReplaysDirSupplier INSTANCE = new PlayableReplaysDirSupplier();

    public PlayableReplaysDirSupplier() {
        super(0);
    }

    @Override
    public final File invoke() {
        return new File(UnityApplication.INSTANCE.getTemporaryCachePath(), "PlayableReplays");
    }
}
