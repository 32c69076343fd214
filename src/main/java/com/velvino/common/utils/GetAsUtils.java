/*
 * Parses text as a long and gives back a fallback instead of throwing.
 */
package com.velvino.common.utils;

public class GetAsUtils {

    /**
     * Returns the fallback when the text is null or not a whole number.
     */
    public static long getAsLong(String text, long fallback) {
        if (text == null) {
            return fallback;
        }
        try {
            // Surrounding spaces are trimmed, so " 42 " gives 42. "4.2", "" and values beyond the
            // long range, such as 9223372036854775808, give the fallback.
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
