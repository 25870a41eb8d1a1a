// Stand-in for the vendor OS SDK's SettingsNative (com.oplus.compat): writing the global, secure and
// system settings, handed on to android.provider.Settings.
package com.oplus.compat.provider;

import android.app.ActivityThread;
import android.content.ContentResolver;
import android.provider.Settings;

public class SettingsNative {
    private SettingsNative() {
    }

    private static ContentResolver resolver() {
        return ActivityThread.currentApplication().getContentResolver();
    }

    /** The global settings table. */
    public static class Global {
        private Global() {
        }

        public static boolean putInt(String key, int value) {
            return Settings.Global.putInt(resolver(), key, value);
        }

        public static boolean putLong(String key, long value) {
            return Settings.Global.putLong(resolver(), key, value);
        }

        public static boolean putFloat(String key, float value) {
            return Settings.Global.putFloat(resolver(), key, value);
        }

        public static boolean putString(String key, String value) {
            return Settings.Global.putString(resolver(), key, value);
        }
    }

    /** The secure settings table. */
    public static class Secure {
        private Secure() {
        }

        public static boolean putInt(String key, int value) {
            return Settings.Secure.putInt(resolver(), key, value);
        }

        public static boolean putLong(String key, long value) {
            return Settings.Secure.putLong(resolver(), key, value);
        }

        public static boolean putFloat(String key, float value) {
            return Settings.Secure.putFloat(resolver(), key, value);
        }

        public static boolean putString(String key, String value) {
            return Settings.Secure.putString(resolver(), key, value);
        }
    }

    /** The system settings table. */
    public static class System {
        private System() {
        }

        public static boolean putInt(String key, int value) {
            return Settings.System.putInt(resolver(), key, value);
        }

        public static boolean putLong(String key, long value) {
            return Settings.System.putLong(resolver(), key, value);
        }

        public static boolean putFloat(String key, float value) {
            return Settings.System.putFloat(resolver(), key, value);
        }

        public static boolean putString(String key, String value) {
            return Settings.System.putString(resolver(), key, value);
        }
    }
}
