/*
 * Encoder for DetectorEventInfo values written against a Firebase ObjectEncoderContext, exposed as
 * a shared INSTANCE. Its static block passes the field names durationMs, detectorOptions,
 * eventType and errorCode, with integer tags 1 to 4 and IntegerEncoding.DEFAULT, into nested
 * helper calls.
 */
package app.telemetry;

import app.events.LegacyBridge;
import app.events.SdkInitializer;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

public final class DetectorEventEncoder implements ObjectEncoder {
    public static final DetectorEventEncoder INSTANCE = new DetectorEventEncoder();

    static {
        LegacyBridge.addEncodedNestedProperty(4, IntegerEncoding.DEFAULT, SdkInitializer.addEncodedNestedField(3, IntegerEncoding.DEFAULT, SdkInitializer.addEncodedNestedField(2, IntegerEncoding.DEFAULT, SdkInitializer.addEncodedNestedField(1, IntegerEncoding.DEFAULT, FieldDescriptor.builder("durationMs"), "detectorOptions"), "eventType"), "errorCode"));
    }

    @Override
    public final void encode(Object value, Object context) throws IOException {
        // The casts throw ClassCastException unless the value is a DetectorEventInfo and the
        // context an ObjectEncoderContext.
        DetectorEventInfo detectorEventInfo = (DetectorEventInfo) value;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) context;
        throw null;
    }
}
