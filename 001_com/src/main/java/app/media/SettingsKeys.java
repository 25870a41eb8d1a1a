/*
 * Shared string constants: key names for settings, screen-lock and ringtone data, plus a fixed
 * marker string.
 */
package app.media;

public class SettingsKeys {
    public static final String ONEPLUS_SETTINGS_KEY = "oneplus_settings";
    public static final String SCREEN_LOCK_KEY = "screen_lock";
    public static final String ONEPLUS_RINGS_KEY = "oneplus_rings";
    public static final String ONEPLUS_MARKER = "##ONEPLUS@@";
}
