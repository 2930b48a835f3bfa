/*
 * Writes a map entry as two fields, the key under ProtoFieldDescriptors.MAP_KEY and the value
 * under MAP_VALUE, through the shared INSTANCE. The value must be a Map.Entry, or the cast throws
 * ClassCastException.
 */
package app.telemetry;

import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;
import java.util.Map;

public final class MapEntryEncoder implements ObjectEncoder {
    public static final MapEntryEncoder INSTANCE = new MapEntryEncoder();

    @Override
    public final void encode(Object value, Object context) throws IOException {
        Map.Entry entry = (Map.Entry) value;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) context;
        objectEncoderContext.add(ProtoFieldDescriptors.MAP_KEY, entry.getKey());
        objectEncoderContext.add(ProtoFieldDescriptors.MAP_VALUE, entry.getValue());
    }
}
