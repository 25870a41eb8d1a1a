/*
 * Reads device settings from the system, global and secure tables, and restores a saved set of
 * them. A restore runs in a set order: setPendingSettings stores the saved JSON text in a static
 * field, then restoreSettings parses it. restoreSettings writes the time settings and the icon
 * blacklist straight away. The other keys go into a map, which is packed by serializeSettings and
 * broadcast to a remote service package, and the stored text is then cleared. Restored ringtones
 * are held in a second static field for a later reader.
 */
package app.media;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.oplus.backuprestore.common.utils.LogUtils;
import com.oplus.backuprestore.common.utils.ReflectUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsHelper {
    public static final String TAG = "SettingUtils";
    public static final int DEFAULT_INT = 0;
    /**
     * Saved settings as JSON object text, shared by setPendingSettings and restoreSettings;
     * restoreSettings resets it to "" once it has run past its empty check.
     */
    public static String pendingSettings;
    /**
     * Held only in memory through saveRingtones and getStoredRingtones; nothing in this class
     * clears it.
     */
    public static String pendingRingtones;

    public static final String CAMERA_DOUBLE_TAP_POWER_DISABLED = "camera_double_tap_power_gesture_disabled";
    public static final String NAVIGATION_KEYS_ENABLED = "system_navigation_keys_enabled";
    public static final String SCREEN_BETTER_VALUE = "oem_screen_better_value";
    public static final String SCREEN_REFRESH_RATE = "oneplus_screen_refresh_rate";

    public static final String BLACKSCREEN_GESTURE_O = "oem_acc_blackscreen_gesture_o";
    public static final String BLACKSCREEN_GESTURE_V = "oem_acc_blackscreen_gesture_v";
    public static final String BLACKSCREEN_GESTURE_S = "oem_acc_blackscreen_gesture_s";
    public static final String BLACKSCREEN_GESTURE_M = "oem_acc_blackscreen_gesture_m";
    public static final String BLACKSCREEN_GESTURE_W = "oem_acc_blackscreen_gesture_w";
    public static final String STATUS_BAR_BATTERY_STYLE = "status_bar_battery_style";

    /**
     * Aliases of the platform key names, so the JSON keys read in restoreSettings match the
     * platform keys they are written back to.
     */
    public static final String AUTO_TIME = Settings.Global.AUTO_TIME;
    public static final String AUTO_TIME_ZONE = Settings.Global.AUTO_TIME_ZONE;

    public static final String TIME_12_24 = Settings.System.TIME_12_24;

    public static final String BLACK_MODE = "oem_black_mode";
    public static final String SPECIAL_THEME = "oem_special_theme";
    public static final String FONT_MODE = "oem_font_mode";
    public static final String ICON_BLACKLIST = "icon_blacklist";
    public static final String HOUR_12_VALUE = "12";
    public static final String HOUR_24_VALUE = "24";

    public static final String THREE_FINGER_SWIPE = "oem_acc_sensor_three_finger";
    public static final String ROTATE_SILENT = "oem_acc_sensor_rotate_silent";
    public static final String FINGERPRINT_LONG_PRESS_CAMERA = "op_fingerprint_long_press_camera_shot";
    public static final String BLACKSCREEN_GESTURE_ENABLE = "oem_acc_blackscreen_gestrue_enable";
    public static final String PRESET_THEME_STYLE = "op_customization_theme_style";

    /**
     * Returns 0 when the global key has never been set.
     */
    public static int getAutoTimeSwitch(Context context) {
        int autoGetDateAndTimeSwitchStatus = Settings.Global.getInt(context.getContentResolver(), AUTO_TIME, 0);
        LogUtils.d(TAG, "getAutoGetDateAndTimeSwitchStatus : " + autoGetDateAndTimeSwitchStatus);
        return autoGetDateAndTimeSwitchStatus;
    }

    public static int getAutoTimeZoneSwitch(Context context) {
        int autoGetTimeZoneSwitchStatus = Settings.Global.getInt(context.getContentResolver(), AUTO_TIME_ZONE, 0);
        LogUtils.d(TAG, "getAutoGetTimeZoneSwitchStatus : " + autoGetTimeZoneSwitchStatus);
        return autoGetTimeZoneSwitchStatus;
    }

    /**
     * DateFormat.is24HourFormat falls back to the locale's default when TIME_12_24 is unset, so
     * this can differ from the raw stored value.
     */
    public static boolean getIs24HourFormat(Context context) {
        boolean is24HourFormat = DateFormat.is24HourFormat(context);
        LogUtils.d(TAG, "getIs24HourFormat : " + is24HourFormat);
        return is24HourFormat;
    }

    /**
     * Rereads the device's current value for one of the five drawn-letter gesture keys. Any other
     * key falls through the switch and gives null. A null key makes the String switch throw, which
     * the catch turns into null.
     */
    public static String getFallbackAppName(Context context, String key) {
        try {
            switch (key) {
                case BLACKSCREEN_GESTURE_O:
                    return getDrawOStartAppName(context);
                case BLACKSCREEN_GESTURE_V:
                    return getDrawVStartAppName(context);
                case BLACKSCREEN_GESTURE_S:
                    return getDrawSStartAppName(context);
                case BLACKSCREEN_GESTURE_M:
                    return getDrawMStartAppName(context);
                case BLACKSCREEN_GESTURE_W:
                    return getDrawWStartAppName(context);
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "setDrawAppNameWhenValueIsNull, exception: " + e);
        }
        return null;
    }

    public static String serializeSettings(Map<String, String> settingsMap) {
        StringBuilder allStates = new StringBuilder();
        for (Map.Entry<String, String> entry : settingsMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            allStates.append(key).append("##").append(value).append("@@");
        }
        String result = allStates.toString();
        // An empty map gives an empty builder, where lastIndexOf would return -1 and substring(0,
        // -1) would throw, so "" is returned first.
        if (TextUtils.isEmpty(result)) {
            return "";
        }
        return result.substring(0, result.lastIndexOf("@@"));
    }

    /**
     * Calls hidden platform methods through reflection to read the secure icon blacklist for the
     * current foreground user rather than for this process's user. An unset value is replaced with
     * "rotate,networkspeed".
     */
    public static String getStatusBarIconBlacklist(Context context) {
        int currentUser = (Integer)
                ReflectUtils.invokeMethod(null, "android.app.ActivityManager", "getCurrentUser");
        String value = (String)
                ReflectUtils.invokeMethod(null, "android.provider.Settings$Secure",  "getStringForUser",
                        new Class[]{ContentResolver.class, String.class, int.class},
                        new Object[]{context.getContentResolver(), ICON_BLACKLIST, currentUser});
        if (value == null) {
            value = "rotate,networkspeed";
        }
        LogUtils.d(TAG, "getStatusBarIconBlacklist currentUser = " + currentUser
                + ", blacklist = " + value);
        return value;
    }

    /**
     * Writes the blacklist for the current foreground user through the same reflective route as
     * the getter.
     */
    public static void setStatusBarIconBlacklist(Context context, String settingsValue) {
        ContentResolver cr = context.getContentResolver();
        int currentUser = (Integer)
                ReflectUtils.invokeMethod(null, "android.app.ActivityManager", "getCurrentUser");
        Class[] putStringForUserParamsType = {ContentResolver.class, String.class, String.class, int.class};
        ReflectUtils.invokeMethod(null, "android.provider.Settings$Secure", "putStringForUser", putStringForUserParamsType,
                new Object[]{cr, ICON_BLACKLIST, settingsValue, currentUser});
        LogUtils.d(TAG, "setStatusBarIconBlacklist currentUser = " + currentUser
                + ", blacklist = " + settingsValue);
    }

    public static int getStatusBarBatteryStyle(Context context) {
        int statusBarBatteryStyle = Settings.System.getInt(
                context.getContentResolver(), STATUS_BAR_BATTERY_STYLE, 0);
        LogUtils.d(TAG, "getStatusBarBatteryStyle = " + statusBarBatteryStyle);
        return statusBarBatteryStyle;
    }

    /**
     * Uses the getInt overload that throws when the key is missing, so a missing key is logged and
     * 0 is returned. The next two getters work the same way.
     */
    public static int getThreeSwipeScreenShotState(Context context) {
        int defaultValue = 0;
        try {
            defaultValue = Settings.System.getInt(context.getContentResolver(), THREE_FINGER_SWIPE);
        } catch (Settings.SettingNotFoundException e) {
            LogUtils.w(TAG, "getThreeSwipeScreenShotState, exception: " + e);
        }
        LogUtils.d(TAG, "getThreeSwipeScreenShotState : " + defaultValue);
        return defaultValue;
    }

    public static int getRotateSilentState(Context context) {
        int defaultValue = 0;
        try {
            defaultValue = Settings.System.getInt(context.getContentResolver(), ROTATE_SILENT);
        } catch (Settings.SettingNotFoundException e) {
            LogUtils.w(TAG, "getRotateSilentState, exception: " + e);
        }
        LogUtils.d(TAG, "getRotateSilentState : " + defaultValue);
        return defaultValue;
    }

    public static int getFingerprintGestureLongPressCameraState(Context context) {
        int defaultValue = 0;
        try {
            defaultValue = Settings.System.getInt(context.getContentResolver(), FINGERPRINT_LONG_PRESS_CAMERA);
        } catch (Settings.SettingNotFoundException e) {
            LogUtils.w(TAG, "getFingerprintGestureLongpressCameraState, exception: " + e);
        }
        LogUtils.d(TAG, "getFingerprintGestureLongPressCameraState : " + defaultValue);
        return defaultValue;
    }

    /**
     * The value is also logged in binary through toBinaryString.
     */
    public static int getBlackGestureValue(Context context) {
        int blackGestureValue = Settings.System.getInt(
                context.getContentResolver(), BLACKSCREEN_GESTURE_ENABLE, 0);
        LogUtils.d(TAG, "blackGestureValue : " + blackGestureValue + "Decimal2Binary : " + toBinaryString(blackGestureValue));
        return blackGestureValue;
    }

    /**
     * Reads the font mode reflectively through Settings.System.getIntForUser, always for user 0,
     * with 1 as the default when unset.
     */
    public static int getFont(Context context) {
        int currentUser = 0;
        Class[] putIntForUserParamsType = {ContentResolver.class, String.class, int.class, int.class};
        int defaultValue = 1;
        int fontValue = (Integer) ReflectUtils.invokeMethod(null, "android.provider.Settings$System", "getIntForUser",
                putIntForUserParamsType, new Object[]{context.getContentResolver(), FONT_MODE, defaultValue, currentUser});
        LogUtils.d(TAG, "getFont : " + fontValue);
        return fontValue;
    }

    /**
     * Always returns "none"; getCustomEditionThemeMode appends it as the third field.
     */
    public static String getLocalSpecialTheme() {
        LogUtils.d(TAG, "isLocalSupportSpecialTheme = " + "none");
        return "none";
    }

    /**
     * Builds "specialTheme,blackMode,presetTheme" from two system ints, each defaulting to 0. For
     * example, 2 and 1 give "2,1,none".
     */
    public static String getCustomEditionThemeMode(Context context) {
        int currentThemeMode = Settings.System.getInt(
                context.getContentResolver(), BLACK_MODE, 0);
        int index = Settings.System.getInt(context.getContentResolver(), "oem_special_theme", 0);
        String presetTheme = getLocalSpecialTheme();
        LogUtils.d(TAG, "customEditionThemeMode = " + index + ", themeMode = " + currentThemeMode);
        return index + "," + currentThemeMode + "," + presetTheme;
    }

    /**
     * Returns the preset theme int as text, so an unset key gives "0".
     */
    public static String getPresetTheme(Context context) {
        int presetThemeStyle = Settings.System.getInt(context.getContentResolver(), PRESET_THEME_STYLE, 0);
        LogUtils.d(TAG, "getPresetTheme = " + presetThemeStyle);
        return String.valueOf(presetThemeStyle);
    }

    /**
     * Returns null when the key is unset; getFallbackAppName relies on this to skip the key. The
     * other four getDraw readers behave the same way.
     */
    public static String getDrawOStartAppName(Context context) {
        String drawOStartAppName = Settings.System.getString(context.getContentResolver(), BLACKSCREEN_GESTURE_O);
        LogUtils.d(TAG, "getDrawOStartAppName : " + drawOStartAppName);
        return drawOStartAppName;
    }

    public static String getDrawVStartAppName(Context context) {
        String drawVStartAppName = Settings.System.getString(context.getContentResolver(), BLACKSCREEN_GESTURE_V);
        LogUtils.d(TAG, "getDrawVStartAppName : " + drawVStartAppName);
        return drawVStartAppName;
    }

    public static String getDrawSStartAppName(Context context) {
        String drawSStartAppName = Settings.System.getString(context.getContentResolver(), BLACKSCREEN_GESTURE_S);
        LogUtils.d(TAG, "getDrawSStartAppName : " + drawSStartAppName);
        return drawSStartAppName;
    }

    public static String getDrawMStartAppName(Context context) {
        String drawMStartAppName = Settings.System.getString(context.getContentResolver(), BLACKSCREEN_GESTURE_M);
        LogUtils.d(TAG, "getDrawMStartAppName : " + drawMStartAppName);
        return drawMStartAppName;
    }

    public static String getDrawWStartAppName(Context context) {
        String drawWStartAppName = Settings.System.getString(context.getContentResolver(), BLACKSCREEN_GESTURE_W);
        LogUtils.d(TAG, "getDrawWStartAppName : " + drawWStartAppName);
        return drawWStartAppName;
    }

    /**
     * 转为二进制字符串
     */
    public static String toBinaryString(int n) {
        StringBuilder sb = new StringBuilder();
        while (n > 0) {
            sb.insert(0, n % 2);
            n /= 2;
        }
        return sb.toString();
    }

    /**
     * Must be called before restoreSettings, which reads and then clears this value.
     */
    public static void setPendingSettings(String com_content) {
        pendingSettings = com_content;
    }

    public static String getPendingSettings() {
        return pendingSettings;
    }

    /**
     * Keeps the restored ringtone list until the change-over finish screen applies it.
     */
    public static void saveRingtones(String ringtones) {
        pendingRingtones = ringtones;
    }

    public static String getStoredRingtones() {
        return pendingRingtones;
    }

    /**
     * Only JSONException is caught in restoreSettings, so a failure thrown by this write leaves
     * restoreSettings without broadcasting, though its finally block still clears the pending
     * text.
     */
    public static void setAutoTimeSwitch(Context context, int value) {
        Settings.Global.putInt(context.getContentResolver(), AUTO_TIME, value);
    }

    public static void setAutoTimeZoneSwitch(Context context, int value) {
        Settings.Global.putInt(context.getContentResolver(), AUTO_TIME_ZONE, value);
        LogUtils.d(TAG, "setAutoGetTimeZoneSwitchStatus : " + value);
    }

    public static void set24HourFormat(Context context, String format) {
        Settings.System.putString(context.getContentResolver(), TIME_12_24, format);
        LogUtils.d(TAG, "set24HourFormat : " + format);
    }

    /**
     * Copies one gesture key's string from the saved JSON into the map. If the JSON lacks the key,
     * it uses the device's current value from getFallbackAppName, and the key is left out only
     * when that is null too. The fallback reads the setting again on each of its three calls.
     */
    public static void putDrawAppName(
            Context context,
            JSONObject pkgComJson,
            String key,
            Map<String, String> settingsMap) {
        try {
            // get throws JSONException for a missing key, which is what routes control into the
            // fallback branch.
            pkgComJson.get(key);
            String drawAppName = pkgComJson.getString(key);
            LogUtils.d(TAG, "drawAppName : " + drawAppName);
            settingsMap.put(key, drawAppName);
        } catch (JSONException e) {
            LogUtils.d(TAG, "DrawAppNameWhenValueIsNull: " + getFallbackAppName(context, key) + ",key: " + key);
            if (getFallbackAppName(context, key) != null) {
                settingsMap.put(key, Objects.requireNonNull(getFallbackAppName(context, key)));
            }
            LogUtils.w(TAG, "putDrawAppName, exception: " + e);
        }
    }

    /**
     * Applies the saved settings once. A null or empty payload returns before the try, so nothing
     * is written, nothing is broadcast and the field is not reset.
     */
    public static void restoreSettings(Context context) {
        if (TextUtils.isEmpty(pendingSettings)) {
            LogUtils.w(TAG, "restoreSettingsBroadcast settingContent is empty");
            return;
        }
        try {
            Map<String, String> adapterSettings = new HashMap<>();
            // Text that is not a JSON object throws here, so nothing is applied and no broadcast
            // is sent.
            JSONObject settingObject = new JSONObject(pendingSettings);

            if (settingObject.has(STATUS_BAR_BATTERY_STYLE)) {
                adapterSettings.put(STATUS_BAR_BATTERY_STYLE,
                        Integer.toString(settingObject.getInt(STATUS_BAR_BATTERY_STYLE)));
            }

            // The auto time, auto time zone and 12/24 hour settings are written directly in this
            // process instead of going through the broadcast map.
            if (settingObject.has(AUTO_TIME)) {
                setAutoTimeSwitch(context, settingObject.getInt(AUTO_TIME));
            }

            if (settingObject.has(AUTO_TIME_ZONE)) {
                setAutoTimeZoneSwitch(context, settingObject.getInt(AUTO_TIME_ZONE));
            }

            if (settingObject.has(TIME_12_24)) {
                set24HourFormat(context, settingObject.getString(TIME_12_24));
            }

            // getInt fails on a value that cannot be read as a number. That aborts the rest of the
            // restore, but settings already written directly stay written.
            if (settingObject.has(FONT_MODE)) {
                adapterSettings.put(FONT_MODE, Integer.toString(settingObject.getInt(FONT_MODE)));
            }

            // getString keeps the saved text as it is, while the int keys are normalized through
            // getInt and Integer.toString.
            if (settingObject.has(BLACK_MODE)) {
                adapterSettings.put(BLACK_MODE, settingObject.getString(BLACK_MODE));
            }

            if (settingObject.has(PRESET_THEME_STYLE)) {
                adapterSettings.put(PRESET_THEME_STYLE, settingObject.getString(PRESET_THEME_STYLE));
            }

            if (settingObject.has(ICON_BLACKLIST)) {
                setStatusBarIconBlacklist(context, settingObject.getString(ICON_BLACKLIST));
            }

            // Puts the same key and value as the earlier battery style step, so the map still
            // holds a single entry for it.
            if (settingObject.has(STATUS_BAR_BATTERY_STYLE)) {
                int getStatusBarBatteryStyle =
                        settingObject.getInt(STATUS_BAR_BATTERY_STYLE);
                LogUtils.d(TAG, "value : " + getStatusBarBatteryStyle);
                adapterSettings.put(STATUS_BAR_BATTERY_STYLE, Integer.toString(getStatusBarBatteryStyle));
            }

            if (settingObject.has(ROTATE_SILENT)) {
                int rotateSilentValue = settingObject.getInt(ROTATE_SILENT);
                LogUtils.d(TAG, "rotateSilentValue : " + rotateSilentValue);
                adapterSettings.put(ROTATE_SILENT, Integer.toString(rotateSilentValue));
            }

            if (settingObject.has(THREE_FINGER_SWIPE)) {
                int threeSwipeScreenShotValue = settingObject.getInt(THREE_FINGER_SWIPE);
                LogUtils.d(TAG, "threeSwipeScreenShotValue : " + threeSwipeScreenShotValue);
                adapterSettings.put(THREE_FINGER_SWIPE, Integer.toString(threeSwipeScreenShotValue));
            }

            if (settingObject.has(BLACKSCREEN_GESTURE_ENABLE)) {
                int blackGestureValue = settingObject.getInt(BLACKSCREEN_GESTURE_ENABLE);
                LogUtils.d(TAG, "blackGestureValue : " + blackGestureValue);
                adapterSettings.put(BLACKSCREEN_GESTURE_ENABLE, Integer.toString(blackGestureValue));
            }

            if (settingObject.has(FINGERPRINT_LONG_PRESS_CAMERA)) {
                int longPressCameraValue = settingObject.getInt(FINGERPRINT_LONG_PRESS_CAMERA);
                LogUtils.d(TAG, "longPressCameraValue : " + longPressCameraValue);
                adapterSettings.put(FINGERPRINT_LONG_PRESS_CAMERA, Integer.toString(longPressCameraValue));
            }

            // The five gesture keys are always tried, so the broadcast carries the device's
            // current values for any that the saved JSON lacks.
            putDrawAppName(context, settingObject, BLACKSCREEN_GESTURE_O, adapterSettings);
            putDrawAppName(context, settingObject, BLACKSCREEN_GESTURE_V, adapterSettings);
            putDrawAppName(context, settingObject, BLACKSCREEN_GESTURE_S, adapterSettings);
            putDrawAppName(context, settingObject, BLACKSCREEN_GESTURE_M, adapterSettings);
            putDrawAppName(context, settingObject, BLACKSCREEN_GESTURE_W, adapterSettings);

            // Only the named package receives the packed map, and only if it holds the given
            // permission; the content extra uses the key##value@@ format from serializeSettings.
            Intent intent = new Intent("com.ixlalor.backuprestore.remote.restore");
            intent.putExtra("content", serializeSettings(adapterSettings));
            intent.setPackage("com.ixlalor.backuprestore.remoteservice");
            context.sendBroadcast(intent, "oem.backuprestore.remoteservice.RESTORE_SETTINGS");
        } catch (JSONException e) {
            LogUtils.w(TAG, "restoreSettingsBroadcast, exception: " + e);
        } finally {
            pendingSettings = "";
        }
    }

}
