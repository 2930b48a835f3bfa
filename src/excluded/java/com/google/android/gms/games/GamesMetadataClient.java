/*
 * Exposes game metadata as Tasks: getCurrentGame runs a zzv request through doRead, while loadGame
 * starts Games.GamesMetadata.loadGame on this client's GoogleApiClient and hands the pending
 * result to zzbd.zza with the static zzbg and zzbh.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.internal.PendingResultUtil;
import com.google.android.gms.games.internal.zzbd;
import com.google.android.gms.games.internal.zzbl;
import com.google.android.gms.internal.games.zzs;
import com.google.android.gms.tasks.Task;

public class GamesMetadataClient
        extends zzs {

    /**
     * Turns a LoadGamesResult into one Game; this single static instance is shared by every
     * client.
     */
    private static final PendingResultUtil.ResultConverter<GamesMetadata.LoadGamesResult, Game> zzbg = new zzu();
    private static final zzbl<GamesMetadata.LoadGamesResult> zzbh = new zzw();

    public GamesMetadataClient(Activity activity, Games.GamesOptions options) {
        super(activity, options);
    }

    public GamesMetadataClient(Context context, Games.GamesOptions options) {
        super(context, options);
    }

    public Task<Game> getCurrentGame() {
        return doRead(new zzv(this));
    }

    public Task<AnnotatedData<Game>> loadGame() {
        // Unlike getCurrentGame, this does not go through doRead.
        return zzbd.zza(Games.GamesMetadata.loadGame(asGoogleApiClient()), zzbg, zzbh);
    }
}
