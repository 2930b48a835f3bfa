package app.events;

import android.database.Cursor;

import b0.n0_2;

import com.torvozo.unitranslate.UniTranslate;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.encoders.FieldDescriptor;

import o6.j0_2;

import app.camera.x_2;

import v4.l0_2;

import app.telemetry.c1_2;
import app.telemetry.e1_2;

import z3.w_2;

/**
 * One instance serves as several unrelated callbacks, and each override below answers a different
 * interface.
 */
public final class SdkInitializer implements v4.r.a_2, j6.n_2.a_2, i8.j_2.b_2, OnFailureListener {
    public static int[] defaultValues() {
        return x_2.c(8);
    }

    /**
     * Integer math that multiplies, divides, then offsets. For example, 7, 3, 2, 1 gives 21 / 2 =
     * 10, plus 1 is 11. A divisor of zero throws ArithmeticException, and a large product can
     * overflow int.
     */
    public static int scaleAndOffset(int value, int multiplier, int divisor, int offset) {
        return (value * multiplier / divisor) + offset;
    }

    /**
     * Builds the passed builder with the tag property, drops that descriptor, and returns a fresh
     * builder for the next field name.
     */
    public static FieldDescriptor.Builder addEncodedField(int tag, v9.u_2 encoding, FieldDescriptor.Builder builder, String name) {
        builder.withProperty(new v9.r(tag, encoding)).build();
        return FieldDescriptor.builder(name);
    }

    public static FieldDescriptor.Builder addEncodedNestedField(int tag, e1_2 encoding, FieldDescriptor.Builder builder, String name) {
        builder.withProperty(new c1_2(tag, encoding)).build();
        return FieldDescriptor.builder(name);
    }

    /**
     * Appends to the caller's builder and returns its whole content, not just the appended part.
     */
    public static String appendIntAndString(StringBuilder builder, int number, String text) {
        builder.append(number);
        builder.append(text);
        return builder.toString();
    }

    public static String appendTwoStrings(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }

    public static StringBuilder newBuilderWith(String text) {
        return new StringBuilder().append(text);
    }

    /**
     * Codes 1 to 6 are named; any other code returns the text "null", not a null reference.
     */
    public static String afStateName(int state) {
        if (state == 1) return "UNKNOWN";
        if (state == 2) return "INACTIVE";
        if (state == 3) return "SEARCHING";
        if (state == 4) return "FLASH_REQUIRED";
        if (state == 5) return "CONVERGED";
        if (state == 6) return "LOCKED";
        return "null";
    }

    public static String imageFormatName(int format) {
        if (format == 1) return "PRIV";
        if (format == 2) return "YUV";
        if (format == 3) return "JPEG";
        if (format == 4) return "RAW";
        return "null";
    }

    /**
     * Codes 1 to 10 are named; anything else gives the text "null".
     */
    public static String jsonTokenName(int token) {
        if (token == 1) return "BEGIN_ARRAY";
        if (token == 2) return "END_ARRAY";
        if (token == 3) return "BEGIN_OBJECT";
        if (token == 4) return "END_OBJECT";
        if (token == 5) return "NAME";
        if (token == 6) return "STRING";
        if (token == 7) return "NUMBER";
        if (token == 8) return "BOOLEAN";
        if (token == 9) return "NULL";
        if (token == 10) return "END_DOCUMENT";
        return "null";
    }

    @Override
    public final void a(Object target, i8.n_2 flags) {
        // Either cast throws ClassCastException if the argument is of another type.
        j0_2 listener = (j0_2) target;
        j0_2.b_2 castFlags = (j0_2.b_2) flags;
    }

    @Override
    public final Object apply(Object input) {
        Cursor cursor = (Cursor) input;
        z5.b_2 ignored = j6.n_2.f;
        // Only the first row is read. An empty cursor yields 0.
        if (cursor.moveToNext()) {
            return Long.valueOf(cursor.getLong(0));
        }
        return 0L;
    }

    @Override
    public final void d(boolean enabled) {
        // Nothing runs unless the feature is enabled and a5.a_2.b returns false for b4.a_2.
        if (enabled) {
            b4.a_2 instance = b4.a_2.a;
            if (!a5.a_2.b(b4.a_2.class)) {
                try {
                    try {
                        // A failure while submitting to the executor is swallowed here; any other
                        // Throwable goes to a5.a_2.a.
                        w_2.c().execute(new n0_2(1));
                    } catch (Exception e) {
                        l0_2 singleton = l0_2.a;
                        w_2 executorOwner = w_2.a;
                    }
                } catch (Throwable t) {
                    a5.a_2.a(b4.a_2.class, t);
                }
            }
        }
    }

    @Override
    public final void onFailure(Exception e) {
        UniTranslate.deleteModelFailure(e);
    }
}
