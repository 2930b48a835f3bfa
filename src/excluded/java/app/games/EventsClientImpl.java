/*
 * Events client that sends each operation through GamesClient's read and write helpers, which wrap
 * the remote call in a CallWrapper before dispatch. increment uses write and drops the returned
 * Task. Loading all events or loading by ids goes through read.
 */
package app.games;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.EventsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.event.EventBuffer;
import com.google.android.gms.tasks.Task;

import eventincrement.IncrementEventCall;
import eventload.LoadEventsByIdCall;

public final class EventsClientImpl extends GamesClient implements EventsClient {
    public EventsClientImpl(Context context, Games.GamesOptions gamesOptions) {
        super(context, gamesOptions);
    }

    public EventsClientImpl(Activity activity, Games.GamesOptions gamesOptions) {
        super(activity, gamesOptions);
    }

    @Override
    public final void increment(String id, int amount) {
        write(new IncrementEventCall(id, amount));
    }

    @Override
    public final Task<AnnotatedData<EventBuffer>> load(boolean incremental) {
        // Loading every event is delegated to SetBoolRemoteCall, which receives only the
        // incremental flag.
        return read(new SetBoolRemoteCall(incremental));
    }

    @Override
    public final Task<AnnotatedData<EventBuffer>> loadByIds(boolean incremental, String... ids) {
        return read(new LoadEventsByIdCall(ids, incremental));
    }

}
