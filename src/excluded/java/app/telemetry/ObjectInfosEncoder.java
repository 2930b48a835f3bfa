/*
 * Implements the Firebase ObjectEncoder for ObjectDetectionLogEvent. Descriptors for
 * inferenceCommonLogEvent, imageInfo, detectorOptions and objectInfos are built once at class
 * initialization, and one INSTANCE is shared.
 */
package app.telemetry;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import encoding.DescriptorChain;
import encoding.DescriptorChainEnd;

import java.io.IOException;

public final class ObjectInfosEncoder implements ObjectEncoder {
    public static final ObjectInfosEncoder INSTANCE;

    static {
        // All four field tags below use this default integer encoding.
        IntegerEncoding integerEncoding = IntegerEncoding.DEFAULT;
        INSTANCE = new ObjectInfosEncoder();
        // Field tags 1 to 4, in the order the names appear
        DescriptorChainEnd.finish(4, integerEncoding,
                DescriptorChain.next(3, integerEncoding,
                DescriptorChain.next(2, integerEncoding, DescriptorChain.next(1, integerEncoding, FieldDescriptor.builder("inferenceCommonLogEvent"), "imageInfo"),
                "detectorOptions"), "objectInfos"));
    }

    @Override
    public final void encode(Object obj, Object context) throws IOException {
        // Any object other than an ObjectDetectionLogEvent fails this cast with
        // ClassCastException.
        ObjectDetectionLogEvent event = (ObjectDetectionLogEvent) obj;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) context;
        throw null;
    }
}
