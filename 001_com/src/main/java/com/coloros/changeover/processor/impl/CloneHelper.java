package com.coloros.changeover.processor.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.coloros.changeover.msg.UsvSession;

import common.base.transfer.version.VersionInfo;

/**
 * One side of a transfer: its session with the other phone and the two phones' versions.
 */
public class CloneHelper {
    /** Transfer protocol version of this app. */
    public static final int TRANSFER_VERSION = 1010;

    private final Context context;
    private final String source;
    private final int role;
    private final UsvSession session;
    /**
     * Written and read from different threads without a lock.
     */
    private volatile VersionInfo pairedVersion;
    private VersionInfo localVersion;

    CloneHelper(Context context, String source, int role) {
        this.context = context;
        this.source = source;
        this.role = role;
        // Each helper owns one session, whose filter chain is given this helper.
        this.session = new UsvSession(this);
    }

    public Context getContext() {
        return context;
    }

    public UsvSession getSession() {
        return session;
    }

    /**
     * The connection to the peer; its filter chain sees every received message.
     */
    public UsvSession getConnection() {
        // The same object as getSession.
        return session;
    }

    /**
     * The paired phone's version, or null until it has told it.
     */
    public VersionInfo getVersionInfo() {
        return pairedVersion;
    }

    /**
     * The paired phone's info as the transfer report shows it: its version, null until told.
     */
    public VersionInfo getPhoneInfo() {
        return pairedVersion;
    }

    public void setVersionInfo(VersionInfo pairedVersion) {
        this.pairedVersion = pairedVersion;
    }

    /**
     * This phone's version as the session announces it to the peer.
     */
    public synchronized VersionInfo getLocalVersion() {
        // Built once and cached; synchronized so concurrent first calls build only one.
        if (localVersion == null) {
            VersionInfo version = new VersionInfo();
            version.setModel(Build.MODEL);
            version.setAndroidVersion(Build.VERSION.RELEASE);
            version.setTransferVersion(TRANSFER_VERSION);
            // bit 0: this app sends and applies file modify times
            version.setFlags(1);
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                version.setAppVersionName(info.versionName);
                version.setAppVersionCode(info.versionCode);
            } catch (Exception e) {
                // When the package lookup fails, the version code is left as VersionInfo sets it.
                version.setAppVersionName("0.0.1");
            }
            // Total bytes of the data partition, not free space.
            version.setStorageSpace(new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes());
            version.update(context);
            localVersion = version;
        }
        return localVersion;
    }

    @Override
    public String toString() {
        return "CloneHelper{" + source + ", role=" + role + "}";
    }
}
