/*
 * Implements the Firebase ObjectEncoder for ImageInfoLogEvent. Descriptors for
 * inferenceCommonLogEvent, options and imageInfo are built once at class initialization, and one
 * INSTANCE is shared.
 */
package app.telemetry;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import encoding.DescriptorChain;
import encoding.DescriptorChainEnd;

import java.io.IOException;

public final class ImageInfoEncoder implements ObjectEncoder {
    public static final ImageInfoEncoder INSTANCE;

    static {
        // All three field tags below use this default integer encoding.
        IntegerEncoding integerEncoding = IntegerEncoding.DEFAULT;
        INSTANCE = new ImageInfoEncoder();
        // Field tags 1 to 3, in the order the names appear
        DescriptorChainEnd.finish(3, integerEncoding,
                DescriptorChain.next(2, integerEncoding, DescriptorChain.next(1, integerEncoding, FieldDescriptor.builder("inferenceCommonLogEvent"), "options"),
                "imageInfo"));
    }

    @Override
    public final void encode(Object obj, Object context) throws IOException {
        // Any object other than an ImageInfoLogEvent fails this cast with ClassCastException.
        ImageInfoLogEvent event = (ImageInfoLogEvent) obj;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) context;
        throw null;
    }
}
