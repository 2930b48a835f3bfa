/*
 * Read-only access to a map from string tag to Integer, with one shared empty instance.
 */
package camera.pipeline;

import android.util.ArrayMap;

import java.util.Map;
import java.util.Set;

public class TagMap {
    public static final TagMap EMPTY;
    public final Map<String, Integer> map;

    static {
        // One shared empty instance, so callers need not allocate a new map for the empty case.
        EMPTY = new TagMap(new ArrayMap());
    }

    public TagMap(final ArrayMap map) {
        // Keeps the given map itself without copying, so later changes to it show through this
        // TagMap.
        this.map = map;
    }

    public final Integer get(final String key) {
        // Returns null when the key is absent.
        return this.map.get(key);
    }

    public final Set<String> keys() {
        // Returns the map's live key set view.
        return this.map.keySet();
    }
}
