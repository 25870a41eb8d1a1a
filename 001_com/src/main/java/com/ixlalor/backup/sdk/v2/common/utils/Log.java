package com.ixlalor.backup.sdk.v2.common.utils;

/**
 * Logger of the backup SDK. Lines below the level set by setLogLevel are dropped; the *Mask
 * variants hide the letters and digits of the message, for paths and other user data.
 */
public class Log {
    public static final String PREFIX = "BRSdk_";
    /**
     * Volatile, so a level set on one thread applies on every thread without locking.
     */
    public static volatile int sLogLevel = android.util.Log.DEBUG;

    /**
     * Takes an android.util.Log priority: VERBOSE (2) logs everything, ASSERT (7) nothing.
     */
    public static void setLogLevel(int level) {
        sLogLevel = level;
    }

    public static void v(String tag, String msg) {
        print(android.util.Log.VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        print(android.util.Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        print(android.util.Log.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        print(android.util.Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        print(android.util.Log.ERROR, tag, msg);
    }

    public static void dMask(String tag, String msg) {
        print(android.util.Log.DEBUG, tag, mask(msg));
    }

    public static void eMask(String tag, String msg) {
        print(android.util.Log.ERROR, tag, mask(msg));
    }

    /**
     * Keeps separators and the first two characters of each word, so a path stays readable in
     * shape only.
     */
    public static String mask(String msg) {
        // A null message stays null rather than becoming the text "null".
        if (msg == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(msg.length());
        int run = 0;
        for (int i = 0; i < msg.length(); i++) {
            char c = msg.charAt(i);
            if (Character.isLetterOrDigit(c)) {
                sb.append(run++ < 2 ? c : '*');
            } else {
                run = 0;
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static void print(int priority, String tag, String msg) {
        // At INFO (4), v and d lines are dropped, and i, w and e pass.
        if (priority >= sLogLevel) {
            // String.valueOf, so a null message is logged as the text "null".
            android.util.Log.println(priority, PREFIX + tag, String.valueOf(msg));
        }
    }
}
