// Stand-in for the vendor OS SDK's SystemPropertiesNative (com.oplus.compat): system properties, handed
// on to android.os.SystemProperties.
package com.oplus.compat.os;

import android.os.SystemProperties;

public class SystemPropertiesNative {
    private SystemPropertiesNative() {
    }

    public static String get(String key, String def) {
        return SystemProperties.get(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        return SystemProperties.getBoolean(key, def);
    }

    public static int getInt(String key, int def) {
        return SystemProperties.getInt(key, def);
    }

    public static long getLong(String key, long def) {
        return SystemProperties.getLong(key, def);
    }

    public static void set(String key, String value) {
        SystemProperties.set(key, value);
    }
}
