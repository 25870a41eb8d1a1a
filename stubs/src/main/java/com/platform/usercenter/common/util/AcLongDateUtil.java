// Stand-in for the vendor account SDK (com.platform.usercenter): time-stamp formatting.
package com.platform.usercenter.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats epoch milliseconds as local date and time.
 */
public final class AcLongDateUtil {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

    private AcLongDateUtil() {
    }

    public static String formatTimeStamp(long timeMillis) {
        return new SimpleDateFormat(PATTERN, Locale.US).format(new Date(timeMillis));
    }
}
