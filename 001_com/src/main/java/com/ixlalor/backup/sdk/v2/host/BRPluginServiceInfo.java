package com.ixlalor.backup.sdk.v2.host;

import android.content.pm.ServiceInfo;
import android.os.Bundle;

/**
 * A plugin service found by BRPluginSource, with what the engine needs to schedule it: its
 * priority, the worker thread it shares (-1: any) or a thread of its own, and the devices it runs
 * on. All of it comes from the service's meta-data.
 */
public class BRPluginServiceInfo extends PluginInfo {
    /** Bit of getOSSupport: runs on the vendor OS. */
    public static final int SUPPORT_ONEPLUS_OS = 1;
    /** Bit of getOSSupport: runs on other devices. */
    public static final int SUPPORT_THIRD_OS = 2;

    public int mPriority;
    /**
     * -1 lets the plugin share any worker thread.
     */
    public int mThreadID = -1;
    public boolean mIsSingleThread;
    /**
     * Both bits (3) by default, so a service without osSupport meta-data runs on every device
     * kind.
     */
    public int mOSSupport = SUPPORT_ONEPLUS_OS | SUPPORT_THIRD_OS;

    public BRPluginServiceInfo() {
    }

    public BRPluginServiceInfo(ServiceInfo serviceInfo) {
        mPackageName = serviceInfo.packageName;
        mClassName = serviceInfo.name;
        Bundle meta = serviceInfo.metaData != null ? serviceInfo.metaData : new Bundle();
        // get rather than getString, since a numeric uniqueID arrives as an Integer.
        Object uniqueID = meta.get("uniqueID");
        mUniqueID = uniqueID != null ? String.valueOf(uniqueID) : null;
        // Accepts an Integer or text. For example, "12 " gives 12, and "abc" or no value gives 0.
        mVersion = parseInt(meta.get("version"), 0);
        // getInt returns the default 0 when the meta-data holds the priority as text.
        mPriority = meta.getInt("priority", 0);
        mThreadID = meta.getInt("threadID", -1);
        mIsSingleThread = meta.getBoolean("singleThread", false);
        mOSSupport = meta.getInt("osSupport", mOSSupport);
        Object parentID = meta.get("parentID");
        mParentID = parentID != null ? String.valueOf(parentID) : null;
        // Without explicit isParent, a service is a parent exactly when it has no parentID.
        mIsParent = meta.getBoolean("isParent", mParentID == null);
    }

    private static int parseInt(Object value, int def) {
        if (value instanceof Integer) {
            return (Integer) value;
        }
        try {
            return value != null ? Integer.parseInt(String.valueOf(value).trim()) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public int getPriority() {
        return mPriority;
    }

    public int getThreadID() {
        return mThreadID;
    }

    public boolean isSingleThread() {
        return mIsSingleThread;
    }

    public int getOSSupport() {
        return mOSSupport;
    }

    public void setOnePlusOSSupport(boolean support) {
        // For example, 3 with false gives 2, and 2 with true gives 3.
        mOSSupport = support ? (mOSSupport | SUPPORT_ONEPLUS_OS) : (mOSSupport & ~SUPPORT_ONEPLUS_OS);
    }

    @Override
    public String toString() {
        return "BRPluginServiceInfo[" + getUniqueID() + ", v" + getVersion() + ", " + getPackageName() + "/" + getClassName() + "]";
    }
}
