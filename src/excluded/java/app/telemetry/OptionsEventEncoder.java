/*
 * Encoder for OptionsEventInfo values against a Firebase ObjectEncoderContext, exposed as a shared
 * INSTANCE. Its static block passes the field names options, eventType and errorCode, with integer
 * tags 1 to 3 and IntegerEncoding.DEFAULT, into nested helper calls.
 */
package app.telemetry;

import app.events.LegacyBridge;
import app.events.SdkInitializer;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

public final class OptionsEventEncoder implements ObjectEncoder {
    public static final OptionsEventEncoder INSTANCE = new OptionsEventEncoder();

    static {
        LegacyBridge.addEncodedNestedProperty(3, IntegerEncoding.DEFAULT, SdkInitializer.addEncodedNestedField(2, IntegerEncoding.DEFAULT, SdkInitializer.addEncodedNestedField(1, IntegerEncoding.DEFAULT, FieldDescriptor.builder("options"), "eventType"), "errorCode"));
    }

    @Override
    public final void encode(Object value, Object context) throws IOException {
        OptionsEventInfo optionsEventInfo = (OptionsEventInfo) value;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) context;
        throw null;
    }
}
