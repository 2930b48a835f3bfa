/*
 * Encoder for ErrorCodeInfo values against a Firebase ObjectEncoderContext, exposed as a shared
 * INSTANCE. Its static block builds a descriptor named errorCode that carries a
 * ProtoFieldAnnotation with tag 1 and IntegerEncoding.DEFAULT.
 */
package app.telemetry;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

public final class ErrorCodeEncoder implements ObjectEncoder {
    public static final ErrorCodeEncoder INSTANCE = new ErrorCodeEncoder();

    static {
        FieldDescriptor.builder("errorCode").withProperty(new ProtoFieldAnnotation(1, IntegerEncoding.DEFAULT)).build();
    }

    @Override
    public final void encode(Object value, Object context) throws IOException {
        ErrorCodeInfo errorCodeInfo = (ErrorCodeInfo) value;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) context;
        throw null;
    }
}
