package com.torvozo.corecamera.capture;

import com.torvozo.util.UnityApplication;

import java.io.File;

import se.a_2;

import te.l_2;

final class PlayableReplaysDirSupplier extends l_2<File> implements a_2<File> {
    public static final PlayableReplaysDirSupplier INSTANCE = new PlayableReplaysDirSupplier();

    public PlayableReplaysDirSupplier() {
        super(0);
    }

    @Override
    public final File invoke() {
        return new File(UnityApplication.INSTANCE.getTemporaryCachePath(), "PlayableReplays");
    }
}
