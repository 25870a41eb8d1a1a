package com.ixlalor.backup.sdk.v2.host;

/**
 * The part of a plugin's description that two phones compare: unique ID, version and package.
 */
public class SimplePluginInfo {
    public String mUniqueID;
    public int mVersion;
    public String mPackageName;

    public String getUniqueID() {
        return mUniqueID;
    }

    public int getVersion() {
        return mVersion;
    }

    public String getPackageName() {
        return mPackageName;
    }

    /**
     * Only the package name has a setter. ID and version are set through the public fields.
     */
    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }
}
