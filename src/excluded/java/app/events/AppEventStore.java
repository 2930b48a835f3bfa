/*
 * Keeps a map from a_2 keys to lists of e_2 events and controls how that map is serialized.
 * addEventsFor merges incoming lists into eventMap, the one piece of state, which is also a public
 * final field that callers can change directly. When Java serialization writes a store,
 * writeReplace puts a SerializedEventStore holding the same map in its place. On reading, that
 * proxy's readResolve rebuilds an AppEventStore through the copying constructor.
 */
package app.events;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public final class AppEventStore implements Serializable {
    public final HashMap<a_2, List<e_2>> eventMap;

    public AppEventStore() {
        this.eventMap = new HashMap<>();
    }

    /**
     * Rejects a null map, then copies its entries into a new HashMap, so adding or removing keys
     * in the argument later does not change this store; the lists themselves are shared.
     */
    public AppEventStore(HashMap<a_2, List<e_2>> hashMap) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(hashMap, "appEventMap");
        HashMap<a_2, List<e_2>> hashMap2 = new HashMap<>();
        this.eventMap = hashMap2;
        hashMap2.putAll(hashMap);
    }

    /**
     * The proxy holds this store's live map, not a copy; when a5.a_2.b(this) is true, or building
     * the proxy throws, null is written in place of the store.
     */
    private final Object writeReplace() throws ObjectStreamException {
        if (a5.a_2.b(this)) {
            return null;
        }
        try {
            return new SerializedEventStore(eventMap);
        } catch (Throwable th) {
            a5.a_2.a(this, th);
            return null;
        }
    }

    /**
     * A null list fails the check and, like any other Throwable here, goes to a5.a_2.a rather than
     * to the caller; example: adding [e1] then [e2] under a new key leaves [e1, e2] stored.
     */
    public final void addEventsFor(a_2 key, List<e_2> list) {
        if (a5.a_2.b(this)) {
            return;
        }
        try {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(list, "appEvents");
            // A new key stores CollectionsKt.toMutableList(list). For an existing key, events are appended to the
            // stored list in place, and a null stored list is skipped.
            if (!this.eventMap.containsKey(key)) {
                this.eventMap.put(key, kotlin.collections.CollectionsKt.toMutableList(list));
                return;
            }
            List<e_2> list2 = this.eventMap.get(key);
            if (list2 != null) {
                list2.addAll(list);
            }
        } catch (Throwable th) {
            a5.a_2.a(this, th);
        }
    }

    public static final class SerializedEventStore implements Serializable {
        public final HashMap<a_2, List<e_2>> events;

        public SerializedEventStore(HashMap<a_2, List<e_2>> hashMap) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(hashMap, "proxyEvents");
            this.events = hashMap;
        }

        /**
         * Deserialization hands back a fresh AppEventStore built from events, so the result owns
         * its own HashMap rather than the proxy's.
         */
        private final Object readResolve() throws ObjectStreamException {
            return new AppEventStore(events);
        }
    }
}
