/*
 * Treats null and "" as empty; a string of spaces is not empty.
 */
package com.velvino.common.utils;

public class StringUtils {

    /**
     * Null counts as empty.
     */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
