/*
 * Holds stateless static helpers: integer scaling, StringBuilder appends, and lookups from int
 * codes to autofocus-state, image-format and JSON-token names.
 */
package app.events;

public final class SdkInitializer {
    /**
     * Evaluates left to right with int math: value 7, multiplier 3, divisor 2, offset 1 gives 21 /
     * 2 = 10, then 11. A zero divisor throws ArithmeticException, and the product can overflow
     * before dividing.
     */
    public static int scaleAndOffset(int value, int multiplier, int divisor, int offset) {
        return (value * multiplier / divisor) + offset;
    }

    /**
     * The builder is changed in place, and the returned string includes any earlier contents.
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
     * Codes 1 to 6 have names; other values return the text "null".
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
     * Codes 1 to 10 map to token names, for example 5 gives "NAME"; other codes return "null".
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
}
