/*
 * Treats a null reference and a zero-length string alike as empty.
 */
package com.norlelor.video.app.multiscreen.util;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
