/*
 * Small static helpers: string concatenation, argument-trimming formatting, and mappings between
 * int codes and names.
 */
package camera.pipeline;

import java.util.Arrays;

public final class MiscHelpers {
    public static String concatIndex(String s, int n) {
        // Appends the decimal form of n; ("item", 3) gives "item3".
        return s + n;
    }

    public static String concat3(final String first, final String second, final String third) {
        return first + second + third;
    }

    /**
     * Uses the first count arguments. If count exceeds the array length, the extra slots are null.
     */
    public static String formatString(final Object[] args, final int count, final String format, final String str) {
        // If the format needs more arguments than count supplies, String.format throws
        // MissingFormatArgumentException.
        return String.format(format, Arrays.copyOf(args, count));
    }

    /**
     * Valid codes are 1 to 4; any other value throws NullPointerException through throw null.
     */
    static public String cacheTypeName(int type) {
        if (type == 1) {
            return "MEMORY_CACHE";
        }
        else if (type == 2) {
            return "MEMORY";
        }
        else if (type == 3) {
            return "DISK";
        }
        else {
            if (type != 4) {
                throw null;
            }
            return "NETWORK";
        }
    }

    /**
     * Only code 1 has a name; every other code returns the four-letter string "null", not a null
     * reference.
     */
    public static String errorName(final int code) {
        if (code == 1) {
            return "ERROR";
        }
        return "null";
    }

    /**
     * Inverse mapping for names: AUTO→1, TEXT→2, BYTE→3, NUMERIC→4. Matching is exact and
     * case-sensitive, and an unknown name throws IllegalArgumentException.
     */
    public static int parseMode(final String name) {
        if (name == null) {
            throw new NullPointerException("Name is null");
        }
        if (name.equals("AUTO")) {
            return 1;
        }
        if (name.equals("TEXT")) {
            return 2;
        }
        if (name.equals("BYTE")) {
            return 3;
        }
        if (name.equals("NUMERIC")) {
            return 4;
        }
        throw new IllegalArgumentException("No enum constant com.google.zxing.pdf417.encoder.Compaction.".concat(name)) ;
    }
}
