/*
 * Parses hexadecimal text of up to 16 digits into a long, including values above Long.MAX_VALUE.
 */
package com.google.android.gms.common.util;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.google.android.gms.common.annotation.KeepForSdk;

@KeepForSdk
@VisibleForTesting
public class NumberUtils {
    private NumberUtils() {
    }

    @KeepForSdk
    public static long parseHexLong(@NonNull String input) {
        if (input.length() > 16) {
            StringBuilder sb = new StringBuilder(37 + input.length());
            sb.append("Invalid input: ");
            sb.append(input);
            sb.append(" exceeds 16 characters");
            throw new NumberFormatException(sb.toString());
        }
        if (input.length() != 16) {
            return Long.parseLong(input, 16);
        }
        // Long.parseLong rejects 16 digits above Long.MAX_VALUE, so each 8-digit half is parsed
        // alone; ffffffffffffffff gives 0xffffffff << 32 | 0xffffffff = -1.
        long lowBits = Long.parseLong(input.substring(8), 16);
        return (Long.parseLong(input.substring(0, 8), 16) << 32) | lowBits;
    }
}
