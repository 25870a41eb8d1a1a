// Stand-in for the vendor account SDK (com.platform.usercenter): string helpers.
package com.platform.usercenter.tools.datastructure;

/**
 * String helpers.
 */
public final class StringUtil {

    private StringUtil() {
    }

    /**
     * True for null and "".
     */
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
