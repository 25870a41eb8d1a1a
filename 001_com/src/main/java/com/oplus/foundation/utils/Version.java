package com.oplus.foundation.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What one phone tells the other about itself when they pair: model, names and versions of the
 * system, and what it can do (transfer channels, feature config).
 */
public class Version {
    /** Bits of {@link #getAvailableChannel()}: the transfer channels a phone offers. */
    public static final int CHANNEL_WIFI_AP = 1;
    public static final int CHANNEL_WIFI_5G = 2;
    /** Values of {@link #getPhoneType()}: the phone's form. */
    public static final int PHONE_TYPE_PHONE = 0;
    public static final int PHONE_TYPE_TABLET = 1;
    public static final int PHONE_TYPE_FOLD = 2;

    private final String model;
    private final String deviceName;
    private final int androidVersion;
    private final int osVersion;
    private final String osVersionStr;
    private final String systemVersion;
    private final int availableChannel;
    private String featureConfig = "";
    private String brand = "";
    private int phoneType = PHONE_TYPE_PHONE;
    private boolean oversea;

    /**
     * @param androidVersion   Android API level
     * @param osVersion        version of the vendor OS on top of Android, 0 when none
     * @param systemVersion    system version as the user sees it, e.g. "15"
     * @param availableChannel bit set of CHANNEL_* values
     */
    public Version(String model, String deviceName, int androidVersion, int osVersion, String osVersionStr,
                   String systemVersion, int availableChannel) {
        this.model = model;
        this.deviceName = deviceName;
        this.androidVersion = androidVersion;
        this.osVersion = osVersion;
        this.osVersionStr = osVersionStr;
        this.systemVersion = systemVersion;
        this.availableChannel = availableChannel;
    }

    public String getModel() {
        return model;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getAndroidVersion() {
        return androidVersion;
    }

    public int getOsVersion() {
        return osVersion;
    }

    public String getOsVersionStr() {
        return osVersionStr;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public int getAvailableChannel() {
        return availableChannel;
    }

    /** Feature config (feature name to value, as JSON) sent to the other phone with the version. */
    public String getFeatureConfig() {
        return featureConfig;
    }

    public void setFeatureConfig(String featureConfig) {
        this.featureConfig = featureConfig == null ? "" : featureConfig;
    }

    /** The phone's brand (Build.BRAND), empty when the other phone did not send it. */
    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand == null ? "" : brand;
    }

    /** One of PHONE_TYPE_*. */
    public int getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(int phoneType) {
        this.phoneType = phoneType;
    }

    /** Whether the phone runs the overseas version. */
    public boolean isOversea() {
        return oversea;
    }

    public void setOversea(boolean oversea) {
        this.oversea = oversea;
    }

    public JSONObject toJson() {
        try {
            return new JSONObject()
                    .put("model", model)
                    .put("deviceName", deviceName)
                    .put("androidVersion", androidVersion)
                    .put("osVersion", osVersion)
                    .put("osVersionStr", osVersionStr)
                    .put("systemVersion", systemVersion)
                    .put("availableChannel", availableChannel)
                    .put("featureConfig", featureConfig)
                    .put("brand", brand)
                    .put("phoneType", phoneType)
                    .put("oversea", oversea);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The version a phone sent as {@link #toJson()}. */
    public static Version fromJson(JSONObject json) {
        Version version = new Version(json.optString("model"), json.optString("deviceName"),
                json.optInt("androidVersion"), json.optInt("osVersion"), json.optString("osVersionStr"),
                json.optString("systemVersion"), json.optInt("availableChannel"));
        version.setFeatureConfig(json.optString("featureConfig"));
        version.setBrand(json.optString("brand"));
        version.setPhoneType(json.optInt("phoneType", PHONE_TYPE_PHONE));
        version.setOversea(json.optBoolean("oversea"));
        return version;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
