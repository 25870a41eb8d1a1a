package lib.clone.core.ap;

/**
 * Name and password of the new phone's hotspot.
 */
public class ApInfo {
    /** Intent extra keys that carry an ApInfo to the connecting screen. */
    public static final String EXTRA_SSID = "ssid";
    public static final String EXTRA_KEY = "share_key";

    private final String ssid;
    private final String password;

    public ApInfo(String ssid, String password) {
        this.ssid = ssid;
        this.password = password;
    }

    public String getSsid() {
        return ssid;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public String toString() {
        // Leaves the password out, so printing an ApInfo never shows it.
        return "ApInfo{" + ssid + "}";
    }
}
