package utils;

/**
 * The signed-in cloud account for this run of the app: its id (dsid), the session cookie the
 * web service last set, and the contacts path and photo zone its answers named.
 */
public class ICloudSession {
    /**
     * Created when the class loads and kept for the life of the process.
     */
    private static final ICloudSession INSTANCE = new ICloudSession();

    /**
     * The fields are never null because every setter turns null into "", so callers test isEmpty.
     */
    private volatile String mDsid = "";
    private volatile String mCookie = "";
    private volatile String mContactsPath = "";
    private volatile String mContactsDsid = "";
    private volatile String mZoneName = "";

    public static ICloudSession getInstance() {
        return INSTANCE;
    }

    public String getDsid() {
        return mDsid;
    }

    /** Set by the sign-in. */
    public void setDsid(String dsid) {
        mDsid = dsid == null ? "" : dsid;
    }

    public String getCookie() {
        return mCookie;
    }

    public void setCookie(String cookie) {
        mCookie = cookie == null ? "" : cookie;
    }

    public String getContactsPath() {
        return mContactsPath;
    }

    public void setContactsPath(String contactsPath) {
        mContactsPath = contactsPath == null ? "" : contactsPath;
    }

    public void setContactsDsid(String contactsDsid) {
        mContactsDsid = contactsDsid == null ? "" : contactsDsid;
    }

    public String getZoneName() {
        return mZoneName;
    }

    public void setZoneName(String zoneName) {
        mZoneName = zoneName == null ? "" : zoneName;
    }
}
