/*
 * Implements the Firebase ObjectEncoder for DurationStatsLogEvent. Descriptors for logEventKey,
 * eventCount and inferenceDurationStats are built once when the class initializes, and one
 * INSTANCE is shared.
 */
package app.telemetry;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import encoding.DescriptorChain;
import encoding.DescriptorChainEnd;

import java.io.IOException;

public final class DurationStatsEncoder implements ObjectEncoder {
    public static final DurationStatsEncoder INSTANCE;

    static {
        // Every field tag in the chain below uses this same default integer encoding.
        IntegerEncoding integerEncoding = IntegerEncoding.DEFAULT;
        INSTANCE = new DurationStatsEncoder();
        // Field tags 1 to 3, in the order the names appear
        DescriptorChainEnd.finish(3, integerEncoding,
                DescriptorChain.next(2, integerEncoding, DescriptorChain.next(1, integerEncoding, FieldDescriptor.builder("logEventKey"), "eventCount"),
                "inferenceDurationStats"));
    }

    @Override
    public final void encode(Object obj, Object context) throws IOException {
        // Any object other than a DurationStatsLogEvent fails this cast with ClassCastException.
        DurationStatsLogEvent event = (DurationStatsLogEvent) obj;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) context;
        throw null;
    }
}
