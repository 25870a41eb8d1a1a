package common.base.transfer.version;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.StatFs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What one phone tells the other about itself when they pair: model, system and app versions,
 * the transfer protocol version, free space and battery. It travels as a JSON string (asString /
 * parse) in the QR code and in the version command (1000) of a session.
 */
public class VersionInfo {
    /** Platform of a phone that runs this app. */
    public static final String OS_ANDROID = "android";
    /** Platform of a phone that pairs through the other-platform hotspot screen. */
    public static final String OS_IOS = "ios";

    /**
     * A parsed string without "os" also counts as android.
     */
    private String os = OS_ANDROID;
    private String model;
    private String androidVersion;
    private String onePlusRomVersion;
    /**
     * -1 means unknown; a paired phone with any known version passes checkOnePlusOSVersion against
     * it.
     */
    private int onePlusOSVersionInt = -1;
    private int transferVersion;
    private String appVersionName;
    private int appVersionCode;
    private long storageSpace;
    private long availableSize;
    private int batteryLevel;
    private int deviceStatus;
    private int flags;
    private int romType;

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public void setOnePlusRomVersion(String onePlusRomVersion) {
        this.onePlusRomVersion = onePlusRomVersion;
    }

    /**
     * The ROM version string ("ro.build.version.oneplusrom").
     */
    public String getOnePlusOSVersion() {
        return onePlusRomVersion;
    }

    public void setOnePlusOSVersionInt(int onePlusOSVersionInt) {
        this.onePlusOSVersionInt = onePlusOSVersionInt;
    }

    public void setTransferVersion(int transferVersion) {
        this.transferVersion = transferVersion;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    /**
     * The app's version name, e.g. "2.6.3.1".
     */
    public String getVersion() {
        return appVersionName;
    }

    public void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public int getVersionCode() {
        return appVersionCode;
    }

    public long getStorageSpace() {
        return storageSpace;
    }

    public void setStorageSpace(long storageSpace) {
        this.storageSpace = storageSpace;
    }

    public void setAvailableSize(long availableSize) {
        this.availableSize = availableSize;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setDeviceStatus(int deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * Feature bits; bit 0 means the phone sends and applies file modify times.
     */
    public int getFlags() {
        return flags;
    }

    /**
     * 2 H2, 1 O2, 0 other ROM.
     */
    public void setRomType(int romType) {
        this.romType = romType;
    }

    /**
     * 1 for an overseas (O2) ROM, 0 otherwise.
     */
    public int getRegion() {
        // H2 (2) and other ROMs (0) both give 0.
        return romType == 1 ? 1 : 0;
    }

    public boolean isIos() {
        return OS_IOS.equals(os);
    }

    /**
     * Whether the phone speaks the given transfer protocol version, e.g. 1009.
     */
    public boolean isSupported(int version) {
        // E.g. transferVersion 1010 supports 1009 and 1010, not 1011.
        return transferVersion >= version;
    }

    /**
     * Compares this phone's transfer version with the paired one: positive when the paired phone
     * is older, negative when it is newer, 0 when they match.
     */
    public int checkTransferVersion(VersionInfo paired) {
        // Only the sign counts; Integer.compare cannot overflow the way a subtraction could.
        return Integer.compare(transferVersion, paired.transferVersion);
    }

    /**
     * True when the paired phone's Android version is not lower than this one's.
     */
    public boolean checkSystemVersion(VersionInfo paired) {
        // Only the leading number counts: "11" against "10.0" compares 11 with 10. A null or
        // non-numeric version counts as 0.
        return majorOf(paired.androidVersion) >= majorOf(androidVersion);
    }

    /**
     * True when the paired phone's OS version is not lower than this one's.
     */
    public boolean checkOnePlusOSVersion(VersionInfo paired) {
        // A paired phone without osVersionInt parses to -1 and fails whenever this phone's version
        // is known.
        return paired.onePlusOSVersionInt >= onePlusOSVersionInt;
    }

    /**
     * Clears the values that change while the app runs (free space, battery); update reads them
     * again.
     */
    public void reset() {
        // storageSpace is kept; only what update reads again is cleared.
        availableSize = 0;
        batteryLevel = 0;
    }

    /**
     * Reads free space of the data partition and the battery level from the system.
     */
    public void update(Context context) {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        availableSize = stat.getAvailableBytes();
        // A null receiver only returns the last sticky battery broadcast; nothing stays
        // registered.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // A missing level (-1) or a zero scale leaves the old level and avoids dividing by
            // zero.
            if (level >= 0 && scale > 0) {
                // E.g. level 45 of scale 50 gives 90; integer division rounds down.
                batteryLevel = level * 100 / scale;
            }
        }
    }

    public String asString() {
        JSONObject json = new JSONObject();
        try {
            // Keys must match parse; a renamed key reads back as its default on the other phone.
            json.put("os", os);
            // A null value leaves the key out, so parse then uses its default.
            json.put("model", model);
            json.put("androidVersion", androidVersion);
            json.put("romVersion", onePlusRomVersion);
            json.put("osVersionInt", onePlusOSVersionInt);
            json.put("transferVersion", transferVersion);
            json.put("versionName", appVersionName);
            json.put("versionCode", appVersionCode);
            json.put("storageSpace", storageSpace);
            json.put("availableSize", availableSize);
            json.put("batteryLevel", batteryLevel);
            json.put("deviceStatus", deviceStatus);
            json.put("flags", flags);
            json.put("romType", romType);
        } catch (JSONException e) {
            // These puts only throw for a null key or a non-finite number, neither of which occurs
            // here.
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    /**
     * Reads a string made by asString; returns false (and changes nothing) when it is not one.
     */
    public boolean parse(String text) {
        JSONObject json;
        try {
            json = new JSONObject(text);
        } catch (JSONException | NullPointerException e) {
            return false;
        }
        // Checked before any field is written, so a rejected string leaves the object as it was.
        if (!json.has("transferVersion")) {
            return false;
        }
        os = json.optString("os", OS_ANDROID);
        // A missing key gives null, which is how asString leaves out null fields.
        model = json.optString("model", null);
        androidVersion = json.optString("androidVersion", null);
        onePlusRomVersion = json.optString("romVersion", null);
        onePlusOSVersionInt = json.optInt("osVersionInt", -1);
        // Present, as checked above; a value that is not a number reads as 0.
        transferVersion = json.optInt("transferVersion");
        appVersionName = json.optString("versionName", null);
        // Other missing or non-numeric numbers read as 0.
        appVersionCode = json.optInt("versionCode");
        storageSpace = json.optLong("storageSpace");
        availableSize = json.optLong("availableSize");
        batteryLevel = json.optInt("batteryLevel");
        deviceStatus = json.optInt("deviceStatus");
        flags = json.optInt("flags");
        romType = json.optInt("romType");
        return true;
    }

    private static int majorOf(String version) {
        if (version == null) {
            return 0;
        }
        int end = 0;
        // E.g. "12.1" gives 12 and "Q" gives 0.
        while (end < version.length() && Character.isDigit(version.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Integer.parseInt(version.substring(0, end));
    }

    @Override
    public String toString() {
        // The JSON text itself, so a logged instance shows what would be sent.
        return asString();
    }
}
