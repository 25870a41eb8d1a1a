package lib.clone.core.protocol;

import common.base.transfer.version.VersionInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The content of the QR code the new phone shows: its hotspot (address, name, password, band),
 * what it supports and its VersionInfo. The new phone fills it and calls build; the old phone
 * calls parse on the scanned text and reads it back. Text that is not such a code leaves every
 * value empty, so getVersionInfo returns null.
 */
public class RequestBuilder {
    /** Band value of a 5 GHz hotspot. */
    public static final int AP_BAND_5G = 1;

    private String ipAddress;
    private String ssid;
    private String password;
    private int clientCount;
    private int apBand;
    private boolean supportOnePlusSwitch;
    private int o2;
    private String launcherVersion;
    private VersionInfo version;

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getSsid() {
        return ssid;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * The hotspot password.
     */
    public String getShareKey() {
        return password;
    }

    public void setClientCount(int clientCount) {
        this.clientCount = clientCount;
    }

    public void setApBand(int apBand) {
        this.apBand = apBand;
    }

    public boolean is5GWifiSupport() {
        return apBand == AP_BAND_5G;
    }

    /**
     * Whether the new phone's notes app takes notes from the old phone.
     */
    public void setSupportOnePlusSwitch(boolean supportOnePlusSwitch) {
        this.supportOnePlusSwitch = supportOnePlusSwitch;
    }

    public boolean isOnePlusNoteSupport() {
        return supportOnePlusSwitch;
    }

    /**
     * 1 when the new phone runs the O2 ROM, else 0.
     */
    public void setO2(int o2) {
        this.o2 = o2;
    }

    public int getOsType() {
        return o2;
    }

    public void setLauncherVersion(String launcherVersion) {
        this.launcherVersion = launcherVersion;
    }

    public String getLauncherInfo() {
        return launcherVersion;
    }

    public void setVersion(VersionInfo version) {
        this.version = version;
    }

    public VersionInfo getVersionInfo() {
        return version;
    }

    /**
     * build and parse must use the same keys, since each phone reads what the other wrote.
     */
    public String build() {
        JSONObject json = new JSONObject();
        try {
            // put with a null value leaves the key out, so unset strings come back from parse as
            // null.
            json.put("ip", ipAddress);
            json.put("ssid", ssid);
            json.put("key", password);
            json.put("clients", clientCount);
            json.put("band", apBand);
            json.put("note", supportOnePlusSwitch);
            json.put("o2", o2);
            json.put("launcher", launcherVersion);
            // Without a version the key is left out, and parse then gives null.
            if (version != null) {
                json.put("version", version.asString());
            }
        } catch (JSONException e) {
            // put only throws for a null key or a non-finite double, and neither occurs here.
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    public void parse(String content) {
        JSONObject json;
        try {
            json = new JSONObject(content);
        } catch (JSONException | NullPointerException e) {
            return;
        }
        // null as the fallback makes a missing key read as null rather than an empty string.
        ipAddress = json.optString("ip", null);
        ssid = json.optString("ssid", null);
        password = json.optString("key", null);
        // Missing numbers read as 0 and missing flags as false, so a missing band is not 5 GHz.
        clientCount = json.optInt("clients");
        apBand = json.optInt("band");
        supportOnePlusSwitch = json.optBoolean("note");
        o2 = json.optInt("o2");
        launcherVersion = json.optString("launcher", null);
        VersionInfo parsed = new VersionInfo();
        // version stays null unless VersionInfo.parse accepts the text, including an empty one.
        version = parsed.parse(json.optString("version", "")) ? parsed : null;
    }
}
