/*
 * Keeps one registry per API key, and tracks the listener keys and per-name lock objects for that
 * API. registerListener files each key under its type. registerEvent marks a key as pending and
 * forwards the registration to the API. unregisterListener clears a key from both stores before it
 * forwards the unregistration. unregisterAll sends out unregistrations for the pending keys of one
 * type and combines their tasks into one. Every instance method is synchronized on the registry,
 * so the nested call from unregisterAll into unregisterListener re-enters the lock it already
 * holds.
 */
package app.nearby;

import collection.CompactMap;
import collection.CompactSet;
import collection.IndexedIterator;

import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.common.api.internal.ListenerHolders;
import com.google.android.gms.common.api.internal.RegistrationMethods;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import common.Checks;

public final class ClientRegistry {
    /**
     * Shared across all callers and guarded by the class lock of getInstance; each GoogleApiKey
     * maps to exactly one ClientRegistry.
     */
    public static final CompactMap registry = new CompactMap<>();
    /**
     * Maps a type string to a set of ListenerKeys; filled by registerListener and emptied by
     * unregisterListener and unregisterAll.
     */
    public final CompactMap listenerKeysByType = new CompactMap<>();
    /**
     * Keys whose event registration has been sent; unregisterAll only unregisters keys found here.
     */
    public final CompactSet pendingKeys = new CompactSet<>(0);
    /**
     * Maps a name to the lock object from getLock; an entry is dropped when a matching listener
     * key is unregistered.
     */
    public final CompactMap sessionsByName = new CompactMap<>();

    /**
     * Creates the registry on first request for a key, so repeated calls with an equal
     * GoogleApiKey return the same instance.
     */
    public static synchronized ClientRegistry getInstance(GoogleApi googleApi) {
        GoogleApiKey key = new GoogleApiKey(googleApi);
        if (!registry.containsKey(key)) {
            registry.put(key, new ClientRegistry());
        }
        return (ClientRegistry) registry.getOrDefault(key, null);
    }

    /**
     * Registration goes to the API first, and the returned holder's key is then recorded under the
     * type; a null key fails the check before anything is stored.
     */
    public final synchronized <T> ListenerHolder<T> registerListener(GoogleApi googleApi, T listener, String type) {
        ListenerHolder<T> holder;
        ListenerHolder.ListenerKey<T> listenerKey;
        holder = googleApi.registerListener(listener, type);
        listenerKey = holder.getListenerKey();
        Checks.checkNotNull(listenerKey, "Key must not be null");
        // The set for a type is created lazily; a duplicate key is absorbed by the set.
        Set keys = (Set) listenerKeysByType.getOrDefault(type, null);
        if (keys == null) {
            keys = new CompactSet<>(0);
            listenerKeysByType.put(type, keys);
        }
        keys.add(listenerKey);
        return holder;
    }

    /**
     * The key is marked pending before the call goes out, and a failure listener built from this
     * registry, the API and the key is attached to the returned task.
     */
    public final synchronized Task<Void> registerEvent(GoogleApi<?> googleApi, RegistrationMethods<?, ?> registrationMethods) {
        ListenerHolder.ListenerKey<?> listenerKey = registrationMethods.register.getListenerKey();
        Checks.checkNotNull(listenerKey, "Key must not be null");
        pendingKeys.add(listenerKey);
        return googleApi.doRegisterEventListener(registrationMethods).addOnFailureListener(new ListenerFailureHandler(this, googleApi, listenerKey));
    }

    /**
     * Removal is local-first: the key leaves pendingKeys and its type set, then any matching lock
     * entry, and only then is the remote unregistration issued.
     */
    public final synchronized Task<Boolean> unregisterListener(GoogleApi<?> googleApi, ListenerHolder.ListenerKey<?> listenerKey) {
        pendingKeys.remove(listenerKey);
        Iterator iterator = listenerKeysByType.keySet().iterator();
        String type = null;
        // Only the first type whose set holds the key is found and cleared; that type is then
        // needed to rebuild keys for the lock lookup.
        while (iterator.hasNext()) {
            String candidate = (String) iterator.next();
            Set keys = (Set) listenerKeysByType.getOrDefault(candidate, null);
            if (keys.contains(listenerKey)) {
                keys.remove(listenerKey);
                type = candidate;
                break;
            }
        }
        if (type != null) {
            for (Object entryObject : sessionsByName.entrySet()) {
                Map.Entry entry = (Map.Entry) entryObject;
                // A key is rebuilt from each stored lock object and the found type, and compared
                // with the key being removed; the loop stops right after the single removal.
                if (ListenerHolders.createListenerKey(entry.getValue(), type).equals(listenerKey)) {
                    sessionsByName.remove(entry.getKey());
                    break;
                }
            }
        }
        return googleApi.doUnregisterEventListener(listenerKey);
    }

    /**
     * With no set for the type, an empty collection is passed to whenAll, which yields an
     * already-completed task.
     */
    public final synchronized Task<Void> unregisterAll(GoogleApi<?> googleApi, String type) {
        CompactSet pending = new CompactSet<>(0);
        Set keys = (Set) listenerKeysByType.getOrDefault(type, null);
        if (keys == null) {
            return Tasks.whenAll(pending);
        }
        // Iterate over a copy, since unregisterListener removes keys from the stored set
        CompactSet snapshot = new CompactSet<>(0);
        snapshot.addAll(keys);
        IndexedIterator iterator = snapshot.new SetIterator();
        while (iterator.hasNext()) {
            ListenerHolder.ListenerKey key = (ListenerHolder.ListenerKey) iterator.next();
            // Keys registered through registerListener but never passed to registerEvent are not
            // unregistered remotely; they are dropped with the type entry below.
            if (pendingKeys.contains(key)) {
                pending.add(unregisterListener(googleApi, key));
            }
        }
        // The whole type entry is dropped, including any keys that were skipped because they were
        // not pending.
        listenerKeysByType.remove(type);
        return Tasks.whenAll(pending);
    }

    /**
     * Returns the same Object for the same name until unregisterListener removes it, so callers
     * can synchronize on it.
     */
    public final synchronized Object getLock(String name) {
        if (!sessionsByName.containsKey(name)) {
            sessionsByName.put(name, new Object());
        }
        return sessionsByName.getOrDefault(name, null);
    }
}
