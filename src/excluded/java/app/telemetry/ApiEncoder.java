/*
 * Implements the Firebase ObjectEncoder for ApiLogEvent values, exposed through one shared
 * INSTANCE created when the class loads.
 */
package app.telemetry;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

public final class ApiEncoder implements ObjectEncoder {
    public static final ApiEncoder INSTANCE = new ApiEncoder();

    static {
        FieldDescriptor.Builder builder = FieldDescriptor.builder("api");
        IntegerEncoding integerEncoding = IntegerEncoding.DEFAULT;
        // The field named "api" gets proto tag 1 with the default integer encoding.
        builder.withProperty(new ProtoFieldTag(1, integerEncoding)).build();
    }

    @Override
    public final void encode(Object obj, Object context) throws IOException {
        // Passing any other type fails here with ClassCastException.
        ApiLogEvent event = (ApiLogEvent) obj;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) context;
        throw null;
    }
}
