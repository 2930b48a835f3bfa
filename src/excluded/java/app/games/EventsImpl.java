/*
 * Implements the events API. Increments take a direct path when the client is connected and
 * otherwise go through an operation executed on the api client. Both load methods enqueue
 * operations so that they can wait for a connection.
 */
package app.games;

import android.annotation.SuppressLint;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.event.Events;

import games.internal.callbacks.GamesClientImpl;

public final class EventsImpl implements Events {

    @SuppressLint("MissingRemoteException")
    @Override
    public final void increment(GoogleApiClient apiClient, String eventId, int increment) {
        GamesClientImpl client = Games.zzb(apiClient, false);
        // With no client returned by Games.zzb, the increment is dropped without error or result.
        if (client == null) {
            return;
        }
        if (client.isConnected()) {
            // A connected client records the increment immediately, bypassing the operation queue.
            client.incrementEvent(increment, eventId);
        } else {
            // A client that is not connected receives the increment as an IncrementEventOp on the
            // api client.
            apiClient.execute(new IncrementEventOp(apiClient, eventId, increment));
        }
    }

    @Override
    public final PendingResult<LoadEventsResult> load(GoogleApiClient apiClient, boolean forceReload) {
        return apiClient.enqueue(new LoadEventsOp(apiClient, forceReload));
    }

    @Override
    public final PendingResult<LoadEventsResult> loadByIds(GoogleApiClient apiClient, boolean forceReload, String... eventIds) {
        // The varargs array is passed to the operation unchanged; calling with no ids passes an
        // empty array.
        return apiClient.enqueue(new LoadEventsByIdsOp(apiClient, forceReload, eventIds));
    }
}
