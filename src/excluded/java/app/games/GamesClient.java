/*
 * Base client for the Games API on GoogleApi, built from an Activity or a Context with default
 * settings. Subclasses pass a remote call to read or write. That call is wrapped in a CallWrapper,
 * so remote and security exceptions fail the returned Task, and is then dispatched as a read or
 * write TaskApiCall. createClientSettingsBuilder also copies an account from the Games options
 * into the settings builder.
 */
package app.games;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import games.internal.callbacks.GamesClientImpl;
import gmscommon.ClientConfig;

public class GamesClient extends GoogleApi<Games.GamesOptions> {

    public GamesClient(Activity activity, Games.GamesOptions gamesOptions) {
        super(activity, Games.API, gamesOptions, GoogleApi.Settings.DEFAULT_SETTINGS);
    }

    public GamesClient(Context context, Games.GamesOptions gamesOptions) {
        super(context, Games.API, gamesOptions, GoogleApi.Settings.DEFAULT_SETTINGS);
    }

    public final <ResultT> Task<ResultT> read(RemoteCall<GamesClientImpl, TaskCompletionSource<ResultT>> call) {
        // Both read and write use mode 0, since the wrapper behaves the same in every mode.
        return doRead(TaskApiCall.builder().run(new CallWrapper(call, 0)).build());
    }

    public final <ResultT> Task<ResultT> write(RemoteCall<GamesClientImpl, TaskCompletionSource<ResultT>> call) {
        return doWrite(TaskApiCall.builder().run(new CallWrapper(call, 0)).build());
    }

    @Override
    public final ClientConfig.Builder createClientSettingsBuilder() {
        ClientConfig.Builder builder = super.createClientSettingsBuilder();
        // When there are no options, or zzat is null, the builder keeps the account the superclass
        // set.
        if (getApiOptions() != null) {
            Games.GamesOptions options = getApiOptions();
            if (options.zzat != null) {
                builder.account = options.zzat;
            }
        }
        return builder;
    }

}
