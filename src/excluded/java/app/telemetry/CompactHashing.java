/*
 * Helpers for a compact hash table whose buckets hold 1-based entry indices, with 0 meaning empty,
 * stored in the narrowest of byte, short or int arrays. Each entry word packs the hash bits above
 * the mask together with the next index in its chain below the mask. findEntry walks and unlinks
 * chains through readEntry and writeEntry, and newTable picks the array type. getTransport returns
 * an EventLogger from a lazily created, shared TransportComponentFactory.
 */
package app.telemetry;

import javax.annotation.CheckForNull;

import text.Strings;

public final class CompactHashing {
    public static TransportComponentFactory transportFactory;

    // Unlinks the entry matching key (and value, when values is given) from its bucket chain and returns its index, or -1.
    public static int findEntry(@CheckForNull Object key, @CheckForNull Object value, int mask, Object table, int[] entries, Object[] keys, @CheckForNull Object[] values) {
        int hash = CollectionSupport.hash(key);
        int tableIndex = mask & hash;
        int next = readEntry(tableIndex, table);
        if (next == 0) {
            return -1;
        }
        int hashPrefixMask = ~mask;
        // Example: mask 7 and hash 43 give bucket 43 & 7 = 3 and hashPrefix 43 & ~7 = 40; only
        // entries whose high bits equal 40 are compared with equals.
        int hashPrefix = hash & hashPrefixMask;
        int lastEntryIndex = -1;
        while (true) {
            int entryIndex = next - 1;
            int entry = entries[entryIndex];
            if ((entry & hashPrefixMask) == hashPrefix && ObjectEquality.equal(key, keys[entryIndex]) && (values == null || ObjectEquality.equal(value, values[entryIndex]))) {
                int newNext = entry & mask;
                if (lastEntryIndex == -1) {
                    // Removing the head of the chain points the bucket straight at its successor.
                    writeEntry(tableIndex, newNext, table);
                } else {
                    // Otherwise the predecessor keeps its own hash prefix and takes over the
                    // removed entry's next index.
                    entries[lastEntryIndex] = (newNext & mask) | (entries[lastEntryIndex] & hashPrefixMask);
                }
                return entryIndex;
            }
            next = entry & mask;
            if (next == 0) {
                return -1;
            }
            lastEntryIndex = entryIndex;
        }
    }

    public static EventLogger getTransport(String str) {
        synchronized (CompactHashing.class) {
            // Both required option flags are always set at this point.
            byte setFlags = (byte) (1 | 2);
            if (setFlags != 3) {
                StringBuilder builder = new StringBuilder();
                if ((setFlags & 1) == 0) {
                    builder.append(" enableFirelog");
                }
                if ((setFlags & 2) == 0) {
                    builder.append(" firelogEventType");
                }
                throw new IllegalStateException("Missing required properties:".concat(builder.toString()));
            }
            SimpleLoggerOptions options = new SimpleLoggerOptions(str, true, 1);
            EventLogger logger;
            // This is the same class monitor as the outer block, so reentry does not block; the
            // factory is created on the first call and then shared by all callers.
            synchronized (CompactHashing.class) {
                if (transportFactory == null) {
                    transportFactory = new TransportComponentFactory();
                }
                logger = (EventLogger) transportFactory.get(options);
            }
            return logger;
        }
    }

    public static int readEntry(int index, Object table) {
        if (table instanceof byte[]) {
            // Masking reads the stored value as unsigned: a byte written as 200 comes back as -56,
            // and & 255 restores 200.
            return ((byte[]) table)[index] & 255;
        }
        if (table instanceof short[]) {
            return ((short[]) table)[index] & 65535;
        }
        return ((int[]) table)[index];
    }

    public static Object newTable(int i) {
        if (i < 2 || i > 1073741824 || Integer.highestOneBit(i) != i) {
            throw new IllegalArgumentException(Strings.concat(52, "must be power of 2 between 2^1 and 2^30: ", i));
        }
        // Picks the narrowest array that fits the size: 256 gives byte[256], 512 gives short[512]
        // and 131072 gives int[131072].
        return i <= 256 ? new byte[i] : i <= 65536 ? new short[i] : new int[i];
    }

    /**
     * The casts truncate to the array width; the masks in readEntry undo the sign extension.
     */
    public static void writeEntry(int index, int entry, Object table) {
        if (table instanceof byte[]) {
            ((byte[]) table)[index] = (byte) entry;
        } else if (table instanceof short[]) {
            ((short[]) table)[index] = (short) entry;
        } else {
            ((int[]) table)[index] = entry;
        }
    }
}
